package com.bramero.vwechat.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.db.IProgressUpdate;
import com.bramero.vwechat.ui.address.weixin.db.AddressBookTables;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;
import com.bramero.vwechat.ui.address.weixin.service.AddressBookDbTest;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * C1/C3/C11/C12: the home screen's contacts tab lists the companies of the address-book DB, walks
 * into a department, finds a person by search and opens the person's detail; the common contacts
 * come from the server (5006).
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    private HttpServer server;
    private final List<String> bodies = new ArrayList<>();
    private volatile boolean refuse;

    /** Seeds the DB as the sync does (5002 departments, 5003 members), for the company in use. */
    public static void seedAddressBook(String... moreMembers) throws Exception {
        VWeChatApplication app = VWeChatApplication.getInstance();
        ACache.get(app).put("CURRENT_USER", "13800000000");
        LoginUtil.parseEnterpriseInfo(JSON.parseArray(
                "[{\"corpId\":\"c1\",\"memberID\":\"m0\",\"shortName\":\"A\",\"activateTime\":\"20160101\"}]"));
        app.setSqliteInstance();
        AddressBookTables.create(app.getSqliteInstance());
        IProgressUpdate progress = new IProgressUpdate() {
            public void onProgressForward() {
            }

            public void setProgress(int count) {
            }

            public void onFailed(int code) {
                throw new AssertionError("failed " + code);
            }
        };
        WeixinService service = new WeixinService();
        service.inOrUpOrgInfoDel(progress, Arrays.asList("'c1','1','Acme','Acme',1,'c1',1,'2'",
                "'d1','c1','Sales','Acme/Sales',1,'c1',2,'1'"), "c1");
        List<String> members = new ArrayList<>(Arrays.asList(
                AddressBookDbTest.member("m0", "d1", "Sales", "13800000000", "王五", "wangwu", "ww"),
                AddressBookDbTest.member("m1", "d1", "Sales", "13800000001", "张三", "zhangsan", "zs"),
                AddressBookDbTest.member("m2", "d1", "Sales", "13800000002", "李四", "lisi", "ls")));
        members.addAll(Arrays.asList(moreMembers));
        service.inOrUpMemberInfoByValueDel(progress, members, "c1");
    }

    @Before
    public void setUp() throws Exception {
        seedAddressBook();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream form = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                form.write(buffer, 0, n);
            }
            synchronized (bodies) {
                bodies.add(form.toString("UTF-8"));
            }
            String reply = form.toString("UTF-8").contains("code=5006")
                    ? "{\"response_code\":\"0000\",\"response_body\":\"{\\\"contactList\\\":[{\\\"memId\\\":\\\"m2\\\"}]}\"}"
                    : !refuse && form.toString("UTF-8").matches("code=500[78].*") ? "{\"response_code\":\"0000\"}"
                    : "{\"response_code\":\"9999\"}";
            byte[] bytes = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        ACache.get().put("sysUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        ACache.get().put("aesKey", "session-key");
    }

    @After
    public void tearDown() {
        server.stop(0);
        ACache.get().remove("sysUrl");
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the list shows at least {@code count} items (the app loads on its executors). */
    public static FastItemAdapter<?> await(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() < count); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(list.getAdapter().getItemCount() >= count);
        return (FastItemAdapter<?>) list.getAdapter();
    }

    static AddressBookActivity contactsTab() {
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        home.selectTab(1);
        return (AddressBookActivity) home.getLocalActivityManager().getActivity(AddressBookActivity.class.getName());
    }

    @Test
    public void tabShowsMyCompanyAndCommonContactsAndOpensAPerson() throws Exception {
        AddressBookActivity tab = contactsTab();
        RecyclerView depts = (RecyclerView) tab.findViewById(R.id.enterprise_list);
        AddressDeptItem company = (AddressDeptItem) await(depts, 1).getAdapterItem(0);
        assertEquals("Acme", company.data.getMemberName());
        assertEquals("Sales", company.getSubItems().get(0).data.getMemberName());
        // My department (expanded under the company, with its head count) opens in the contact browser.
        click(depts, 1);
        Intent browse = Shadows.shadowOf(tab).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), browse.getComponent().getClassName());

        // The common contacts come from the server (5006) and are kept for the next start.
        RecyclerView contacts = (RecyclerView) tab.findViewById(R.id.contact_list);
        CommonContactItem common = (CommonContactItem) await(contacts, 1).getAdapterItem(0);
        assertEquals("李四", common.data.getMemberName());
        assertEquals("m2", VWeChatApplication.getInstance().getSpUtil().getContactIds());

        // A common contact opens the person's detail.
        row(contacts, 0).findViewById(R.id.surface_wrapper).performClick();
        Intent detail = Shadows.shadowOf(tab).getNextStartedActivity();
        assertEquals(PersonalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("m2", detail.getStringExtra("memberId"));
    }

    @Test
    public void pickerAddsThePickedPeopleToTheCommonContacts() throws Exception {
        AddressBookActivity tab = contactsTab();
        await((RecyclerView) tab.findViewById(R.id.contact_list), 1);
        tab.findViewById(R.id.contact_add).performClick();
        Intent pick = Shadows.shadowOf(tab).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), pick.getComponent().getClassName());
        ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.contact_list);
        RecyclerView members = (RecyclerView) picker.findViewById(R.id.member_list);
        // The company's department, then its people; 李四 (a common contact) is already ticked.
        GenericContactItem dept = (GenericContactItem) await(members, 1).getAdapterItem(0);
        assertEquals("Sales", dept.data.getMemberName());
        click(members, 0);
        for (int i = 0; i < 100 && !"王五".equals(((GenericContactItem) await(members, 1).getAdapterItem(0)).data.getMemberName()); i++) {
            Thread.sleep(50);
            idle();
        }
        List<String> names = new ArrayList<>();
        for (Object item : ((FastItemAdapter<?>) members.getAdapter()).getAdapterItems()) {
            names.add(((GenericContactItem) item).data.getMemberName());
        }
        click(members, names.indexOf("张三"));
        picker.findViewById(R.id.btn_confirm).performClick();
        for (int i = 0; i < 100 && !VWeChatApplication.getInstance().getSpUtil().getContactIds().contains("m1"); i++) {
            Thread.sleep(50);
            idle();
        }
        synchronized (bodies) {
            assertTrue(bodies.toString(), bodies.get(bodies.size() - 1).startsWith("code=5007"));
        }
        assertEquals("m2,m1", VWeChatApplication.getInstance().getSpUtil().getContactIds());
    }

    @Test
    public void searchFindsAPersonAndOpensTheDetail() throws Exception {
        AddressBookActivity tab = contactsTab();
        tab.findViewById(R.id.search_tv).performClick();
        Intent open = Shadows.shadowOf(tab).getNextStartedActivity();
        AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class, open).setup().get();
        ((CommonSearchLayout) search.findViewById(R.id.search_layout)).setText("zhang");
        RecyclerView results = (RecyclerView) search.findViewById(R.id.contact_list);
        GenericContactItem hit = (GenericContactItem) await(results, 1).getAdapterItem(0);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("张三", hit.data.getMemberName());

        click(results, 0);
        Intent detail = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(PersonalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("m1", detail.getStringExtra("memberId"));
    }

    @Test
    public void voiceSearchOpensTheSpeechInputWhichReportsItsRecognizersAnswer() throws Exception {
        AddressBookActivity tab = contactsTab();
        tab.findViewById(R.id.img_voice).performClick();
        Intent open = Shadows.shadowOf(tab).getNextStartedActivity();
        Robolectric.buildActivity(AddressSearchActivity.class, open).setup();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("没有可用的语音识别", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingACommonContactAsksTheServerAndKeepsItWhenRefused() throws Exception {
        AddressBookActivity tab = contactsTab();
        RecyclerView contacts = (RecyclerView) tab.findViewById(R.id.contact_list);
        await(contacts, 1);
        refuse = true;
        deleteFirst(contacts);
        assertEquals(1, contacts.getAdapter().getItemCount());
        assertEquals("m2", VWeChatApplication.getInstance().getSpUtil().getContactIds());

        refuse = false;
        deleteFirst(contacts);
        assertEquals(0, contacts.getAdapter().getItemCount());
        assertEquals("", VWeChatApplication.getInstance().getSpUtil().getContactIds());
        synchronized (bodies) {
            assertTrue(bodies.get(bodies.size() - 1).startsWith("code=5008"));
        }
    }

    /** Deletes the first row and waits for the answer's post on the main looper, which closes the deleting dialog. */
    private void deleteFirst(RecyclerView contacts) throws InterruptedException {
        row(contacts, 0).findViewById(R.id.bottom_wrapper).performClick();
        Dialog deleting = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 100 && deleting.isShowing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(deleting.isShowing());
    }

    /** The row at a position, once the list is laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void click(RecyclerView list, int position) {
        row(list, position).performClick();
        idle();
    }
}
