package com.peldevia.gekogear.camera.params;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the camera settings list. type -1 is a section title, 0 a list, 1 a switch, 3 to 6 a
 * row that runs its command; paramValue is the index of the chosen option in list.
 */
public class JFCameraSettingItem {
    public String title;
    public int type;
    public String cmd;
    public int index;
    public int isQuickSettings;
    public String paramValue;
    public List<Items> list;
    public boolean toggle;

    /**
     * The options as the camera lists them (video sizes).
     */
    public void setListValue(List<String> values) {
        list = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                Items item = new Items();
                item.value = value;
                list.add(item);
            }
        }
    }

    /**
     * The options as captions.
     */
    public void setListCaptions(List<String> values) {
        setListValue(values);
    }

    /**
     * The text of the chosen option, "" when paramValue names none.
     */
    public String getDefaultValue() {
        int id = getDefaultId();
        return list != null && id >= 0 && id < list.size() ? list.get(id).value : "";
    }

    /**
     * The chosen option's index; 0 when paramValue is not a number.
     */
    public int getDefaultId() {
        try {
            return Integer.parseInt(paramValue.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static class Items {
        public String value;
    }
}
