/*
 * Shows group members in a RecyclerView as avatar cells, one per member, and reports the member of
 * a tapped cell to a single OnItemClick listener. The list is supplied by setMembers, which
 * redraws the whole grid.
 */
package com.bramero.vwechat.chatgroup.info.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class GroupMemberAdapter extends RecyclerView.Adapter {

    private List<GroupMemberInfoBean> members;
    private OnItemClick itemClickListener;

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so setMembers(null) shows an empty grid.
        return members == null ? 0 : members.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(members.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the root attributes of the item layout are not applied as
        // layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_member_icon, null));
    }

    /**
     * Keeps the caller's list reference and redraws every cell.
     */
    public void setMembers(List<GroupMemberInfoBean> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @NBSInstrumented
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private GroupMemberInfoBean member;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.member_icon);
        }

        /**
         * Stores the member so that a click reports the member currently bound to this recycled
         * holder; the click listener is re-attached on each bind.
         */
        void bind(GroupMemberInfoBean bean) {
            member = bean;
            // default head first, replaced by the avatar when one is set
            DefaultHeadUtil.getInstance().showDefaultHead(bean.getTelNum(), bean.getMemberName(), icon);
            if (StringUtils.isNotEmpty(bean.getAvatar())) {
                HeadIconLoader.getInstance().loadHeadIcon(bean.getAvatar(), icon);
            }
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // The listener is read at click time, so one set after binding still takes effect;
            // with no listener set, clicks are ignored.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(member);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public void setItemClickListener(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
