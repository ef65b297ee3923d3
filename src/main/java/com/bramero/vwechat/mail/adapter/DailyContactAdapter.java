/*
 * Binds a list of DailyContactBean to mail_contact_item rows that show name, address and a
 * checkbox for the picked state. When a TextViewHighLightUtil is set, it is applied to each row's
 * name and address. setContacts swaps in the whole list and refreshes.
 */
package com.bramero.vwechat.mail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.mail.bean.DailyContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent mail contacts: name, address and whether the contact is picked; search hits have the
 * search word highlighted.
 */
public class DailyContactAdapter extends BaseAdapter {
    private List<DailyContactBean> contacts = new ArrayList<>();
    private TextViewHighLightUtil highLightUtil;

    public void setContacts(List<DailyContactBean> contacts) {
        // Null becomes an empty list so getCount and getView never see null. A non-null list is
        // held as given, so the caller's later changes show at the next refresh.
        this.contacts = contacts == null ? new ArrayList<DailyContactBean>() : contacts;
        notifyDataSetChanged();
    }

    public void setHighLightUtil(TextViewHighLightUtil highLightUtil) {
        this.highLightUtil = highLightUtil;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public DailyContactBean getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old widgets, so every field below is set again and nothing from
        // the previous contact stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_contact_item, parent, false);
        }
        DailyContactBean contact = contacts.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.mail_contact_name);
        TextView address = (TextView) convertView.findViewById(R.id.mail_contact_addr);
        name.setText(contact.getContactName());
        address.setText(contact.getEmailAddr());
        CheckBox check = (CheckBox) convertView.findViewById(R.id.mail_contact_check);
        // The checkbox is made visible on each bind; EmailReceiverAdapter hides it in the same
        // layout.
        check.setVisibility(View.VISIBLE);
        check.setChecked(contact.isSelect());
        // Highlighting runs after both texts are set; with no util, rows show plain text.
        if (highLightUtil != null) {
            highLightUtil.highlight(name);
            highLightUtil.highlight(address);
        }
        return convertView;
    }
}
