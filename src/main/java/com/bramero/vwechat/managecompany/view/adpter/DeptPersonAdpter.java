/*
 * List adapter for a department's contents, mixing department rows and person rows that are told
 * apart by each bean's getType(). Type 0 inflates a department layout. Type 1 inflates a person
 * layout whose phone field is set to a fixed worker label. Both types share a holder that caches
 * the name and icon views. Person rows also get a generated default head before their head icon is
 * requested from its URL.
 */
package com.bramero.vwechat.managecompany.view.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactPersonBean;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.List;

public class DeptPersonAdpter extends BaseAdapter {


    List<BaseContactBean> items;

    public void setItems(List<BaseContactBean> items) {

        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public BaseContactBean getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Types must be 0 or 1 to stay within getViewTypeCount, because ListView keeps recycled
        // views separated by type.
        return items.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Type-specific setup, including the worker label, happens only at inflate time; a
            // recycled view already matches the type because ListView only hands back views of the
            // same type.
            if (getItemViewType(i) == 0) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_dept_item, null);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_person_edit_item, null);
                TextView phoneStatus = (TextView) view.findViewById(R.id.contast_phone);
                phoneStatus.setText(R.string.worker);
            }

            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.contast_name);
            holder.iconView = (ImageView) view.findViewById(R.id.contast_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        BaseContactBean contactBean = getItem(i);
        holder.nameView.setText(contactBean.getShowName());
        if (getItemViewType(i) == 1) {
            // Type 1 rows are cast to ContactPersonBean; the default head is drawn first, then
            // showHeadIcon is called with the same image view.
            ContactPersonBean personBean = (ContactPersonBean) getItem(i);
            DefaultHeadUtil.get().drawDefaultHead(personBean.getPhoneNum(), personBean.getName(), holder.iconView);
            HeadIconLoader.get().showHeadIcon(personBean.getHeadUrl(),holder.iconView);
        }
        return view;
    }

    class ViewHolder {

        TextView nameView;

        ImageView iconView;
    }
}
