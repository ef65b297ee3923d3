/*
 * RecyclerView adapter for the group member grid. setItems replaces the whole list and redraws it.
 * Each ViewHolder draws a member, an add button or a remove button depending on the bean's type,
 * and forwards a tap on the cell to the OnItemClick listener with the bound bean.
 */
package com.bramero.vwechat.chatgroup.chatdetial.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.chatdetial.bean.GroupChatMemberBean;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.List;

class GroupChatMemberAdpter extends RecyclerView.Adapter {
    private OnItemClick itemClickListener;
    /**
     * Null until setItems is called, which getItemCount treats as an empty grid.
     */
    private List<GroupChatMemberBean> items;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).bind(items.get(position));
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout parameters in the item layout are not
        // applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_group_chat_detail_member_item, null);
        return new ViewHolder(view);
    }
    public void setItems(List<GroupChatMemberBean> items ) {
        // The list is kept as given, and notifyDataSetChanged rebinds every cell.
        this.items = items;
        notifyDataSetChanged();
    }

    void setOnItemClickListener(OnItemClick listener){
        itemClickListener = listener;
    }

    @NBSInstrumented
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView icon;
        private TextView nameView;
        private GroupChatMemberBean bean;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }

        void bind(GroupChatMemberBean bean) {
            this.bean = bean;
            switch (bean.getType()){
                // Member cells reset the name to visible, because a recycled view may have hidden
                // it for a button. The default head from phone and name shows first, and a
                // non-empty avatar URL then replaces it.
                case 0:
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setText(bean.getMemberName());
                    DefaultHeadUtil.getInstance().showDefaultHead(bean.getTelNum(), bean.getMemberName(), icon);
                    if (StringUtils.isNotEmpty(bean.getAvatar())) {
                        HeadIconLoader.getInstance().loadHead(bean.getAvatar(), icon);
                    }
                    break;

                // Type 2 is the add button and type 1 the remove button. Both show only an icon.
                case 2:
                    icon.setImageResource(R.drawable.increasetheworkingforce);
                    nameView.setVisibility(View.GONE);
                    break;

                case 1:
                    icon.setImageResource(R.drawable.reducingpersonnel);
                    nameView.setVisibility(View.GONE);
                    break;
            }

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Clicks are dropped when no listener has been set.
            if(itemClickListener != null){
                itemClickListener.onItemClick(bean);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
