/*
 * RecyclerView adapter for the invite list: each row shows a member's name, avatar and checkbox,
 * and selection is kept in selectedMap keyed by phone number rather than by row position, so it
 * survives row recycling. setMembers replaces the list and drops all selection; row clicks toggle
 * an entry and then tell the selectAll listener whether every shown member is now selected.
 * getSelectedPhones turns the map keys into the list of selected numbers.
 */
package com.bramero.vwechat.contact.userinvite.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.userinvite.view.impl.UserInviteActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.HighlightTextView;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class inviteAdapter extends RecyclerView.Adapter {
    private List<WeixinInfo> memberList = new ArrayList<>();
    private List<String> selectedPhones = new ArrayList<>();
    /**
     * Only the keys matter: a phone number is selected exactly when it is present, and the stored
     * Boolean is never read.
     */
    private HashMap<String, Boolean> selectedMap = new HashMap<>();
    /**
     * Told after every row click whether the selection now covers the whole shown list.
     */
    private UserInviteActivity.selectAll selectAllListener;//全选接口实例

    public inviteAdapter(UserInviteActivity.selectAll selectAll) {
        this.selectAllListener = selectAll;
    }


    @Override
    public int getItemCount() {
        return memberList.size();
    }

    // 将数据和item视图进行绑定
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) viewHolder;
        baseViewHolder.bind(memberList.get(i));
    }

    //创建ViewHolder实例
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        itemView = inflater.inflate(R.layout.weixin_address_person_item_invite, viewGroup, false);
        return new MemberViewHolder(itemView);
    }

    //返回选中的号码
    public List<String> getSelectedPhones() {
        // Refills and returns the same list object each time, so a caller's earlier result changes
        // on the next call. The order follows HashMap key order, not row order.
        selectedPhones.clear();
        for (String phone : selectedMap.keySet()) {
            selectedPhones.add(phone);
        }
        return selectedPhones;
    }

    //全选
    public void selectAll() {
        String telNo;
        // Members that share a phone number end up as a single key, because selection is keyed by
        // number.
        if (memberList != null && memberList.size() != 0) {
            for (WeixinInfo info : memberList) {
                telNo = info.getTelNum();
                selectedMap.put(telNo, true);
            }
        }
        notifyDataSetChanged();
    }

    //全部取消选择
    public void clearSelection() {
        selectedMap.clear();
        notifyDataSetChanged();
    }

    public void setMembers(List<WeixinInfo> members) {
        // Selection is cleared together with the list, so numbers picked on one page do not carry
        // over to the next.
        selectedMap.clear();
        memberList.clear();
        memberList.addAll(members);
        notifyDataSetChanged();
    }

    private abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * No-op default, so onBindViewHolder can call bind on any BaseViewHolder.
         */
        protected void bind(WeixinInfo info) {
        }
    }

    // ViewHolder实例类
    @NBSInstrumented
    private class MemberViewHolder extends BaseViewHolder implements View.OnClickListener {

        protected CheckBox checkBox;
        protected ImageView avatarView;
        protected HighlightTextView nameView;
        protected WeixinInfo info;

        MemberViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            avatarView = (ImageView) itemView.findViewById(R.id.personal_image);
            nameView = (HighlightTextView) itemView.findViewById(R.id.personal_name);
            checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void bind(WeixinInfo info) {
            super.bind(info);
            this.info = info;
            nameView.setText(info.getMemberName());
            // A non-empty avatar URL is loaded into the view; otherwise a default head is drawn
            // from the phone number and name.
            if (StringUtils.isNotEmpty(info.getAvatar())) {
                HeadIconLoader.getInstance().loadHeadIcon(info.getAvatar(), avatarView);
            } else {
                DefaultHeadUtil.getInstance().setDefaultHead(info.getTelNum(), info.getMemberName(), avatarView);
            }

            // The checkbox state comes from the map on every bind, because recycled rows still
            // carry the state of the member they showed before.
            checkBox.setChecked(selectedMap.get(info.getTelNum()) != null);
        }


        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // A disabled checkbox makes the whole row, not just the box, ignore clicks.
            if (checkBox.isEnabled()) {
                // The box is set explicitly from the map, because a CheckBox click has already
                // flipped it by itself. Setting it here keeps box and map in step whether the row
                // or the box was tapped.
                if (selectedMap.get(info.getTelNum()) != null) {
                    checkBox.setChecked(false);
                    selectedMap.remove(info.getTelNum());
                } else {
                    checkBox.setChecked(true);
                    selectedMap.put(info.getTelNum(), true);
                }
                // Selection is "all" when the count of selected numbers reaches the number of
                // shown members; with 20 members, the 20th distinct number fires onSelectAll, and
                // removing any one fires onDeselectAll.
                if (selectedMap.size() < memberList.size()) {
                    selectAllListener.onDeselectAll();
                } else {
                    selectAllListener.onSelectAll();
                }

            }
            NBSActionInstrumentation.onClickEventExit();
        }


    }
}
