package com.bramero.vwechat.ui.setting.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.announcement.util.RSAUtil;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.libzxing.zxing.encoding.EncodingUtils;

/**
 * "My QR code" from the Me page: a person code (type "0") that QRCodeDecodeTask reads back,
 * the download page link with the member and company as Base64 JSON after "info=". Opened from a
 * group it shows the group's code (type "1" with the group's taskId and its writer's token).
 */
public class AboutActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
        findViewById(R.id.more_back_btn).setOnClickListener(this);
        Bitmap bitmap = EncodingUtils.createQRCode(buildContent(), 500, 500, null);
        ((ImageView) findViewById(R.id.iv_my_qrcode)).setImageBitmap(bitmap);
    }

    String buildContent() {
        JSONObject info = new JSONObject();
        info.put("userId", LoginUtil.getMemberID());
        info.put("corpId", ACache.get(this).getAsString("ENTERPRISE_INFO"));
        info.put("sourceType", "android");
        // From a group's settings (is_from_group, group_id_) the code is the group's: type "1".
        boolean group = getIntent().getBooleanExtra("is_from_group", false);
        info.put("type", group ? "1" : "0");
        if (group) {
            info.put("taskId", getIntent().getStringExtra("group_id_"));
            ((TextView) findViewById(R.id.tv_qrcode_title)).setText(R.string.group_qrcode);
            ((TextView) findViewById(R.id.tv_qrcode_hint)).setText(R.string.group_qrcode_hint);
            // the join (MyGroup 14) carries it: the writer's "tel:memberId:millis" under the server's key
            info.put("token", RSAUtil.getKeyValue(this, LoginUtil.getLN(this) + ":" + LoginUtil.getMemberID()
                    + ":" + System.currentTimeMillis()));
        }
        return URLConnect.getUrl(this) + "/h5/html/vwtdownload/index.html?info="
                + Base64.encodeToString(info.toJSONString().getBytes(), Base64.NO_WRAP);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_back_btn) {
            finish();
        }
    }
}
