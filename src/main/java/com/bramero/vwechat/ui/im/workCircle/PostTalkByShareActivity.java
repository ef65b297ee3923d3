package com.bramero.vwechat.ui.im.workCircle;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.workCircle.publish.view.PostTalkActivity;

/**
 * Posts what another screen shares to the work circle. An image share brings its files in
 * PhotoUrl; a web page share (shareType 1) brings url, title and a screenshot file, which are
 * posted as a link (extraItems {"3", screenshot, title, url}) shown in linkTextView.
 */
public class PostTalkByShareActivity extends PostTalkActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getIntExtra("shareType", 0) == 1) {
            extraItems = new String[]{"3", intent.getStringExtra("file"), intent.getStringExtra("title"), intent.getStringExtra("url")};
        }
        super.onCreate(savedInstanceState);
        if (extraItems != null) {
            ((TextView) findViewById(R.id.linkTextView)).setText(extraItems[3]);
            refreshPublishButton();
        }
    }
}
