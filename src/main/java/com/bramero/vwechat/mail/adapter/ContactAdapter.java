/*
 * Feeds an expandable list of departments, each holding contacts, all built in memory by initData
 * from the two fixed arrays. Child rows show the name plus the phone, or, in check mode, the name
 * plus the email and a check icon that toggles the contact in selectedContacts. Group rows show
 * the department name and an arrow for the expanded state, and pass taps on to a
 * GroupClickListener. The tapped position is kept in expandedGroup until an ExpandResetListener
 * clears it when an animation ends.
 */
package com.bramero.vwechat.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.bean.ContactBean;

import java.util.ArrayList;

public class ContactAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> groupNames;
    private ArrayList<ArrayList<ContactBean>> childItems;

    /**
     * Read each time a child row is bound, so rows already on screen change only after the list is
     * redrawn; setCheckMode itself does not refresh.
     */
    private boolean checkMode;
    private GroupClickListener groupClickListener;
    /**
     * Returned as is by getSelectedContacts. Membership is tested with contains and remove, which
     * go by ContactBean.equals.
     */
    private ArrayList<ContactBean> selectedContacts;

    private String[] departments = new String[]{"信息部", "技术部", "产品部", "人力行政资源部", "财务部", "市场部"};
    private String[] sampleNames = new String[]{"陈一", "赵二", "张三", "李四", "王五", "钱六"};

    public ContactAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        initData();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Child rows keep no holder, so the views are looked up on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.email_childitem, null);
        }

        TextView textName1 = (TextView) convertView.findViewById(R.id.child_text);
        final ContactBean contact = getChild(groupPosition, childPosition);

        textName1.setText(contact.getName());

        TextView textName2 = (TextView) convertView.findViewById(R.id.child_text2);
        if (checkMode) {
            textName2.setText(contact.getEmail());

            final ImageView checkImage = (ImageView) convertView.findViewById(R.id.iv_check);
            checkImage.setVisibility(View.VISIBLE);
            // The icon is set from the current selection on every bind, because a recycled row may
            // have shown another contact.
            if (selectedContacts.contains(contact)) {
                checkImage.setImageResource(R.drawable.email_check_remember);
            } else {
                checkImage.setImageResource(R.drawable.email_check_unremember);
            }
            // A new listener on each bind captures this row's contact and replaces the one left on
            // a reused view. A tap updates the list and the icon directly, with no refresh.
            checkImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (selectedContacts.contains(contact)) {
                        selectedContacts.remove(contact);
                        checkImage.setImageResource(R.drawable.email_check_unremember);
                    } else {
                        selectedContacts.add(contact);
                        checkImage.setImageResource(R.drawable.email_check_remember);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            textName2.setText(contact.getPhone());
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childItems.get(groupPosition).size();
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    /**
     * Group position last tapped, or -1 when there is none.
     */
    int expandedGroup = -1;

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View convertView, ViewGroup parent) {

        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.email_member_listview, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.rl_group);
            groupViewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.tubiao);
            groupViewHolder.nameText = (TextView) convertView.findViewById(R.id.content_001);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        String groupName = getGroup(groupPosition);
        groupViewHolder.nameText.setText(groupName);
        if (isExpanded) {
            groupViewHolder.arrowImage.setImageResource(R.drawable.email_group_unfold_arrow);
        } else {
            groupViewHolder.arrowImage.setImageResource(R.drawable.email_group_fold_arrow);
        }
        // The click handler is attached only if a listener was set before this group view was
        // bound. The isExpanded passed on is the state at bind time.
        if (groupClickListener != null) {
            groupViewHolder.groupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    expandedGroup = groupPosition;
                    groupClickListener.onGroupClick(isExpanded, groupPosition);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        return convertView;
    }

    public void setGroupClickListener(GroupClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }

    private void initData() {
        groupNames = new ArrayList<>();
        childItems = new ArrayList<>();
        selectedContacts = new ArrayList<>();
        for (int i = 0; i < departments.length; i++) {
            groupNames.add(departments[i]);
            ArrayList<ContactBean> children = new ArrayList<>();
            for (int j = 0; j < 6; j++) {
                ContactBean contact = new ContactBean();
                contact.setEmail("ceshi" + (j + 1) + "js@mail.example");
                contact.setPhone("1301112223" + j);
                contact.setName(sampleNames[j]);
                children.add(contact);
            }
            childItems.add(children);
        }
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    @Override
    public ContactBean getChild(int groupPosition, int childPosition) {
        return childItems.get(groupPosition).get(childPosition);
    }

    @Override
    public String getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    public ArrayList<ContactBean> getSelectedContacts() {
        return selectedContacts;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so child ids 0 to 5 repeat in every group.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupViewHolder {
        TextView nameText;
        ImageView arrowImage;
        RelativeLayout groupLayout;
    }

    public interface GroupClickListener {
        void onGroupClick(boolean isExpanded, int position);
    }

    /**
     * Its adapter field must be set before the animation ends. onAnimationEnd then resets
     * expandedGroup to -1 and redraws the list.
     */
    static class ExpandResetListener
            implements Animation.AnimationListener {
        ContactAdapter adapter;

        public void onAnimationEnd(Animation animation) {
            adapter.expandedGroup = -1;
            adapter.notifyDataSetChanged();
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {}
    }
}
