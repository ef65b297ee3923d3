/*
 * Lists AttachmentBean entries, one row per attachment, showing its file name, a display size from
 * FileUtils.byteCountToDisplaySize and a download icon, using CommonAdapter's row recycling. The
 * list starts empty and is replaced as a whole by setAttachments, which refreshes the view;
 * getCount and getItem read whichever list is current.
 */
package com.bramero.vwechat.mail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.bean.AttachmentBean;
import com.rennodor.utils.FileUtils;

import java.util.ArrayList;

public class AttachmentAdapter extends CommonAdapter {

    private ArrayList<AttachmentBean> attachments;
    private AdapterView.OnItemClickListener onItemClickListener;

    public AttachmentAdapter(Context context) {
        super(context, R.layout.email_simple_textview_item);
        initList();
    }

    private void initList() {
        attachments = new ArrayList<>();
    }

    public void setAttachments(ArrayList<AttachmentBean> attachments) {
        // The list is kept by reference, so later changes to it appear after the next refresh.
        this.attachments = attachments;
        notifyDataSetChanged();
    }

    public int getCount() {
        return attachments.size();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AttachmentBean getItem(int position) {
        return attachments.get(position);
    }

    /**
     * Each holder tags its row view in the BaseViewHolder constructor, which is how getView finds
     * it when the row is reused.
     */
    public BaseViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends BaseViewHolder {

        private TextView nameText;

        private TextView downloadText;

        private TextView sizeText;

        public ViewHolder(View view) {
            super(view);

            downloadText = (TextView) view.findViewById(R.id.iv_download);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            sizeText = (TextView) view.findViewById(R.id.tv_size);
        }

        @Override
        protected void bindView(int position, View convertView, ViewGroup parent) {
            AttachmentBean attachment = getItem(position);
            nameText.setText(attachment.getFileName());
            sizeText.setText(FileUtils.byteCountToDisplaySize(attachment.getFileSize()));
            // The text is cleared and the icon drawn as the background, so every row shows the
            // same download icon whatever the item.
            downloadText.setText("");
            downloadText.setBackground(downloadText.getResources().getDrawable(
                    R.drawable.email_icon_download));
        }

    }

}
