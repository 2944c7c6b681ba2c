/*
 * Holds one camera's setting definitions as Gson parses them from JSON whose keys match the field
 * names, and exposes them through the Params, ParamItem and ParamSubItem interfaces. The top level
 * carries one block per language; each block has sections, and each section has rows. getParams
 * picks one language block, and a section's rows are sorted by orderNo each time they are read.
 */
package com.peldevia.gekogear.camera;

import android.text.TextUtils;

import com.peldevia.gekogear.camera.params.ParamItem;
import com.peldevia.gekogear.camera.params.ParamSubItem;
import com.peldevia.gekogear.camera.params.Params;
import com.peldevia.gekogear.utils.CountryUtils;

import java.util.Collections;
import java.util.List;

public class CameraParamModel implements Params {

    public int panoramictype;
    public String version;
    public String logo;
    public String support;
    public String company;
    public int chip;
    public boolean is_enabled;
    public String devicename;
    public String download;
    public String firmware;
    public String modify_on;
    /**
     * One entry per language; getParams chooses among them by the Language key.
     */
    public List<InternationalBean> International;

    /**
     * Returns the sections for the current language, falling back to English.
     */
    @Override
    public List<? extends ParamItem> getParams() {
        if (International == null || International.size() == 0) {
            return null;
        }
        // Example: with language fr and blocks en then fr, en is remembered as the fallback and
        // fr's sections are returned if it has any. If fr's list is null or empty, the loop ends
        // and en's sections come back. A match returns at once, so an en block placed after it is
        // never reached. If several blocks are en, the last one becomes the fallback.
        String language = CountryUtils.getlanguage();
        InternationalBean defaultParams = null;
        for (InternationalBean item : International) {
            if (item == null || TextUtils.isEmpty(item.Language)) {
                continue;
            }
            if (item.Language.equalsIgnoreCase("en")) {
                defaultParams = item;
            }
            if (item.Language.equalsIgnoreCase(language)) {
                if (item.section_array != null && item.section_array.size() > 0) {
                    return item.section_array;
                }
            }
        }
        // The fallback's section list is returned as it is, even when it is null or empty.
        if (defaultParams != null) {
            return defaultParams.section_array;
        }
        return null;
    }


    @Override
    public int getChip() {
        return chip;
    }

    @Override
    public boolean isEnable() {
        return is_enabled;
    }


    @Override
    public String getCameraModel() {
        return version;
    }

    @Override
    public String getSupportUrl() {
        return support;
    }


    public static class InternationalBean {

        public String Language;
        public List<SectionArrayBean> section_array;

        /**
         * Gson fills these private fields from the title, orderNo and row_array keys.
         */
        public static class SectionArrayBean implements ParamItem, Comparable<SectionArrayBean> {

            private String title;
            private int orderNo;

            private List<RowArrayBean> row_array;

            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public int getOrderNo() {
                return orderNo;
            }

            @Override
            public List<? extends ParamSubItem> getParamSubItem() {
                // Sorts row_array in place by orderNo on every call, so callers see rows in
                // ascending order. A null list makes the sort throw; that exception is ignored and
                // null is returned.
                try {
                    Collections.sort(row_array);
                } catch (Exception ignored) {

                }
                return row_array;
            }

            @Override
            public int compareTo(SectionArrayBean another) {
                // Ascending by orderNo, the order in which sections are compared.
                return orderNo - another.orderNo;
            }


            public static class RowArrayBean implements ParamSubItem, Comparable<RowArrayBean> {
                public int orderNo;
                public String title;
                public int type;
                public String cmd;
                public int isQuickSettings;
                public String paramValue;
                /**
                 * Raw option values from the JSON. The presenter turns them into captions only for
                 * some cmd values.
                 */
                public List<String> list;

                @Override
                public int compareTo(RowArrayBean another) {
                    // Ascending by orderNo, the order getParamSubItem sorts rows into.
                    return orderNo - another.orderNo;
                }

                @Override
                public String getCmd() {
                    return cmd;
                }

                @Override
                public int getOrderNo() {
                    return orderNo;
                }

                @Override
                public String getTitle() {
                    return title;
                }

                @Override
                public int getType() {
                    return type;
                }

                @Override
                public List<String> getParams() {
                    return list;
                }

                @Override
                public int getQuickSettingsId() {
                    return isQuickSettings;
                }

                @Override
                public String getDefaultValue() {
                    return paramValue;
                }


            }
        }
    }
}
