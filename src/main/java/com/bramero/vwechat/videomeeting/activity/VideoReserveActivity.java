/*
 * One screen creates a reserved meeting, edits or deletes a pending one, or views an ended one,
 * chosen by the "type" extra, which defaults to create. onCreate fills the fields from the passed
 * MeetingListBean and enables or hides controls by type. save validates with check and then sends
 * either the edit or the create request. Participants come back from VideoSelectorActivity and are
 * sent with save. Every request uses resultListener: on success it toasts, returns RESULT_OK and
 * closes; on failure it only toasts.
 */
package com.bramero.vwechat.videomeeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.R;
import com.bramero.vwechat.videomeeting.activity.bean.MeetingListBean;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 预约会议：type 1 新建，type 2 查看、修改或删除待开始的会议，type 3 查看已结束的会议。
 * 会议以JSON放在 "MeetingListBean" 中传入。参会人在 VideoSelectorActivity 中选择（返回云视讯虚拟ID）。
 */
public class VideoReserveActivity extends Activity implements View.OnClickListener {
    public static final int TYPE_CREATE = 1;
    public static final int TYPE_EDIT = 2;
    public static final int TYPE_ENDED = 3;
    /**
     * Minute precision, no seconds; used both to parse the start time and in its error message.
     */
    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
    private static final int REQUEST_MEMBERS = 21;

    private int type;
    private MeetingListBean bean;
    private EditText topic;
    private EditText startTime;
    private EditText duration;
    private TextView members;
    /**
     * An empty string until the selector returns; replaced on each selector result.
     */
    private String virtualUserIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_reserve);
        type = getIntent().getIntExtra("type", TYPE_CREATE);
        String data = getIntent().getStringExtra("MeetingListBean");
        // Without the extra there is no bean: fields stay empty, and delete and the fixed IDs are
        // skipped.
        bean = data == null ? null : JSON.parseObject(data, MeetingListBean.class);
        topic = (EditText) findViewById(R.id.reserve_topic);
        startTime = (EditText) findViewById(R.id.reserve_start_time);
        duration = (EditText) findViewById(R.id.reserve_duration);
        TextView host = (TextView) findViewById(R.id.reserve_host);
        members = (TextView) findViewById(R.id.reserve_members);
        Button save = (Button) findViewById(R.id.reserve_save);
        Button delete = (Button) findViewById(R.id.reserve_delete);
        save.setOnClickListener(this);
        delete.setOnClickListener(this);
        findViewById(R.id.reserve_back).setOnClickListener(this);
        if (bean != null) {
            topic.setText(bean.getTopic());
            startTime.setText(bean.getStartTime());
            duration.setText(String.valueOf(bean.getDuration()));
            host.setText(bean.getHostName());
        }
        // Only ended meetings are read-only; the delete button appears only when editing.
        boolean editable = type != TYPE_ENDED;
        topic.setEnabled(editable);
        startTime.setEnabled(editable);
        duration.setEnabled(editable);
        members.setVisibility(editable ? View.VISIBLE : View.GONE);
        members.setOnClickListener(this);
        save.setVisibility(editable ? View.VISIBLE : View.GONE);
        delete.setVisibility(type == TYPE_EDIT ? View.VISIBLE : View.GONE);
    }

    /** 检查输入；返回错误提示，无误时为null */
    static String check(String topic, String startTime, String duration, long now) {
        // Rejects null, empty and whitespace-only topics.
        if (TextUtils.isEmpty(topic) || topic.trim().length() == 0) {
            return "请输入会议主题";
        }
        Date start;
        try {
            // A new formatter per call; a null startTime throws NullPointerException, which is
            // caught with the parse failure.
            start = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(startTime);
        } catch (ParseException | NullPointerException e) {
            return "开始时间格式应为 " + TIME_FORMAT;
        }
        // The start must be strictly after now; a time equal to now is rejected.
        if (start.getTime() <= now) {
            return "开始时间须晚于当前时间";
        }
        int minutes;
        try {
            // Null, blank or non-numeric input becomes 0 and gets the same message as zero or
            // negative; e.g. " 30 " passes as 30, and "30.5" gives 0.
            minutes = Integer.parseInt(duration.trim());
        } catch (NumberFormatException | NullPointerException e) {
            minutes = 0;
        }
        if (minutes <= 0) {
            return "请输入会议时长（分钟）";
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reserve_back) {
            finish();
        } else if (id == R.id.reserve_members) {
            // Started by class name; the meeting's current real user IDs go in comma-joined as
            // "fixationIds", so the selector keeps them fixed.
            Intent intent = new Intent().setClassName(this, "com.bramero.vwechat.videomeeting.activity.VideoSelectorActivity");
            if (bean != null) {
                intent.putExtra("fixationIds", joinIds(bean.getRealUserIds()));
            }
            startActivityForResult(intent, REQUEST_MEMBERS);
        } else if (id == R.id.reserve_save) {
            save();
        } else if (id == R.id.reserve_delete && bean != null) {
            MeetingHttpUtil.getInstance().DeleteReserveMeeting(bean.getId(), resultListener("会议已删除"));
        }
    }

    private void save() {
        String t = topic.getText().toString();
        String s = startTime.getText().toString();
        String d = duration.getText().toString();
        String error = check(t, s, d, System.currentTimeMillis());
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Cannot throw here, because check already parsed the same trimmed text.
        int minutes = Integer.parseInt(d.trim());
        // Edit needs both the edit type and a bean; any other case creates a new meeting.
        if (type == TYPE_EDIT && bean != null) {
            // The topic is sent trimmed, the start time as typed.
            MeetingHttpUtil.getInstance().EditReserveMeeting(t.trim(), bean.getId(), s, minutes,
                    virtualUserIds, resultListener("会议已修改"));
        } else {
            MeetingHttpUtil.getInstance().CreateReserveMeeting(t.trim(), s, minutes, virtualUserIds, resultListener("会议已预约"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEMBERS && resultCode == RESULT_OK && data != null) {
            virtualUserIds = data.getStringExtra("virtualUserIds");
            String ids = data.getStringExtra("memberIds");
            // Counts the comma-separated member IDs; e.g. "a,b,c" gives 3, and null or empty gives
            // 0.
            int count = TextUtils.isEmpty(ids) ? 0 : ids.split(",").length;
            members.setText(getString(R.string.meeting_members_chosen, count));
        }
    }

    private static String joinIds(List<String> ids) {
        return ids == null ? "" : TextUtils.join(",", ids);
    }

    /**
     * RESULT_OK is set only after a request succeeds; VideoMainActivity reloads its upcoming list
     * on that result.
     */
    private MeetingHttpUtil.httpListener resultListener(final String success) {
        return new MeetingHttpUtil.httpListener() {
            @Override
            public void onSuccess(Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VideoReserveActivity.this, success, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VideoReserveActivity.this, "操作失败：" + error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }
}
