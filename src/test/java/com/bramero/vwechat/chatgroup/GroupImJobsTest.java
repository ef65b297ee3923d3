package com.bramero.vwechat.chatgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.create.view.CreateGroupActivity;
import com.bramero.vwechat.chatgroup.info.view.GroupDetailActivity;
import com.bramero.vwechat.chatgroup.rename.view.GroupRenameActivity;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.LocalImServer;
import com.bramero.vwechat.netty.hanlder.MyGroupHandler;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.observer.MyGroupDBReceive;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactsActivity;
import com.bramero.vwechat.ui.contact.AddressBookTest;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.GenericContactItem;
import com.bramero.vwechat.ui.address.weixin.service.AddressBookDbTest;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;
import com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * The group jobs that go over the IM connection, against an IM server on 127.0.0.1: creating a
 * group, adding and removing members and renaming send MyGroup requests, and the server's reply
 * lands in the local group store; a refusal leaves the store as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupImJobsTest {

    private LocalImServer im;

    @Before
    public void loginAndConnect() throws Exception {
        ACache.get().put("CURRENT_USER", "13800000000");
        LoginUtil.parseEnterpriseInfo(JSON.parseArray("[{\"corpId\":\"c1\",\"memberID\":\"me\",\"roleAuth\":0}]"));
        // the store follows the group replies from login on
        MyGroupDBReceive.getInstance();
        List<ChannelInboundHandlerAdapter> handlers = new ArrayList<>();
        handlers.add(new MyGroupHandler());
        im = new LocalImServer(handlers);
    }

    @After
    public void disconnect() {
        im.close();
    }

    @Test
    public void createdGroupIsSentAndItsReplyStored() throws Exception {
        CreateGroupActivity screen = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.group_name)).setText("项目组");
        screen.findViewById(R.id.next_step).performClick();
        ContactCallback picker = ((ContactsBuilder) read(ContactWithGeneralActivity.class, null, "contactsBuilder")).callback;

        // too few members: refused before sending
        picker.onPickResult2(people("a"), new CountDownLatch(1), screen);
        assertEquals("本群人数不足3人，无法创建", toast());
        assertNull(im.serverGot.poll(300, TimeUnit.MILLISECONDS));

        picker.onPickResult2(people("a", "b"), new CountDownLatch(1), screen);
        VWTProtocol.MyGroup req = request(1);
        assertEquals("项目组", req.getGroupName());
        assertEquals("a,b", req.getOperationMembers());
        assertEquals("me", req.getCreateUserId());
        reply(req, 0, VWTProtocol.MyGroup.newBuilder().setType(1).setGroupId(77).setGroupName("项目组")
                .setCreateUserId("me").setToRoleId("me").setGroupMembers("me,a,b"));
        GroupBean stored = waitForGroup("77", "me,a,b");
        assertEquals("项目组", stored.getGroupName());
        waitFor(screen);
        assertTrue(screen.isFinishing());
        assertEquals("创建成功", toast());
    }

    @Test
    public void thePickerPicksThreeMembersForANewGroup() throws Exception {
        AddressBookTest.seedAddressBook(AddressBookDbTest.member("m3", "d1", "Sales", "13800000003", "赵六", "zhaoliu", "zl"));
        LoginUtil.parseEnterpriseInfo(JSON.parseArray("[{\"corpId\":\"c1\",\"memberID\":\"me\",\"roleAuth\":0}]"));
        CreateGroupActivity screen = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.group_name)).setText("项目组");
        screen.findViewById(R.id.next_step).performClick();
        Intent pick = Shadows.shadowOf(screen).getNextStartedActivity();
        ContactWithGeneralActivity general = Robolectric.buildActivity(ContactWithGeneralActivity.class, pick).setup().get();

        // the company's row opens the company's people in the picker
        ExpandableListView companies = (ExpandableListView) general.findViewById(R.id.expandablelistview);
        View company = companies.getExpandableListAdapter().getGroupView(0, true, null, companies);
        long now = SystemClock.uptimeMillis();
        company.findViewById(R.id.allLayout).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 10, 0));
        ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class,
                Shadows.shadowOf(general).getNextStartedActivity()).setup().get();
        RecyclerView members = (RecyclerView) picker.findViewById(R.id.member_list);
        AddressBookTest.await(members, 1);
        AddressBookTest.click(members, 0);
        for (int i = 0; i < 100 && "Sales".equals(((GenericContactItem) AddressBookTest.await(members, 1).getAdapterItem(0)).data.getMemberName()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        List<String> names = new ArrayList<>();
        for (Object item : ((FastItemAdapter<?>) members.getAdapter()).getAdapterItems()) {
            names.add(((GenericContactItem) item).data.getMemberName());
        }
        for (String name : Arrays.asList("张三", "李四", "赵六")) {
            AddressBookTest.click(members, names.indexOf(name));
        }
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("m1,m2,m3", request(1).getOperationMembers());
    }

    @Test
    public void refusedCreationKeepsTheScreen() throws Exception {
        CreateGroupActivity screen = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.group_name)).setText("项目组");
        screen.findViewById(R.id.next_step).performClick();
        ((ContactsBuilder) read(ContactWithGeneralActivity.class, null, "contactsBuilder")).callback
                .onPickResult2(people("a", "b"), new CountDownLatch(1), screen);
        reply(request(1), -1, null);
        for (int i = 0; i < 100 && !"创建失败".equals(toast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("创建失败", toast());
        assertFalse(screen.isFinishing());
        assertNull(GroupDataBase.getGroup("me", "77"));
    }

    @Test
    public void ownerAddsAndRemovesMembers() throws Exception {
        addressBook();
        storeGroup("me", "me,a,b");
        GroupDetailActivity screen = open();

        screen.findViewById(R.id.group_add_member).performClick();
        ((ContactsBuilder) read(ContactWithGeneralActivity.class, null, "contactsBuilder")).callback
                .onPickResult2(people("c"), new CountDownLatch(1), screen);
        VWTProtocol.MyGroup add = request(4);
        assertEquals(42, add.getGroupId());
        assertEquals("c", add.getOperationMembers());
        reply(add, 0, VWTProtocol.MyGroup.newBuilder().setType(4).setGroupId(42).setGroupName("项目组")
                .setCreateUserId("me").setToRoleId("me").setGroupMembers("me,a,b,c"));
        waitForGroup("42", "me,a,b,c");

        screen.findViewById(R.id.group_delete_member).performClick();
        Object pickerPresenter = read(ContactsActivity.class, null, "presenter");
        ((ContactCallback) read(pickerPresenter.getClass(), pickerPresenter, "callback"))
                .onPickResult2(people("b"), new CountDownLatch(1), screen);
        VWTProtocol.MyGroup delete = request(5);
        assertEquals("b", delete.getOperationMembers());
        reply(delete, 0, VWTProtocol.MyGroup.newBuilder().setType(5).setGroupId(42).setGroupName("项目组")
                .setCreateUserId("me").setFrom("me").setToRoleId("me").setGroupMembers("me,a,c"));
        waitForGroup("42", "me,a,c");
    }

    @Test
    public void refusedMemberChangesLeaveOrDropTheGroup() throws Exception {
        addressBook();
        storeGroup("me", "me,a,b,c");
        GroupDetailActivity screen = open();

        // a refused addition leaves the stored members as they were
        screen.findViewById(R.id.group_add_member).performClick();
        ((ContactsBuilder) read(ContactWithGeneralActivity.class, null, "contactsBuilder")).callback
                .onPickResult2(people("d"), new CountDownLatch(1), screen);
        reply(request(4), -1, null);
        for (int i = 0; i < 100 && !"添加人员失败".equals(toast()); i++) {
            Thread.sleep(50);
        }
        assertEquals("添加人员失败", toast());
        assertEquals("me,a,b,c", GroupDataBase.getGroup("me", "42").getGroupMembers());

        // a removal answered "group dissolved" drops the local group and closes the screen
        screen.findViewById(R.id.group_delete_member).performClick();
        Object pickerPresenter = read(ContactsActivity.class, null, "presenter");
        ((ContactCallback) read(pickerPresenter.getClass(), pickerPresenter, "callback"))
                .onPickResult2(people("a"), new CountDownLatch(1), screen);
        reply(request(5), -3010, null);
        waitFor(screen);
        assertTrue(screen.isFinishing());
        assertNull(GroupDataBase.getGroup("me", "42"));
    }

    @Test
    public void renameReachesTheServerAndTheStore() throws Exception {
        storeGroup("me", "me,a,b");
        Intent intent = new Intent(VWeChatApplication.getApplication(), GroupRenameActivity.class).putExtra("groupId", "42");
        GroupRenameActivity screen = Robolectric.buildActivity(GroupRenameActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.groupNameEditText)).setText("新名字");
        screen.findViewById(R.id.ok).performClick();
        VWTProtocol.MyGroup req = request(2);
        assertEquals("新名字", req.getGroupName());
        reply(req, 0, VWTProtocol.MyGroup.newBuilder().setType(2).setGroupId(42).setGroupName("新名字")
                .setCreateUserId("me").setToRoleId("me").setGroupMembers("me,a,b"));
        for (int i = 0; i < 100 && !"新名字".equals(GroupDataBase.getGroup("me", "42").getGroupName()); i++) {
            Thread.sleep(50);
        }
        assertEquals("新名字", GroupDataBase.getGroup("me", "42").getGroupName());
    }

    private void storeGroup(String owner, String members) {
        GroupBean group = new GroupBean(GroupBean.TYPE_GROUP, "项目组");
        group.setGroupId("42");
        group.setRoleId("me");
        group.setCreateUserId(owner);
        group.setGroupMembers(members);
        GroupDataBase.insertGroup(group);
    }

    private static void addressBook() {
        for (String id : new String[]{"a", "b", "c", "d"}) {
            VWeChatApplication.getInstance().getSqliteInstance().execSQL(
                    "INSERT OR REPLACE INTO member_info (id, memberName, telNum) VALUES (?,?,?)",
                    new Object[]{id, "人" + id, "1390000000" + (id.charAt(0) - 'a')});
        }
    }

    /** Opens the group's page, which first asks the server for the current members. */
    private GroupDetailActivity open() throws Exception {
        Intent intent = new Intent(VWeChatApplication.getApplication(), GroupDetailActivity.class).putExtra("group_id", "42");
        GroupDetailActivity screen = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(GroupDataBase.getGroup("me", "42").getGroupMembers().replace("me,", ""),
                request(12).getOperationMembers());
        return screen;
    }

    private static List<WeixinInfo> people(String... ids) {
        List<WeixinInfo> list = new ArrayList<>();
        for (String id : ids) {
            list.add(new WeixinInfo(id));
        }
        return list;
    }

    /** The next MyGroup request the server got, of the given type. */
    private VWTProtocol.MyGroup request(int type) throws Exception {
        VWTProtocol.Packet sent = im.serverGot.poll(5, TimeUnit.SECONDS);
        assertNotNull(sent);
        assertEquals(VWTProtocol.Packet.Head.MyGroup, sent.getHead());
        VWTProtocol.MyGroup req = VWTProtocol.MyGroup.parseFrom(sent.getBody());
        assertEquals(type, req.getType());
        assertEquals("me", req.getFrom());
        return req;
    }

    private void reply(VWTProtocol.MyGroup req, int code, VWTProtocol.MyGroup.Builder content) {
        VWTProtocol.Response.Builder res = VWTProtocol.Response.newBuilder().setRequestId(req.getRequestId())
                .setResponseCode(code).setServerTime(System.currentTimeMillis());
        if (content != null) {
            res.setResponseContent(content.build().toByteString());
        }
        im.send(VWTProtocol.Packet.MessageType.RESPONSE, VWTProtocol.Packet.Head.MyGroup, res.build().toByteString());
    }

    private static GroupBean waitForGroup(String groupId, String members) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            GroupBean g = GroupDataBase.getGroup("me", groupId);
            if (g != null && members.equals(g.getGroupMembers())) {
                return g;
            }
            Thread.sleep(50);
        }
        GroupBean g = GroupDataBase.getGroup("me", groupId);
        assertEquals(members, g == null ? null : g.getGroupMembers());
        return g;
    }

    private static void waitFor(Activity screen) throws InterruptedException {
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    private static Object read(Class<?> type, Object owner, String name) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
