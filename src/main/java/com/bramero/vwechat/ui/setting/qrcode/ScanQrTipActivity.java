package com.bramero.vwechat.ui.setting.qrcode;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramero.vwechat.R;

/**
 * Tells the user why a scanned QR code can't be acted on; QRCodeDecodeTask passes the reason in the
 * extra "scan_qr_tip".
 */
public class ScanQrTipActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_tip);
        findViewById(R.id.more_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_scan_qr_tip)).setText(getIntent().getStringExtra("scan_qr_tip"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_back_btn) {
            finish();
        }
    }
}
