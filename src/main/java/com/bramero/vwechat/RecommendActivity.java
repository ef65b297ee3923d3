package com.bramero.vwechat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shown in the OLE edition when a number is not registered: the title comes from the
 * "showTitle" extra and the page tells the user how to get an account.
 */
public class RecommendActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        String title = getIntent().getStringExtra("showTitle");
        if (title != null) {
            ((TextView) findViewById(R.id.recommend_title)).setText(title);
        }
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }
}
