/*
 * Adapter for the chosen-people list, in which each WeixinInfo becomes a group header row when its
 * type is 0 and a person row otherwise, both within one shared layout. Person rows show the name,
 * department, head image and a checkbox that mirrors getCheckBox. The phone number appears only
 * for the logged-in member or when LoginUtil.getRuleInfo returns 0. Row views are recycled through
 * ViewHolder, so every person bind sets each person field again.
 */
package com.bramero.vwechat.ui.im.workCircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.List;

public class SelPersonPreListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The empty list is only a default; the constructor replaces it with the caller's list, which
     * the activity refills in place.
     */
    private List<WeixinInfo> items = new ArrayList<WeixinInfo>();
    /**
     * Used to read the logged-in member id for the phone check.
     */
    private Context mContext;

    public SelPersonPreListAdapter(List<WeixinInfo> items, Context context) {

        super();
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.mContext = context;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // New rows cache all their group and person views in the tag, so a recycled row can switch
        // between the two kinds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.weixin_address_list_item, null);

            holder = new ViewHolder();
            holder.ll_group = (LinearLayout) convertView
                    .findViewById(R.id.linear_group);
            holder.ll_person = (LinearLayout) convertView
                    .findViewById(R.id.linear_person);
            holder.ll_group_name = (TextView) convertView
                    .findViewById(R.id.group_name);
            holder.ll_group_image = (ImageView) convertView
                    .findViewById(R.id.group_image);
            holder.ll_person_image = (ImageView) convertView
                    .findViewById(R.id.personal_image);
            holder.ll_person_name = (TextView) convertView
                    .findViewById(R.id.personal_name);
            holder.ll_person_phone = (TextView) convertView
                    .findViewById(R.id.personal_number);
            holder.ll_person_checkBox = (CheckBox) convertView
                    .findViewById(R.id.checkBox1);
            holder.ll_person_part = (TextView) convertView
                    .findViewById(R.id.part_name);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // group目录显示
        if (items.get(position).getType() == 0) {
            holder.ll_group.setVisibility(View.VISIBLE);
            holder.ll_person.setVisibility(View.GONE);

            holder.ll_group_name.setText(items.get(position).getMemberName());
        }
        // 人进行显示
        if (items.get(position).getType() != 0) {
            holder.ll_group.setVisibility(View.GONE);
            holder.ll_person.setVisibility(View.VISIBLE);

            holder.ll_person_name.setText(items.get(position).getMemberName());

            // 先来判断一下手机号码是否可见

            String memberId = LoginUtil.getMemberID(mContext);

            // A null member id becomes "", so equals can run; then only an item with an empty id
            // counts as the logged-in member.
            if (memberId == null)
            {
                memberId = "";

            }
            if (memberId.equals(items.get(position).getId()))
            {

                holder.ll_person_phone.setText(items.get(position).getTelNum());

            }
            else
            {

                // For other members, visibility comes from the item's corp, role and visit rights:
                // 0 shows the number and any other value hides it.
                int number = LoginUtil.getRuleInfo(items.get(position).getCorpId(), items.get(position).getRoleAuth(), items.get(position).getVisitAuth(), items.get(position));

                //是否能显示手机号码
                if (number == 0)
                {
                    // 显示手机号
                    holder.ll_person_phone.setText(items.get(position).getTelNum());
                }
                else
                {
                    // The text is cleared rather than left, so a recycled row never keeps the
                    // previous person's number.
                    holder.ll_person_phone.setText("");
                }
            }

            WeixinInfo weixinInfo = items.get(position);
            // 设置checkbox
            boolean ischeckBox = weixinInfo.getCheckBox();

            // Both the checked state and the drawable are set on each bind, so a recycled row
            // always matches its item's getCheckBox value.
            if (ischeckBox) {
                holder.ll_person_checkBox.setChecked(true);
                holder.ll_person_checkBox
                        .setButtonDrawable(R.drawable.check_remember);
            } else {
                holder.ll_person_checkBox.setChecked(false);
                holder.ll_person_checkBox
                        .setButtonDrawable(R.drawable.check_unremember);

            }

            // The checkbox is made visible on every person bind, whatever state the recycled view
            // had.
            holder.ll_person_checkBox.setVisibility(View.VISIBLE);

            holder.ll_person_part.setText(weixinInfo.getPartName());

            // The default head is drawn first and then the avatar is requested for the same image
            // view, so a reused row does not keep the last person's picture.
            DefaultHeadUtil.getInstance().showDefaultHead(weixinInfo.getTelNum(), weixinInfo.getMemberName(), holder.ll_person_image);
			HeadIconLoader.getInstance().load(weixinInfo.getAvatar(), holder.ll_person_image);

        }

        return convertView;
    }

    public static class ViewHolder {
        LinearLayout ll_person, ll_group;
        TextView ll_group_name, ll_person_name, ll_person_phone;
        ImageView ll_group_image, ll_person_image;
        public CheckBox ll_person_checkBox;
        TextView ll_person_part;

    }

}
