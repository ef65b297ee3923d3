/*
 * UI tests of the contacts tab under Robolectric. Each test seeds the address-book database with
 * one company, one department and three members. It also starts a CompanyServer whose favourites
 * for the user hold one member id, and stores the server's url and an issued session key in the
 * cache. The tab is reached inside the home tab host. Because the app loads on its own executors,
 * the helpers sleep and drain the main looper until lists fill or dialogs close. Rows are measured
 * and laid out by hand before clicks so their view holders exist. The static helpers are shared
 * with other test classes.
 */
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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

import companyserver.CompanyServer;

import de.greenrobot.event.EventBus;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * C1/C3/C11/C12: the home screen's contacts tab lists the companies of the address-book DB, walks
 * into a department, finds a person by search and opens the person's detail; the common contacts
 * come from the stand-in company server started in-process (5006-5008), logged in as 张伟.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    private CompanyServer server;
    private String aesKey;

    /** Seeds the DB as the sync does (5002 departments, 5003 members), for the company in use. */
    public static void seedAddressBook(String... moreMembers) throws Exception {
        VWeChatApplication app = VWeChatApplication.getInstance();
        ACache.get(app).put("CURRENT_USER", "13800000001");
        // Registers the company 10001 for the login, the same id the department and member rows
        // below are written under.
        LoginUtil.parseEnterpriseInfo(JSON.parseArray(
                "[{\"corpId\":\"10001\",\"memberID\":\"20001\",\"shortName\":\"蓝桥科技\",\"activateTime\":\"20160101\"}]"));
        app.setSqliteInstance();
        AddressBookTables.create(app.getSqliteInstance());
        // Unlike AddressBookDbTest's callback, this one throws on any failure, so a seeding error
        // fails the calling test at once.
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
        service.inOrUpOrgInfoDel(progress, Arrays.asList("'10001','1','蓝桥科技','蓝桥科技',1,'10001',1,'3'",
                "'10011','10001','研发部','蓝桥科技/研发部',1,'10001',2,'3'"), "10001");
        List<String> members = new ArrayList<>(Arrays.asList(
                AddressBookDbTest.member("20001", "10011", "研发部", "13800000001", "张伟", "zhangwei", "zw"),
                AddressBookDbTest.member("20002", "10011", "研发部", "13800000002", "李娜", "lina", "ln"),
                AddressBookDbTest.member("20003", "10011", "研发部", "13800000003", "王强", "wangqiang", "wq")));
        // Extra rows from callers are written in the same call as the three fixed members, under
        // company id 10001.
        members.addAll(Arrays.asList(moreMembers));
        service.inOrUpMemberInfoByValueDel(progress, members, "10001");
    }

    @Before
    public void setUp() throws Exception {
        seedAddressBook();
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        // Favourites are keyed by the same user value stored as CURRENT_USER; the user starts with
        // the single common contact 20002.
        server.state.object("favourites").put("13800000001", new JSONArray(new ArrayList<Object>(Arrays.asList("20002"))));
        // newLogin issues a key the server accepts; tests that swap in an unknown key get refusals
        // instead.
        aesKey = server.state.newLogin("13800000001").aesKey;
        ACache.get().put("sysUrl", server.url());
        ACache.get().put("aesKey", aesKey);
    }

    @After
    public void tearDown() {
        // The tab registers with the process-wide EventBus; unregistering here stops a finished
        // test's tab from receiving events in later tests.
        if (tab != null && EventBus.getDefault().isRegistered(tab)) {
            EventBus.getDefault().unregister(tab);
        }
        server.stop();
        // Removing sysUrl keeps later tests from picking up the address of a server that is now
        // stopped.
        ACache.get().remove("sysUrl");
    }

    /**
     * Reads the server's current favourites for the user, to see the server-side effect of adds
     * and deletes.
     */
    private Object favourites() {
        return server.state.object("favourites").get("13800000001");
    }

    static void idle() {
        // Runs every task already posted to the main looper; results from background executors
        // only appear once they have been posted and this runs again.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the list shows at least {@code count} items (the app loads on its executors). */
    public static FastItemAdapter<?> await(RecyclerView list, int count) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, so about five seconds before the assertion below
        // fails; a null adapter counts as not yet loaded.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() < count); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(list.getAdapter().getItemCount() >= count);
        return (FastItemAdapter<?>) list.getAdapter();
    }

    /** The tab of this test, which stays registered with the (process-wide) event bus until the test ends. */
    private static AddressBookActivity tab;

    static AddressBookActivity contactsTab() {
        // Builds the home screen, switches to tab index 1 and fetches the child the tab host keeps
        // under AddressBookActivity's class name; the static field set here is what tearDown
        // unregisters.
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        home.selectTab(1);
        return tab = (AddressBookActivity) home.getLocalActivityManager().getActivity(AddressBookActivity.class.getName());
    }

    @Test
    public void tabShowsMyCompanyAndCommonContactsAndOpensAPerson() throws Exception {
        AddressBookActivity tab = contactsTab();
        RecyclerView depts = (RecyclerView) tab.findViewById(R.id.enterprise_list);
        // The first adapter item is the company, with its department as its first sub-item.
        AddressDeptItem company = (AddressDeptItem) await(depts, 1).getAdapterItem(0);
        assertEquals("蓝桥科技", company.data.getMemberName());
        assertEquals("研发部", company.getSubItems().get(0).data.getMemberName());
        // My department (expanded under the company, with its head count) opens in the contact browser.
        click(depts, 1);
        Intent browse = Shadows.shadowOf(tab).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), browse.getComponent().getClassName());

        // The common contacts come from the server (5006) and are kept for the next start.
        RecyclerView contacts = (RecyclerView) tab.findViewById(R.id.contact_list);
        CommonContactItem common = (CommonContactItem) await(contacts, 1).getAdapterItem(0);
        assertEquals("李娜", common.data.getMemberName());
        assertEquals("20002", VWeChatApplication.getInstance().getSpUtil().getContactIds());

        // A common contact opens the person's detail.
        View surface = row(contacts, 0).findViewById(R.id.surface_wrapper);
        // Checks that the manual layout in row gave the front surface and its name a real size
        // before the click.
        assertTrue(surface.getHeight() > 0 && surface.findViewById(R.id.personal_name).getWidth() > 0);
        surface.performClick();
        Intent detail = Shadows.shadowOf(tab).getNextStartedActivity();
        assertEquals(PersonalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("20002", detail.getStringExtra("memberId"));
    }

    /** A long list of common contacts: the 65th row (position 64) opens its own person, not the first row's. */
    @Test
    public void aCommonContactFarDownTheListOpensItsOwnPerson() throws Exception {
        List<String> rows = new ArrayList<>();
        JSONArray ids = new JSONArray();
        // Ids run from 20200 to 20264, 65 people. Each is written to the local rows and copied on
        // the server from member 20002 with a new id, phone and name, and all 65 ids are collected
        // as favourites.
        for (int i = 200; i < 265; i++) {
            rows.add(AddressBookDbTest.member("20" + i, "10011", "研发部", "13800000" + i, "同事" + i, "tongshi", "ts"));
            JSONObject member = JSON.parseObject(server.state.member("20002").toJSONString());
            member.put("id", "20" + i);
            member.put("telNum", "13800000" + i);
            member.put("memberName", "同事" + i);
            server.state.section("members").add(member);
            ids.add("20" + i);
        }
        // Seeds again with the extra rows, and replaces the server's favourites before the tab is
        // built, so the tab loads exactly these 65 ids.
        seedAddressBook(rows.toArray(new String[0]));
        server.state.object("favourites").put("13800000001", ids);
        RecyclerView contacts = (RecyclerView) contactsTab().findViewById(R.id.contact_list);
        await(contacts, 65);
        // Scrolling first lets the layout in row create a view holder for position 64, which would
        // otherwise be off screen.
        contacts.scrollToPosition(64);
        row(contacts, 64).findViewById(R.id.surface_wrapper).performClick();
        // No local tab here, so the static field set by contactsTab is used; 20264 is the last of
        // the 65 ids.
        assertEquals("20264", Shadows.shadowOf(tab).getNextStartedActivity().getStringExtra("memberId"));
    }

    @Test
    public void pickerAddsThePickedPeopleToTheCommonContacts() throws Exception {
        AddressBookActivity tab = contactsTab();
        await((RecyclerView) tab.findViewById(R.id.contact_list), 1);
        tab.findViewById(R.id.contact_add).performClick();
        Intent pick = Shadows.shadowOf(tab).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is built from the exact intent the tab started, so it receives whatever
        // extras the tab put in it.
        ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.contact_list);
        RecyclerView members = (RecyclerView) picker.findViewById(R.id.member_list);
        // The company's department, then its people; 李娜 (a common contact) is already ticked.
        GenericContactItem dept = (GenericContactItem) await(members, 1).getAdapterItem(0);
        assertEquals("研发部", dept.data.getMemberName());
        // Opening the department loads its people asynchronously; the loop waits until the first
        // item is the first seeded member, meaning the department list has been replaced.
        click(members, 0);
        for (int i = 0; i < 100 && !"张伟".equals(((GenericContactItem) await(members, 1).getAdapterItem(0)).data.getMemberName()); i++) {
            Thread.sleep(50);
            idle();
        }
        List<String> names = new ArrayList<>();
        for (Object item : ((FastItemAdapter<?>) members.getAdapter()).getAdapterItems()) {
            names.add(((GenericContactItem) item).data.getMemberName());
        }
        // The third seeded member is found by name, so the test does not depend on where the list
        // places it.
        click(members, names.indexOf("王强"));
        picker.findViewById(R.id.btn_confirm).performClick();
        // Waits about five seconds at most for the saved contact ids to include 20003.
        for (int i = 0; i < 100 && !VWeChatApplication.getInstance().getSpUtil().getContactIds().contains("20003"); i++) {
            Thread.sleep(50);
            idle();
        }
        // The server's favourites hold the earlier id and then the new one, and the local copy
        // holds the same ids as a comma-separated string.
        assertEquals("[\"20002\",\"20003\"]", String.valueOf(favourites()));
        assertEquals("20002,20003", VWeChatApplication.getInstance().getSpUtil().getContactIds());
    }

    @Test
    public void searchFindsAPersonAndOpensTheDetail() throws Exception {
        AddressBookActivity tab = contactsTab();
        tab.findViewById(R.id.search_tv).performClick();
        Intent open = Shadows.shadowOf(tab).getNextStartedActivity();
        AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class, open).setup().get();
        ((CommonSearchLayout) search.findViewById(R.id.search_layout)).setText("wang");
        RecyclerView results = (RecyclerView) search.findViewById(R.id.contact_list);
        GenericContactItem hit = (GenericContactItem) await(results, 1).getAdapterItem(0);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("王强", hit.data.getMemberName());

        click(results, 0);
        // The detail is started by the search screen, not by the tab, so its shadow is asked.
        Intent detail = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(PersonalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("20003", detail.getStringExtra("memberId"));
    }

    @Test
    public void voiceSearchOpensTheSpeechInputWhichReportsItsRecognizersAnswer() throws Exception {
        AddressBookActivity tab = contactsTab();
        tab.findViewById(R.id.img_voice).performClick();
        Intent open = Shadows.shadowOf(tab).getNextStartedActivity();
        Robolectric.buildActivity(AddressSearchActivity.class, open).setup();
        // Advances the main looper's clock by 600 ms so that delayed posts run; the test then
        // expects a toast saying no speech recognizer is available.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("没有可用的语音识别", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingACommonContactAsksTheServerAndKeepsItWhenRefused() throws Exception {
        AddressBookActivity tab = contactsTab();
        RecyclerView contacts = (RecyclerView) tab.findViewById(R.id.contact_list);
        await(contacts, 1);
        // A session key the server no longer knows: the deletion is refused (-9999).
        ACache.get().put("aesKey", "a-key-of-no-login");
        deleteFirst(contacts);
        // The refused deletion leaves both the row and the stored id in place.
        assertEquals(1, contacts.getAdapter().getItemCount());
        assertEquals("20002", VWeChatApplication.getInstance().getSpUtil().getContactIds());

        ACache.get().put("aesKey", aesKey);
        // With the issued key restored, the same deletion succeeds and clears the list, the local
        // ids and the server's favourites.
        deleteFirst(contacts);
        assertEquals(0, contacts.getAdapter().getItemCount());
        assertEquals("", VWeChatApplication.getInstance().getSpUtil().getContactIds());
        assertEquals("[]", String.valueOf(favourites()));
    }

    /** Deletes the first row and waits for the answer's post on the main looper, which closes the deleting dialog. */
    private void deleteFirst(RecyclerView contacts) throws InterruptedException {
        View delete = row(contacts, 0).findViewById(R.id.bottom_wrapper);
        // The delete control sits in the swipe row's bottom layer; its size is checked so the
        // click goes to a laid-out view.
        assertTrue(delete.getWidth() > 0 && delete.getHeight() > 0);
        delete.performClick();
        // The dialog the click just opened; the loop waits about five seconds at most for the
        // answer to close it.
        Dialog deleting = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 100 && deleting.isShowing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(deleting.isShowing());
    }

    /** The row at a position, once the list is laid out. */
    static View row(RecyclerView list, int position) {
        // Measures at exactly 1080 wide and at most 1920 high, then lays out, so holders exist for
        // visible positions; a position without a holder makes itemView throw a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void click(RecyclerView list, int position) {
        // Drains the main looper after the click so that whatever it posted has run before the
        // caller checks.
        row(list, position).performClick();
        idle();
    }
}
