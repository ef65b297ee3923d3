/*
 * Binds the member rows of the picker list and holds the tap logic that adds or removes members.
 * setMembers stores the lists it receives by reference, or a fresh list when given null, so
 * additions and removals in onClick act on that list, which is then reported through onItemClick.
 * Each bind resets the row and re-applies the self, selected, preset, email, single-mode and rule
 * checks in that order, so later checks can override earlier ones. Configuration setters should be
 * called before setMembers, whose notifyDataSetChanged triggers the rebinding.
 */
package com.bramero.vwechat.contact.select.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.HighlightTextView;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectMembersAdapter extends RecyclerView.Adapter {

    private boolean singleMode = false;
    /**
     * Replaced as a whole by setMembers; getItemCount reports 0 while it is null, so no row binds
     * before setMembers runs.
     */
    private List<WeixinInfo> displayMembers;
    /**
     * Iterated in bind and edited in onClick; it is never null once setMembers has run, which must
     * happen before any row exists.
     */
    private List<WeixinInfo> selectedMembers;
    private IOnItemClick itemClickListener;
    private WeixinService weixinService = new WeixinService();

    private List<String> presetIds;

    private ContactsBuilder contactsBuilder;

    public void setPresetIds(List<String> presetIds) {
        this.presetIds = presetIds;
    }

    private boolean hyFlag;
    /**
     * Only positive values cap the selection; the activity passes -1 for no limit.
     */
    private int maxSelect;

    public void setHyFlag(Boolean hyFlag) {
        this.hyFlag = hyFlag;
    }

    private boolean emailMode = false;

    public void setEmailMode(boolean emailMode) {
        this.emailMode = emailMode;
    }

    public List<WeixinInfo> getSelectedMembers() {
        return selectedMembers;
    }

    public void setItemClickListener(IOnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setContactsBuilder(ContactsBuilder contactsBuilder) {
        this.contactsBuilder = contactsBuilder;
    }

    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    @Override
    public int getItemCount() {

        return displayMembers == null ? 0 : displayMembers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
        memberViewHolder.bind(displayMembers.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_members_item, null);
        return new MemberViewHolder(view);
    }

    @NBSInstrumented
    private class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected HighlightTextView nameView;
        protected ImageView avatarView;
        protected CheckBox checkBox;
        protected View rootView;
        protected ImageView emailIcon;
        protected WeixinInfo member;

        public MemberViewHolder(View v) {
            super(v);
            rootView = v;
            checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            avatarView = (ImageView) v.findViewById(R.id.personal_image);
            nameView = (HighlightTextView) v.findViewById(R.id.personal_name);
            emailIcon = (ImageView) v.findViewById(R.id.email_icon);

            v.setOnClickListener(this);
            // The checkbox itself ignores taps, so every tap goes through the row's onClick and
            // its checks.
            checkBox.setClickable(false);
        }

        /**
         * Same rule as the activity's canSelect, but it leaves the member's phone number
         * untouched.
         */
        private boolean canSelect(WeixinInfo weixinInfo) {

            if (LoginUtil.getMemberID().equals(weixinInfo.getId())) {
                return true; // 可以选自己 状态正常
            }
            int rule = LoginUtil.getRuleInfo(weixinInfo.getCorpId(), weixinInfo.getRoleAuth(), weixinInfo.getVisitAuth(), weixinInfo);
            if (rule == 0) {
                return true;
            } else {
                return false; // 状态不正常
            }
        }

        /**
         * Rows are recycled, so every flag is reset to checked=false, enabled and clickable before
         * the checks run.
         */
        public void bind(WeixinInfo member) {
            nameView.setText(member.getMemberName());
            this.member = member;
            checkBox.setChecked(false);
            checkBox.setEnabled(true);
            checkBox.setVisibility(View.VISIBLE);
            rootView.setClickable(true);

            HeadIconLoader.getInstance().loadAvatar(member.getTelNum(), member.getMemberName(), member.getAvatar(), avatarView);

            // The signed-in member's row always shows as checked and locked.
            if (member.getId().equals(LoginUtil.getMemberID())) {
                checkBox.setChecked(true);
                checkBox.setEnabled(false);
                rootView.setClickable(false);
            }

            // Matches by id rather than by object, so an equal id from another list still shows as
            // checked.
            for (WeixinInfo weixinInfo : selectedMembers) {
                if (member.getId().equals(weixinInfo.getId())) {
                    checkBox.setChecked(true);
                }
            }
            // Preset members show as checked and locked, so they cannot be removed here.
            if (presetIds != null) {
                for (String presetId : presetIds) {
                    if (member.getId().equals(presetId)) {
                        checkBox.setChecked(true);
                        checkBox.setEnabled(false);
                        rootView.setClickable(false);
                    }
                }
            }

            // In email mode a member without an email gets a locked row with a hidden but checked
            // checkbox; members with an email show the email icon.
            if (emailMode) {
                if (StringUtils.isEmpty(member.getEmail())) {
                    emailIcon.setVisibility(View.INVISIBLE);
                    rootView.setClickable(false);
                    checkBox.setEnabled(false);
                    checkBox.setChecked(true);
                    checkBox.setVisibility(View.INVISIBLE);

                } else {
                    checkBox.setVisibility(View.VISIBLE);
                    emailIcon.setVisibility(View.VISIBLE);
                    emailIcon.setImageResource(R.drawable.groupemail_x_icon);
                }

            } else {
                emailIcon.setVisibility(View.GONE);
            }

            // Single mode hides the checkbox but leaves the row clickable, so a tap still selects.
            if (singleMode) {
                checkBox.setVisibility(View.INVISIBLE);
            }

            // Applied last, so a member the rule rejects is locked whatever the earlier steps set.
            if (needsRuleCheck()) {
                if (!canSelect(member)) {
                    rootView.setClickable(false);
                    checkBox.setEnabled(false);
                }
            }
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // A disabled checkbox marks a locked row, so the tap is ignored.
            if (!checkBox.isEnabled()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (!singleMode) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    selectedMembers.remove(member);
                } else {

                    // 限制最多选择人数
                    if (maxSelect > 0 && selectedMembers.size() >= maxSelect) {
                        android.widget.Toast.makeText(VWeChatApplication.getApplication().getApplicationContext(),
                                "所选人员最多支持选择" + maxSelect + "人", Toast.LENGTH_SHORT)
                                .show();
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }

                    // The callback can veto a pick; on false the row and the list stay unchanged.
                    boolean isPick = contactsBuilder.callback.onPick(member, selectedMembers);
                    if (!isPick) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    checkBox.setChecked(true);
                    checkBox.setEnabled(true);
                    selectedMembers.add(member);
                }
            } else {
                // Single mode just appends and reports; the activity then confirms the list
                // immediately.
                selectedMembers.add(member);
            }
            // Reports the whole selected list, which the activity reads in OnItemClick.
            itemClickListener.onItemClick(selectedMembers);
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    boolean needsRuleCheck() {
        // Same mask test as the activity's needsRuleCheck; it requires setContactsBuilder to have
        // been called.
        return (contactsBuilder.flags & 0x16000) != 0;
    }

    /**
     * Null inputs become empty lists, and non-null lists are kept by reference rather than copied.
     */
    public void setMembers(List<WeixinInfo> members, List<WeixinInfo> selectedMembers) {
        if (members != null) {
            this.displayMembers = members;
        } else {
            this.displayMembers = new ArrayList<>();
        }
        if (selectedMembers != null) {
            this.selectedMembers = selectedMembers;
        } else {
            this.selectedMembers = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }
}
