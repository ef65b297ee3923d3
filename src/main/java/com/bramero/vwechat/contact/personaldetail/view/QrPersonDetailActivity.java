/*
 * Shows a person parsed from the "weixinInfo" extra and passes the card's button taps to a
 * QrDetailPersonPresenter. onCreate parses the JSON with fastjson, fills the text views and sets
 * this activity as the listener of every button; onClick then dispatches by view id. The public
 * showToast, showLoading and setAddContactHidden change the screen from outside, for example from
 * the presenter, which is given this activity in its constructor.
 */
package com.bramero.vwechat.contact.personaldetail.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.personaldetail.presenter.IQrDetailPersenter;
import com.bramero.vwechat.contact.personaldetail.presenter.QrDetailPersonPresenter;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

/**
 * A person read from a scanned QR code (extra "weixinInfo", the server's JSON of the person):
 * the card, and adding them as a friend, saving, sharing to WeChat, by mail or by SMS.
 */
public class QrPersonDetailActivity extends BaseActivity implements View.OnClickListener {

    private IQrDetailPersenter presenter;
    private View loadingView;
    private View addFriendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_person_detail);
        // A missing extra or JSON that parses to null falls back to an empty WeixinInfo, so the
        // presenter and the setText calls below get an object; its null fields leave their text
        // views blank.
        WeixinInfo info = JSON.parseObject(getIntent().getStringExtra("weixinInfo"), WeixinInfo.class);
        if (info == null) {
            info = new WeixinInfo();
        }
        // Built before any listener is set, since onClick calls the presenter without a null
        // check.
        presenter = new QrDetailPersonPresenter(this, info);
        ((TextView) findViewById(R.id.tv_qr_person_name)).setText(info.getMemberName());
        ((TextView) findViewById(R.id.tv_qr_person_duty)).setText(info.getDuty());
        ((TextView) findViewById(R.id.tv_qr_person_dept)).setText(info.getPartName());
        ((TextView) findViewById(R.id.tv_qr_person_corp)).setText(info.getCropName());
        ((TextView) findViewById(R.id.tv_qr_person_tel)).setText(info.getTelNum());
        ((TextView) findViewById(R.id.tv_qr_person_email)).setText(info.getEmail());
        // Kept in fields because showLoading and setAddContactHidden change them later; calling
        // either before onCreate has set them would hit null.
        loadingView = findViewById(R.id.pb_qr_person_loading);
        addFriendButton = findViewById(R.id.tv_qr_person_add);
        addFriendButton.setOnClickListener(this);
        findViewById(R.id.tv_qr_person_save).setOnClickListener(this);
        findViewById(R.id.tv_qr_person_weixin).setOnClickListener(this);
        findViewById(R.id.tv_qr_person_mail).setOnClickListener(this);
        findViewById(R.id.tv_qr_person_sms).setOnClickListener(this);
        findViewById(R.id.tv_qr_person_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // An id not matched by any branch falls through and does nothing.
        if (id == R.id.tv_qr_person_add) {
            presenter.addFriend();
        } else if (id == R.id.tv_qr_person_save) {
            presenter.saveToContacts();
        } else if (id == R.id.tv_qr_person_weixin) {
            presenter.shareToWeixin();
        } else if (id == R.id.tv_qr_person_mail) {
            presenter.sendEmail();
        } else if (id == R.id.tv_qr_person_sms) {
            presenter.sendSms();
        } else if (id == R.id.tv_qr_person_back) {
            // Back only closes the screen; no result is set for the caller.
            finish();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** true hides the add-friend action, as done after a successful friend add. */
    public void setAddContactHidden(boolean hidden) {
        addFriendButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
