/*
 * Robolectric tests that drive group screens against a LocalImServer on the loopback address.
 * Before each test, the user "me" is logged in through ACache and parseEnterpriseInfo, the
 * MyGroupDBReceive singleton is created, and a fresh server is started; after each test it is
 * closed. A UI action makes the app send a MyGroup packet. request() takes that packet from the
 * server's queue and checks its type and sender, and reply() sends back a Response with the same
 * request id. The app then acts on that response in its UI and in GroupDataBase. read() reaches
 * private fields by reflection, so a pick result can be fed to a presenter's callback without
 * going through the picker's screens.
 */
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
 * What the stand-in server's group tests (start/GroupJobTest) can't reach, against a scripted IM
 * server on 127.0.0.1: the member picker's own screens pick the members of a new group, and a
 * removal answered "group dissolved" (-3010) drops the local group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupImJobsTest {

    private LocalImServer im;

    @Before
    public void loginAndConnect() throws Exception {
        // parseEnterpriseInfo sets the member id "me"; request() later requires every request to
        // be sent from that id.
        ACache.get().put("CURRENT_USER", "13800000000");
        LoginUtil.parseEnterpriseInfo(JSON.parseArray("[{\"corpId\":\"c1\",\"memberID\":\"me\",\"roleAuth\":0}]"));
        // the store follows the group replies from login on
        MyGroupDBReceive.getInstance();
        List<ChannelInboundHandlerAdapter> handlers = new ArrayList<>();
        handlers.add(new MyGroupHandler());
        // MyGroupHandler is the only handler in the list given to the server.
        im = new LocalImServer(handlers);
    }

    @After
    public void disconnect() throws Exception {
        // @After runs even when a test fails, so the server is still closed.
        im.close();
    }

    @Test
    public void thePickerPicksThreeMembersForANewGroup() throws Exception {
        // Seeds the address book plus one more member with id 20004; the ids expected at the end,
        // 20002,20003,20004, include this member.
        AddressBookTest.seedAddressBook(AddressBookDbTest.member("20004", "10011", "研发部", "13800000004", "刘洋", "liuyang", "ly"));
        // Replaces corpId c1 from the setup login with 10001 and keeps the member id me.
        LoginUtil.parseEnterpriseInfo(JSON.parseArray("[{\"corpId\":\"10001\",\"memberID\":\"me\",\"roleAuth\":0}]"));
        CreateGroupActivity screen = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.group_name)).setText("项目组");
        screen.findViewById(R.id.next_step).performClick();
        Intent pick = Shadows.shadowOf(screen).getNextStartedActivity();
        ContactWithGeneralActivity general = Robolectric.buildActivity(ContactWithGeneralActivity.class, pick).setup().get();

        // the company's row opens the company's people in the picker
        ExpandableListView companies = (ExpandableListView) general.findViewById(R.id.expandablelistview);
        // The view for company 0 is built straight from the list's adapter, not looked up among
        // the list's children.
        View company = companies.getExpandableListAdapter().getGroupView(0, true, null, companies);
        long now = SystemClock.uptimeMillis();
        // The test sends only an ACTION_UP at (300, 10) with no ACTION_DOWN; the row starts the
        // next picker on that event alone.
        company.findViewById(R.id.allLayout).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 10, 0));
        ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class,
                Shadows.shadowOf(general).getNextStartedActivity()).setup().get();
        RecyclerView members = (RecyclerView) picker.findViewById(R.id.member_list);
        AddressBookTest.await(members, 1);
        // Item 0 is the department entry; clicking it should replace the list with that
        // department's people.
        AddressBookTest.click(members, 0);
        // Up to 100 rounds of 50 ms while item 0 is still the department entry, idling the main
        // looper each time so the new list can be posted.
        for (int i = 0; i < 100 && "研发部".equals(((GenericContactItem) AddressBookTest.await(members, 1).getAdapterItem(0)).data.getMemberName()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The names are collected so that the clicks below go by name, not by a fixed position in
        // the list.
        List<String> names = new ArrayList<>();
        for (Object item : ((FastItemAdapter<?>) members.getAdapter()).getAdapterItems()) {
            names.add(((GenericContactItem) item).data.getMemberName());
        }
        for (String name : Arrays.asList("李娜", "王强", "刘洋")) {
            AddressBookTest.click(members, names.indexOf(name));
        }
        picker.findViewById(R.id.btn_confirm).performClick();
        // Confirming sends a type-1 MyGroup request. Its operation members are the three chosen
        // ids, joined by commas in this order.
        assertEquals("20002,20003,20004", request(1).getOperationMembers());
    }

    @Test
    public void aRemovalAnsweredDissolvedDropsTheGroup() throws Exception {
        // Inserts members a to d, so the group's members have names in member_info.
        addressBook();
        storeGroup("me", "me,a,b,c");
        GroupDetailActivity screen = open();

        // a removal answered "group dissolved" drops the local group and closes the screen
        screen.findViewById(R.id.group_delete_member).performClick();
        // A null owner works only for a static field, so presenter is read as one.
        Object pickerPresenter = read(ContactsActivity.class, null, "presenter");
        ((ContactCallback) read(pickerPresenter.getClass(), pickerPresenter, "callback"))
                .onPickResult2(people("a"), new CountDownLatch(1), screen);
        // The removal goes out as a type-5 request; -3010 with no content is the group-dissolved
        // answer.
        reply(request(5), -3010, null);
        waitFor(screen);
        assertTrue(screen.isFinishing());
        // The group is gone for role "me", the id that storeGroup stores and that the login uses.
        assertNull(GroupDataBase.getGroup("me", "42"));
    }

    private void storeGroup(String owner, String members) {
        // The role id "me" matches the logged-in member id, so GroupDataBase.getGroup("me", "42")
        // finds this group.
        GroupBean group = new GroupBean(GroupBean.TYPE_GROUP, "项目组");
        group.setGroupId("42");
        group.setRoleId("me");
        group.setCreateUserId(owner);
        group.setGroupMembers(members);
        GroupDataBase.insertGroup(group);
    }

    private static void addressBook() {
        for (String id : new String[]{"a", "b", "c", "d"}) {
            // Phone numbers come from the id's offset from 'a': "c" gives 'c' - 'a' = 2, so telNum
            // is "13900000002".
            VWeChatApplication.getInstance().getSqliteInstance().execSQL(
                    "INSERT OR REPLACE INTO member_info (id, memberName, telNum) VALUES (?,?,?)",
                    new Object[]{id, "人" + id, "1390000000" + (id.charAt(0) - 'a')});
        }
    }

    /** Opens the group's page, which first asks the server for the current members. */
    private GroupDetailActivity open() throws Exception {
        // Only the group id is passed; the screen reads everything else from GroupDataBase.
        Intent intent = new Intent(VWeChatApplication.getApplication(), GroupDetailActivity.class).putExtra("group_id", "42");
        GroupDetailActivity screen = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        // Runs work posted to the main looper, so the page's first request reaches the server
        // before request(12) polls for it.
        ShadowLooper.idleMainLooper();
        // Removing "me," turns "me,a,b,c" into "a,b,c", the members that the type-12 request must
        // carry. A trailing "me" with no comma would not be removed.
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
        // Packets are taken in the order the server got them. A request of another type fails the
        // type check and is not skipped, and no packet within five seconds fails assertNotNull.
        VWTProtocol.Packet sent = im.serverGot.poll(5, TimeUnit.SECONDS);
        assertNotNull(sent);
        assertEquals(VWTProtocol.Packet.Head.MyGroup, sent.getHead());
        VWTProtocol.MyGroup req = VWTProtocol.MyGroup.parseFrom(sent.getBody());
        assertEquals(type, req.getType());
        assertEquals("me", req.getFrom());
        return req;
    }

    private void reply(VWTProtocol.MyGroup req, int code, VWTProtocol.MyGroup.Builder content) {
        // The same request id lets the client match this response to its pending request.
        VWTProtocol.Response.Builder res = VWTProtocol.Response.newBuilder().setRequestId(req.getRequestId())
                .setResponseCode(code).setServerTime(System.currentTimeMillis());
        // With null content, only the code and server time are sent.
        if (content != null) {
            res.setResponseContent(content.build().toByteString());
        }
        im.send(VWTProtocol.Packet.MessageType.RESPONSE, VWTProtocol.Packet.Head.MyGroup, res.build().toByteString());
    }

    private static void waitFor(Activity screen) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, idling the main looper each round so the
        // response's effects can run. It returns early once the screen is finishing and never
        // fails by itself; the caller asserts afterwards.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Walks from the given class up through its superclasses to the first one that declares the
     * field. setAccessible lets private fields be read, and a null owner reads a static field.
     */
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
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }
}
