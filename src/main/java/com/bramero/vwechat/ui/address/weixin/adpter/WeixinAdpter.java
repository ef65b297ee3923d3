package com.bramero.vwechat.ui.address.weixin.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.List;

/**
 * Departments (type 0) and members of one level of the address book.
 */
public class WeixinAdpter extends BaseAdapter {

    private List<WeixinInfo> list;

    private final LayoutInflater inflater;

    public WeixinAdpter(List<WeixinInfo> list, Context context) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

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
        holder.name.setText(info.getType() == 0 ? info.getPartName() : info.getMemberName());
        holder.number.setText(info.getType() == 0 ? "" : info.getTelNum());
        holder.checkBox.setVisibility(View.GONE);
        if (info.getType() == 0) {
            holder.avatar.setImageResource(R.drawable.per_depart_icon);
        } else {
            HeadIconLoader.getInstance().loadAvatar(info.getTelNum(), info.getMemberName(), info.getAvatar(), holder.avatar);
        }
        return convertView;
    }

    public static class ViewHolder {
        public ImageView avatar;
        public TextView name;
        public TextView number;
        public android.widget.CheckBox checkBox;

        ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.personal_image);
            name = (TextView) view.findViewById(R.id.personal_name);
            number = (TextView) view.findViewById(R.id.personal_number);
            checkBox = (android.widget.CheckBox) view.findViewById(R.id.checkbox);
        }
    }
}
