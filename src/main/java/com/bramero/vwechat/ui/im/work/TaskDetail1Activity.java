/*
 * Fills a detail screen from the TaskInfo extra and routes its three buttons: close, reply and
 * reply status. A reply is started for a result, and a RESULT_OK from it is passed on as this
 * screen's own result, so whichever screen opened this one sees it when the user leaves.
 */
package com.bramero.vwechat.ui.im.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.model.TaskInfo;

/**
 * One task (extra TaskInfo): title, time, receivers, content and attachment, with buttons to reply
 * and to see who replied. A sent reply returns RESULT_OK, so the list reloads.
 */
public class TaskDetail1Activity extends BaseTaskActivity implements View.OnClickListener {

    /**
     * Ties the reply screen's result to onActivityResult.
     */
    private static final int REQUEST_REPLY = 1;

    private TaskInfo taskInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        // The extra is a precondition: every setter below reads it without a null check.
        taskInfo = (TaskInfo) getIntent().getSerializableExtra("TaskInfo");
        ((TextView) findViewById(R.id.task_detail_title_tv)).setText(taskInfo.getTitle());
        ((TextView) findViewById(R.id.task_detail_time_tv)).setText(taskInfo.getCreateTime1());
        ((TextView) findViewById(R.id.task_detail_receiver_tv)).setText(taskInfo.getUsernameGroup());
        ((TextView) findViewById(R.id.task_detail_content_tv)).setText(taskInfo.getContent());
        TextView attachment = (TextView) findViewById(R.id.task_detail_attachment_tv);
        // Null and "" both hide the attachment row; any other name is shown as is.
        if (taskInfo.getAttachmentName() == null || taskInfo.getAttachmentName().length() == 0) {
            attachment.setVisibility(View.GONE);
        } else {
            attachment.setText(taskInfo.getAttachmentName());
        }
        findViewById(R.id.ll_cancel).setOnClickListener(this);
        findViewById(R.id.task_detail_reply_btn).setOnClickListener(this);
        findViewById(R.id.task_detail_situation_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_cancel) {
            finish();
        } else if (id == R.id.task_detail_reply_btn) {
            // The same TaskInfo is passed on, so the reply screen works on this task.
            startActivityForResult(new Intent(this, TaskReplyActivity.class).putExtra("TaskInfo", taskInfo), REQUEST_REPLY);
        } else if (id == R.id.task_detail_situation_btn) {
            startActivity(new Intent(this, ReplySituationActivity.class).putExtra("TaskInfo", taskInfo));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a sent reply sets RESULT_OK; this screen stays open, and a cancelled reply leaves
        // the result untouched.
        if (requestCode == REQUEST_REPLY && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }
}
