/*
 * Each test logs in as member "me" and stores group 42, with members me,a,b, under that id. It
 * opens SelectChatOrGroupActivity the way callers do: start() from a host activity, then building
 * the picker from the intent it started. With the plain callback, tapping the group finishes the
 * picker and opens MsgDetailActivity carrying the forwarded ChatEntity. When onGroupClick returns
 * true, the tap opens SelectMembersActivity with the group's members and name instead. The last
 * test removes one picked member from the bottom bar. It then checks that the member is missing
 * from the ids broadcast back when the toolbar's left item is pressed.
 */
package com.bramero.vwechat.contact.select.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Picking a group: a tap opens its chat with the message to forward, or its member picker. */
@RunWith(RobolectricTestRunner.class)
public class SelectChatOrGroupActivityTest {

    @Before
    public void loginWithAGroup() {
        ACache.get().put("CURRENT_USER", "13800000000");
        LoginUtil.parseEnterpriseInfo(JSON.parseArray("[{\"corpId\":\"c1\",\"memberID\":\"me\",\"roleAuth\":0}]"));
        GroupBean group = new GroupBean(GroupBean.TYPE_GROUP, "项目组");
        group.setGroupId("42");
        // The role id equals the logged-in member id set just above, which is the id the picker
        // lists groups for.
        group.setRoleId("me");
        group.setCreateUserId("me");
        group.setGroupMembers("me,a,b");
        GroupDataBase.insertGroup(group);
    }

    @Test
    public void tappedGroupOpensItsChatWithTheForwardedMessage() {
        ChatEntity forward = new ChatEntity();
        forward.setContent("转发的内容");
        // Leaves onGroupClick as ContactCallbackImpl has it. The test shows that with it the tap
        // forwards rather than opening the member picker.
        SelectChatOrGroupActivity picker = pick(new ContactsBuilder().setChatEntity(forward)
                .setCallback(new ContactCallback.ContactCallbackImpl()));
        tapFirstRow(picker);

        // Forwarding ends the picker, so it is finishing after the tap.
        assertTrue(picker.isFinishing());
        Intent chat = Shadows.shadowOf(picker).getNextStartedActivity();
        assertEquals(MsgDetailActivity.class.getName(), chat.getComponent().getClassName());
        // The chat gets the group id in encoded form, not the raw "42".
        assertEquals(IMGroupUtil.encodeGroupId("42"), chat.getStringExtra("taskId"));
        assertEquals("3", chat.getStringExtra("type"));
        // The ChatEntity travels as a parcelable extra, and its content must survive the trip.
        assertEquals("转发的内容", ((ChatEntity) chat.getParcelableExtra("forwardContent")).getContent());
    }

    @Test
    public void groupClickCallbackOpensTheMemberPickerInstead() {
        SelectChatOrGroupActivity picker = pick(new ContactsBuilder().setCallback(new ContactCallback.ContactCallbackImpl() {
            @Override
            public boolean onGroupClick() {
                return true;
            }
        }));
        tapFirstRow(picker);

        Intent members = Shadows.shadowOf(picker).getNextStartedActivity();
        assertEquals(SelectMembersActivity.class.getName(), members.getComponent().getClassName());
        // The members string is handed on exactly as stored in the group row.
        assertEquals("me,a,b", members.getStringExtra("members"));
        assertEquals("项目组", members.getStringExtra("title"));
    }

    /**
     * start() only asks the host to start the picker, so the intent is taken from the host and the
     * picker is built from it. Idling the looper then lets the group list load. With no picked ids
     * the list passed to start is empty.
     */
    private static SelectChatOrGroupActivity pick(ContactsBuilder builder, String... picked) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SelectChatOrGroupActivity.start(host, 1, new ArrayList<String>(Arrays.asList(picked)), builder);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        SelectChatOrGroupActivity picker = Robolectric.buildActivity(SelectChatOrGroupActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return picker;
    }

    private static void tapFirstRow(SelectChatOrGroupActivity picker) {
        RecyclerView rows = (RecyclerView) picker.findViewById(R.id.groups);
        // In this test the RecyclerView has no children until it is measured and laid out, so
        // without these two calls the view holder lookup would return null. A 480 by 800 area
        // leaves room for the first row.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void aMemberRemovedFromTheBottomBarIsNotReturned() {
        // Address-book rows for a and b, so the picked ids can be shown in the bottom bar.
        for (String[] m : new String[][]{{"a", "李四", "13800000011"}, {"b", "王五", "13800000012"}}) {
            VWeChatApplication.getInstance().getSqliteInstance().execSQL(
                    "INSERT OR REPLACE INTO member_info (id, memberName, telNum) VALUES (?,?,?)", m);
        }
        final List<String> returned = new ArrayList<String>();
        // Collects the "selected" list the picker broadcasts when it returns to its caller.
        BroadcastReceiver caller = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                returned.addAll(intent.getStringArrayListExtra("selected"));
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(VWeChatApplication.getApplication());
        // The receiver listens on the same action string the picker's result is broadcast with.
        broadcasts.registerReceiver(caller, new IntentFilter("com.bramero.vwechat.ui.contact.ContactsActivity.back"));
        // Picked members a and b come back from the contacts screen into the multi-select picker.
        SelectChatOrGroupActivity picker = pick(new ContactsBuilder().addFlags(2).setCallback(new ContactCallback.ContactCallbackImpl() {
            @Override
            public boolean onGroupClick() {
                return true;
            }
        }), "a", "b");
        RecyclerView bar = (RecyclerView) picker.findViewById(R.id.selected_members);
        bar.measure(0, 0);
        bar.layout(0, 0, 480, 100);
        // Both picked ids, a and b, appear in the bottom bar before one is removed.
        assertEquals(2, bar.getAdapter().getItemCount());
        // Clicking the icon of the first entry, member a, removes it from the picked list.
        bar.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.member_icon).performClick();

        picker.findViewById(R.id.tv_at_toolbar_left).performClick();
        // LocalBroadcastManager delivers sendBroadcast through the main looper, so idling it runs
        // the receiver before the check.
        ShadowLooper.idleMainLooper();
        // Unregistering stops broadcasts from later tests reaching this list.
        broadcasts.unregisterReceiver(caller);
        assertEquals("[b]", returned.toString());
    }
}
