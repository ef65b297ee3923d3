/*
 * Holds an ArrayList of DailyContactBean shown as mail_contact_item rows with the checkbox hidden.
 * type decides whether each row shows its delete mark. addItem skips addresses already present,
 * ignoring case. A delete click removes that row, refreshes, and hands the remaining list to the
 * listener.
 */
package com.bramero.vwechat.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.bean.DailyContactBean;

import java.util.ArrayList;

/**
 * A list of mail receivers (type 0, each with a delete mark) or of contact suggestions (type 1).
 * Tapping a receiver's delete mark removes it and tells the delete listener the receivers left.
 */
public class EmailReceiverAdapter extends BaseAdapter {

    /**
     * After a removal the listener gets the adapter's own list, not a copy, so changing that list
     * changes the rows too.
     */
    public interface deleteListener {
        void onDelete(ArrayList<DailyContactBean> receivers);
    }

    private final Context context;
    private ArrayList<DailyContactBean> data = new ArrayList<>();
    private deleteListener deleteListener;
    /**
     * Defaults to 0, so a fresh adapter shows delete marks until setType(1) is called.
     */
    private int type;

    public EmailReceiverAdapter(Context context) {
        this.context = context;
    }

    public void setDeleteListener(deleteListener listener) {
        this.deleteListener = listener;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setData(ArrayList<DailyContactBean> data) {
        this.data = data == null ? new ArrayList<DailyContactBean>() : data;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; callers that add to it must call notifyDataSetChanged themselves.
     */
    public ArrayList<DailyContactBean> getData() {
        return data;
    }

    /** Adds contact unless an entry with its address is there already. */
    public void addItem(DailyContactBean contact) {
        // The check ignores case: "A@x" is skipped when "a@x" is present. Entries with a null
        // address never match, and neither does a new contact with a null address, so such a
        // contact is always added.
        for (DailyContactBean existing : data) {
            if (existing.getEmailAddr() != null && existing.getEmailAddr().equalsIgnoreCase(contact.getEmailAddr())) {
                return;
            }
        }
        data.add(contact);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public DailyContactBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mail_contact_item, parent, false);
        }
        DailyContactBean contact = data.get(position);
        ((TextView) convertView.findViewById(R.id.mail_contact_name)).setText(contact.getContactName());
        ((TextView) convertView.findViewById(R.id.mail_contact_addr)).setText(contact.getEmailAddr());
        convertView.findViewById(R.id.mail_contact_check).setVisibility(View.GONE);
        View delete = convertView.findViewById(R.id.mail_contact_delete);
        delete.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        // The listener captures the position of this bind. Removing an item calls
        // notifyDataSetChanged, which rebinds the rows and their listeners. For receivers a, b and
        // c, tapping b's mark at position 1 leaves a and c and passes that list on.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.remove(position);
                notifyDataSetChanged();
                if (deleteListener != null) {
                    deleteListener.onDelete(data);
                }
            }
        });
        return convertView;
    }
}
