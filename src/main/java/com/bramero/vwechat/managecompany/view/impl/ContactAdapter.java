/*
 * Backs a ListView that mixes alphabet header rows with contact rows, both drawn from one list of
 * ContactLocationBean. Each bean's getType decides its row kind: 0 gives a header and 1 gives a
 * contact. getView inflates the matching layout only when no recycled view is offered and keeps a
 * view holder in the view's tag, so later calls only rebind. setContacts swaps in a new list and
 * refreshes the list. An optional TextViewHighLightUtil highlights search matches in the name and
 * phone of each contact row.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.glide.GlideCircleTransform;
import com.bramero.vwechat.common.search.HighlighterResult;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.managecompany.bean.ContactLocationBean;
import com.bramero.vwechat.view.DefaultHeadUtil;

import java.util.List;

public class ContactAdapter extends BaseAdapter implements HighlighterResult {
    private List<ContactLocationBean> contacts;
    private TextViewHighLightUtil highLightUtil;

    @Override
    public int getViewTypeCount() {
        // The count must cover every value getType returns. ListView needs each getItemViewType
        // result to lie in the range 0 to 1 here.
        return 2;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows before setContacts is called.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a bean whose getType is 0 is drawn as an alphabet header, and one whose
        // getType is 1 is drawn as a contact row.
        return getItem(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder = null;
        // ListView only recycles a view into a row of the same view type, so a tagged holder
        // always matches the row being bound.
        if (convertView == null) {
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    convertView = View.inflate(parent.getContext(), R.layout.contact_item, null);
                    holder = new AlphaViewHolder(convertView);
                    break;
                case 1:
                    convertView = View.inflate(parent.getContext(), R.layout.contact_person_item, null);
                    holder = new ContactViewHolder(convertView);
                    break;
            }

            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }

        holder.bind(getItem(position));
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The list is kept by reference, so later changes to it show up on the next refresh.
     * notifyDataSetChanged makes the ListView rebind its visible rows.
     */
    public void setContacts(List<ContactLocationBean> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public ContactLocationBean getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        if(position >= getCount()){
            return null;
        }
        return contacts.get(position);
    }


    public void setHighLightUtil(TextViewHighLightUtil highLightUtil) {
        this.highLightUtil = highLightUtil;
    }

    private class ContactViewHolder extends BaseViewHolder {

        TextView nameText;

        ImageView iconView;

        TextView phoneText;

        ContactViewHolder(View view) {

            super(view);

            nameText = (TextView) view.findViewById(R.id.contast_name);
            iconView = (ImageView) view.findViewById(R.id.contast_icon);
            phoneText = (TextView) view.findViewById(R.id.contast_phone);
        }
        @Override
        void bind(final ContactLocationBean bean) {
            nameText.setText(bean.getName());
            phoneText.setText(bean.getPhoneNum());
            // Beans with a null or empty photo URL get a generated default head based on the phone
            // number and name. Otherwise Glide loads the photo into a circle crop. Glide is given
            // the application context, so the load is tied to the application lifecycle rather
            // than an activity's.
            if (bean.getPhoto_url() == null || bean.getPhoto_url().isEmpty()) {
                DefaultHeadUtil.getInstance().showDefaultHead(bean.getPhoneNum(), bean.getName(), iconView);
            } else {
                Glide.with(VWeChatApplication.getApplication())
                        .load(bean.getPhoto_url())
                        .crossFade()
                        .transform(new BitmapTransformation[]{new GlideCircleTransform(VWeChatApplication.getApplication())})
                        .into(iconView);
            }
            // Highlighting runs after both texts are set, so it applies to the current row's
            // values. Without a util, the rows show plain text.
            if(null != highLightUtil){
                highLightUtil.highLight(nameText);
                highLightUtil.highLight(phoneText);
            }
        }
    }


    /**
     * The header row registers itself as its own click listener, and onClick only records the NBS
     * enter and exit events.
     */
    @NBSInstrumented
    private class AlphaViewHolder extends BaseViewHolder implements View.OnClickListener {

        TextView alphaText;

        AlphaViewHolder(View view) {
            super(view);
            alphaText = (TextView) view.findViewById(R.id.alpha);
            view.setOnClickListener(this);
        }
        @Override
        void bind(ContactLocationBean bean) {
            alphaText.setText(bean.getAlpha());
        }

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * The constructor takes the row view but keeps nothing. Each subclass looks up its own child
     * views.
     */
    private abstract class BaseViewHolder {
        BaseViewHolder(View view) {
        }

        abstract void bind(ContactLocationBean bean);
    }
}
