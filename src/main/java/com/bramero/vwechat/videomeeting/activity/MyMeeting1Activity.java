/*
 * Reads everything it shows straight from the YSX SDK in refresh, so refresh runs after each local
 * action and on each status change. The activity registers as a meeting listener and a
 * "returnmeeting" receiver in onCreate, and it removes both in onDestroy. Status changes either
 * close it or refresh it, and reaching the in-meeting state reloads the member list. Leaving the
 * screen during a meeting starts FloatingService when the float-window permission check passes.
 * onResume and onDestroy stop that service.
 */
package com.bramero.vwechat.videomeeting.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.R;
import com.bramero.vwechat.videomeeting.activity.adapter.showMemberAdapter;
import com.bramero.vwechat.videomeeting.activity.bean.DetailContactsBean;
import com.bramero.vwechat.videomeeting.activity.fw_permission.FloatWinPermissionCompat;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;
import com.chinamobile.ysx.YSXInMeetingService;
import com.chinamobile.ysx.YSXMeetingService;
import com.chinamobile.ysx.YSXMeetingServiceListener;
import com.chinamobile.ysx.YSXMeetingStatus;
import com.chinamobile.ysx.YSXSdk;

/**
 * 自定义会议界面：显示会议号与参会人数，开关自己的麦克风和摄像头，离开会议。
 * 成员列表（13009 会议详情）：主持人可开关参会者的音视频，邀请未入会的成员（13005）。
 * 由 VideoMeetingUtil 在会议连接中时打开。离开界面时（有悬浮窗权限）显示悬浮小窗，点击小窗回到会议。
 */
