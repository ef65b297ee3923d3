/*
 * Shows one of three meeting-list fragments in video_main_content behind tab buttons, and opens
 * VideoReserveActivity to create a meeting. showTab is the only place that swaps fragments and
 * marks the selected tab. current records the tab shown, so a tap on that same tab does nothing. A
 * successful reservation resets current and switches to the upcoming tab, so that list is created
 * again.
 */
package com.bramero.vwechat.videomeeting.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.videomeeting.activity.fragment.MeetingEndFragment;
import com.bramero.vwechat.videomeeting.activity.fragment.MeetingOnGoingFragment;
import com.bramero.vwechat.videomeeting.activity.fragment.MeetingReadyFragment;

/**
 * 视频会议首页：待开始、进行中、已结束三个会议列表，以及预约会议入口。
 */
public class VideoMainActivity extends Activity implements View.OnClickListener {
    /**
     * Same order as the indices showTab takes: ready, ongoing, ended.
     */
    private TextView[] tabs;
    /**
     * Indexed like tabs; each slot holds the last fragment created for that tab.
     */
    private final Fragment[] fragments = new Fragment[3];
    /**
     * -1 means no tab is shown yet, so the first showTab always runs.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_main);
        tabs = new TextView[]{
                (TextView) findViewById(R.id.video_tab_ready),
                (TextView) findViewById(R.id.video_tab_ongoing),
                (TextView) findViewById(R.id.video_tab_end)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.video_back).setOnClickListener(this);
        findViewById(R.id.video_reserve).setOnClickListener(this);
        // Opens on the ongoing meetings tab.
        showTab(1);
    }

    /** 切换列表：0 待开始，1 进行中，2 已结束 */
    void showTab(int index) {
        if (index == current) {
            return;
        }
        // a new list each time: a list fragment pages on from where its last view stopped
        fragments[index] = index == 0 ? new MeetingReadyFragment()
                : index == 1 ? new MeetingOnGoingFragment() : new MeetingEndFragment();
        // replace removes whichever list was shown, so one list fragment is attached at a time.
        getFragmentManager().beginTransaction().replace(R.id.video_main_content, fragments[index]).commit();
        for (int i = 0; i < tabs.length; i++) {
            // Only the tab at the new index is marked selected.
            tabs[i].setSelected(i == index);
        }
        current = index;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_tab_ready) {
            showTab(0);
        } else if (id == R.id.video_tab_ongoing) {
            showTab(1);
        } else if (id == R.id.video_tab_end) {
            showTab(2);
        } else if (id == R.id.video_reserve) {
            Intent intent = new Intent(this, VideoReserveActivity.class);
            intent.putExtra("type", VideoReserveActivity.TYPE_CREATE);
            // The same request code is matched in onActivityResult.
            startActivityForResult(intent, 11);
        } else if (id == R.id.video_back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling or failing in the reservation screen leaves the current list untouched.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            current = -1; // reload the upcoming list even when it is the tab shown
            showTab(0);
        }
    }
}
