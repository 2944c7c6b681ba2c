/*
 * Shows the flattened camera settings list in a RecyclerView, where each item's type chooses both
 * the layout and the way it is bound. Type -1 gets a title row with a divider above every header
 * except the first. All other types share one item layout, whose subviews are shown or hidden per
 * type on each bind. Every holder reports clicks to the listener with the type it was created for
 * and its current layout position.
 */
package com.peldevia.gekogear.camera;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.camera.params.JFCameraSettingItem;

import java.util.ArrayList;
import java.util.List;

public class JFSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;

    /**
     * Held by reference, so later changes to the caller's list appear after a notify call.
     */
    private List<JFCameraSettingItem> mDatas;

    private JFItemClickListener mListener;

    public JFSettingAdapter(Context context, List<JFCameraSettingItem> datas, JFItemClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View itemView = null;
        // viewType comes from getItemViewType, which is the item's own type field.
        switch (viewType) {
            case -1:
                itemView = mInflater.inflate(R.layout.jf_setting_item_title, parent, false);
                holder = new TitleViewHolder(itemView, viewType, mListener);
                break;
            default:
                itemView = mInflater.inflate(R.layout.jf_setting_item, parent, false);
                holder = new ItemViewHolder(itemView, viewType, mListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JFCameraSettingItem bean = mDatas.get(position);
        int viewType = getItemViewType(position);
        ItemViewHolder itemHolder = null;
        // Holders are recycled, so every item holder starts with all four subviews visible, and
        // each case hides the ones it does not use. A type without a case, such as 2, keeps them
        // all visible and sets no text.
        if (viewType != -1) {
            itemHolder = (ItemViewHolder) holder;
            itemHolder.sub.setVisibility(View.VISIBLE);
            itemHolder.toggle.setVisibility(View.VISIBLE);
            itemHolder.desc.setVisibility(View.VISIBLE);
            itemHolder.next.setVisibility(View.VISIBLE);
        }
        switch (viewType) {
            case -1:                                    //标题
                TitleViewHolder titleHolder = (TitleViewHolder) holder;
                titleHolder.title.setText(bean.title);
                titleHolder.topLine.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
                break;
            case 0:                  //简单列表项
                itemHolder.toggle.setVisibility(View.GONE);
                itemHolder.title.setText(bean.title);
                // For cmd 3008, the default value is shown as a language name through exchange.
                // The collected values only decide whether anything is shown at all.
                if (bean.cmd.equals("3008")) {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < bean.list.size(); i++) {
                        JFCameraSettingItem.Items items = bean.list.get(i);
                        String value = items.value;
                        if (!TextUtils.isEmpty(value))
                            list.add(value);
                    }
                    // With no non-empty values, binding stops here with an empty description,
                    // not whatever the recycled holder last showed.
                    if (list.size() == 0) {
                        itemHolder.desc.setText("");
                        return;
                    }
                    String[] arr = list.toArray(new String[list.size()]);
                    String defaultValue = bean.getDefaultValue();
                    Log.d("453213213", "onBindViewHolder:  ---------------------   "+defaultValue);
                    itemHolder.desc.setText(exchange(defaultValue));
                } else {
                    itemHolder.desc.setText(bean.getDefaultValue());//列表默认选中值
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                itemHolder.sub.setVisibility(View.GONE);
                itemHolder.title.setText(bean.title);
                break;
            case 1:                 //带开关的列表项
                itemHolder.desc.setVisibility(View.GONE);
                itemHolder.next.setVisibility(View.GONE);
                itemHolder.title.setText(bean.title);
                // Any non-zero default id counts as on, and the result is stored back in the item.
                bean.toggle = !(bean.getDefaultId() == 0);//是否开关处于开状态
                if (bean.toggle) itemHolder.toggle.setChecked(true);
                else itemHolder.toggle.setChecked(false);
                break;

        }
    }

    /**
     * Maps a two-letter code to a language name. The code must not be null, and an unknown code
     * such as XX gives an empty string.
     */
    public String exchange(String code) {
        if (code.equals("EN")) {
            return "English";
        } else if (code.equals("FR")) {
            return "Français";
        } else if (code.equals("ES")) {
            return "Español";
        } else if (code.equals("PO")) {
            return "Portugues";
        } else if (code.equals("DE")) {
            return "Deutsch";
        } else if (code.equals("IT")) {
            return "Italiano";
        } else if (code.equals("SC")) {
            return "简体中文";
        } else if (code.equals("TC")) {
            return "繁體中文";
        } else if (code.equals("RU")) {
            return "Pyccknn";
        } else if (code.equals("JP")) {
            return "日本語";
        } else if (code.equals("AR")) {
            return "عربي";
        }else {
            return "";
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        JFCameraSettingItem entry = mDatas.get(position);
        return entry.type;
    }

    public interface JFItemClickListener {
        /**
         * item 点击回调
         *
         * @param type     item 类型
         * @param position item 在当前列表中位置
         */
        void onItemClick(int type, int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public TextView desc;
        public Switch toggle;
        public ImageView next;
        public View sub;
        public ItemViewHolder( View itemView,  int type,  JFItemClickListener clickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setClickable(true);
            // The type is fixed when the holder is made, while the position is read at click time,
            // so it still points to the right row after items move.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(type, getLayoutPosition());
                    }
                }
            });
        }

    }
    public static class TitleViewHolder extends RecyclerView.ViewHolder{
         /**
          * Package-private fields, set by the binding class in this package.
          */
         TextView title;
         View topLine;
        public TitleViewHolder( View itemView,  int type,  JFItemClickListener clickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(type, getLayoutPosition());
                    }
                }
            });
        }

    }
}
