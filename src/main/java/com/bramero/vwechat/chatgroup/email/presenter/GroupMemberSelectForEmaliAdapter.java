/*
 * Drives the vertical list where the user picks mail recipients. Each row shows the avatar, the
 * name, an icon telling whether the member has an address, and a check mark that mirrors the
 * member's state flag; rows without an address are disabled and their check is hidden. Clicking a
 * row flips both the check mark and the bean's state, then calls the change listener so the
 * sending strip is rebuilt. A letter header is shown only on the row that the pinyin section scan
 * returns for that row's section code.
 */
package com.bramero.vwechat.chatgroup.email.presenter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.email.bean.EmailMemBean;
import com.bramero.vwechat.chatgroup.email.view.IGroupEmailMemberChangeListener;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.List;

/**
 * 功能描述: 群邮件联系人列表Adapter
 */
public class GroupMemberSelectForEmaliAdapter extends RecyclerView.Adapter {
    /**
     * The same list object the presenter holds; clicks change the beans' state in place rather
     * than copying them.
     */
    private List<EmailMemBean> members;
    /**
     * When null, clicks and updateMembers still change rows but no one else is told.
     */
    private IGroupEmailMemberChangeListener changeListener;

    public GroupMemberSelectForEmaliAdapter() {
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Before setMembers is called the list is null, and this yields an empty list instead of a
        // crash.
        return this.members == null ? 0 : this.members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindMember(this.members.get(position));
        viewHolder.bindSection(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.group_deleted_item, null));
        return holder;

    }

    public void setGroupMemberChanged(IGroupEmailMemberChangeListener groupMemberChanged) {
        this.changeListener = groupMemberChanged;
    }

    public void setMembers(List<EmailMemBean> members) {
        this.members = members;
        this.notifyDataSetChanged();
    }

    /**
     * Unlike setMembers this also fires the listener, which is how select-all reaches the sending
     * strip.
     */
    public void updateMembers(List<EmailMemBean> members) {
        this.members = members;
        if (this.changeListener != null) {
            this.changeListener.onMemberChanged();
        }

        this.notifyDataSetChanged();
    }

    public List<EmailMemBean> getMembers() {
        return this.members;
    }

    /**
     * Linear scan comparing the upper-cased first char of each short pinyin with the section code;
     * returns the first match or -1. Example: short pinyins "A", "B", "B" with section 'B' give 1.
     * An empty pinyin string would throw at charAt(0).
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            if (members.get(i).getShotPinyin().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first char of the full pinyin as an int code, which bindSection uses as the key
     * for the scan above.
     */
    public int getSectionForPosition(int position) {
        return members.get(position).getPinyin().charAt(0);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private EmailMemBean member;
        private ImageView icon;
        private CheckedTextView checkBox;
        private TextView letterText;
        private LinearLayout letterLayout;
        private TextView nameText;
        private View divider;
        private ImageView emailStateIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.member_icon);
            checkBox = itemView.findViewById(R.id.member_name);
            letterText = itemView.findViewById(R.id.engIcon);
            letterLayout = itemView.findViewById(R.id.lconLL);
            nameText = itemView.findViewById(R.id.member_name_TV);
            divider = itemView.findViewById(R.id.line_LL);
            emailStateIcon = itemView.findViewById(R.id.member_emailstate);
        }

        void bindSection(int position) {
            int section = getSectionForPosition(position);
            // If the scan returns 0 for a section, row 0 gets the header and letter, while row 1
            // with the same section code gets 0 back and shows the divider instead.
            if (position == getPositionForSection(section)) {
                this.letterLayout.setVisibility(View.VISIBLE);
                this.divider.setVisibility(View.GONE);
                this.letterText.setText(members.get(position).getShotPinyin());
            } else {
                this.letterLayout.setVisibility(View.GONE);
                this.divider.setVisibility(View.VISIBLE);
            }

        }

        void bindMember(final EmailMemBean emailMember) {
            this.member = emailMember;

            if (members.contains(emailMember)) {
                this.checkBox.setChecked(true);
            } else {
                this.checkBox.setChecked(false);
            }

            // INVISIBLE rather than GONE keeps the check's space in the row.
            if (emailMember.getEmailAddress() == null || emailMember.getEmailAddress().equals("")) {
                this.emailStateIcon.setImageResource(R.drawable.groupemail_h_icon);
                this.checkBox.setVisibility(View.INVISIBLE);
            } else {
                this.emailStateIcon.setImageResource(R.drawable.groupemail_x_icon);
                this.checkBox.setVisibility(View.VISIBLE);
            }
            // This last setChecked call decides the mark, so the bean's state flag is what the row
            // shows.
            this.checkBox.setChecked(emailMember.isState());

            this.nameText.setText(emailMember.getMemberName());
            DefaultHeadUtil.get().drawDefaultHead(emailMember.getTelNum(), emailMember.getMemberName(), this.icon);
            if (StringUtils.isNotEmpty(emailMember.getAvatar())) {
                HeadIconLoader.get().showHeadIcon(emailMember.getAvatar(), this.icon);
            }

            // Only rows with an address get a click handler; the others are disabled, and
            // setAllSelected also skips them, so their state is never toggled from this screen.
            if (emailMember.getEmailAddress() != null && !emailMember.getEmailAddress().isEmpty()) {
                this.itemView.setEnabled(true);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // The view and the bean are toggled together so a later rebind shows the
                        // same state.
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            emailMember.setState(false);
                        } else {
                            checkBox.setChecked(true);
                            emailMember.setState(true);
                        }
                        if (changeListener != null) {
                            changeListener.onMemberChanged();
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                this.itemView.setEnabled(false);
            }
        }
    }
}
