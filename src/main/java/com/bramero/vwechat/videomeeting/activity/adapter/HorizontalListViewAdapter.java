/*
 * Shows avatars of the chosen members in a horizontal strip. appendData keeps only models whose
 * isSelector is true, and updateData in the base class routes through it. Tapping an avatar
 * forwards that model to the listener unless it belongs to the logged-in member or its id appears
 * in the fixed-id string.
 */
package com.bramero.vwechat.videomeeting.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.videomeeting.activity.bean.SelectorModel;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter<SelectorModel> {

    private Context mContext;
    /**
     * Ids are separated by commas with no spaces; the empty default lets every tap other than the
     * user's own through.
     */
    private String fixationIds="";

    public HorizontalListViewAdapter(Context mContext){
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.horizontal_image_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void appendData(List<SelectorModel> dataSet) {
        if ((dataSet != null) && (!dataSet.isEmpty())) {
            for (SelectorModel d:dataSet) {
                if(d.isSelector()){
                    this.dataSet.add(d);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).bind(getDataSet().get(position), listener);
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView hoztal_image;
        public ViewHolder(View itemView) {
            super(itemView);
            hoztal_image = (ImageView) itemView.findViewById(R.id.hoztal_image);
        }

        public void bind(final SelectorModel bean,final onClickListener<SelectorModel> listener) {
            // The own-member branch clears the tap handler because a recycled holder could still
            // carry the handler from another model.
            HeadIconLoader.get().showHeadIcon(bean.getMemberid(), bean.getAvatar(), hoztal_image);
            if(!bean.getMemberid().equals(LoginUtil.getMemberID())){
                hoztal_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Ids listed in the comma-separated fixed-id string never reach the listener.
                        if(!("," + fixationIds + ",").contains("," + bean.getMemberid() + ",")){
                            if (listener != null) {
                                listener.onClick(bean);
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                hoztal_image.setOnClickListener(null);
            }
        }

    }

    public void setFixationData(String fixationData){
        this.fixationIds=fixationData;
    }
}
