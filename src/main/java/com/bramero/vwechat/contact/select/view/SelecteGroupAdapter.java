/*
 * Fills a RecyclerView with GroupBean rows for a selection screen, using two row layouts chosen by
 * each group's type. getItemViewType returns the group's own type, and onCreateViewHolder gives
 * type 6 the search-result layout and every other type the plain group layout. Both holders share
 * the plain holder's binding and click handling, and the search holder also renders the name and
 * announcement as HTML. A tap hands the bound GroupBean to the listener set with
 * setOnItemClickListener.
 */
package com.bramero.vwechat.contact.select.view;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.common.util.GroupCircleIconUtil;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class SelecteGroupAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference from setData; getItemCount treats null as an empty list.
     */
    private List<GroupBean> groups;

    private OnItemClick itemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type here is whatever GroupBean.getType returned in getItemViewType.
        if (i == 6) {
            return new SearchResultViewHolder(LayoutInflater.from(viewGroup
                    .getContext()).inflate(R.layout.my_group_search_item, null));
        } else {
            return new GroupItemViewHolder(LayoutInflater.from(viewGroup
                    .getContext()).inflate(R.layout.my_group_item, null));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The group's type value is used directly as the view type, so it alone decides which
        // holder a row gets.
        return groups.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds for both holders because SearchResultViewHolder extends
        // GroupItemViewHolder, and search rows run its overriding bind; a failure is only logged,
        // and the row keeps what it showed before.
        try {
            ((GroupItemViewHolder) holder).bind(groups.get(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setData(List<GroupBean> groups) {
        this.groups = groups;
    }

    public void setOnItemClickListener(OnItemClick listener) {
        this.itemClickListener = listener;
    }

    @NBSInstrumented
    private class GroupItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected ImageView iconView;
        protected TextView nameView;
        protected ImageView typeView;

        protected GroupBean group;

        GroupItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            nameView = (TextView) view.findViewById(R.id.group_name);
            iconView = (ImageView) view.findViewById(R.id.group_icon);
            typeView = (ImageView) view.findViewById(R.id.iv_my_group_item_type);
        }

        void bind(GroupBean group) {
            this.group = group;
            nameView.setText(group.getGroupName());
            // The default icon and a transparent badge are set first, so a recycled row loses the
            // previous group's images before loadGroupIcon runs.
            iconView.setImageResource(R.drawable.per_group_address);
            typeView.setImageResource(R.color.transparent);
            GroupCircleIconUtil.getInstance().loadGroupIcon(iconView, group);
            // Badge choice: b1 for TYPE_MIN_GROUP, b2 for a created TYPE_GROUP and b3 for a joined
            // one; any other combination keeps the transparent badge.
            if (group.getType() == GroupBean.TYPE_MIN_GROUP) {
                typeView.setImageResource(R.drawable.b1);
            }
            if (GroupBean.TYPE_GROUP == group.getType()) {
                if (GroupBean.CREATE == group.getmCreateOrJoin()) {
                    typeView.setImageResource(R.drawable.b2);
                } else if (GroupBean.JOIN == group.getmCreateOrJoin()) {
                    typeView.setImageResource(R.drawable.b3);
                }
            }
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // itemClickListener must be set before a tap; group is the bean from the last bind.
            itemClickListener.onItemClick(group);
            NBSActionInstrumentation.onClickEventExit();
        }

    }


    private class SearchResultViewHolder extends GroupItemViewHolder {

        private TextView membersView;

        SearchResultViewHolder(View view) {
            super(view);
            membersView = (TextView) view.findViewById(R.id.group_members);
        }

        @Override
        void bind(GroupBean group) {
            // super.bind sets the plain name, icon and badge first; if HTML parsing of the name
            // throws, that plain name stays.
            super.bind(group);
            try {
                nameView.setText(Html.fromHtml(group.getGroupName()));
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            iconView.setImageResource(R.drawable.per_group_address);
            GroupCircleIconUtil.getInstance().loadGroupIcon(iconView, group);
            // An empty announcement clears the field so a recycled row doesn't keep the previous
            // group's text.
            if(StringUtils.isNotEmpty(group.getAnnouncement())){
                membersView.setText(Html.fromHtml(group.getAnnouncement()));
            }else{
                membersView.setText("");
            }
        }
    }

}
