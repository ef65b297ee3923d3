/*
 * Reads the invitation JSON from the "content" extra and closes at once when the extra is absent
 * or parses to null. The topic label falls back to the meeting number, and the sender label falls
 * back to empty text. Either button closes the screen; answering first asks VideoMeetingUtil to
 * join with the meetId and meetingNo fields.
 */
package com.bramero.vwechat.videomeeting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.R;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;

/**
 * 来电式会议邀请：显示邀请的会议，接听则加入会议，拒绝则关闭。
 * 会议以JSON放在 "content" 中传入（meetId、meetingNo，可有 topic、sendName）。
 */
public class VideoRingActivity extends Activity implements View.OnClickListener {
    private JSONObject meeting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_ring);
        String content = getIntent().getStringExtra("content");
        meeting = content == null ? null : JSON.parseObject(content);
        if (meeting == null) {
            finish();
            // finish does not end onCreate, so the return keeps the view setup from running
            // without a meeting.
            return;
        }
        String topic = meeting.getString("topic");
        ((TextView) findViewById(R.id.ring_topic)).setText(topic != null ? topic : meeting.getString("meetingNo"));
        String sender = meeting.getString("sendName");
        ((TextView) findViewById(R.id.ring_sender)).setText(sender != null ? sender : "");
        findViewById(R.id.ring_answer).setOnClickListener(this);
        findViewById(R.id.ring_hangup).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ring_answer) {
            VideoMeetingUtil.getInstance().joinMeeting(this, meeting.getString("meetId"), meeting.getString("meetingNo"));
        }
        // Reached for both buttons, so hang-up only closes.
        finish();
    }
}
