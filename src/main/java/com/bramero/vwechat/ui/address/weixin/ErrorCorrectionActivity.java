package com.bramero.vwechat.ui.address.weixin;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.R;
import com.bramero.vwechat.util.HttpUtil;

import java.util.HashMap;

/**
 * Reports a wrong address-book entry: shows the member's department, name and phone as handed
 * in ("department", "name", "telephone", "memberId") and sends the user's correction to the
 * address-book service (5009, next to its 5001-5008 messages).
 */
public class ErrorCorrectionActivity extends Activity {

    static final String CODE_CORRECTION = "5009";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_correction);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText("信息纠错");
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.correction_department)).setText(getIntent().getStringExtra("department"));
        ((TextView) findViewById(R.id.correction_name)).setText(getIntent().getCharSequenceExtra("name"));
        ((TextView) findViewById(R.id.correction_telephone)).setText(getIntent().getCharSequenceExtra("telephone"));
        findViewById(R.id.correction_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String content = ((EditText) findViewById(R.id.correction_content)).getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入正确的信息", Toast.LENGTH_SHORT).show();
            return;
        }
        final HashMap<String, String> params = new HashMap<>();
        params.put("memberId", getIntent().getStringExtra("memberId"));
        params.put("content", content);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    JSONObject json = JSON.parseObject(HttpUtil.getInstance().requestAES(params, CODE_CORRECTION));
                    return json != null && "0000".equals(json.getString("response_code"));
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                Toast.makeText(ErrorCorrectionActivity.this, ok ? "提交成功" : "提交失败", Toast.LENGTH_SHORT).show();
                if (ok) {
                    finish();
                }
            }
        }.execute();
    }
}
