/*
 * Each test starts a fresh in-process CompanyServer and points an AppStart at its settings. It
 * logs seeded users in through the real login screen, reading the captcha text from the server's
 * state, then builds each next screen with Robolectric from the intent the previous screen
 * started. Network work runs off the main thread, so every wait goes through await, which polls a
 * condition while idling the main looper so that posted results reach the UI. Assertions check
 * both what the screens show and what the server stored. The server and start fields are rebuilt
 * in setUp and released in tearDown, so no records carry from one test to the next.
 */
package com.bramero.vwechat.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.email.view.GroupEmailActivity;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.model.impl.ContactModel;
import com.bramero.vwechat.managecompany.view.impl.AddWorkerActivity;
import com.bramero.vwechat.managecompany.view.impl.EditWorkerActivity;
import com.bramero.vwechat.managecompany.view.impl.EnterEnterpriseInfoActivity;
import com.bramero.vwechat.managecompany.view.impl.EnterpriseCertificationActivity;
import com.bramero.vwechat.managecompany.view.impl.LocalContactActivity;
import com.bramero.vwechat.managecompany.view.impl.LocalContactDetailActivity;
import com.bramero.vwechat.managecompany.view.impl.ManageEntranceActivity;
import com.bramero.vwechat.managecompany.view.impl.ManageSetActivity;
import com.bramero.vwechat.managecompany.view.impl.SubmitDocumentsActivity;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.AddressBookActivity;
import com.bramero.vwechat.ui.contact.AddressDeptItem;
import com.bramero.vwechat.ui.contact.AddressSearchActivity;
import com.bramero.vwechat.ui.contact.CommonContactItem;
import com.bramero.vwechat.ui.contact.ContactsActivity;
import com.bramero.vwechat.ui.contact.GenericContactItem;
import com.bramero.vwechat.ui.im.workplatform.adapter.BannerLoopPlayAdapter;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.work.beach.view.WorkBeachActivity;
import com.bramero.wechat.library_cardholder.ui.activity.CardDetailActivity;
import com.bramero.wechat.library_cardholder.ui.activity.CardHolderMainActivity;
import com.bramero.wechat.library_cardholder.ui.activity.EditCardActivity;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;