public class MyMeeting1Activity extends Activity implements View.OnClickListener, YSXMeetingServiceListener {
    private TextView meetingNumber;
    private TextView memberCount;
    private Button audioButton;
    private Button videoButton;
    private RecyclerView memberList;
    private showMemberAdapter memberAdapter;
    /**
     * REORDER_TO_FRONT moves the existing instance of this activity to the top of its task instead
     * of starting another.
     */
    private final BroadcastReceiver returnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent back = new Intent(context, MyMeeting1Activity.class);
            back.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(back);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_meeting1);
        meetingNumber = (TextView) findViewById(R.id.meeting_number);
        memberCount = (TextView) findViewById(R.id.meeting_member_count);
        audioButton = (Button) findViewById(R.id.meeting_audio);
        videoButton = (Button) findViewById(R.id.meeting_video);
        memberList = (RecyclerView) findViewById(R.id.meeting_members);
        memberList.setLayoutManager(new LinearLayoutManager(this));
        audioButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        findViewById(R.id.meeting_leave).setOnClickListener(this);
        // The meeting service may be null, so listener registration and the first member load are
        // guarded.
        YSXMeetingService meetingService = YSXSdk.getInstance().getMeetingService();
        if (meetingService != null) {
            meetingService.addListener(this);
        }
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(returnReceiver, new IntentFilter("returnmeeting"));
        refresh();
        // If already in the meeting when opened, members load now; otherwise
        // onMeetingStatusChanged loads them when INMEETING arrives.
        if (meetingService != null && meetingService.getMeetingStatus() == YSXMeetingStatus.MEETING_STATUS_INMEETING) {
            loadMembers();
        }
    }

    /** The meeting's members (13009) in a new adapter, which reads whether I am the host when built. */
    private void loadMembers() {
        // A new adapter on each call, so a repeated load replaces the list rather than adding to
        // it.
        memberAdapter = new showMemberAdapter(this, this);
        // Only ranged changes are observed; the full notifyDataSetChanged in onClick does not
        // reach this observer, so it does not call refresh a second time.
        memberAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                refresh();   // a row's control acted: my buttons show the SDK's state too
            }
        });
        memberList.setAdapter(memberAdapter);
        // Both callbacks hand their work to runOnUiThread before they touch the adapter or show a
        // toast.
        MeetingHttpUtil.getInstance().GetMeetingDetail(YSXSdk.getInstance().getMeetingService().getCurrentMeetingID(),
                new MeetingHttpUtil.httpListener() {
                    @Override
                    public void onSuccess(Object object) {
                        final JSONObject detail = (JSONObject) object;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                memberAdapter.setHost(detail.getString("HostId"));
                                // The Contacts array of the detail JSON is mapped row by row to
                                // DetailContactsBean.
                                memberAdapter.setData(detail.getJSONArray("Contacts").toJavaList(DetailContactsBean.class));
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyMeeting1Activity.this, error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back on screen, so the floating window is stopped.
        stopService(new Intent(this, FloatingService.class));
    }

    @Override
    protected void onUserLeaveHint() {
        // Runs when the user chooses to leave, for example with the home key; the floating window
        // needs an active meeting and the float-window permission.
        super.onUserLeaveHint();
        YSXMeetingService meetingService = YSXSdk.getInstance().getMeetingService();
        if (meetingService != null && meetingService.getMeetingStatus() == YSXMeetingStatus.MEETING_STATUS_INMEETING
                && FloatWinPermissionCompat.check(this)) {
            Intent intent = new Intent(this, FloatingService.class);
            // The service receives my SDK user ID under "userid".
            intent.putExtra("userid", YSXSdk.getInstance().getInMeetingService().getMyUserID());
            startService(intent);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(returnReceiver);
        stopService(new Intent(this, FloatingService.class));
        YSXMeetingService meetingService = YSXSdk.getInstance().getMeetingService();
        if (meetingService != null) {
            meetingService.removeListener(this);
        }
        super.onDestroy();
    }

    private void refresh() {
        YSXMeetingService meetingService = YSXSdk.getInstance().getMeetingService();
        YSXInMeetingService inMeetingService = YSXSdk.getInstance().getInMeetingService();
        // With no meeting service the number is left blank.
        meetingNumber.setText(meetingService == null ? "" : String.valueOf(meetingService.getCurrentMeetingNumber()));
        memberCount.setText(getString(R.string.meeting_member_count, inMeetingService.getInMeetingUserList().size()));
        // Button text names the action, not the state: muted audio shows the unmute label.
        audioButton.setText(inMeetingService.getInMeetingAudioController().isMyAudioMuted()
                ? R.string.meeting_unmute_audio : R.string.meeting_mute_audio);
        videoButton.setText(inMeetingService.getInMeetingVideoController().isMyVideoMuted()
                ? R.string.meeting_start_video : R.string.meeting_stop_video);
    }

    @Override
    public void onClick(View v) {
        YSXInMeetingService inMeetingService = YSXSdk.getInstance().getInMeetingService();
        int id = v.getId();
        if (id == R.id.meeting_audio) {
            // Passes the opposite of the current muted state, so each press toggles; e.g. muted
            // true leads to muteMyAudio(false).
            VideoMeetingUtil.getInstance().muteMyAudio(!inMeetingService.getInMeetingAudioController().isMyAudioMuted());
        } else if (id == R.id.meeting_video) {
            VideoMeetingUtil.getInstance().muteMyVideo(!inMeetingService.getInMeetingVideoController().isMyVideoMuted());
        } else if (id == R.id.meeting_leave) {
            YSXMeetingService meetingService = YSXSdk.getInstance().getMeetingService();
            if (meetingService != null) {
                meetingService.leaveCurrentMeeting(false);
            }
            // Returning here skips the refresh, because the screen is closing.
            finish();
            return;
        }
        // Labels are read again from the SDK and member rows are rebound, so their controls match
        // the change.
        refresh();
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMeetingStatusChanged(YSXMeetingStatus meetingStatus, int errorCode, int internalErrorCode) {
        // IDLE or FAILED closes the screen; any other status keeps it and refreshes it.
        if (meetingStatus == YSXMeetingStatus.MEETING_STATUS_IDLE || meetingStatus == YSXMeetingStatus.MEETING_STATUS_FAILED) {
            finish();
        } else {
            refresh();
            if (meetingStatus == YSXMeetingStatus.MEETING_STATUS_INMEETING) {
                // Each INMEETING status builds a new adapter and requests the details again.
                loadMembers();
            }
        }
    }
}
