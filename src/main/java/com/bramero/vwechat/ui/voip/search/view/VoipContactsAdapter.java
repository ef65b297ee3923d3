/*
 * Renders the merged search rows in a RecyclerView and picks a holder layout from each bean's
 * type: 0 for section titles, 1 for recent calls, 2 and 3 for contacts. Binding runs down a holder
 * chain. BaseViewHolder sets and highlights the name, ContactViewHolder adds the phone, avatar and
 * click handling, and the leaf holders add the department or call time. The highlight helper and
 * click listener are adapter fields set by the activity, so they apply to every holder bound after
 * they are set.
 */
package com.bramero.vwechat.ui.voip.search.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.HighlighterResult;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.netty.util.DateUtil;
import com.bramero.vwechat.ui.voip.search.bean.VoipContactSearchBean;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.List;

class VoipContactsAdapter extends RecyclerView.Adapter implements HighlighterResult {

    /**
     * Null means no rows; getItemCount reports 0 for it.
     */
    private List<VoipContactSearchBean> items;
    private OnItemClick itemClickListener;
    private TextViewHighLightUtil highlightUtil;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type is used directly as the view type that onCreateViewHolder switches on.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bind(items.get(position));
    }

    /**
     * Keeps the caller's list itself and redraws every row.
     */
    void setItems(List<VoipContactSearchBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 to 3 have a holder; any other value returns null.
        switch (viewType) {
            case 0:
                return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, null));
            case 1:
                return new RecentCallViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_voip_calllog, null));
            case 2:
            case 3:
                return new LocalContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_person_item, null));
            default:
                return null;
        }

    }

    public void setOnItemClickListener(OnItemClick listener) {
        this.itemClickListener = listener;
    }

    public void setHighLightUtil(TextViewHighLightUtil highlightUtil) {
        this.highlightUtil = highlightUtil;
    }

    /**
     * Section title rows reuse the alpha text view of the contact item layout with a fixed
     * background colour; only the name is bound.
     */
    private class TitleViewHolder extends BaseViewHolder {
        TitleViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.alpha);
            nameView.setBackgroundColor(nameView.getContext().getResources().getColor(R.color.color_ccc));
        }
    }

    /**
     * Serves both local contacts (type 2) and organization members (type 3); the split view is
     * hidden and the department text is bound.
     */
    private class LocalContactViewHolder extends ContactViewHolder {

        LocalContactViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.contast_name);
            phoneView = (TextView) itemView.findViewById(R.id.contast_phone);
            iconView = (ImageView) itemView.findViewById(R.id.contast_icon);
            deptView = (TextView) itemView.findViewById(R.id.contast_partname);
            itemView.findViewById(R.id.contast_split).setVisibility(View.INVISIBLE);
        }

        @Override
        protected void bind(VoipContactSearchBean bean) {
            super.bind(bean);
            deptView.setText(bean.getDept());
        }
    }

    /**
     * Adds the call time, formatted by DateUtil, to the shared contact binding.
     */
    private class RecentCallViewHolder extends ContactViewHolder {
        protected TextView timeView;

        RecentCallViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            phoneView = (TextView) view.findViewById(R.id.tv_phone);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            iconView = (ImageView) view.findViewById(R.id.iv_avatar);
        }

        @Override
        protected void bind(VoipContactSearchBean bean) {
            super.bind(bean);
            timeView.setText(DateUtil.formatTime(bean.getCallTime()));
        }
    }

    @NBSInstrumented
    private class ContactViewHolder extends BaseViewHolder implements View.OnClickListener {
        protected ImageView iconView;
        protected TextView phoneView;
        protected TextView deptView;

        VoipContactSearchBean bean;

        ContactViewHolder(View view) {
            super(view);
        }

        @Override
        protected void bind(VoipContactSearchBean bean) {
            super.bind(bean);
            // The bean is kept so the click handler passes this row's own bean to the listener.
            this.bean = bean;
            phoneView.setText(bean.getPhoneNum());
            // A default head built from the phone and name is set on every bind and replaced only
            // when the bean has an icon. As a result, a row without an icon does not keep the
            // avatar this holder showed before.
            DefaultHeadUtil.getInstance()
                    .setDefaultHead(bean.getPhoneNum(), bean.getName(), iconView);
            if (StringUtils.isNotEmpty(bean.getIcon())) {
                HeadIconLoader.getInstance().loadIcon(bean.getIcon(), iconView);
            }
            if (highlightUtil != null) {
                highlightUtil.highlight(phoneView);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The instrumentation enter and exit calls bracket the listener call; if no listener
            // is set, the click does nothing else.
            NBSActionInstrumentation.onClickEventEnter(v , this);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(bean);
            }
            NBSActionInstrumentation.onClickEventExit();
        }

    }

    /**
     * Declared abstract but with a concrete bind, which TitleViewHolder uses unchanged.
     */
    private abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        protected TextView nameView;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        protected void bind(VoipContactSearchBean bean) {
            nameView.setText(bean.getName());
            if (highlightUtil != null) {
                highlightUtil.highlight(nameView);
            }
        }
    }
}
