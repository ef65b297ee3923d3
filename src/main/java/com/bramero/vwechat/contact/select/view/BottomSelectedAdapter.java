/*
 * RecyclerView adapter for the strip of selected members' head icons. Tapping an icon reports that
 * member to the deleted listener. Icons whose member id is in selectedIds are made unclickable, so
 * those members cannot be removed. The list and ids are replaced by reference through the setters.
 */
package com.bramero.vwechat.contact.select.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contactwithgeneral.view.IGeneralMemberDeletedListener;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.List;

public class BottomSelectedAdapter extends RecyclerView.Adapter {

    private List<WeixinInfo> items = new ArrayList<>();
    private IGeneralMemberDeletedListener deletedListener;
    /**
     * Checked against each member's id during bind. Null means every icon stays clickable.
     */
    private List<String> selectedIds;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(items.get(position));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with no parent, so the root view gets no layout params from the
        // RecyclerView.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_member_icon, null));
    }

    public void setDeletedListener(IGeneralMemberDeletedListener deletedListener) {
        this.deletedListener = deletedListener;
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /**
     * Stores the caller's list itself rather than a copy. Passing null gives a count of zero.
     */
    public void setItems(List<WeixinInfo> dataList) {
        items = dataList;
        notifyDataSetChanged();
    }

    @NBSInstrumented
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView icon;
        private WeixinInfo member;
        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.member_icon);
            icon.setOnClickListener(this);
        }

        void bind(WeixinInfo weixinInfo){
            member = weixinInfo;
            HeadIconLoader.getInstance().loadHeadIcon(member.getTelNum(),member.getMemberName(), member.getAvatar(), icon);
            // Reset first because holders are recycled, so a view previously bound to a locked
            // member would otherwise stay unclickable.
            icon.setClickable(true);
            // Members in the selected-id list cannot be removed
            if (null != selectedIds){
                for(String id : selectedIds){
                    if(id.equals(weixinInfo.getId())){
                        icon.setClickable(false);
                    }
                }

            }
        }

        @Override
        public void onClick(View v) {
            // Enter and exit calls bracket the handler for the monitoring library's click
            // tracking.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (deletedListener != null) {
                deletedListener.onMemberDeleted(member);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
