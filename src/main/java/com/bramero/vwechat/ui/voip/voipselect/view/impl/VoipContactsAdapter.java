/*
 * RecyclerView adapter for search results (VoipContactSearchBean), with an optional highlight
 * helper and a click callback. The adapter never changes the selection itself. A tap passes the
 * bean to OnVoipSearchItemClick, together with whether it is already in
 * VoipSelectModel.searchContacts, and the row is redrawn only if the callback reports a change.
 * The checked state is read from searchContacts at bind time.
 */
package com.bramero.vwechat.ui.voip.voipselect.view.impl;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.ui.voip.search.bean.VoipContactSearchBean;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话会议选人的搜索结果：已选的可以取消，未选的可以加入；输入的文字高亮。
 */
public class VoipContactsAdapter extends RecyclerView.Adapter<VoipContactsAdapter.Holder> {

    public interface OnVoipSearchItemClick {
        /** isRemoved 为 true 表示取消选择；返回 false 表示未能选上 */
        boolean onSearchItemClick(Object item, boolean isRemoved);
    }

    /**
     * The adapter's own copy of the results; setData replaces it entirely and treats null as an
     * empty list.
     */
    private final List<VoipContactSearchBean> items = new ArrayList<VoipContactSearchBean>();
    private TextViewHighLightUtil highLightUtil;
    /**
     * Optional; while none is set, taps on contact rows do nothing.
     */
    private OnVoipSearchItemClick itemClick;

    public void setData(List<VoipContactSearchBean> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setHighLightUtil(TextViewHighLightUtil highLightUtil) {
        this.highLightUtil = highLightUtil;
    }

    public void setOnVoipSearchItemClick(OnVoipSearchItemClick itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voip_select_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(items.get(position));
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView name;
        private final TextView phone;
        private final CheckBox check;
        private VoipContactSearchBean bean;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.voip_select_name);
            phone = (TextView) itemView.findViewById(R.id.voip_select_phone);
            check = (CheckBox) itemView.findViewById(R.id.voip_select_check);
            itemView.setOnClickListener(this);
        }

        void bind(VoipContactSearchBean bean) {
            this.bean = bean;
            name.setText(bean.getName());
            phone.setText(bean.getPhoneNum());
            // Highlighting is skipped when no helper has been set, so the rows show plain text.
            if (highLightUtil != null) {
                highLightUtil.highlight(name);
                highLightUtil.highlight(phone);
            }
            check.setChecked(VoipSelectModel.getInstance().searchContacts.contains(bean));
        }

        @Override
        public void onClick(View v) {
            // Rows of type 0 ignore taps entirely, with no callback and no redraw.
            if (bean.getType() == 0) {
                return;   // 分组标题，不是联系人
            }
            // Membership is read before the callback, so isRemoved tells the callback what the tap
            // means: true means the bean was selected and is to be removed.
            boolean selected = VoipSelectModel.getInstance().searchContacts.contains(bean);
            if (itemClick != null && itemClick.onSearchItemClick(bean, selected)) {
                // Only this row is redrawn, and only when the callback returns true, so its
                // checkbox is rebound from searchContacts.
                notifyItemChanged(getAdapterPosition());
            }
        }
    }
}
