/*
 * List adapter that renders phone numbers, each row with a name, a number, a call button and a
 * message button. Callers configure it through setContextAndMode and setActivityAndAccount before
 * rows are bound or clicked, because bind and dialNumber read callMode, context, activity and
 * voipAccount. setContactNums swaps the data and refreshes the list. Clicking the number or the
 * call button goes through dialNumber, which either starts a VoIP call or opens the system dialer
 * depending on callMode. The message button opens an SMS composer.
 */
package com.bramero.vwechat.managecompany.view.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.ContactLocalNumBean;
import com.bramero.vwechat.view.CallVoipDiloag;

import java.util.List;

public class ContactNumAdapter extends BaseAdapter {

    /**
     * Expected to be "voip" or "normal", and any other value makes dialNumber do nothing; it must
     * be set before the first bind, since bind calls equals on it.
     */
    String callMode;
    Context context;
    String voipAccount;
    Activity activity;
    private List<ContactLocalNumBean> contactNums;

    @Override
    public int getCount() {
        if (contactNums == null) {
            return 0;
        } else {
            return contactNums.size();
        }

    }

    @Override
    public ContactLocalNumBean getItem(int i) {
        // Positions at or beyond getCount() return null instead of reaching the list, so an empty
        // or unset list never throws for non-negative positions.
        if (i >= getCount()) {
            return null;
        }
        return contactNums.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Rows carry no stable id; every row reports 0.
        return 0;
    }

    public void setContextAndMode(Context context, String callMode) {
        this.context = context;
        this.callMode = callMode;
    }

    public void setActivityAndAccount(Activity activity, String voipAccount) {
        this.voipAccount = voipAccount;
        this.activity = activity;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BaseViewHolder baseViewHolder;
        // Recycles rows: a view is inflated only when none is offered, and its holder is stored in
        // the tag so reuse skips the findViewById lookups.
        if (view == null) {
            view = View.inflate(viewGroup.getContext(), R.layout.localcontactnumbean, null);
            baseViewHolder = new AlphaViewHolder(view);
            view.setTag(baseViewHolder);
        } else {
            baseViewHolder = (BaseViewHolder) view.getTag();
        }
        ContactLocalNumBean contactLocalNumBean = getItem(i);
        baseViewHolder.bind(contactLocalNumBean);
        return view;
    }

    public void setContactNums(List<ContactLocalNumBean> contactNums) {
        this.contactNums = contactNums;
        notifyDataSetChanged();
    }

    /**
     * Holder that caches the four child views of a row and listens for clicks on all of them; a
     * click on the name view matches no case in onClick and does nothing.
     */
    @NBSInstrumented
    private class AlphaViewHolder extends BaseViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView numView;
        ImageButton callButton;
        ImageButton msgButton;


        AlphaViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name2ofnum);
            numView = (TextView) view.findViewById(R.id.telofnum);
            callButton = (ImageButton) view.findViewById(R.id.contactNum);
            msgButton = (ImageButton) view.findViewById(R.id.contactMsg);
            nameView.setOnClickListener(this);
            numView.setOnClickListener(this);
            callButton.setOnClickListener(this);
            msgButton.setOnClickListener(this);
        }


        @Override
        void bind(ContactLocalNumBean contactLocalNumBean) {
            nameView.setText(contactLocalNumBean.getDescribeName());
            numView.setText(contactLocalNumBean.getNumValue());

            // In VoIP mode the message button is hidden and the call button shows the IP phone
            // icon; other modes keep the inflated defaults.
            if (callMode.equals("voip")) {
                msgButton.setVisibility(View.GONE);
                callButton.setImageResource(R.drawable.ip_phone_icon77);
            }
        }

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            String num;
            // The number is read back from the row's text view rather than the bean, so clicks use
            // whatever bind last displayed.
            switch (view.getId()) {
                case R.id.contactMsg:
                    // An empty number skips the SMS intent.
                    if (TextUtils.isEmpty(numView.getText().toString())) {
                        break;
                    }
                    Intent intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse(String.format("smsto://%s", numView.getText().toString())));
                    // resolveActivity returns null when no app can handle the intent, and skipping
                    // startActivity then avoids an ActivityNotFoundException.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                    break;
                case R.id.telofnum:
                    num = numView.getText().toString();
                    dialNumber(num);
                    break;
                case R.id.contactNum:
                    dialNumber(numView.getText().toString());
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    private void dialNumber(String num) {
        // In VoIP mode spaces and dashes are stripped, for example "12 34-56" becomes "123456",
        // and a call dialog is launched on activity with voipAccount as the display name.
        if (callMode.equals("voip")) {
            if (num != null) {
                num = num.replace(" ", "").replace("-", "");
                CallVoipDiloag.newInstance().setDisplayName(voipAccount).setPhone(num).startCall(activity, 1);
            }
        } else if (callMode.equals("normal")) {

            // Normal mode returns early on an empty number, then opens the dialer prefilled with
            // it only if some app can handle the intent.
            if (TextUtils.isEmpty(num)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel://%s", num)));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Abstract holder so getView can bind rows without knowing the concrete holder type; the View
     * argument is accepted but not used.
     */
    private abstract class BaseViewHolder {
        BaseViewHolder(View view) {

        }

        abstract void bind(ContactLocalNumBean contactLocalNumBean);
    }
}
