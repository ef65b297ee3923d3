/*
 * Reuses the whole work-circle screen and narrows it to one person: personalId comes from the
 * intent, the title is replaced, and each parsed batch of posts is filtered after the base parse.
 * Replies, reminders and secret items from the base parse pass through unfiltered; only result is
 * narrowed.
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.RemindInfo;
import com.bramero.vwechat.entity.ReplyInfo;
import com.bramero.vwechat.entity.SecretInfo;
import com.bramero.vwechat.entity.WorkCircleInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One member's work circle: the feed of WorkCircleActivity keeping only the posts the member
 * (extra personalNum) sent.
 */
public class PersonalWorkCircleActivity extends WorkCircleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the id is already in place for anything the base setup
        // does.
        personalId = getIntent().getStringExtra("personalNum");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupTitleBar() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("个人工作圈");
    }

    @Override
    protected void parseDetailResponse(Message message, String response, ArrayList<WorkCircleInfo> result,
                                       ArrayList<ReplyInfo> deleteReplys, ArrayList<RemindInfo> reminds,
                                       ArrayList<SecretInfo> communication) throws Exception {
        super.parseDetailResponse(message, response, result, deleteReplys, reminds, communication);
        // Removing through the iterator avoids a ConcurrentModificationException. Posts whose
        // sender phone number differs are dropped, and with no personalNum extra every post is
        // dropped.
        Iterator<WorkCircleInfo> iterator = result.iterator();
        while (iterator.hasNext()) {
            WorkCircleInfo info = iterator.next();
            if (personalId == null || !personalId.equals(info.getSenderPhoneNumber())) {
                iterator.remove();
            }
        }
    }
}
