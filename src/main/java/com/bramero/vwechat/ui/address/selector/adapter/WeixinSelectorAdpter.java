package com.bramero.vwechat.ui.address.selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of the legacy contact selector: departments to open and members to tick. checkedStates
 * holds the tick state per member, keyed "name#tel#id#avatar#email", "1" for ticked.
 */
public class WeixinSelectorAdpter extends BaseAdapter {

    private List<WeixinInfo> list;

    private final LayoutInflater inflater;

    public Map<String, String> checkedStates = new HashMap<>();

    public WeixinSelectorAdpter(List<WeixinInfo> list, Context context) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    /** Replaces the rows. */
    public void setList(List<WeixinInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public WeixinInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.weixin_selector_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WeixinInfo info = getItem(position);
        if (info.getType() == 0) {
            holder.name.setText(info.getPartName());
            holder.number.setText("");
            holder.checkBox.setVisibility(View.GONE);
            holder.avatar.setImageResource(R.drawable.per_depart_icon);
        } else {
            holder.name.setText(info.getMemberName());
            holder.number.setText(info.getTelNum());
            boolean checked = "1".equals(checkedStates.get(info.getMemberName() + "#" + info.getTelNum() + "#"
                    + info.getId() + "#" + info.getAvatar() + "#" + info.getEmail()));
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(checked);
            holder.checkBox.setButtonDrawable(checked ? R.drawable.check_remember : R.drawable.check_unremember);
            HeadIconLoader.getInstance().loadAvatar(info.getTelNum(), info.getMemberName(), info.getAvatar(), holder.avatar);
        }
        return convertView;
    }

    public static class ViewHolder {
        public ImageView avatar;
        public TextView name;
        public TextView number;
        /** The tick box. */
        public CheckBox checkBox;

        ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.personal_image);
            name = (TextView) view.findViewById(R.id.personal_name);
            number = (TextView) view.findViewById(R.id.personal_number);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            checkBox.setClickable(false);
        }
    }
}
