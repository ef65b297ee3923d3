/*
 * Shows companies as groups and their departments as children, from one map set through setData.
 * The arrow on a company row only reports the wanted expand state to ItemExplandListener, and the
 * ListView owner does the expanding. Tapping a company or department row hands its id as a search
 * keyword to ContactsBuilder, which opens the picker with the ids already selected in
 * VoipSelectModel.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contactwithgeneral.view.ItemExplandListener;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 单位通讯录：每个单位一组，其下为部门。点箭头展开或收起，点单位或部门打开选人页。
 */
public class VoipEnterpriseListAdapter extends BaseExpandableListAdapter {
    private final ItemExplandListener expandListener;
    private final Activity activity;
    /**
     * A LinkedHashMap keeps the companies in the caller's order, which companies mirrors for
     * lookups by position.
     */
    private final Map<EnterpriseInfo, List<BaseContactBean>> depts = new LinkedHashMap<EnterpriseInfo, List<BaseContactBean>>();
    private final List<EnterpriseInfo> companies = new ArrayList<EnterpriseInfo>();
    /**
     * May stay null, and openPicker then does nothing.
     */
    private ContactsBuilder contactsBuilder;

    public VoipEnterpriseListAdapter(ItemExplandListener expandListener, Activity activity) {
        this.expandListener = expandListener;
        this.activity = activity;
    }

    public void setContactsBuilder(ContactsBuilder contactsBuilder) {
        this.contactsBuilder = contactsBuilder;
    }

    /**
     * Copies the map's entries, so later changes to the caller's map are not seen; null leaves
     * both collections empty.
     */
    public void setData(Map<EnterpriseInfo, List<BaseContactBean>> data) {
        depts.clear();
        companies.clear();
        if (data != null) {
            depts.putAll(data);
            companies.addAll(data.keySet());
        }
        notifyDataSetChanged();
    }

    /**
     * searchKeyword is set before launch, so the picker opens already filtered to that id.
     */
    private void openPicker(String keyword) {
        if (contactsBuilder != null && activity != null) {
            contactsBuilder.searchKeyword = keyword;
            contactsBuilder.launch(activity, VoipSelectModel.getInstance().getSelectedIds());
        }
    }

    @Override
    public int getGroupCount() {
        return companies.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A company mapped to null shows no departments.
        List<BaseContactBean> list = depts.get(companies.get(groupPosition));
        return list == null ? 0 : list.size();
    }

    @Override
    public EnterpriseInfo getGroup(int groupPosition) {
        return companies.get(groupPosition);
    }

    @Override
    public BaseContactBean getChild(int groupPosition, int childPosition) {
        // Reached only for positions below getChildrenCount, so the list is present here.
        return depts.get(companies.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Uses the corpId's hash so ids stay with the company when order changes, falling back to
        // the position when corpId is null.
        String corpId = companies.get(groupPosition).getCorpId();
        return corpId == null ? groupPosition : corpId.hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Declared stable to match the corpId-based group ids.
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voip_enterprise, parent, false);
        }
        final EnterpriseInfo company = companies.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.voip_enterprise_name)).setText(company.getCompanyName());
        ImageView arrow = (ImageView) convertView.findViewById(R.id.voip_enterprise_arrow);
        // Up arrow when expanded and down arrow when collapsed, set on each bind.
        arrow.setImageResource(isExpanded ? R.drawable.voip_arrow_up : R.drawable.voip_arrow_down);
        arrow.setVisibility(View.VISIBLE);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the opposite of the current state: tapping an expanded group asks for
                // false, meaning collapse.
                expandListener.onItemExpand(!isExpanded, groupPosition);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The company's corpId becomes the picker's keyword.
                openPicker(company.getCorpId());
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voip_enterprise, parent, false);
        }
        final BaseContactBean dept = getChild(groupPosition, childPosition);
        TextView name = (TextView) convertView.findViewById(R.id.voip_enterprise_name);
        name.setText(dept.getName());
        // Indents department names by 48 pixels under their company.
        name.setPadding(48, 0, 0, 0);
        // Departments reuse the company layout, so the arrow is hidden here.
        convertView.findViewById(R.id.voip_enterprise_arrow).setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The department's id becomes the picker's keyword.
                openPicker(dept.getId());
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
