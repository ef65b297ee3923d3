package com.bramero.vwechat.ui.im.workCircle;

import android.content.Intent;
import android.os.Bundle;

import com.bramero.vwechat.ui.im.workCircle.publish.view.PostTalkActivity;

import java.util.ArrayList;

/**
 * Posts what another screen shares to the work circle. An image share brings its files in
 * PhotoUrl; a web page share (shareType 1) brings url, title and a screenshot file, which start
 * the text and the photos of the post.
 */
public class PostTalkByShareActivity extends PostTalkActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        boolean pageShare = intent.getIntExtra("shareType", 0) == 1;
        String file = intent.getStringExtra("file");
        if (pageShare && file != null && file.length() > 0 && !intent.hasExtra("PhotoUrl")) {
            ArrayList<String> photos = new ArrayList<>();
            photos.add(file);
            intent.putStringArrayListExtra("PhotoUrl", photos);
        }
        super.onCreate(savedInstanceState);
        if (pageShare && contentEdit != null) {
            String title = intent.getStringExtra("title");
            String url = intent.getStringExtra("url");
            contentEdit.setText((title == null ? "" : title + " ") + (url == null ? "" : url));
        }
    }
}
