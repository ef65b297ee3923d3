/*
 * Lists meetings, one row each. A row shows a title with the participant count, the start time,
 * and names taken from the real user ids by WeixinService. Tapping a row hands its bean to the
 * click listener held in the base class. The holder class is package-visible, so
 * OnGoingMeetingAdapter reuses it.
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

public class MeetingListAdapter extends BaseAdapter<MeetingListBean> {
    private Context mContext;

    public MeetingListAdapter(Context context){
        this.mContext = context;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MyViewHolder)holder).bind(getDataSet().get(position),listener);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses item_meetlist, so any layout bound through MyViewHolder must contain the
        // four ids looked up below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_meetlist,parent,false);
        return new MyViewHolder(view);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout item;
        TextView meeting_name;
        TextView contacts_names;
        TextView meeting_time;

        /**
         * Each holder builds its own service instance, which is used only to turn the user ids
         * into display names.
         */
        private WeixinService service = new WeixinService();

        public MyViewHolder(final View itemView) {
            super(itemView);
            item = (RelativeLayout) itemView.findViewById(R.id.item_slr);
            meeting_name = (TextView) itemView.findViewById(R.id.meeting_name);
            contacts_names = (TextView) itemView.findViewById(R.id.contacts_names);
            meeting_time = (TextView) itemView.findViewById(R.id.meeting_time);
        }

        public void bind(final MeetingListBean bean, final onClickListener<MeetingListBean> listener) {
            // The count is the size of getRealUserIds, so three ids give 视频会议(3)人.
            meeting_name.setText("视频会议("+bean.getRealUserIds().size()+")人");
            meeting_time.setText(bean.getStartTime());
            contacts_names.setText(service.getMemberNameStr2(bean.getRealUserIds()));
            // The handler is replaced on each bind so a recycled row forwards the bean it now
            // shows, not an earlier one.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Rows stay tappable without a listener; the tap is then ignored.
                    if(listener!=null){
                        listener.onClick(bean);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }
}
