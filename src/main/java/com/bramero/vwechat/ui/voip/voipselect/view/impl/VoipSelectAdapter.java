/*
 * Shows the chosen conference members as a row of avatar icons. Each time the list is counted or
 * bound, the display list is rebuilt: first the members held by the VoipSelectModel singleton,
 * then this adapter's own selectedMembers. While rebuilding, it records the phone numbers of the
 * model's members. An icon whose phone number is not recorded gets a click handler that passes its
 * member to the IDeletedListener. Icons for model members get no handler.
 */
package com.bramero.vwechat.ui.voip.voipselect.view.impl;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.voip.voipselect.bean.VoipMemBean;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 电话会议选择的Adapter
 */

public class VoipSelectAdapter extends RecyclerView.Adapter {
    /**
     * Filled only by setSelectedMembers, which copies the given elements in; these members follow
     * the model's members in the display list.
     */
    private ArrayList<VoipMemBean> selectedMembers = new ArrayList<>();
    /**
     * Emptied and refilled on every refreshDisplayMembers call and returned as the same list
     * object, so callers see a shared, live list.
     */
    private ArrayList<VoipMemBean> displayMembers = new ArrayList<>();
    private IDeletedListener deletedListener;
    /**
     * Holds the phone numbers of the model's members, always mapped to true; a null lookup in bind
     * means the member came from selectedMembers and its icon is clickable.
     */
    private HashMap<String, Boolean> selectedPhoneNums = new HashMap<>();

    @Override
    public int getItemCount() {
        // refreshDisplayMembers always returns the displayMembers field, so the count is the size
        // after a fresh rebuild.
        return refreshDisplayMembers() == null ? 0 : refreshDisplayMembers().size();
    }
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Rebuilds the list again before indexing, so the position is read against the model's
        // current contents.
        viewHolder.bind(refreshDisplayMembers().get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_member_icon, null);
        return new ViewHolder(view);
    }
    public void setDeletedListener(IDeletedListener deletedListener) {
        this.deletedListener = deletedListener;
    }

    //设置已选择的成员
    public void setSelectedMembers(List<VoipMemBean> members) {
        // members must be non-null; addAll throws on null after the list has already been cleared.
        selectedMembers.clear();
        selectedMembers.addAll(members);
        notifyDataSetChanged();
    }
    //刷新列表显示的成员人员
    public ArrayList<VoipMemBean> refreshDisplayMembers() {
        // Clearing both first makes the map match only the current model; e.g. model holds A and
        // the adapter holds B gives display [A, B] and map {A's phone: true}.
        selectedPhoneNums.clear();
        displayMembers.clear();
        for (VoipMemBean memBean : VoipSelectModel.getInstance().getSelectedMembers()) {
            selectedPhoneNums.put(memBean.getPhoneNum(), true);
            displayMembers.add(memBean);
        }
        // There is no de-duplication, so a member present in both sources appears twice.
        displayMembers.addAll(selectedMembers);
        return displayMembers;
    }

    public ArrayList<VoipMemBean> getSelectedMembers() {
        return selectedMembers;
    }

    interface IDeletedListener {
        void onMemberDeleted(VoipMemBean memberBean);
    }

    @NBSInstrumented
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;
        private VoipMemBean member;

        public ViewHolder(View itemView) {
            super(itemView);
            //初始化View
            icon = (ImageView) itemView.findViewById(R.id.member_icon);
        }

        void bind(VoipMemBean member) {
            this.member = member;
            if (StringUtils.isNotEmpty(member.getAvatar())) {
                //加载头像
                DefaultHeadUtil.getInstance().showHead(member.getPhoneNum(), member.getName(), icon);
            } else if (StringUtils.isNotEmpty(member.getName())) {
                //加载头像
                DefaultHeadUtil.getInstance().showHead(member.getPhoneNum(), member.getName(), icon);
            }else if (StringUtils.isNotEmpty(member.getPhoneNum())) {
                //加载头像
                DefaultHeadUtil.getInstance().showHeadByPhone(member.getPhoneNum(), icon);
            }
            // With model member A and adapter member B, A's lookup returns true, so its listener
            // is cleared (this matters for recycled views), while B's returns null and its icon
            // becomes clickable.
            icon.setOnClickListener(selectedPhoneNums.get(this.member.getPhoneNum()) == null ? this : null);
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // With no listener set, a tap does nothing.
            if (deletedListener != null) {
                deletedListener.onMemberDeleted(member);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
