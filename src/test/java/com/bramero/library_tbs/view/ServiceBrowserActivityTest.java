/*
 * Installs a HostListener as the WebInterfaceService listener before each test and puts the app's
 * own listener back after it. It then starts the browser activities under Robolectric and reads
 * the last URL their web view loaded. The host answers four string flags with fixed values, so
 * each expected URL follows from those answers: a page URL gains ?FromUserId=m1, and an
 * announcement id becomes a detail address. The tests cover the app page's title and menu, the
 * offline page, announcements, profile links, the back key during a download, and downloading a
 * file whose name has no extension.
 */
package com.bramero.library_tbs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.bramero.library_tbs.R;
import com.bramero.library_tbs.WebCallback;
import com.bramero.library_tbs.WebFlagCallback;
import com.bramero.library_tbs.WebInterfaceService;
import com.bramero.library_tbs.WebListener;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** W7: the H5 container opens an app page through the host's WebListener. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBrowserActivityTest {

    /** The host side: adds the member's parameters to a page (flag 188) and records notices. */
    public static class HostListener implements WebListener {
        /**
         * Every flag passed to the three-argument informApp, in call order, so a test can check
         * that a notice was sent.
         */
        final List<Integer> informed = new ArrayList<>();

        @Override
        public String getAppInfoString(int flag, Activity activity, String... args) {
            // Appends the member parameter after ?, even when args[0] already has a query. The
            // containers test expects exactly that.
            if (flag == Module_SET_URL) {
                return args[0] + "?FromUserId=m1";
            }
            // The announcement detail address, built from the id in args[0].
            if (flag == Module_Get_GG_Url) {
                return "http://127.0.0.1/gg/detail.html?id=" + args[0];
            }
            // The scheme and host a profile link must carry; the profile-link test uses a link of
            // this form.
            if (flag == Module_GetPROFILE_URI) {
                return "vwtprofile://open";
            }
            // The app's cache directory is handed out as the web view's file save path.
            if (flag == Module_WebViewFileSavePath) {
                return RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
            }
            // Any other string flag gets an empty string.
            return "";
        }

        @Override
        public void informApp(int flag, Activity activity, String... args) {
            informed.add(flag);
        }

        /**
         * The remaining methods answer false, zero, null or nothing. The tests therefore depend
         * only on the string flags and the three-argument informApp.
         */
        @Override public boolean getAppInfoBoolean(int flag, Activity activity, String... args) { return false; }
        @Override public boolean getAppInfoBoolean(int flag, String... args) { return false; }
        @Override public void getAppInfoNeedCallBack(int flag, Activity activity, WebCallback callback, String... args) { }
        @Override public void getAppInfoNeedCallBackIntent(int flag, Activity activity, WebCallback callback, Intent arg) { }
        @Override public void getAppInfoNeedFlagCallBack(int flag, Activity activity, WebFlagCallback callback, String... args) { }
        @Override public int getAppInfoInt(int flag, String... args) { return 0; }
        @Override public List<String> getAppInfoList(int flag, String... args) { return null; }
        @Override public void informApp(int flag, WebView webView, Activity activity, String... args) { }
        @Override public void informApp(int flag, Intent intent, String... args) { }
        @Override public void informApp(int flag, String... args) { }
    }

    /**
     * A new listener for each test, so informed starts empty every time.
     */
    private HostListener host;
    /** The app's own listener, installed at its start, which each test puts back. */
    private WebListener appListener;

    @Before
    public void setUp() {
        // Kept first so tearDown can restore it after this test's own host listener is installed.
        appListener = WebInterfaceService.getListener();
        host = new HostListener();
        WebInterfaceService.setListener(host);
    }

    @After
    public void tearDown() {
        // @After runs even when the test fails, so the host listener never carries into later
        // tests.
        WebInterfaceService.setListener(appListener);
    }

    private static String loaded(BaseBrowserActivity activity) {
        // The shadow of the view that webView.getView() returns records the last URL handed to it.
        return Shadows.shadowOf(activity.webView.getView()).getLastLoadedUrl();
    }

    @Test
    public void opensTheAppPageWithTheHostsParametersAndTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceBrowserActivity.class)
                .putExtra("url", "http://127.0.0.1/h5/app.html")
                .putExtra("app_id", "a1")
                .putExtra("app_name", "报销");
        // setup() drives the activity through create, start and resume, so the page has loaded
        // before the checks.
        ServiceBrowserActivity activity = Robolectric.buildActivity(ServiceBrowserActivity.class, intent).setup().get();

        // The url extra came back through the host's Module_SET_URL answer, with ?FromUserId=m1
        // appended.
        assertEquals("http://127.0.0.1/h5/app.html?FromUserId=m1", loaded(activity));
        // firstUrl keeps the URL as changed by the host, not the raw extra.
        assertEquals("http://127.0.0.1/h5/app.html?FromUserId=m1", activity.firstUrl);
        assertEquals("报销", activity.detail_title.getText().toString());
        // Starting the activity sends the Module_RegisterEventBus notice to the host.
        assertTrue(host.informed.contains(WebListener.Module_RegisterEventBus));
        // Without hideRight the more menu is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_more).getVisibility());
    }

    @Test
    public void withoutNetworkShowsTheOfflinePageAndNoMenu() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceBrowserActivity.class)
                .putExtra("url", "http://127.0.0.1/h5/app.html")
                .putExtra("no_network", true)
                .putExtra("hideRight", true);
        ServiceBrowserActivity activity = Robolectric.buildActivity(ServiceBrowserActivity.class, intent).setup().get();

        // With no_network the bundled offline page loads in place of the url extra.
        assertEquals("file:///android_asset/no_page_h5.html", loaded(activity));
        // hideRight makes the menu INVISIBLE, which keeps its space, rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_more).getVisibility());
    }

    @Test
    public void anAnnouncementOpensItsPageUnderItsOwnTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BulletinDetailBrowserActivity.class)
                .putExtra("id", "gg9");
        BulletinDetailBrowserActivity activity = Robolectric.buildActivity(BulletinDetailBrowserActivity.class, intent).setup().get();

        // Only an id is passed; the URL is the host's Module_Get_GG_Url answer for gg9.
        assertEquals("http://127.0.0.1/gg/detail.html?id=gg9", loaded(activity));
        // The title is fixed by the activity, not taken from the intent.
        assertEquals("公告详情", activity.detail_title.getText().toString());
    }

    @Test
    public void aProfileLinkOpensThePageItNames() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBrowserActivity.class)
                .setData(android.net.Uri.parse("vwtprofile://open/?uid=www.example.com/card.html"));
        MyBrowserActivity activity = Robolectric.buildActivity(MyBrowserActivity.class, intent).setup().get();

        assertEquals("http://www.example.com/card.html?FromUserId=m1", loaded(activity));
    }

    @Test
    public void backDuringADownloadClosesTheScreenInsteadOfGoingBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBrowserActivity.class)
                .putExtra("url", "http://127.0.0.1/news.html");
        ActivityController<MyBrowserActivity> controller = Robolectric.buildActivity(MyBrowserActivity.class, intent).setup();
        MyBrowserActivity activity = controller.get();
        // a url extra gets the host's parameters, as a profile link does
        assertEquals("http://127.0.0.1/news.html?FromUserId=m1", loaded(activity));
        assertFalse(activity.isFinishing());

        // The flag is set directly, giving the state the test name describes.
        activity.isGoBackNo = true;
        // The key is delivered straight to onKeyDown, skipping the key dispatch path.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // isFinishing turns true once finish() has been called.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFileWhoseNameHasNoDotIsDownloadedUnderThatName() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceBrowserActivity.class)
                .putExtra("url", "http://127.0.0.1/h5/app.html");
        ServiceBrowserActivity activity = Robolectric.buildActivity(ServiceBrowserActivity.class, intent).setup().get();

        // the page's link starts a download of a file named without an extension
        Shadows.shadowOf(activity.webView.getView()).getDownloadListener()
                .onDownloadStart("http://127.0.0.1/files/report", "", null, "application/octet-stream", 10);
        // The download first asks the user in a dialog, and the positive button accepts it.
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work, so the request reaches DownloadManager before the
        // count is read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        android.app.DownloadManager manager = (android.app.DownloadManager) activity.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued, and it is saved under the last URL segment, report, with
        // no extension added.
        assertEquals(1, Shadows.shadowOf(manager).getRequestCount());
        assertEquals("report", Shadows.shadowOf(Shadows.shadowOf(manager).getRequest(0)).getDestination().getLastPathSegment());
    }
}
