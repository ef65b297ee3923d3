/*
 * ListView adapter for phone contacts (ContactLocationBean) whose rows toggle membership in
 * VoipSelectModel.selectedContacts. The adapter keeps only its own copy of the rows. getView reads
 * the checked state back from the model, and each tap calls toggle and then redraws the whole
 * list.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.ContactLocationBean;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机联系人列表：勾选即加入或移出本次电话会议。
 */
public class VoipLocalAdapter extends BaseAdapter {
    private final List<ContactLocationBean> contacts = new ArrayList<ContactLocationBean>();

    /** 列表由页面的 presenter 读取后经 setData 填入 */
    public void initData() {
        notifyDataSetChanged();
    }

    public void setData(List<ContactLocationBean> data) {
        contacts.clear();
        if (data != null) {
            contacts.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public ContactLocationBean getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not follow a contact after setData changes the
        // order of the list.
        return position;
    }

    /** 勾选或取消一位联系人；超过人数上限时不加入 */
    static boolean toggle(ContactLocationBean contact, View anchor) {
        // Returns true when the selection changed. A contact already selected is removed;
        // otherwise it is added, unless canAddMore reports that the cap is reached, in which case
        // a toast shows maxMembers and the method returns false.
        VoipSelectModel model = VoipSelectModel.getInstance();
        if (model.selectedContacts.contains(contact)) {
            model.removeContact(contact);
            return true;
        }
        model.getDisplayMembers();
        if (!model.canAddMore()) {
            Toast.makeText(anchor.getContext(), "参会人数不能超过" + model.maxMembers + "人！", Toast.LENGTH_SHORT).show();
            return false;
        }
        model.addContact(contact);
        return true;
    }

    /**
     * Reuses convertView when one is given, but sets a new click listener on each call, because a
     * recycled view may still hold a listener bound to an earlier contact.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voip_select_contact, parent, false);
        }
        final ContactLocationBean contact = contacts.get(position);
        ((TextView) convertView.findViewById(R.id.voip_select_name)).setText(contact.getName());
        ((TextView) convertView.findViewById(R.id.voip_select_phone)).setText(contact.getPhoneNum());
        CheckBox check = (CheckBox) convertView.findViewById(R.id.voip_select_check);
        check.setChecked(VoipSelectModel.getInstance().selectedContacts.contains(contact));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(contact, v);
                // Redraws whatever toggle returned; after a refused add, the checkbox is rebound
                // unchanged from the model.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
