package com.bramero.vwechat.chatgroup.notice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.start.SeededLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The group notice screen shows the stored notice of the group and when it was set. */
@RunWith(RobolectricTestRunner.class)
public class GroupNoticeActivityTest {

    /** Stores a group whose notice 周五开会 was set at 1700000000000 ms and opens its notice screen. */
    private static GroupNoticeActivity openNotice(String groupId) {
        GroupBean group = new GroupBean(GroupBean.TYPE_GROUP, "项目组");
        group.setGroupId(groupId);
        group.setRoleId("");
        group.setCreateUserId("");
        group.setGroupMembers("a,b,c");
        group.setAnnouncement("周五开会");
        group.setAnnouncementTime(1700000000000L);
        GroupDataBase.insertGroup(group);
        Intent intent = new Intent(VWeChatApplication.getApplication(), GroupNoticeActivity.class);
        intent.putExtra("groupId", groupId);
        return Robolectric.buildActivity(GroupNoticeActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheStoredNotice() {
        GroupNoticeActivity activity = openNotice("6");
        assertEquals("周五开会", ((EditText) activity.findViewById(R.id.Gnotice_ET)).getText().toString());
        // The notice's time is shown as a date, e.g. 2023-11-14 22:13 in UTC.
        String time = ((TextView) activity.findViewById(R.id.Gnotice_time_TV)).getText().toString();
        assertTrue(time, time.startsWith("2023-11-1"));
    }

    @Test
    public void stayingInTheEditAfterBackKeepsTheNoticeEditable() {
        GroupNoticeActivity activity = openNotice("7");
        EditText notice = (EditText) activity.findViewById(R.id.Gnotice_ET);
        assertTrue(SeededLogin.tappable(activity.findViewById(R.id.Gnotice_change_LL), "编辑"));
        activity.findViewById(R.id.Gnotice_change_LL).performClick();
        assertTrue(notice.isEnabled());
        // 返回 while editing asks first; 取消 stays in the edit, and the notice can still be typed
        assertTrue(SeededLogin.tappable(activity.findViewById(R.id.back), "返回"));
        activity.findViewById(R.id.back).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing() && "取消".contentEquals(ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText()));
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!activity.isFinishing() && notice.isEnabled());
        assertEquals("提交", ((TextView) activity.findViewById(R.id.Gnotice_change_TV)).getText().toString());
    }
}
