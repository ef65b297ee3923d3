/*
 * These tests drive the app's Me page and its settings screens through Robolectric, as seeded
 * accounts that log in against the company server held by the inherited fields. Each step taps a
 * control and takes the intent the tapped screen started from nextScreen. It then builds the next
 * activity from that intent, so every screen opens with what the app itself sent. The await helper
 * holds each step until an asynchronous server reply shows on screen, in a toast or in the
 * server's state. Checks cover both what the screens show and what the server and the local
 * database hold afterwards.
 */
package com.bramero.vwechat.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.addressbook.view.UpdateSettingActivity;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactPersonBean;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.applicationSequare.more.AppDetailActivity;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.contact.AddressBookActivity;
import com.bramero.vwechat.ui.im.serverno.EnterpriseAppActivity;
import com.bramero.vwechat.ui.im.serverno.ServiceNoDetailActivity;
import com.bramero.vwechat.ui.im.serverno.model.EnterpriseApp;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.setting.MeActivity;
import com.bramero.vwechat.ui.setting.MeApplicationAddActivity;
import com.bramero.vwechat.ui.setting.ShareInfoActivity;
import com.bramero.vwechat.ui.setting.subscribe.SubscribeListActivity;
import com.bramero.vwechat.ui.theother.FloatWindowActivity;
import com.bramero.vwechat.ui.theother.FontSizeSetActivity;
import com.bramero.vwechat.ui.theother.MoreActivity;
import com.bramero.vwechat.ui.theother.RevisePasswordActivity;
import com.bramero.vwechat.work.appstore.view.WorkAppStoreActivity;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/** The Me page and More settings from the start, as a seeded user, against the stand-in company server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends StandInJob {

    /**
     * Runs after every test, failed ones included, so that a login left by one test does not carry
     * into the next.
     */
    @After
    public void tearDown() {
        LoginUtil.logoutQuiet();
    }

    /** The Me page, opened from the tab host's drawer as a person does. */
    private MeActivity mePage(HomeTabHostAcitivity home) throws Exception {
        // The drawer avatar's click makes the home screen start the Me page, and the intent it
        // sent is used to build that page.
        home.findViewById(R.id.home_drawer_avatar).performClick();
        return Robolectric.buildActivity(MeActivity.class, nextScreen(home)).setup().get();
    }

    /**
     * The avatar is changed through the album and crop flow, and the test follows it from the Me
     * page to the server's member row, to the local cache, and then to a colleague's synced
     * address book.
     */
    @Test
    public void anAvatarChangedOnTheMePageIsShownThereAndOnTheMembersRowForColleagues() throws Exception {
        HomeTabHostAcitivity home = SeededLogin.logIn(server, start, "13800000001", "abc12345");
        // the app asks the server (2301) whether the phone meeting service is open to this user: it is
        await("the VoIP service's state", () -> CommonReq.getInstance(home).isRegistDHHY());
        MeActivity me = mePage(home);
        TextView points = (TextView) me.findViewById(R.id.score_tv);
        // Both must hold before going on: the score text and the dictValue that the page caches in
        // ACache.
        await("the points and the avatar switch", () -> "120".equals(points.getText().toString())
                && "1".equals(ACache.get(me).getAsString("dictValue")));
        assertFalse(SeededLogin.shows(me.getWindow().getDecorView(), "意见反馈"));
        // so 通话服务 shows, with the minutes the VoIP server keeps for the account
        TextView minutes = (TextView) me.findViewById(R.id.left_tel_duration_tv);
        // The expected figure is read from the server's voip state on each check, so changing the
        // seeded minutes needs no edit here.
        await("the call minutes", () -> minutes.getText().toString()
                .equals(String.valueOf(server.state.object("voip").getIntValue("minutes"))));
        // isShown is true only when the view and every ancestor are visible, so a set text inside
        // a hidden container still fails.
        assertTrue(minutes.isShown() && SeededLogin.shows(me.findViewById(R.id.ims_container_ll), "通话服务"));
        me.findViewById(R.id.me_score_container_ll).performClick();   // the points mall: a page with no app id
        ServiceBrowserActivity mall = Robolectric.buildActivity(ServiceBrowserActivity.class, nextScreen(me)).setup().get();
        // The container with the webView id holds the page as its first child, and that child is
        // what the shadow can query for loaded URLs.
        WebView page = (WebView) ((ViewGroup) mall.findViewById(R.id.webView)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/h5/integral/integralIndex.html"));
        me.findViewById(R.id.me_application_relayout).performClick();
        MeApplicationAddActivity apps = Robolectric.buildActivity(MeApplicationAddActivity.class, nextScreen(me)).setup().get();
        // The grid fills after a server reply, so the test waits for 考勤 before the package
        // broadcast below.
        await("my apps", () -> SeededLogin.shows(apps.findViewById(R.id.gridview), "考勤"));
        // another app the phone installs meanwhile is none of these: no offer to delete its download
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        // Installing the package in the shadow package manager before the broadcast lets a
        // receiver that looks the package up find it.
        shadowOf(apps.getPackageManager()).installPackage(notes);
        apps.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + notes.packageName)));
        // Running the main looper delivers the broadcast, so any dialog it causes exists before
        // the check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SeededLogin.dialogShows("您下载了"));
        GridView grid = (GridView) apps.findViewById(R.id.gridview);
        // Only the grid's laid-out children are scanned, so an app cell outside the visible rows
        // would not be tapped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (SeededLogin.shows(grid.getChildAt(i), "考勤")) {
                grid.getChildAt(i).findViewById(R.id.iv_function_choice).performClick();   // an app opens its detail
            }
        }
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, nextScreen(apps)).setup().get();
        await("the app's detail", () -> SeededLogin.shows(detail.findViewById(R.id.tv_des_more), "上下班打卡与请假"));
        // The loading image must be hidden once the description has arrived.
        assertFalse(detail.findViewById(R.id.welcomeLoading).isShown());   // the loading image gives way to it
        assertTrue(SeededLogin.shows(detail.findViewById(R.id.btn_edit), "返回"));
        View more = detail.findViewById(R.id.ll_app_more);   // the description, tapped where it shows, opens in full
        assertTrue(SeededLogin.tappable(more, "上下班打卡与请假"));
        more.performClick();
        // After the tap the description's line limit is 100, the form that shows the full text.
        assertEquals(100, ((TextView) detail.findViewById(R.id.tv_des_more)).getMaxLines());
        me.findViewById(R.id.me_recommended_to).performClick();   // 推荐给好友: each way to share says which it is
        ShareInfoActivity share = Robolectric.buildActivity(ShareInfoActivity.class, nextScreen(me)).setup().get();
        // The QR code image is set only after data arrives, so a non-null drawable marks the code
        // as ready.
        await("the download link's code", () -> ((ImageView) share.findViewById(R.id.share_qr_code)).getDrawable() != null);
        assertTrue(SeededLogin.shows(share.getWindow().getDecorView(), "朋友圈"));
        // its bar, 返回 and 邀请好友, stands above the code
        assertTrue(SeededLogin.above(share, R.id.ll_cancel, R.id.share_qr_code)
                && SeededLogin.above(share, R.id.txt_title, R.id.share_qr_code)
                && SeededLogin.shows(share.findViewById(R.id.txt_title), "邀请好友"));
        // The member's activity time before the change, which the avatar upload must raise
        // (checked further down).
        long before = server.state.member("20001").getLongValue("actTime");

        // The storage permissions are granted before the photo tap, so the album opens without a
        // permission request getting in the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        me.findViewById(R.id.more_person_photo_setting_iv).performClick();
        // The choice of photo source is a popup window, reached through the application shadow's
        // latest popup and not through the activity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.photo_album_ll).performClick();
        // The album request is taken from the shadow's queue of started activities; its action
        // must be a chooser, not a direct pick.
        Intent album = shadowOf(me).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, album.getAction());
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        // Handing the result back through the shadow runs the Me page's result handling with the
        // picked file's URI, which must then start the crop request.
        shadowOf(me).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(me).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 180 by 180 single-colour bitmap, put in the data extra, serves as the cropped image
        // that the page uploads.
        Bitmap picture = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));

        // The success toast marks the end of the upload's round trip to the server.
        await("the avatar saved", () -> "头像设置成功".equals(ShadowToast.getTextOfLatestToast()));
        String path = LoginUtil.getUserAvatar();
        // The saved path must start with group1/; the failure message shows the path actually
        // stored.
        assertTrue(path, path.startsWith("group1/"));
        assertNotNull(((ImageView) me.findViewById(R.id.more_person_photo_setting_iv)).getDrawable());
        JSONObject row = server.state.member("20001");
        assertEquals(path, row.getString("avatar"));
        // Strictly greater: the server must have touched the row's activity time along with the
        // avatar.
        assertTrue(row.getLongValue("actTime") > before);
        File local = new File(Constant.filePath() + ".Avatar/20001.jpg");
        // The local copy under .Avatar, named by member id, must match byte for byte what the file
        // server returns for the saved path.
        assertArrayEquals(Files.readAllBytes(local.toPath()), download(server.fileUrl() + path));

        // A colleague logged in on the same phone syncs the address book and gets the new path on the row.
        SeededLogin.logOut();
        // The third seeded account logs in after the logout above, so it syncs the address book as
        // a different user.
        HomeTabHostAcitivity colleague = SeededLogin.logIn(server, start, "13800000003", "abc12345");
        // Tab 1 hosts the address book, which is then found in the local activity manager by its
        // class name.
        colleague.selectTab(1);
        // Earlier toasts are cleared so that the wait below cannot match one left over from the
        // first login.
        ShadowToast.reset();
        colleague.getLocalActivityManager().getActivity(AddressBookActivity.class.getName())
                .findViewById(R.id.ll_tvUpdate).performClick();
        // Either toast ends the update: a sync that found changes, or one that found the book
        // already current.
        await("the address book update", () -> "通讯录更新成功!".equals(ShadowToast.getTextOfLatestToast())
                || "通讯录已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        String synced = null;
        // Organisation 10011's contacts are read from the local database. The last row with id
        // 20001 sets synced, and if no such row exists synced stays null and the assertion fails.
        for (BaseContactBean member : new WeixinService().getContactPersonList("10011")) {
            synced = "20001".equals(member.getId()) ? ((ContactPersonBean) member).getHeadUrl() : synced;
        }
        assertEquals(path, synced);
    }

    /**
     * Reads the whole response into memory in 4096-byte chunks; try-with-resources closes the
     * stream even when reading throws.
     */
    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, and with a non-empty buffer it does not return 0,
            // so the loop ends only at the end of the data.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Me → 订阅号: none yet; 添加订阅 and a system service number followed there is listed when the person is back. */
    @Test
    public void aServiceNumberSubscribedFromMySubscriptionsIsListedThere() throws Exception {
        MeActivity me = mePage(SeededLogin.logIn(server, start, "13800000001", "abc12345"));
        me.findViewById(R.id.me_subscribe_relayout).performClick();
        // The controller is kept so the list screen can later be stopped and restarted, as happens
        // when the person comes back to it.
        ActivityController<SubscribeListActivity> screen = Robolectric.buildActivity(SubscribeListActivity.class,
                nextScreen(me)).setup();
        SubscribeListActivity subscriptions = screen.get();
        // A fresh account has no subscriptions, so the empty-state view must show.
        await("no subscriptions yet", () -> subscriptions.findViewById(R.id.ll_noresult).isShown());
        subscriptions.findViewById(R.id.login_add).performClick();
        EnterpriseAppActivity find = Robolectric.buildActivity(EnterpriseAppActivity.class, nextScreen(subscriptions))
                .setup().get();
        ListView apps = (ListView) find.findViewById(R.id.listView);
        // A one-element array lets the lambda store the button it finds, because a local captured
        // by a lambda must be effectively final.
        Button[] follow = new Button[1];
        await("移动生活 to follow", () -> {
            // A list with headers or footers wraps its adapter; unwrapping gives rows indexed by
            // data position, without header offsets.
            ListAdapter rows = apps.getAdapter() instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) apps.getAdapter()).getWrappedAdapter() : apps.getAdapter();
            // rows is null until the list has an adapter; the loop then ends at once and the await
            // tries again.
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                if ("移动生活".equals(((EnterpriseApp) rows.getItem(i)).getName())) {
                    // getView with no view to recycle builds a new row for that item, so its
                    // button can be clicked without the row being laid out in the list.
                    follow[0] = (Button) rows.getView(i, null, apps).findViewById(R.id.enterprise_app_btn);
                }
            }
            return follow[0] != null;
        });
        follow[0].performClick();
        await("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));

        // Replaying stop, restart, start and resume on the same activity is the return to the
        // list; the new subscription must show after this alone.
        screen.stop().restart().start().resume();
        ListView list = (ListView) subscriptions.findViewById(R.id.lv_list);
        // A height above 0 means the list has been laid out, so the children that shows searches
        // exist.
        await("the subscription listed", () -> list.getHeight() > 0 && SeededLogin.shows(list, "移动生活"));
        assertFalse(subscriptions.findViewById(R.id.ll_noresult).isShown());
    }

    /** The 关注 of the app's row in the work store's lists, once listed. */
    private static TextView storeButton(WorkAppStoreActivity store, String name) {
        // Every fragment the store holds is searched. Fragments without a view are skipped, and so
        // are lists whose adapter is not header-wrapped.
        for (Fragment fragment : store.getSupportFragmentManager().getFragments()) {
            ListView list = fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(R.id.lv_head_news);
            ListAdapter apps = list == null || !(list.getAdapter() instanceof HeaderViewListAdapter) ? null
                    : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            for (int i = 0; apps != null && i < apps.getCount(); i++) {
                if (name.equals(((CollectionAppDTO) apps.getItem(i)).getName())) {
                    // The button comes from a row newly built for the first matching item, so
                    // callers can click it off screen.
                    return (TextView) apps.getView(i, null, list).findViewById(R.id.btn_opera);
                }
            }
        }
        // Null until some fragment lists the app, which the caller's await treats as not ready
        // yet.
        return null;
    }

    /** A system service number followed in the work store is in 订阅号; its row opens its detail, unfollowed there it leaves. */
    @Test
    public void aServiceNumberUnfollowedFromItsDetailLeavesMySubscriptions() throws Exception {
        HomeTabHostAcitivity home = SeededLogin.logIn(server, start, "13800000001", "abc12345");
        // The store is built straight from an intent with isOrder false, not reached by tapping
        // through screens.
        WorkAppStoreActivity store = Robolectric.buildActivity(WorkAppStoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkAppStoreActivity.class).putExtra("isOrder", false)).setup().get();
        await("移动生活 in the store", () -> storeButton(store, "移动生活") != null);
        // The button is looked up again instead of reusing the one from the wait, so a newly built
        // row takes the click.
        storeButton(store, "移动生活").performClick();
        await("the follow", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));

        MeActivity me = mePage(home);
        me.findViewById(R.id.me_subscribe_relayout).performClick();
        ActivityController<SubscribeListActivity> screen = Robolectric.buildActivity(SubscribeListActivity.class,
                nextScreen(me)).setup();
        SubscribeListActivity subscriptions = screen.get();
        ListView list = (ListView) subscriptions.findViewById(R.id.lv_list);
        await("the subscription listed", () -> list.getHeight() > 0 && SeededLogin.shows(list, "移动生活"));
        // Only laid-out children are scanned, which is why the wait above checks the list's height
        // first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SeededLogin.shows(list.getChildAt(i), "移动生活")) {
                list.getChildAt(i).performClick();
            }
        }
        ServiceNoDetailActivity detail = Robolectric.buildActivity(ServiceNoDetailActivity.class, nextScreen(subscriptions))
                .setup().get();
        View enter = detail.findViewById(R.id.servie_show_message);
        Button follow = (Button) detail.findViewById(R.id.serviceNo_but);
        // The detail is ready when the enter row is shown, laid out and reads 进入, and the button
        // reads 取消关注, meaning the number is followed.
        await("its detail", () -> enter.isShown() && enter.getHeight() > 0 && SeededLogin.shows(enter, "进入")
                && follow.isShown() && "取消关注".equals(follow.getText().toString()));
        assertFalse(detail.findViewById(R.id.welcomeLoading).isShown());
        assertTrue(SeededLogin.shows(detail.findViewById(R.id.btn_edit), "返回"));
        follow.performClick();
        await("the unfollow", () -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        // After the unfollow, the enter row must be hidden.
        assertFalse(enter.isShown());

        screen.stop().restart().start().resume();
        // After the same lifecycle replay, the list shows its empty state again.
        await("no subscriptions left", () -> subscriptions.findViewById(R.id.ll_noresult).isShown());
    }

    /**
     * The second seeded account goes through 设置: it passes the font help, redownloads the address
     * book, checks the settings rows and then changes its password. After logging out, only the
     * new password is accepted.
     */
    @Test
    public void aChangedPasswordLogsInAndTheOldOneIsRefused() throws Exception {
        LoginActivity login = (LoginActivity) start.launch(4);
        SeededLogin.submit(server, login, "13800000002", "abc12345");
        // The home and Me controllers are kept so each can be paused and stopped as later screens
        // cover it, and the Me page resumed later.
        ActivityController<HomeTabHostAcitivity> home = Robolectric.buildActivity(HomeTabHostAcitivity.class, nextScreen(login)).setup();
        home.get().findViewById(R.id.home_drawer_avatar).performClick();
        ActivityController<MeActivity> mePage = Robolectric.buildActivity(MeActivity.class, nextScreen(home.get())).setup();
        MeActivity me = mePage.get();
        home.pause().stop().saveInstanceState(new Bundle());   // as a phone leaves a screen another covers
        me.findViewById(R.id.me_set_relayout).performClick();
        ActivityController<MoreActivity> settings = Robolectric.buildActivity(MoreActivity.class, nextScreen(me)).setup();
        MoreActivity more = settings.get();
        mePage.pause().stop().saveInstanceState(new Bundle());   // and 设置 covers the Me page
        View understood = ShadowDialog.getLatestDialog().findViewById(R.id.close);   // a first visit's font-size help
        assertTrue(SeededLogin.tappable(understood, "知道了"));
        understood.performClick();
        // The help dialog must close on the tap and not stay up behind the next screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 下载全部通讯录's screen: 返回 closes it; 重新下载通讯录 asks, and 是 closes it with the answer 2, which
        // closes 设置, and downloads the book again with its dialog on the Me page the person is back on (the tab
        // host that starts it is still covered): a colleague who joined since the login's sync is in the book
        await("the login's address-book sync", () -> ShadowToast.showedToast("通讯录更新成功!"));
        // After the login's own sync, toasts are cleared so that later showedToast checks only see
        // the redownload's toast.
        ShadowToast.reset();
        // Member 20007 is added on the server after the login's sync, so only a full redownload
        // can bring that colleague into the local book.
        server.state.section("members").add(JSON.parseObject("{\"id\":\"20007\",\"memberName\":\"孙丽\",\"spell\":\"sunli\","
                + "\"firstSpell\":\"sl\",\"telNum\":\"13800000007\",\"corpId\":\"10001\",\"orgNum\":\"10011\",\"actTime\":" + System.currentTimeMillis() + "}"));
        // Two passes: first the back button, which only closes the screen, then the redownload
        // button, which goes through the confirm dialog.
        for (int control : new int[] {R.id.a_topbar_left_btn, R.id.total_update}) {
            more.findViewById(R.id.all_sqlite_download_rl).performClick();
            // The intent is kept as asked, because the answer is handed back to 设置 against this
            // same request.
            Intent asked = nextScreen(more);
            ActivityController<UpdateSettingActivity> updateScreen = Robolectric.buildActivity(UpdateSettingActivity.class, asked).setup();
            UpdateSettingActivity update = updateScreen.get();
            // Each pass also checks that the top bar's back button lies above the redownload
            // button.
            assertTrue(SeededLogin.tappable(update.findViewById(control), control == R.id.total_update ? "重新下载通讯录" : "返回")
                    && SeededLogin.above(update, R.id.a_topbar_left_btn, R.id.total_update));
            update.findViewById(control).performClick();
            if (control == R.id.total_update) {
                AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(ask.isShowing() && SeededLogin.shows(ask.getWindow().getDecorView(), "确定重新下载通讯录？"));
                ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // The bound of 100 tasks keeps the loop from running forever if the result code
                // never becomes 2; the assertion below then fails instead.
                for (int task = 0; task < 100 && shadowOf(update).getResultCode() != 2; task++) {
                    shadowOf(Looper.getMainLooper()).runOneTask();   // up to the answer, before its broadcast is read
                }
                assertEquals(2, shadowOf(update).getResultCode());
                // The update screen is torn down before its result reaches 设置, in the same order
                // the system uses when an activity finishes.
                updateScreen.pause().stop().destroy();
                // Result code 2 for the asked request must make 设置 finish.
                shadowOf(more).receiveResult(asked, 2, null);
                assertTrue(more.isFinishing());
                settings.pause().stop().destroy();
                // Resuming the Me page brings it back to the front, so the redownload's dialog is
                // owned by it.
                mePage.restart().start().resume();
                await("the book downloaded again", () -> ShadowToast.showedToast("通讯录更新成功!"));
                // Among every dialog shown, one owned by the Me page must read 人员：1条.
                assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown.getOwnerActivity() == me
                        && SeededLogin.shows(shown.getWindow().getDecorView(), "人员：1条")));
                assertEquals("孙丽", new WeixinService().getNameInfoByMemberId("20007").getName());
                // Every server member of corp 10001 must be found locally by id; the first half of
                // the or skips members of other corps.
                for (Object member : server.state.section("members")) {   // and the rest of the company's book stays
                    String id = ((JSONObject) member).getString("id");
                    assertTrue(id, !"10001".equals(((JSONObject) member).getString("corpId"))
                            || new WeixinService().getNameInfoByMemberId(id) != null);
                }
            }
            // In both passes, the update screen must be finishing after its button is tapped.
            assertTrue(update.isFinishing());
        }
        // 设置 is opened again from the Me page, because the first one finished above.
        me.findViewById(R.id.me_set_relayout).performClick();
        more = Robolectric.buildActivity(MoreActivity.class, nextScreen(me)).setup().get();
        // 设置 is titled above its rows, with one 关于 and one 悬浮窗 row, which opens its setting
        assertTrue(SeededLogin.above(more, R.id.title, R.id.more_change_password_rl)
                && SeededLogin.shows(more.findViewById(R.id.title), "设置"));
        // findViewsWithText matches any view whose text contains the words, ignoring case, so each
        // list must hold exactly one view for the row not to be duplicated.
        ArrayList<View> about = new ArrayList<>(), floating = new ArrayList<>();
        more.getWindow().getDecorView().findViewsWithText(about, "关于", View.FIND_VIEWS_WITH_TEXT);
        more.getWindow().getDecorView().findViewsWithText(floating, "悬浮窗", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, about.size());
        assertEquals(1, floating.size());
        // a press on 关于 that a scroll takes over ends its highlight, as lifting the finger does
        View aboutRow = more.findViewById(R.id.about_v_rl);
        assertTrue(SeededLogin.tappable(aboutRow, "关于"));
        // A down followed by a cancel at the same point, 100 ms later, is the gesture a scroll
        // takes over; the row's background must then be plain white again.
        aboutRow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        aboutRow.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertEquals(Color.WHITE, ((ColorDrawable) aboutRow.getBackground()).getColor());
        ((View) floating.get(0).getParent()).performClick();
        // Only the started intent's target class is checked; the float window screen itself is not
        // built.
        assertEquals(FloatWindowActivity.class.getName(), nextScreen(more).getComponent().getClassName());
        // 字体大小 reads top down: 返回 and its title, the preview, the seek bar, then 小/标准/大; 返回 closes it
        assertTrue(SeededLogin.tappable(more.findViewById(R.id.rl_font_size), "字体大小"));
        more.findViewById(R.id.rl_font_size).performClick();
        FontSizeSetActivity font = Robolectric.buildActivity(FontSizeSetActivity.class, nextScreen(more)).setup().get();
        assertTrue(SeededLogin.above(font, R.id.ll_back, R.id.iv_avt_0) && SeededLogin.above(font, R.id.title, R.id.iv_avt_0)
                && SeededLogin.above(font, R.id.iv_avt_0, R.id.custom_seek_bar)
                && SeededLogin.above(font, R.id.custom_seek_bar, R.id.tv_content_0)
                && SeededLogin.shows(font.findViewById(R.id.title), "字体大小")
                && SeededLogin.tappable(font.findViewById(R.id.ll_back), "返回"));
        font.findViewById(R.id.ll_back).performClick();
        // The back control must finish the font screen.
        assertTrue(font.isFinishing());
        more.findViewById(R.id.more_change_password_rl).performClick();
        RevisePasswordActivity revise = Robolectric.buildActivity(RevisePasswordActivity.class, nextScreen(more))
                .setup().get();
        // the change-password screen reads 修改密码 at its top
        assertTrue(SeededLogin.above(revise, R.id.title, R.id.new_pw_et)
                && SeededLogin.shows(revise.findViewById(R.id.title), "修改密码"));

        ((EditText) revise.findViewById(R.id.new_pw_et)).setText("newpass123");
        ((EditText) revise.findViewById(R.id.confirm_pw_et)).setText("newpass123");
        // Asking for the code makes the server record one for this phone, which the test reads
        // back and types in.
        revise.findViewById(R.id.getcode_tv).performClick();
        await("the SMS code", () -> server.state.smsCode("13800000002") != null);
        ((EditText) revise.findViewById(R.id.getcode_et)).setText(server.state.smsCode("13800000002"));
        revise.findViewById(R.id.submit_tv).performClick();
        await("the password changed", () -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The assertion fails with this message if keptOnDisk finds the new password in storage.
        assertFalse("the new password is kept in the app's storage", SeededLogin.keptOnDisk("newpass123"));

        more.findViewById(R.id.logout).performClick();
        // The logout asks in a popup window, confirmed here with its queding button.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.queding).performClick();
        // Logging out must start the login screen next.
        assertEquals(LoginActivity.class.getName(), nextScreen(more).getComponent().getClassName());

        // the first session's services (the IM connection) were not run by this test's login, and a
        // phone ends them with the logout: the relaunch must not start them late, for a user logged out
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        login = (LoginActivity) start.launch(4);
        SeededLogin.submit(server, login, "13800000002", "abc12345");
        // The old password must be refused with the wrong-credentials dialog.
        await("the wrong password message", () -> SeededLogin.dialogShows("账号或密码错误"));
        SeededLogin.submit(server, login, "13800000002", "newpass123");
        // The new password gets through: the next screen after the login is the home tab host.
        assertEquals(HomeTabHostAcitivity.class.getName(), nextScreen(login).getComponent().getClassName());
    }
}
