/*
 * Feeds a list of CardInfo entries to a ListView as rows with a title, content text and call, SMS
 * and email icons. getView inflates a row once, keeps its child views in a ViewHolder stored as
 * the row's tag, and reuses it when the ListView recycles the row. A click on an icon goes to the
 * owning CardDetailActivity with the position the row currently shows. The entry's info type
 * decides which icons appear.
 */
package com.bramero.wechat.library_cardholder.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.wechat.library_cardholder.R;
import com.bramero.wechat.library_cardholder.model.vo.CardInfo;
import com.bramero.wechat.library_cardholder.ui.activity.CardDetailActivity;

import java.util.List;

public class CardInfoListAdapter extends BaseAdapter {
    private CardDetailActivity activity;
    /**
     * Held as the reference passed in; getCount, getItem and getView read it on every call.
     */
    private List<CardInfo> cardInfos;
    private LayoutInflater inflater;

    /**
     * Child views of one row, looked up once per inflated row and reused each time the row is
     * recycled.
     */
    private class ViewHolder {
        TextView titleTxt;
        TextView contTxt;
        ImageView callImg;
        ImageView smsImg;
        ImageView emailImg;
        // Position currently bound to this (possibly recycled) row
        int position;
    }

    public CardInfoListAdapter(CardDetailActivity context, List<CardInfo> cardInfo) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.activity = context;
        this.cardInfos = cardInfo;
    }

    @Override
    public int getCount() {
        return cardInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return cardInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids follow positions rather than the entries.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no row is free to recycle, so a new one is inflated and its
        // three click listeners are attached only here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_detail_info, null);
            holder = new ViewHolder();
            holder.titleTxt = (TextView) convertView.findViewById(R.id.tv_info_title);
            holder.contTxt = (TextView) convertView.findViewById(R.id.tv_info_cont);
            holder.emailImg = (ImageView) convertView.findViewById(R.id.iv_info_email);
            holder.callImg = (ImageView) convertView.findViewById(R.id.iv_info_call);
            holder.smsImg = (ImageView) convertView.findViewById(R.id.iv_info_sms);

            // The listeners read holder.position when clicked instead of capturing position, so a
            // recycled row reports the entry it shows now.
            holder.emailImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    activity.sendEmail(holder.position);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.smsImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    activity.sendSms(holder.position);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.callImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    activity.call(holder.position);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Must be refreshed on every bind: a row built for position 0 and reused for position 7
        // then sends 7 to the activity.
        holder.position = position;
        CardInfo cardInfo = cardInfos.get(position);
        holder.titleTxt.setText(cardInfo.getTitle());
        holder.contTxt.setText(cardInfo.getCont());
        // TELEPHONE keeps the SMS icon INVISIBLE, so it still takes its space, while GONE icons
        // take none; other types leave the icons as this row's previous binding set them.
        switch (cardInfo.getInfoType()) {
            case TELEPHONE:
                holder.callImg.setVisibility(View.VISIBLE);
                holder.smsImg.setVisibility(View.INVISIBLE);
                holder.emailImg.setVisibility(View.GONE);
                break;
            case MOBILE:
                holder.callImg.setVisibility(View.VISIBLE);
                holder.smsImg.setVisibility(View.VISIBLE);
                holder.emailImg.setVisibility(View.GONE);
                break;
            case EMAIL:
                holder.callImg.setVisibility(View.GONE);
                holder.smsImg.setVisibility(View.GONE);
                holder.emailImg.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return convertView;
    }
}