import companyserver.CompanyServer;
import companyserver.Handler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The contacts jobs from the app's start against the stand-in company server started in-process:
 * a seeded user logs in, syncs the address book (5001-5003) and finds, opens and keeps colleagues
 * (5006, 5007); the administrator adds and removes members (2604, 2606), which the next sync brings.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {

    /**
     * Created per test in setUp and stopped in tearDown; tests read server.state to see what the
     * app sent, and replace handlers with server.code.
     */
    private CompanyServer server;
    /**
     * Launches the app and builds activities from intents; its printed output is discarded here.
     */
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so records one test changes, such as deleted members or a
        // deregistered company, do not reach the next test.
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        start = new AppStart(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        start.useSettings(server.appSettings());
        start.guideSeen();
        // Stores firstInstall as "false" in the app's ACache before any launch reads it.
        ACache.get(RuntimeEnvironment.getApplication()).put("firstInstall", "false");
    }

    @After
    public void tearDown() {
        // @After also runs when a test failed midway, so the IM and login sessions are closed
        // before the server they talk to stops.
        ChatConnection.getInstance().logout(RuntimeEnvironment.getApplication());   // the IM session a test started
        LoginUtil.logoutQuiet();
        server.stop();
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Runs the queued main-looper tasks, which is where server answers posted to the UI
            // thread are handled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Launches the app, logs in with the password and the captcha's text, and opens the home screen. */
    private ActivityController<HomeTabHostAcitivity> logIn(String telNum) throws Exception {
        // Drops intents left by an earlier login in the same test, so the home intent read below
        // is the one this login starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The cast relies on launch ending on the login screen when no user is logged in, as
        // AppStartTest checks.
        LoginActivity login = (LoginActivity) start.launch(4);
        // The captcha is looked up on the server by this device id, the same one the app sends
        // when it fetches the picture.
        String imei = DeviceUtil.getImei(login);
        // Both parts must hold: the server has issued a captcha for this device, and the app has
        // received and shown its picture.
        await("the captcha picture", () -> server.state.captcha(imei) != null
                && ((ImageView) login.findViewById(R.id.identify_img)).getDrawable() != null);
        ((EditText) login.findViewById(R.id.user_name)).setText(telNum);
        ((EditText) login.findViewById(R.id.user_pwd)).setText("abc12345");
        ((EditText) login.findViewById(R.id.identify_code)).setText(server.state.captcha(imei));
        // The home screen's intent appears only after the server answers the login, so it is
        // polled for rather than read at once.
        login.findViewById(R.id.login_submit).performClick();
        // A one-element array lets the polling lambda keep the intent it found.
        Intent[] home = new Intent[1];
        await("the home screen", () -> (home[0] = shadowOf(login).getNextStartedActivity()) != null);
        // Robolectric records started intents but does not create their activities, so the home
        // screen is built from that intent; setup runs create, start and resume.
        return Robolectric.buildActivity(HomeTabHostAcitivity.class, home[0]).setup();
    }

    /** Taps the contacts tab's update button and waits for the update's closing message. */
    private static void sync(AddressBookActivity tab) throws Exception {
        // Clears earlier toasts so that a message left by a previous sync cannot end the wait at
        // once.
        ShadowToast.reset();
        tab.findViewById(R.id.ll_tvUpdate).performClick();
        // Either message ends the wait; callers that must know which one appeared read the latest
        // toast afterwards.
        await("the address book update", () -> "通讯录更新成功!".equals(ShadowToast.getTextOfLatestToast())
                || "通讯录已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static AddressBookActivity contactsTab(HomeTabHostAcitivity home) {
        // Tab 1 is the contacts tab; its activity is fetched from the tab host's
        // LocalActivityManager under the class name as id.
        home.selectTab(1);
        return (AddressBookActivity) home.getLocalActivityManager().getActivity(AddressBookActivity.class.getName());
    }

    /**
     * Returns an empty list while the RecyclerView has no adapter yet. Each item that is neither a
     * department nor a common-contact item is cast to GenericContactItem, so any other item type
     * fails with ClassCastException.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (Object item : ((FastItemAdapter<?>) list.getAdapter()).getAdapterItems()) {
                names.add(item instanceof AddressDeptItem ? ((AddressDeptItem) item).data.getMemberName()
                        : item instanceof CommonContactItem ? ((CommonContactItem) item).data.getMemberName()
                        : ((GenericContactItem) item).data.getMemberName());
            }
        }
        return names;
    }

    /** The row at a position, once the list is laid out. */
    private static View row(RecyclerView list, int position) {
        // Robolectric does not lay out a RecyclerView by itself. Measuring at exactly 1080 px wide
        // and at most 1920 px high, then laying out, creates the view holders for the rows that
        // fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        // A position outside the rows that fit in 1920 px has no holder, so this throws
        // NullPointerException rather than returning a row.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** On the screen with room to be seen and tapped. */
    private static boolean seen(View view) {
        // isShown requires the view and all its ancestors to be visible and attached; the size
        // checks rule out views that are visible but have zero width or height.
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /** Whether the first view stands on the screen left of the second, level with it, both shown. */
    static boolean beside(View left, View right) {
        // Screen coordinates: index 0 is x, index 1 is y.
        int[] l = new int[2], r = new int[2];
        left.getLocationOnScreen(l);
        right.getLocationOnScreen(r);
        // The left view's right edge must not pass the right view's left edge, and their vertical
        // ranges must overlap. For example, left at (0,100) sized 50x40 and right at (60,110)
        // sized 100x20 give 50 ≤ 60, 110 < 140 and 100 < 130, so the result is true.
        return seen(left) && seen(right) && l[0] + left.getWidth() <= r[0]
                && r[1] < l[1] + left.getHeight() && l[1] < r[1] + right.getHeight();
    }

    /**
     * Reads the app's local contact store through WeixinService, not the server, so the result
     * reflects what the last sync brought.
     */
    private static List<String> members(String deptId) {
        List<String> names = new ArrayList<>();
        for (BaseContactBean member : new WeixinService().getContactPersonList(deptId)) {
            names.add(member.getName());
        }
        return names;
    }

    /** The phone's own address book holding one person, 陈静, and her number. */
    public static class PhoneWithAContact extends PhoneContacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean phones = uri.getPath().contains("phones");
            MatrixCursor cursor = new MatrixCursor(phones ? new String[]{"contact_id", "data1", "data2"} : ContactModel.PROJECTION);
            cursor.addRow(phones ? new Object[]{"1", "13900000009", 2} : new Object[]{"1", "陈静", "CHEN JING", null});
            return cursor;
        }
    }

    /**
     * Opens the search screen from the tab's search box, types the words, and waits only until
     * there is at least one hit; callers check the exact hits.
     */
    private AddressSearchActivity search(AddressBookActivity tab, String words) throws Exception {
        tab.findViewById(R.id.search_tv).performClick();
        AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();
        ((CommonSearchLayout) search.findViewById(R.id.search_layout)).setText(words);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.contact_list);
        await("hits for " + words, () -> names(results).size() > 0);
        return search;
    }

    @Test
    public void aMemberSyncsFindsAColleagueByNameAndInitialsAndKeepsHimAsCommonContact() throws Exception {
        ActivityController<HomeTabHostAcitivity> home = logIn("13800000002");
        AddressBookActivity tab = contactsTab(home.get());
        // The sync must end before the department list and the local members are read.
        sync(tab);
        RecyclerView depts = (RecyclerView) tab.findViewById(R.id.enterprise_list);
        await("the company and my department", () -> names(depts).contains("蓝桥科技") && names(depts).contains("研发部"));
        for (int id : new int[]{R.id.ll_tvUpdate, R.id.search_tv, R.id.toolbar_tel, R.id.toolbar_group, R.id.tv_card_holder,
                R.id.contact_add, R.id.enterprise_list}) {
            assertTrue(tab.getResources().getResourceEntryName(id), seen(tab.findViewById(id)));
        }
        // Each department row is shorter than a quarter of the window, so several fit on one
        // screen.
        assertTrue(row(depts, 0).getHeight() < tab.getWindow().getDecorView().getHeight() / 4);
        // The local store holds four members in department 10011 after the first sync.
        assertEquals(4, members("10011").size());
        // the company's row opens the company, with its other department
        row(depts, names(depts).indexOf("蓝桥科技")).performClick();
        Intent company = shadowOf(tab).getNextStartedActivity();
        assertTrue(company != null && ContactsActivity.class.getName().equals(company.getComponent().getClassName()));
        RecyclerView inside = (RecyclerView) Robolectric.buildActivity(ContactsActivity.class, company).setup().get()
                .findViewById(R.id.member_list);
        await("the company's departments", () -> names(inside).contains("市场部"));
        // Once filled, the company's list takes more than a third of the screen height.
        assertTrue(inside.getHeight() > inside.getRootView().getHeight() / 3);

        // A search by full name yields exactly one hit.
        assertEquals("[刘洋]", names((RecyclerView) search(tab, "刘洋").findViewById(R.id.contact_list)).toString());
        // Searching by the initials "ly" finds the same single person.
        AddressSearchActivity search = search(tab, "ly");
        View input = search.findViewById(R.id.common_search_input);
        assertTrue(input.getWidth() > input.getRootView().getWidth() / 2);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.contact_list);
        assertEquals("[刘洋]", names(results).toString());
        // it reads top to bottom: 返回 and its title, the search box, then the hits
        assertTrue(SeededLogin.tappable(search.findViewById(R.id.btn_edit), "返回")
                && SeededLogin.above(search, R.id.btn_edit, R.id.search_layout)
                && SeededLogin.above(search, R.id.search_layout, R.id.contact_list));
        row(results, 0).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        // Tapping the hit opens the person's detail screen, keyed by the memberId extra.
        assertEquals("20004", open.getStringExtra("memberId"));

        PersonalDetailActivity detail = Robolectric.buildActivity(PersonalDetailActivity.class, open).setup().get();
        assertTrue(seen(detail.findViewById(R.id.ll_more)));
        // its bar (返回, 个人详情, 更多) stands at the top, above the person and the numbers
        assertTrue(SeededLogin.above(detail, R.id.btn_edit, R.id.detail_headimg_IV)
                && SeededLogin.above(detail, R.id.ll_more, R.id.detail_reInfo_MLV)
                && SeededLogin.shows(detail.findViewById(R.id.detail_title), "个人详情"));
        ListView fields = (ListView) detail.findViewById(R.id.detail_reInfo_MLV);
        // The first field row shows the call icon.
        assertTrue(((ImageView) fields.getChildAt(0).findViewById(R.id.changhao_phone)).getDrawable() != null);
        // 拨打 calls the number: the phone's dialer takes the call and shows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        fields.getChildAt(0).findViewById(R.id.changhao_phone).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        // Finds which activity handles the call intent; Robolectric does not start it, so the test
        // starts that component explicitly below.
        ResolveInfo dialer = detail.getPackageManager().resolveActivity(call, 0);
        assertTrue("no dialer takes " + call, dialer != null);
        Activity dialing = start.start(new Intent(call).setClassName(dialer.activityInfo.packageName, dialer.activityInfo.name));
        assertTrue(SeededLogin.shows(dialing.getWindow().getDecorView(), "13800000004"));
        // ⋯'s entry that saves the person to the phone's contacts says so, and hands her to the phone's insert screen
        detail.findViewById(R.id.ll_more).performClick();
        // The ⋯ menu is a PopupWindow, which Robolectric tracks as the latest popup on the
        // application's shadow.
        View toPhone = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_function_2);
        // The entry is waited on rather than asserted once, and only a tappable entry showing this
        // text ends the wait.
        await("the ⋯ menu", () -> SeededLogin.tappable(toPhone, "保存到手机通讯录"));
        toPhone.performClick();
        Intent insert = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("刘洋", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        detail.findViewById(R.id.ll_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_function_add_general_contact).performClick();
        // Keeping a common contact completes asynchronously; SpUtil records the id, and that
        // record ends the wait.
        await("the contact kept as common", () -> VWeChatApplication.getInstance().getSpUtil().isSavedToCommon("20004"));
        // Back from the detail, the home screen and its tab resume.
        home.pause().resume();
        RecyclerView common = (RecyclerView) tab.findViewById(R.id.contact_list);
        await("the common contact", () -> names(common).contains("刘洋"));
        // an empty list came first, so the section stays collapsed (arrow down); a tap on its header opens it
        assertEquals(View.GONE, common.getVisibility());
        tab.findViewById(R.id.contact_head_layout).performClick();
        await("the common contacts opened", () -> common.getVisibility() == View.VISIBLE && seen(common));

        // The card holder: a card's picture picked from the album (a picture in the phone's media store) goes
        // to the recognition, which the stand-in answers with none
        tab.findViewById(R.id.tv_card_holder).performClick();
        CardHolderMainActivity holder = Robolectric.buildActivity(CardHolderMainActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();
        // The top-right button leads to camera and recording screens, so both permissions are
        // granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        holder.findViewById(com.bramero.wechat.library_cardholder.R.id.ib_topbar_right).performClick();
        // The top-right button opens a list dialog; pick chooses the album row in it.
        pick("从相册选择");
        ShadowActivity.IntentForResult album = shadowOf(holder).getNextStartedActivityForResult();
        // The picture goes into the public Pictures folder so that MediaStore.scanFile can give it
        // a content uri, which the album result carries back.
        File card = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "card.jpg");
        card.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(card)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(holder).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(MediaStore.scanFile(holder.getContentResolver(), card)));
        // The server's answer to the recognition request ends in this error toast.
        await("the card's recognition", () -> "名片识别异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // the held card, its number a work number (工作), edited and saved with 完成: the number stays 工作
        ListView cards = (ListView) holder.findViewById(com.bramero.wechat.library_cardholder.R.id.lv_cards);
        // The card list fills asynchronously; the wait ends when it holds exactly one card.
        await("the held card", () -> cards.getAdapter().getCount() == 1);
        // The row is built by the adapter rather than taken from the ListView's children, and is
        // tapped directly.
        cards.getAdapter().getView(0, null, cards).performClick();
        CardDetailActivity held = Robolectric.buildActivity(CardDetailActivity.class,
                shadowOf(holder).getNextStartedActivityForResult().intent).setup().get();
        View numbers = held.findViewById(com.bramero.wechat.library_cardholder.R.id.lv_contacts);
        await("the card's work number", () -> SeededLogin.shows(numbers, "工作"));
        held.findViewById(com.bramero.wechat.library_cardholder.R.id.btn_edit).performClick();
        ShadowActivity.IntentForResult editing = shadowOf(held).getNextStartedActivityForResult();
        EditCardActivity editor = Robolectric.buildActivity(EditCardActivity.class, editing.intent).setup().get();
        assertTrue(SeededLogin.shows(editor.findViewById(com.bramero.wechat.library_cardholder.R.id.sp_phone0_type), "工作"));
        View done = editor.findViewById(com.bramero.wechat.library_cardholder.R.id.btn_edit);
        assertTrue(SeededLogin.tappable(done, "完成"));
        done.performClick();
        await("the card saved", editor::isFinishing);
        // Reads the saved card's phone type from the server record.
        assertEquals("2", server.state.find("cards", "busiCardId", "1").getString("telType1"));
        // Hands the editor's result to the detail screen, as the system does when the editor
        // finishes.
        shadowOf(held).receiveResult(editing.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        await("the saved card's work number", () -> SeededLogin.shows(numbers, "工作") && !SeededLogin.shows(numbers, "手机"));

        // 手机通讯录: 返回, the search box, then the phone's contacts; a contact's page goes back by its 返回
        Robolectric.setupContentProvider(PhoneWithAContact.class, ContactsContract.AUTHORITY);
        tab.findViewById(R.id.toolbar_tel).performClick();
        LocalContactActivity phone = Robolectric.buildActivity(LocalContactActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();
        ListView people = (ListView) phone.findViewById(R.id.contact_list);
        // The list shows two children, and her row is taken at index 1 below.
        await("the phone's contact", () -> people.getChildCount() == 2);
        // her row is short, several to a screen, its avatar beside her name
        View her = people.getChildAt(1);
        assertTrue(her.getHeight() < people.getRootView().getHeight() / 4
                && beside(her.findViewById(R.id.contast_icon), her.findViewById(R.id.contast_name)));
        assertTrue(SeededLogin.above(phone, R.id.a_topbar_left_btn, R.id.search_layout)
                && SeededLogin.above(phone, R.id.search_layout, R.id.contact_list));
        // Clicks position 1 with id 1, using a row the adapter builds.
        people.performItemClick(people.getAdapter().getView(1, null, people), 1, 1);
        LocalContactDetailActivity person = Robolectric.buildActivity(LocalContactDetailActivity.class,
                shadowOf(phone).getNextStartedActivity()).setup().get();
        View back = person.findViewById(R.id.a_topbar_left_btn);
        assertTrue(SeededLogin.tappable(back, "返回") && SeededLogin.shows(person.findViewById(R.id.tel_layout), "13900000009"));
        // her number's row: the number, then SMS and call, each with its art, in one row; SMS goes to the
        // phone's messaging app (one a phone has) and call to the dialer, each with her number
        View number = ((ListView) person.findViewById(R.id.localnum_lv)).getChildAt(0);
        ImageView sms = (ImageView) number.findViewById(R.id.contactMsg), ring = (ImageView) number.findViewById(R.id.contactNum);
        assertTrue(SeededLogin.shows(number, "13900000009") && beside(number.findViewById(R.id.telofnum), sms)
                && beside(sms, ring) && sms.getDrawable() != null && ring.getDrawable() != null);
        // Robolectric's package manager has no messaging app, so one is registered for SENDTO with
        // the smsto scheme; the app's check for one then succeeds.
        ComponentName messaging = new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
        IntentFilter texting = new IntentFilter(Intent.ACTION_SENDTO);
        texting.addCategory(Intent.CATEGORY_DEFAULT);
        texting.addDataScheme("smsto");
        shadowOf(person.getPackageManager()).addActivityIfNotPresent(messaging);
        shadowOf(person.getPackageManager()).addIntentFilterForActivity(messaging, texting);
        sms.performClick();
        // This start is read from the application's shadow, which records it.
        Intent text = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(text + "", Intent.ACTION_SENDTO.equals(text.getAction()) && text.getData().toString().endsWith("13900000009"));
        ring.performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(dial + "", Intent.ACTION_DIAL.equals(dial.getAction()) && dial.getData().toString().endsWith("13900000009"));
        back.performClick();
        // 返回 finishes the contact's page.
        assertTrue(person.isFinishing());

        // The next sync finds nothing new; a fresh start that holds no common contacts fetches them (5006).
        sync(tab);
        // A second sync right after the first brings nothing.
        assertEquals("通讯录已是最新版本", ShadowToast.getTextOfLatestToast());
        // Empties the locally kept common-contact ids, so the new home screen below must fetch
        // them from the server.
        VWeChatApplication.getInstance().getSpUtil().clearContactIds();
        // A new home screen built with no intent, as a fresh start would build it.
        AddressBookActivity again = contactsTab(Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get());
        RecyclerView fetched = (RecyclerView) again.findViewById(R.id.contact_list);
        await("the common contact from the server", () -> names(fetched).contains("刘洋"));
    }

    @Test
    public void membersTheAdministratorAddsAndRemovesReachAColleagueAtTheNextSync() throws Exception {
        // The colleague syncs first, so the later sync only brings what changed since this one.
        sync(contactsTab(logIn("13800000003").get()));
        assertTrue(members("10011").contains("李娜"));
        SeededLogin.logOut();

        // The company management screen, which the company's "管理" button opens for its administrator.
        sync(contactsTab(logIn("13800000001").get()));
        // Built directly, without the intent the company's 管理 button would send.
        ManageEntranceActivity manage = Robolectric.buildActivity(ManageEntranceActivity.class).setup().get();
        // it reads top to bottom: 返回/title/更多, the department path with 部门设置, the list, 添加子部门/添加员工 at its foot
        await("the company's departments", () -> manage.findViewById(R.id.navigate).getHeight() > 0);
        assertTrue(SeededLogin.above(manage, R.id.a_topbar_left_btn, R.id.navigate) && SeededLogin.above(manage, R.id.set_dept, R.id.address_list)
                && SeededLogin.above(manage, R.id.address_list, R.id.add_sub_dept) && SeededLogin.tappable(manage.findViewById(R.id.add_worker), "添加员工"));
        manage.findViewById(R.id.add_worker).performClick();
        ShadowActivity.IntentForResult adding = shadowOf(manage).getNextStartedActivityForResult();
        AddWorkerActivity add = Robolectric.buildActivity(AddWorkerActivity.class, adding.intent).setup().get();
        int[] form = {R.id.a_topbar_left_btn, R.id.user_name, R.id.phone_num, R.id.dept, R.id.job, R.id.save};
        for (int i = 1; i < form.length; i++) {   // 姓名 first, the fields in the order the code reads them
            assertTrue(SeededLogin.above(add, form[i - 1], form[i]));
        }
        assertTrue(SeededLogin.tappable(add.findViewById(R.id.ll_upadte_tv), "完成"));
        ((EditText) add.findViewById(R.id.user_name)).setText("孙丽");
        ((EditText) add.findViewById(R.id.phone_num)).setText("1380000");
        add.findViewById(R.id.ll_upadte_tv).performClick();
        assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.phone_num)).setText("13800000007");
        add.findViewById(R.id.ll_upadte_tv).performClick();
        await("the added member's screen closing", add::isFinishing);
        // Returns RESULT_OK to the management screen as the system would; the following await
        // expects the new member in the local store after this.
        shadowOf(manage).receiveResult(adding.intent, Activity.RESULT_OK, null);
        await("the new member after the sync", () -> members("10001").contains("孙丽"));

        // The loop keeps the last member with that name; if none is found, null is passed to
        // EditWorkerActivity.start.
        BaseContactBean lina = null;
        for (BaseContactBean member : new WeixinService().getContactPersonList("10011")) {
            lina = "李娜".equals(member.getName()) ? member : lina;
        }
        EditWorkerActivity.start(manage, lina, 16);
        ShadowActivity.IntentForResult editing = shadowOf(manage).getNextStartedActivityForResult();
        EditWorkerActivity edit = Robolectric.buildActivity(EditWorkerActivity.class, editing.intent).setup().get();
        // Saving here ends with the member gone from department 10011, as the await after the
        // result checks.
        edit.findViewById(R.id.save).performClick();
        await("the removed member's screen closing", edit::isFinishing);
        shadowOf(manage).receiveResult(editing.intent, Activity.RESULT_OK, null);
        await("the removed member gone after the sync", () -> !members("10011").contains("李娜"));
        SeededLogin.logOut();

        // The colleague's next sync brings what changed since the last one: the new member and the deletion.
        // The login starts a sync of its own, so either it or the button's brings them, whichever runs first.
        sync(contactsTab(logIn("13800000003").get()));
        await("the new member and the deletion", () -> members("10001").contains("孙丽")
                && !members("10011").contains("李娜"));
        // Members the administrator did not touch stay after the sync.
        assertTrue(members("10011").contains("刘洋"));
    }

    @Test
    public void theAdministratorAddsASubDepartmentUnderOnePickedInTheTreeMovesRenamesAndDeletesIt() throws Exception {
        AddressBookActivity tab = contactsTab(logIn("13800000001").get());
        sync(tab);
        ManageEntranceActivity manage = Robolectric.buildActivity(ManageEntranceActivity.class).setup().get();
        manage.findViewById(R.id.add_sub_dept).performClick();
        ShadowActivity.IntentForResult adding = shadowOf(manage).getNextStartedActivityForResult();
        // start.start builds and shows the screen from the intent.
        Activity add = start.start(adding.intent);
        ((EditText) add.findViewById(R.id.dept_name)).setText("测试组");
        View parent = add.findViewById(R.id.dept_super_name);
        assertTrue(SeededLogin.tappable(add.findViewById(R.id.a_topbar_left_btn), "返回") && SeededLogin.tappable(parent, "蓝桥科技")
                && SeededLogin.above(add, R.id.dept_name, R.id.dept_super_name));
        // 上级部门 opens the tree: 研发部's 下级部门 opens it, 返回 comes back up, the row's name picks it
        parent.performClick();
        ShadowActivity.IntentForResult choosing = shadowOf(add).getNextStartedActivityForResult();
        Activity tree = start.start(choosing.intent);
        ListView depts = (ListView) tree.findViewById(R.id.dept_list);
        assertTrue(SeededLogin.tappable(tree.findViewById(R.id.a_topbar_left_btn), "返回") && SeededLogin.above(tree, R.id.navigate, R.id.dept_list));
        // The order of the first two rows is not fixed, so the row is chosen by which one shows
        // the department's name.
        View rd = depts.getChildAt(SeededLogin.shows(depts.getChildAt(0), "研发部") ? 0 : 1);
        assertTrue(SeededLogin.tappable(rd.findViewById(R.id.open), "下级部门"));
        rd.findViewById(R.id.open).performClick();
        await("移动组", () -> SeededLogin.shows(depts, "移动组"));
        tree.findViewById(R.id.a_topbar_left_btn).performClick();
        await("研发部", () -> SeededLogin.shows(depts, "研发部"));
        View rdAgain = depts.getChildAt(SeededLogin.shows(depts.getChildAt(0), "研发部") ? 0 : 1);
        rdAgain.findViewById(R.id.radio).performClick();
        // Hands the tree's result back to the add screen, which then shows the picked parent.
        shadowOf(add).receiveResult(choosing.intent, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
        assertTrue(SeededLogin.shows(parent, "研发部") && SeededLogin.tappable(add.findViewById(R.id.ll_upadte_tv), "完成"));
        add.findViewById(R.id.ll_upadte_tv).performClick();
        await("the sub-department added (2601)", add::isFinishing);
        // The server stored the new department under the picked parent's id.
        assertEquals("10011", server.state.find("departments", "partName", "测试组").getString("orgNum"));
        shadowOf(manage).receiveResult(adding.intent, Activity.RESULT_OK, null);
        // More than one department under 10011 in the local store means the new one has arrived.
        await("the new department after the sync", () -> new WeixinService().getContactDeptList("10011").size() > 1);

        // 部门设置: 上级部门 alone moves it and 清除 empties the name, 完成 sends each (2602); 删除部门 deletes it (2603)
        BaseContactBean made = null;
        // Keeps the last match; made stays null if the sync has not brought it.
        for (BaseContactBean dept : new WeixinService().getContactDeptList("10011")) {
            made = "测试组".equals(dept.getName()) ? dept : made;
        }
        // the tree opens at the department, 返回 twice climbs to 市场部's level
        com.bramero.vwechat.managecompany.view.impl.SetDeptActivity.start(manage, made, 19);
        // Each SetDeptActivity.start is for a result, so its intent is read from the
        // started-for-result list.
        Activity moving = start.start(shadowOf(manage).getNextStartedActivityForResult().intent);
        moving.findViewById(R.id.dept_super_name).performClick();
        choosing = shadowOf(moving).getNextStartedActivityForResult();
        Activity up = start.start(choosing.intent);
        ListView levels = (ListView) up.findViewById(R.id.dept_list);
        // Each 返回 climbs one level in the tree.
        up.findViewById(R.id.a_topbar_left_btn).performClick();
        up.findViewById(R.id.a_topbar_left_btn).performClick();
        await("市场部", () -> SeededLogin.shows(levels, "市场部"));
        levels.getChildAt(SeededLogin.shows(levels.getChildAt(0), "市场部") ? 0 : 1).findViewById(R.id.radio).performClick();
        shadowOf(moving).receiveResult(choosing.intent, shadowOf(up).getResultCode(), shadowOf(up).getResultIntent());
        moving.findViewById(R.id.ll_upadte_tv).performClick();
        await("the department moved", moving::isFinishing);
        // The server record's parent changed to the one picked at 市场部's level.
        assertEquals("10012", server.state.find("departments", "id", made.getId()).getString("orgNum"));
        sync(tab);
        // made is reassigned in the loop above, so the lambda cannot capture it; the id is copied
        // into a variable that is effectively final.
        String moved = made.getId();
        await("the move after the sync", () -> "市场部".equals(new WeixinService().getSuperDept(moved).getName()));
        com.bramero.vwechat.managecompany.view.impl.SetDeptActivity.start(manage, made, 19);
        Activity settings = start.start(shadowOf(manage).getNextStartedActivityForResult().intent);
        for (int id : new int[]{R.id.a_topbar_left_btn, R.id.clear_user_name, R.id.ll_upadte_tv, R.id.commit_Btn}) {
            // Null text checks only that each control is shown and tappable.
            assertTrue(settings.getResources().getResourceEntryName(id), SeededLogin.tappable(settings.findViewById(id), null));
        }
        settings.findViewById(R.id.clear_user_name).performClick();
        EditText name = (EditText) settings.findViewById(R.id.dept_name);
        // 清除 empties the name field.
        assertEquals("", name.getText().toString());
        name.setText("测试二组");
        settings.findViewById(R.id.ll_upadte_tv).performClick();
        await("the department renamed", settings::isFinishing);
        assertEquals("测试二组", server.state.find("departments", "id", made.getId()).getString("partName"));
        com.bramero.vwechat.managecompany.view.impl.SetDeptActivity.start(manage, made, 19);
        Activity again = start.start(shadowOf(manage).getNextStartedActivityForResult().intent);
        assertTrue(SeededLogin.tappable(again.findViewById(R.id.commit_Btn), "删除部门"));
        again.findViewById(R.id.commit_Btn).performClick();
        await("the department deleted", again::isFinishing);
        // find returns null once the department is deleted.
        assertTrue(server.state.find("departments", "id", made.getId()) == null);
    }

    /** Picks the row showing the text in the open list dialog, as a tap on it does. */
    private static void pick(String text) {
        ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (SeededLogin.shows(row, text)) {
                list.performItemClick(row, i, i);
                ShadowDialog.getLatestDialog().dismiss();
                return;
            }
        }
        throw new AssertionError("no " + text + " to pick");
    }

    /** The letter step: a photo taken with the camera, or a picture picked from the album, uploaded (2502). */
    private void letter(EnterpriseCertificationActivity certification, boolean camera) throws Exception {
        letter(certification, camera, null);
    }

    /** As above; the camera hands back cameraResult. */
    private void letter(EnterpriseCertificationActivity certification, boolean camera, Intent cameraResult) throws Exception {
        certification.findViewById(R.id.step2).performClick();
        ShadowActivity.IntentForResult letterStep = shadowOf(certification).getNextStartedActivityForResult();
        SubmitDocumentsActivity documents = Robolectric.buildActivity(SubmitDocumentsActivity.class,
                letterStep.intent).setup().get();
        assertTrue(seen(documents.findViewById(R.id.photo)) && seen(documents.findViewById(R.id.save)));
        documents.findViewById(R.id.photo).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(documents).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File letter = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "letter.jpg");
        if (camera) {   // the camera writes its photo to its output, a picture the phone's media store names
            // The chooser's first initial intent is the camera capture. Its EXTRA_OUTPUT uri is
            // queried in the media store for the file path, so the test writes the photo where the
            // app expects to read it.
            Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
            try (Cursor output = documents.getContentResolver().query(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                    null, null, null, null)) {
                output.moveToFirst();
                letter = new File(output.getString(output.getColumnIndex(MediaStore.MediaColumns.DATA)));
            }
        }
        letter.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(letter)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(documents).receiveResult(chooser.intent, Activity.RESULT_OK,
                camera ? cameraResult : new Intent().setData(MediaStore.scanFile(documents.getContentResolver(), letter)));
        ((CompoundButton) documents.findViewById(R.id.agree_convention)).setChecked(true);
        documents.findViewById(R.id.save).performClick();
        await("the letter uploaded", documents::isFinishing);
        // The info extra of the step's result is the path on the server, used to fetch the stored
        // bytes.
        String path = shadowOf(documents).getResultIntent().getStringExtra("info");
        assertArrayEquals(java.nio.file.Files.readAllBytes(letter.toPath()), server.state.file(path));
        shadowOf(certification).receiveResult(letterStep.intent, shadowOf(documents).getResultCode(),
                shadowOf(documents).getResultIntent());
    }

    @Test
    public void theAdministratorCertifiesTheCompanyWithItsDetailsAndALetterFromTheCameraOrTheAlbum() throws Exception {
        // The home screen's controller is not needed here; only the logged-in session is.
        logIn("13800000001");
        ManageEntranceActivity manage = Robolectric.buildActivity(ManageEntranceActivity.class).setup().get();
        manage.findViewById(R.id.ll_upadte_tv).performClick();
        ManageSetActivity more = Robolectric.buildActivity(ManageSetActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        more.findViewById(R.id.enterprise_auth).performClick();
        EnterpriseCertificationActivity certification = Robolectric.buildActivity(EnterpriseCertificationActivity.class,
                shadowOf(more).getNextStartedActivity()).setup().get();
        // A dialog is shown while the certification state loads, and closes when it is done.
        await("the certification's state (2503)", () -> !ShadowDialog.getLatestDialog().isShowing());

        // the company's details (2501)
        certification.findViewById(R.id.step1).performClick();
        ShadowActivity.IntentForResult detailsStep = shadowOf(certification).getNextStartedActivityForResult();
        EnterEnterpriseInfoActivity details = Robolectric.buildActivity(EnterEnterpriseInfoActivity.class,
                detailsStep.intent).setup().get();
        ((EditText) details.findViewById(R.id.enterprise_name)).setText("蓝桥科技");
        ((EditText) details.findViewById(R.id.address)).setText("北京市海淀区中关村大街1号");
        details.findViewById(R.id.city).performClick();
        pick("北京");
        details.findViewById(R.id.count).performClick();
        pick("50-200人");
        int[] form = {R.id.a_topbar_left_btn, R.id.enterprise_name, R.id.contact, R.id.phone, R.id.city, R.id.address,
                R.id.count, R.id.save};
        for (int i = 1; i < form.length; i++) {   // 企业名称 first, the fields in the order the code reads them, 保存 at the foot
            assertTrue(SeededLogin.above(details, form[i - 1], form[i]));
        }
        details.findViewById(R.id.save).performClick();
        await("the details saved", details::isFinishing);
        // The details screen closes, and its save is reported with this toast.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        shadowOf(certification).receiveResult(detailsStep.intent, shadowOf(details).getResultCode(),
                shadowOf(details).getResultIntent());

        // the letter, taken with the camera, uploaded (2502); then one picked from the album (a picture in
        // the phone's media store) in its place
        letter(certification, true);
        // The album letter is uploaded after the camera one, so the step handles a second upload.
        letter(certification, false);

        // submitted (2504)
        certification.findViewById(R.id.submit).performClick();
        await("the certification submitted", certification::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the company from the contacts tab, as a tap on its row does, once its top bar shows the word. */
    private ContactsActivity company(HomeTabHostAcitivity home, String word) throws Exception {
        AddressBookActivity tab = contactsTab(home);
        sync(tab);
        RecyclerView depts = (RecyclerView) tab.findViewById(R.id.enterprise_list);
        await("the company", () -> names(depts).contains("蓝桥科技"));
        row(depts, names(depts).indexOf("蓝桥科技")).performClick();
        ContactsActivity company = Robolectric.buildActivity(ContactsActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();
        await(word, () -> SeededLogin.tappable(company.findViewById(R.id.ll_manager), word));
        return company;
    }

    /** Taps 确认 on the dialog once it shows the message; what it starts is the next started screen. */
    private static void confirm(String message) throws Exception {
        View[] ok = new View[1];
        await(message + " with 确认", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && SeededLogin.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message)
                && SeededLogin.tappable(ok[0] = ((AlertDialog) ShadowDialog.getLatestDialog())
                        .getButton(DialogInterface.BUTTON_POSITIVE), "确认"));
        // Drops earlier starts, so onTheLoginScreen reads only what this tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ok[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the dialog hands the tap to its listener through the looper
    }

    /** The login screen opened next, and the screens left behind all closed, as after 退出登录. */
    private static void onTheLoginScreen(Activity... left) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        for (Activity screen : left) {
            assertTrue(screen.getClass().getSimpleName() + " left open", screen.isFinishing());
        }
    }

    @Test
    public void aMemberLeavesTheCompanyAndTheAdministratorDeregistersItEachEndingOnTheLoginScreen() throws Exception {
        // 李娜, a member: the company's 更多 asks 退出本集团 (2608), then 您已退出本集团's 确认 opens the login screen
        HomeTabHostAcitivity home = logIn("13800000002").get();
        ContactsActivity company = company(home, "更多");
        company.findViewById(R.id.ll_manager).performClick();
        confirm("退出本集团");
        confirm("您已退出本集团");
        // The member's record is gone from the server.
        assertTrue(server.state.find("members", "id", "20002") == null);
        onTheLoginScreen(home, company);
        SeededLogin.logOut();

        // 张伟, the administrator: 管理 → 更多 → 注销企业 (2607), then 您已注销本集团's 确认 opens the login screen
        home = logIn("13800000001").get();
        company = company(home, "管理");
        company.findViewById(R.id.ll_manager).performClick();
        ManageEntranceActivity manage = Robolectric.buildActivity(ManageEntranceActivity.class,
                shadowOf(company).getNextStartedActivity()).setup().get();
        manage.findViewById(R.id.ll_upadte_tv).performClick();
        ManageSetActivity more = Robolectric.buildActivity(ManageSetActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        assertTrue(SeededLogin.tappable(more.findViewById(R.id.logout_enterprise), "注销企业"));
        more.findViewById(R.id.logout_enterprise).performClick();
        confirm("注销后");
        confirm("您已注销本集团");
        // The company's record is gone from the server.
        assertTrue(server.state.find("companies", "corpId", "10001") == null);
        onTheLoginScreen(home, company, manage, more);
        SeededLogin.logOut();

        // 张伟 logs in again, into 青石贸易 (one banner), over a slow network: its list (3101) comes after the
        // bench showed the two kept from 蓝桥科技 and advanced. The tab host broadcasts getCorpAppList (every
        // bench reloads) just before it asks 6011; after that the pull-down makes this bench the one answered.
        CountDownLatch features = new CountDownLatch(1), advanced = new CountDownLatch(1);
        // Each lambda passes the call on to the Handler that server.code returned, read through
        // the array because the lambda is created before that assignment.
        Handler[] answers = new Handler[2];
        answers[0] = server.code("6011", call -> {
            // Tells the test that the 6011 request has come in.
            features.countDown();
            return answers[0].answer(call);
        });
        answers[1] = server.code("3101", call -> {
            // Holds the 3101 answer until the test has seen the banner advance, for 20 s at most.
            advanced.await(20, TimeUnit.SECONDS);
            return answers[1].answer(call);
        });
        home = logIn("13800000001").get();
        // The 6011 request must come in within 20 s; the looper is then idled so the tab host's
        // work runs.
        assertTrue(features.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SeededLogin.tappable(home.findViewById(R.id.home_tab_work), "工作台"));
        home.findViewById(R.id.home_tab_work).performClick();
        WorkBeachActivity bench = (WorkBeachActivity) home.getLocalActivityManager().getActivity(WorkBeachActivity.class.getName());
        bench.onRefresh();   // pulled down: the bench shows the kept two again and asks anew
        ViewPager pager = (ViewPager) bench.findViewById(R.id.home_arousel_viewflow);
        // The two banners kept from the deregistered company are still shown.
        assertEquals(2, ((BannerLoopPlayAdapter) pager.getAdapter()).getBannerCount());
        int first = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));   // the auto-advance
        // Five seconds of looper time move the pager one page on.
        assertEquals(first + 1, pager.getCurrentItem());
        // Releases the held 3101 answer.
        advanced.countDown();
        await("青石贸易's banner", () -> ((BannerLoopPlayAdapter) pager.getAdapter()).getBannerCount() == 1);
        LinearLayout dots = (LinearLayout) bench.findViewById(R.id.ll_new_second_Indicator);
        assertTrue(SeededLogin.tappable(pager, null) && dots.isShown());
        assertEquals(1, dots.getChildCount());
        // The single dot is drawn from the rectangle_l drawable.
        assertEquals(R.drawable.rectangle_l, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
    }

    /** The member list's row showing the name, laid out. */
    private static View memberRow(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (SeededLogin.shows(row(list, i).findViewById(R.id.member_name_TV), name)) {
                return row(list, i);
            }
        }
        throw new AssertionError("no row of " + name);
    }

    /** The names of the rows ticked, and the number of heads in the strip of those to be mailed. */
    private static String picked(GroupEmailActivity picker) {
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.group_members);
        RecyclerView strip = (RecyclerView) picker.findViewById(R.id.group_select_members);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            CheckedTextView tick = (CheckedTextView) row(list, i).findViewById(R.id.member_name);
            if (tick.isChecked() && seen(tick) && tick.getCheckMarkDrawable() != null) {
                names.add(((TextView) row(list, i).findViewById(R.id.member_name_TV)).getText().toString());
            }
        }
        int heads = 0;
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            heads += row(strip, i).findViewById(R.id.member_icon).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return names + " " + heads;
    }

    @Test
    public void aMemberMailsTwoOfHisDepartmentGroupPickedInGroupMail() throws Exception {
        // 张伟 syncs, his session's IM up: 通讯录 → 群组 lists 研发部's group, which opens its page
        HomeTabHostAcitivity home = logIn("13800000001").get();
        AddressBookActivity tab = contactsTab(home);
        sync(tab);
        assertTrue(SeededLogin.tappable(tab.findViewById(R.id.toolbar_group), "群组"));
        tab.findViewById(R.id.toolbar_group).performClick();
        Activity groups = start.start(shadowOf(tab).getNextStartedActivity());
        ListView list = (ListView) groups.findViewById(R.id.lv_my_groups);
        // AppStart's own wait, given 20 as its limit.
        start.await("研发部's group", 20, () -> list.getChildCount() > 0 && SeededLogin.tappable(list.getChildAt(0), "研发部"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = start.start(shadowOf(groups).getNextStartedActivity());
        // 群邮件 with no mailbox bound asks to bind one; 确定 opens the mail login, where he binds his
        View mailing = detail.findViewById(R.id.group_email);
        assertTrue(SeededLogin.tappable(mailing, "群邮件"));
        mailing.performClick();
        // The button is taken at once, but its 确定 text is waited for before the tap.
        View bind = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        await("设置邮箱's 确定", () -> SeededLogin.tappable(bind, "确定"));
        bind.performClick();
        // The dialog passes the tap to its listener through the looper.
        shadowOf(Looper.getMainLooper()).idle();
        Activity mailLogin = start.start(shadowOf(detail).getNextStartedActivity());
        for (int page = 0; page < 3; page++) {   // a first visit's help pages
            ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        }
        ((EditText) mailLogin.findViewById(R.id.mail_user_name)).setText("zhangwei@lanqiao.example");
        ((EditText) mailLogin.findViewById(R.id.user_pwd)).setText("mail12345");
        mailLogin.findViewById(R.id.login_submit).performClick();
        await("the mailbox bound", mailLogin::isFinishing);

        // 群邮件's picker opens with all who have an address picked, its control reading 取消
        mailing.performClick();
        GroupEmailActivity picker = (GroupEmailActivity) start.start(shadowOf(detail).getNextStartedActivity());
        View all = picker.findViewById(R.id.ll_topsearchtext);
        // Idled so that the picker's first selection, with everyone picked, is applied before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("取消 on the select-all control", SeededLogin.tappable(all, "取消") && !SeededLogin.shows(all, "搜索"));
        assertTrue("the strip of those to be mailed has room", seen(picker.findViewById(R.id.group_select_members)));
        assertEquals("[李娜, 刘洋, 王强, 张伟] 4", picked(picker));
        all.performClick();
        assertTrue(SeededLogin.tappable(all, "全选"));
        assertEquals("[] 0", picked(picker));
        all.performClick();
        assertTrue(SeededLogin.tappable(all, "取消"));
        assertEquals("[李娜, 刘洋, 王强, 张伟] 4", picked(picker));
        // A third tap clears the selection again, so only the two rows tapped below end up picked.
        all.performClick();
        // two rows tapped, 确定: the mail's editor addressed to those two
        for (String name : new String[]{"李娜", "刘洋"}) {
            View row = memberRow((RecyclerView) picker.findViewById(R.id.group_members), name);
            assertTrue(SeededLogin.tappable(row, name));
            row.performClick();
        }
        assertEquals("[李娜, 刘洋] 2", picked(picker));
        assertTrue(SeededLogin.tappable(picker.findViewById(R.id.commit_Btn), "确定"));
        // what 确定 sends leaves the app parcelled, so the editor gets a copy, as it does on a phone
        Intent[] handed = new Intent[1];
        // Returning null lets the start go on; the monitor keeps a copy of the intent made through
        // a Parcel, which the editor is built from below.
        Instrumentation.ActivityMonitor phone = new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                Parcel parcel = Parcel.obtain();
                intent.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                handed[0] = Intent.CREATOR.createFromParcel(parcel);
                parcel.recycle();
                return null;
            }
        };
        InstrumentationRegistry.getInstrumentation().addMonitor(phone);
        picker.findViewById(R.id.commit_Btn).performClick();
        // Removed right after the tap, so later starts are not copied.
        InstrumentationRegistry.getInstrumentation().removeMonitor(phone);
        Activity editor = start.start(handed[0]);
        // The editor's recipient field lists the two picked members' addresses, comma-separated.
        assertEquals("lina@lanqiao.example,liuyang@lanqiao.example",
                ((TextView) editor.findViewById(R.id.btn_mail_to)).getText().toString());
    }

    @Test
    public void aMemberTurnsThePhoneOnHisCompanysContactsAndTheAppGoesOn() throws Exception {
        AddressBookActivity tab = contactsTab(logIn("13800000002").get());
        sync(tab);
        RecyclerView depts = (RecyclerView) tab.findViewById(R.id.enterprise_list);
        await("the company", () -> names(depts).contains("蓝桥科技"));
        row(depts, names(depts).indexOf("蓝桥科技")).performClick();
        ActivityController<ContactsActivity> company = Robolectric.buildActivity(ContactsActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup();
        RecyclerView inside = (RecyclerView) company.get().findViewById(R.id.member_list);
        await("the company's departments", () -> names(inside).contains("市场部"));
        // turning the phone makes the system build the screen anew
        company.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab's own list still shows the company after the company screen is recreated.
        assertTrue(names(depts).contains("蓝桥科技"));
    }

    @Test
    public void theAdministratorAddsAWorkerPickedFromThePhonesContactsAndChangesAColleaguesJob() throws Exception {
        sync(contactsTab(logIn("13800000001").get()));
        ManageEntranceActivity manage = Robolectric.buildActivity(ManageEntranceActivity.class).setup().get();
        await("the company's departments", () -> manage.findViewById(R.id.navigate).getHeight() > 0);
        manage.findViewById(R.id.add_worker).performClick();
        ShadowActivity.IntentForResult adding = shadowOf(manage).getNextStartedActivityForResult();
        AddWorkerActivity add = Robolectric.buildActivity(AddWorkerActivity.class, adding.intent).setup().get();
        // 从手机通讯录添加: a tap on the search box shows the history, 返回 leaves the search with her row back
        Robolectric.setupContentProvider(PhoneWithAContact.class, ContactsContract.AUTHORITY);
        assertTrue(SeededLogin.tappable(add.findViewById(R.id.corp_contacts), "从手机通讯录添加"));
        add.findViewById(R.id.corp_contacts).performClick();
        ShadowActivity.IntentForResult picking = shadowOf(add).getNextStartedActivityForResult();
        LocalContactActivity phone = Robolectric.buildActivity(LocalContactActivity.class, picking.intent).setup().get();
        ListView people = (ListView) phone.findViewById(R.id.contact_list);
        await("the phone's contact", () -> people.getChildCount() == 2);
        phone.findViewById(R.id.common_search_input).performClick();
        // A tap on the search box replaces the contacts with the search history, which is empty
        // here.
        await("the search history", () -> people.getChildCount() == 0);
        phone.findViewById(R.id.a_topbar_left_btn).performClick();
        await("her row again", () -> people.getChildCount() == 2 && SeededLogin.tappable(people.getChildAt(1), "陈静"));
        people.performItemClick(people.getChildAt(1), 1, 1);
        // Picking her finishes the phone list with a result for the add screen.
        assertTrue(phone.isFinishing());
        shadowOf(add).receiveResult(picking.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        assertTrue(SeededLogin.shows(add.findViewById(R.id.user_name), "陈静")
                && SeededLogin.shows(add.findViewById(R.id.phone_num), "13900000009"));
        add.findViewById(R.id.ll_upadte_tv).performClick();
        await("the added member's screen closing", add::isFinishing);
        // The server stored the new member under her phone number.
        assertEquals("陈静", server.state.find("members", "telNum", "13900000009").getString("memberName"));

        // 李娜's page shows her name, number and job each in its field; her new job is saved (2605)
        BaseContactBean lina = null;
        for (BaseContactBean member : new WeixinService().getContactPersonList("10011")) {
            lina = "李娜".equals(member.getName()) ? member : lina;
        }
        EditWorkerActivity.start(manage, lina, 16);
        EditWorkerActivity edit = Robolectric.buildActivity(EditWorkerActivity.class,
                shadowOf(manage).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("李娜 13800000002 工程师", ((TextView) edit.findViewById(R.id.user_name)).getText() + " "
                + ((TextView) edit.findViewById(R.id.phone_num)).getText() + " " + ((TextView) edit.findViewById(R.id.job)).getText());
        ((EditText) edit.findViewById(R.id.job)).setText("高级工程师");
        assertTrue(SeededLogin.tappable(edit.findViewById(R.id.ll_upadte_tv), "完成"));
        edit.findViewById(R.id.ll_upadte_tv).performClick();
        await("the edited member's screen closing", edit::isFinishing);
        // Reads the member's name and duty from the same server record.
        assertEquals("李娜 高级工程师", server.state.find("members", "id", "20002").getString("memberName") + " "
                + server.state.find("members", "id", "20002").getString("duty"));
    }

    @Test
    public void theAdministratorsLetterFromACameraThatHandsBackAnEmptyResultIsUploaded() throws Exception {
        logIn("13800000001");
        // the company management screen's 企业认证, shown at the company's root, opens the certification
        ManageEntranceActivity manage = Robolectric.buildActivity(ManageEntranceActivity.class).setup().get();
        View certify = manage.findViewById(R.id.certification);
        await("企业认证", () -> SeededLogin.tappable(certify, "企业认证"));
        certify.performClick();
        EnterpriseCertificationActivity certification = Robolectric.buildActivity(EnterpriseCertificationActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        await("the certification's state (2503)", () -> !ShadowDialog.getLatestDialog().isShowing());
        // the camera wrote its photo to its output and hands back a result with no data, as many cameras do
        letter(certification, true, new Intent());
    }
}
