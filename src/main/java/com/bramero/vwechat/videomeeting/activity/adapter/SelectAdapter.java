/*
 * Lists contacts for selection and can filter them by a keyword. The base list always holds every
 * contact, while getShowDataSet and getItemCount keep only those whose name or phone contains the
 * keyword. Each row shows a checkmark when its model is selected or its id is fixed. Taps reach
 * the listener except on the logged-in member's own row or a fixed row. Fixed ids are matched as
 * whole tokens in a free-form string.
 */
package com.bramero.vwechat.videomeeting.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.videomeeting.activity.bean.SelectorModel;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends BaseAdapter<SelectorModel> {

    private Context mContext;
    private String fixationIds="";
    /**
     * An empty keyword means no filtering.
     */
    private String key="";


    public SelectAdapter(Context context){
        this.mContext = context;
    }

    /**
     * The new keyword takes effect only when the list is next notified, because nothing is
     * refreshed here.
     */
    public void SetKeyWord(String keyword){
        this.key = keyword;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MyViewHolder)holder).bind(getShowDataSet().get(position),listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_slr_meeting2,parent,false);
        return new MyViewHolder(view);
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        ImageView circleimage;
        ImageView select_phone;
        LinearLayout item_slr;
        TextView personal_number;
        TextView duty_name;
        TextView part_name;

        public MyViewHolder(final View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.personal_name);
            circleimage = (ImageView) itemView.findViewById(R.id.personal_image);
            select_phone = (ImageView) itemView.findViewById(R.id.select_phone);
            item_slr = (LinearLayout) itemView.findViewById(R.id.linear_person);
            personal_number = (TextView) itemView.findViewById(R.id.personal_number);
            duty_name = (TextView) itemView.findViewById(R.id.duty_name);
            part_name = (TextView) itemView.findViewById(R.id.part_name);

        }

        public void bind(final SelectorModel data,final onClickListener<SelectorModel> listener) {
            mTextView.setText(data.getName());
            personal_number.setText(data.getPhone());
            duty_name.setText(data.getDuty());
            part_name.setText(data.getPartName());
            HeadIconLoader.get().showHeadIcon(data.getMemberid(), data.getAvatar(), circleimage);
            // Both branches set a background because recycled holders would otherwise keep the
            // previous row's checkmark.
            if(data.isSelector()||isFixation(data.getMemberid())){
                select_phone.setBackgroundResource(R.drawable.choice);
            }else{
                select_phone.setBackgroundResource(R.drawable.choice2);
            }
            item_slr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Fixed and own rows still show their state but swallow taps, so the listener
                    // only sees members the user may toggle.
                    if(!data.getMemberid().equals(LoginUtil.getMemberID())&&!isFixation(data.getMemberid())){
                        listener.onClick(data);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }
    public List<SelectorModel> getShowDataSet(){
        List<SelectorModel> tempList = new ArrayList<>();
        // With no keyword the live base list is returned. Otherwise a new list holds matching rows
        // in their original order; for example, keyword "138" keeps a contact with phone
        // "13800001111".
        if(key.length()==0){
            return super.getDataSet();
        }else{
            for(int i=0;i<dataSet.size();i++){
                SelectorModel s = dataSet.get(i);
                if(s.getName().contains(key)||s.getPhone().contains(key)){
                    tempList.add(s);
                }
            }
        }
        return tempList;
    }

    @Override
    public int getItemCount() {
        // Repeats the filter of getShowDataSet only to count matches; the two must stay identical
        // or binding indexes past the filtered list.
        List<SelectorModel> tempList = new ArrayList<>();
        if(key.length()==0){
            return super.getItemCount();
        }else{
            for(int i=0;i<dataSet.size();i++){
                SelectorModel s = dataSet.get(i);
                if(s.getName().contains(key)||s.getPhone().contains(key)){
                    tempList.add(s);
                }
            }
        }
            return tempList.size();
    }

    @Override
    public void appendData(List<SelectorModel> dataSet) {
        if ((dataSet != null) && (!dataSet.isEmpty())) {
            this.dataSet.addAll(dataSet);
        }
        notifyDataSetChanged();
    }

    public void setFixationData(String fixationData){
        this.fixationIds=fixationData;
    }

    /**
     * Scans every occurrence of id and accepts one only if the characters on both sides are string
     * edges or non-id characters. With "a12,b7", id "a1" is found at 0 but followed by '2', so it
     * is rejected and the scan ends false; id "b7" sits after ',' at the end, so it matches.
     */
    private boolean isFixation(String id){
        int from = 0;
        int i;
        while((i = fixationIds.indexOf(id, from)) >= 0){
            int end = i + id.length();
            if((i == 0 || !isIdChar(fixationIds.charAt(i - 1)))
                    && (end == fixationIds.length() || !isIdChar(fixationIds.charAt(end)))){
                return true;
            }
            // The next search starts one character later, so overlapping occurrences are still
            // tried.
            from = i + 1;
        }
        return false;
    }

    /**
     * Any other character, such as a comma or space, counts as a separator between fixed ids.
     */
    private static boolean isIdChar(char c){
        return Character.isLetterOrDigit(c) || c == '-' || c == '_';
    }
}
