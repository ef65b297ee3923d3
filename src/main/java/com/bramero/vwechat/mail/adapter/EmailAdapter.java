/*
 * Binds EmailBean search results to mail_search_item rows of subject, peer and formatted date. The
 * peer line comes from peerOf, which here gives the sender name and which subclasses override to
 * show receivers. When a TextViewHighLightUtil is set, it is applied to subject and peer.
 */
package com.bramero.vwechat.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.mail.bean.EmailBean;

import java.util.ArrayList;

/**
 * Mail search results of the inbox: subject, sender and date, the search word highlighted; a new
 * mail's subject is bold.
 */
public class EmailAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<EmailBean> data = new ArrayList<>();
    private TextViewHighLightUtil highLightUtil;

    public EmailAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<EmailBean> data) {
        // Null becomes an empty list; otherwise the given list is kept as is.
        this.data = data == null ? new ArrayList<EmailBean>() : data;
        notifyDataSetChanged();
    }

    public void setHighLightUtil(TextViewHighLightUtil highLightUtil) {
        this.highLightUtil = highLightUtil;
    }

    /** The name shown in the sender line. */
    protected String peerOf(EmailBean bean) {
        return bean.getFromName();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public EmailBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mail_search_item, parent, false);
        }
        EmailBean bean = data.get(position);
        TextView subject = (TextView) convertView.findViewById(R.id.mail_search_subject);
        TextView peer = (TextView) convertView.findViewById(R.id.mail_search_peer);
        subject.setText(bean.getSubject());
        // Bold is set to true or false on every bind, so a recycled row that showed a new mail
        // does not leave the next subject bold.
        subject.getPaint().setFakeBoldText(bean.isNews());
        peer.setText(peerOf(bean));
        ((TextView) convertView.findViewById(R.id.mail_search_date)).setText(bean.getFormatDate());
        // Highlighting covers subject and peer but not the date.
        if (highLightUtil != null) {
            highLightUtil.highlight(subject);
            highLightUtil.highlight(peer);
        }
        return convertView;
    }
}
