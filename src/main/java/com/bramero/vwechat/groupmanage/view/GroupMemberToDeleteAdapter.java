/*
 * RecyclerView adapter for the horizontal strip of avatars of members picked for removal. Its list
 * is the same object as the select adapter's selection, set through showSelectedMembers. Tapping
 * an avatar hands that member to the listener, which unselects it in the main list, and the
 * update() that follows rebinds this strip without it.
 */
package com.bramero.vwechat.groupmanage.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class GroupMemberToDeleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<WeixinInfo> members;
    
    private IGroupDeletedCancle listener;
    
    @Override
    public int getItemCount()
    {
        // Zero items until the first setMembers.
        return members == null ? 0 : members.size();
    }
    
    public void setMembers(List<WeixinInfo> members)
    {
        this.members = members;
        this.notifyDataSetChanged();
    }
    
    public void setListener(IGroupDeletedCancle listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.bind(members.get(position));
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_member_icon, null));
    }
    
    @NBSInstrumented
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ImageView icon;
        
        private WeixinInfo member;
        
        public ViewHolder(View itemView)
        {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.member_icon);
        }
        
        void bind(WeixinInfo member)
        {
            this.member = member;
            // The default head is set first and is replaced by the avatar when the member has one.
            DefaultHeadUtil.getInstance().loadDefaultHead(member.getTelNum(), member.getMemberName(), icon);
            if (StringUtils.isNotEmpty(member.getAvatar()))
            {
                HeadIconLoader.getInstance().loadIcon(member.getAvatar(), icon);
            }
            // The holder is its own click listener; member is reset on every bind, so a recycled
            // view reports the member it shows now.
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v)
        {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // With no listener set, taps do nothing.
            if (listener != null)
            {
                listener.onDeleteCanceled(member);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
