/*
 * RecyclerView adapter that shows group members, one row per GroupMemberInfoBean. setMembers only
 * stores the list, so the caller must call notifyDataSetChanged after it. Each view holder keeps
 * the bean it was last bound to, and a tap on the row hands that bean to the listener set through
 * setOnItemClickListener.
 */
package com.bramero.vwechat.chatgroup.members.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class GroupMembersAdpter extends RecyclerView.Adapter {
    /**
     * Stays null until setMembers is called; getItemCount then reports 0, so no row is bound
     * before data arrives.
     */
    private List<GroupMemberInfoBean> members;
    private OnItemClick itemClickListener;

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Any exception from the cast or the list lookup is printed and the row keeps whatever it
        // showed before.
        try {
            GroupMemberViewHolder groupListViewHolder = (GroupMemberViewHolder) viewHolder;
            groupListViewHolder.bind(members.get(position));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupMemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_group_member_item, null));
    }

    /**
     * Keeps the caller's list as given, with no copy.
     */
    public void setMembers(List<GroupMemberInfoBean> memberInfoBeans){
        this.members = memberInfoBeans;
    }

    public void setOnItemClickListener(OnItemClick itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    @NBSInstrumented
    private class GroupMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView icon;
        private TextView  nameView;
        private TextView deptView;
        /**
         * Bean from the most recent bind; a click reports this one, so a recycled holder reports
         * its current row.
         */
        private GroupMemberInfoBean member;
        private ImageView activationIcon;
        GroupMemberViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            deptView = (TextView) itemView.findViewById(R.id.dept);
            activationIcon = (ImageView) itemView.findViewById(R.id.iv_group_members_activation);
        }

        public void bind(GroupMemberInfoBean memberInfoBean){
            this.member = memberInfoBean;
            // The default head is set first and is replaced by the avatar only when an avatar
            // value is present.
            DefaultHeadUtil.getInstance().setDefaultHead(memberInfoBean.getTelNum(), memberInfoBean.getMemberName(), icon);
            if (StringUtils.isNotEmpty(memberInfoBean.getAvatar())) {
                HeadIconLoader.getInstance().loadHeadIcon(memberInfoBean.getAvatar(), icon);
            }
            // An empty or "0" activation shows the activation marker; any other value, for example
            // "1", hides it.
            if (StringUtils.isEmpty(memberInfoBean.getActivation()) || "0".equals(memberInfoBean.getActivation())) {
                activationIcon.setVisibility(View.VISIBLE);
            } else
                activationIcon.setVisibility(View.GONE);
            nameView.setText(memberInfoBean.getMemberName());
            deptView.setText(memberInfoBean.getDept());
        }

 @Override
 public void onClick(View v) {
  NBSActionInstrumentation.onClickEventEnter(v, this);
  // Clicks before a listener is set do nothing.
  if(itemClickListener != null){
   itemClickListener.onItemClick(member);
  }
  NBSActionInstrumentation.onClickEventExit();
 }
}

}
