package com.bramero.vwechat.contact.select.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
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

/** Picking a group: a tap opens its chat with the message to forward, or its member picker. */
@RunWith(RobolectricTestRunner.class)
public class SelectChatOrGroupActivityTest {

    @Before
    public void loginWithAGroup() {
        ACache.get().put("CURRENT_USER", "13800000000");
        LoginUtil.parseEnterpriseInfo(JSON.parseArray("[{\"corpId\":\"c1\",\"memberID\":\"me\",\"roleAuth\":0}]"));
        GroupBean group = new GroupBean(GroupBean.TYPE_GROUP, "项目组");
        group.setGroupId("42");
        group.setRoleId("me");
        group.setCreateUserId("me");
        group.setGroupMembers("me,a,b");
        GroupDataBase.insertGroup(group);
    }

    @Test
    public void tappedGroupOpensItsChatWithTheForwardedMessage() {
        ChatEntity forward = new ChatEntity();
        forward.setContent("转发的内容");
        SelectChatOrGroupActivity picker = pick(new ContactsBuilder().setChatEntity(forward)
                .setCallback(new ContactCallback.ContactCallbackImpl()));
        tapFirstRow(picker);

        assertTrue(picker.isFinishing());
        Intent chat = Shadows.shadowOf(picker).getNextStartedActivity();
        assertEquals(MsgDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(IMGroupUtil.encodeGroupId("42"), chat.getStringExtra("taskId"));
        assertEquals("3", chat.getStringExtra("type"));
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
        assertEquals("me,a,b", members.getStringExtra("members"));
        assertEquals("项目组", members.getStringExtra("title"));
    }

    private static SelectChatOrGroupActivity pick(ContactsBuilder builder) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SelectChatOrGroupActivity.start(host, 1, new ArrayList<String>(), builder);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        SelectChatOrGroupActivity picker = Robolectric.buildActivity(SelectChatOrGroupActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return picker;
    }

    private static void tapFirstRow(SelectChatOrGroupActivity picker) {
        RecyclerView rows = (RecyclerView) picker.findViewById(R.id.groups);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
    }
}
