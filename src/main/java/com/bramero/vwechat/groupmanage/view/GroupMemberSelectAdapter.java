/*
 * RecyclerView adapter for the checkable member list. It shows whatever list it is given, which
 * may be a filtered subset. The selection lives in a separate list that survives filtering, so a
 * row is still checked when it reappears after a search. Row taps toggle membership in the
 * selection and notify the listener, and getSelectedMembers hands out that same list.
 */
package com.bramero.vwechat.groupmanage.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<WeixinInfo> members;
    
    /**
     * Owned here and handed out by reference; the presenter and the chip strip hold this same
     * object.
     */
    private List<WeixinInfo> selectedMembers = new ArrayList<>();
    
    private IGroupMemberChanged listener;
    
    @Override
    public int getItemCount()
    {
        // Zero rows until setMembers is first called.
        return members == null ? 0 : members.size();
    }
    
    public void setMembers(List<WeixinInfo> members)
    {
        this.members = members;
        this.notifyDataSetChanged();
    }
    
    public List<WeixinInfo> getSelectedMembers()
    {
        return selectedMembers;
    }
    
    public void setListener(IGroupMemberChanged listener)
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
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_deleted_item, null));
    }
    
    public void removeMember(WeixinInfo member)
    {
        // Runs when a chip is tapped. The listener refreshes the count and chips, then the full
        // rebind unchecks the row if it is on screen.
        selectedMembers.remove(member);
        if (listener != null)
        {
            listener.onMemberChanged();
        }
        notifyDataSetChanged();
    }
    
    private class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView icon;
        
        private CheckedTextView nameView;
        
        private WeixinInfo member;
        
        public ViewHolder(View itemView)
        {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.member_icon);
            nameView = (CheckedTextView)itemView.findViewById(R.id.member_name);
        }
        
        void bind(WeixinInfo member)
        {
            this.member = member;
            // The check state comes from the selection rather than the holder, so recycled rows
            // show the right state; matching relies on WeixinInfo's equals.
            if (selectedMembers.contains(member))
            {
                nameView.setChecked(true);
            }
            else
            {
                nameView.setChecked(false);
            }
            nameView.setText(member.getMemberName());
            // The default head is drawn first, and the avatar replaces it when one is set.
            DefaultHeadUtil.getInstance().loadDefaultHead(member.getTelNum(), member.getMemberName(), icon);
            if (StringUtils.isNotEmpty(member.getAvatar()))
            {
                HeadIconLoader.getInstance().loadIcon(member.getAvatar(), icon);
            }
            itemView.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The checked state decides between add and remove; bind set it from the
                    // selection, so the two agree.
                    if (nameView.isChecked())
                    {
                        nameView.setChecked(false);
                        selectedMembers.remove(ViewHolder.this.member);
                    }
                    else
                    {
                        nameView.setChecked(true);
                        selectedMembers.add(ViewHolder.this.member);
                    }
                    if (listener != null)
                    {
                        listener.onMemberChanged();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }
}
