/*
 * Lists ongoing meetings with the same data and tap behaviour as MeetingListAdapter, but in the
 * item_meetlist_2 layout. Holders are created and bound through MeetingListAdapter.MyViewHolder,
 * so that layout must supply the same item_slr RelativeLayout and the three TextView ids. Rows
 * come straight from the base list in order.
 */
package com.bramero.vwechat.videomeeting.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.videomeeting.activity.bean.MeetingListBean;

public class OnGoingMeetingAdapter extends BaseAdapter<MeetingListBean> {
    private Context mContext;

    public OnGoingMeetingAdapter(Context context){
        this.mContext = context;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MeetingListAdapter.MyViewHolder)holder).bind(getDataSet().get(position),listener);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the layout differs from MeetingListAdapter. The item_slr view must still be a
        // RelativeLayout or the holder's cast fails.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_meetlist_2,parent,false);
        return new MeetingListAdapter.MyViewHolder(view);
    }

    /**
     * Declares the same views and bind steps as MeetingListAdapter.MyViewHolder. The adapter above
     * creates and binds that class instead of this one.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout item;
        TextView meeting_name;
        TextView contacts_names;
        TextView meeting_time;

        private WeixinService service = new WeixinService();

        public MyViewHolder(final View itemView) {
            super(itemView);
            item = (RelativeLayout) itemView.findViewById(R.id.item_slr);
            meeting_name = (TextView) itemView.findViewById(R.id.meeting_name);
            contacts_names = (TextView) itemView.findViewById(R.id.contacts_names);
            meeting_time = (TextView) itemView.findViewById(R.id.meeting_time);
        }

        public void bind(final MeetingListBean bean, final onClickListener<MeetingListBean> listener) {
            // The title count is the number of real user ids, so two ids give 视频会议(2)人.
            meeting_name.setText("视频会议("+bean.getRealUserIds().size()+")人");
            meeting_time.setText(bean.getStartTime());
            contacts_names.setText(service.getMemberNameStr2(bean.getRealUserIds()));
            // Tap handling matches MeetingListAdapter: a missing listener makes taps do nothing.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if(listener!=null){
                        listener.onClick(bean);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }
}
