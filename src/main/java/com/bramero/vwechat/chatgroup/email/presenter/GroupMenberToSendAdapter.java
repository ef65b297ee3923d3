/*
 * Feeds the horizontal strip of chosen recipients. It receives the full member list, not a
 * filtered one, and hides the avatar of every member whose state is false, so only selected
 * members show an image.
 */
package com.bramero.vwechat.chatgroup.email.presenter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.email.bean.EmailMemBean;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.List;

/**
 * 功能描述: 群邮件发送人员列表Adapter
 */
public class GroupMenberToSendAdapter extends RecyclerView.Adapter {
    /**
     * Set from the presenter's showSendList, which passes the same list the picker adapter holds.
     */
    private List<EmailMemBean> members;

    public GroupMenberToSendAdapter() {
    }

    public void setMembers(List<EmailMemBean> members) {
        this.members = members;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.members == null ? 0 : this.members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindMember(this.members.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.group_member_icon, null));
        return holder;
    }

    @NBSInstrumented
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private EmailMemBean member;
        private ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.member_icon);
        }

        void bindMember(EmailMemBean emailMember) {
            this.member = emailMember;
            // Rows for unselected members still exist with only their icon GONE, so the item count
            // equals the total member count.
            if (emailMember.isState()) {
                this.icon.setVisibility(View.VISIBLE);
            } else {
                this.icon.setVisibility(View.GONE);
            }

            // The default head is drawn first so a member without an avatar still shows an image;
            // a non-empty avatar then loads over it.
            DefaultHeadUtil.get().drawDefaultHead(emailMember.getTelNum(), emailMember.getMemberName(), this.icon);
            if (StringUtils.isNotEmpty(emailMember.getAvatar())) {
                HeadIconLoader.get().showHeadIcon(emailMember.getAvatar(), this.icon);
            }
            // The click handler only runs the instrumentation enter and exit calls and changes no
            // state.
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
