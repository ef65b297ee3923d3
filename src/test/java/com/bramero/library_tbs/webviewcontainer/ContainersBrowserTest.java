/*
 * Installs ServiceBrowserActivityTest's HostListener, so loaded URLs carry ?FromUserId=m1. It then
 * calls ContainersBrowser.start from a plain activity and from container activities, and reads the
 * intents they fire through Robolectric's shadows. The tests check three things: each start from a
 * container targets the next level, a page already open in a lower level is reopened there with
 * CLEAR_TOP and the new query, and a screen outside the containers opens nothing once one is open.
 * tearDown closes the containers and restores the app's listener.
 */
package com.bramero.library_tbs.webviewcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.bramero.library_tbs.R;
import com.bramero.library_tbs.WebInterfaceService;
import com.bramero.library_tbs.WebListener;
import com.bramero.library_tbs.view.ServiceBrowserActivityTest;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** W7: pages open one container level deeper, and a page already open is shown again. */
@RunWith(RobolectricTestRunner.class)
public class ContainersBrowserTest {

    /** The app's own listener, installed at its start, which each test puts back. */
    private WebListener appListener;

    @Before
    public void setUp() {
        appListener = WebInterfaceService.getListener();
        WebInterfaceService.setListener(new ServiceBrowserActivityTest.HostListener());
    }

    @After
    public void tearDown() {
        // closeAll(null) runs so the containers one test opened do not count as open in the next.
        ContainersBrowser.closeAll(null);
        WebInterfaceService.setListener(appListener);
    }

    private static Intent next(Activity from) {
        // Takes the next intent the activity started off the shadow's queue, or null if it started
        // none.
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void newPagesGoOneLevelDeeperAndAnOpenPageIsReused() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // From an activity outside the containers, the first page goes to level 1.
        ContainersBrowser.start(host, "http://127.0.0.1/h5/list.html");
        Intent first = next(host);
        assertEquals(ContainerBrowserActivity1.class.getName(), first.getComponent().getClassName());

        // The controller is kept so a new intent can later be delivered to this same instance.
        ActivityController<ContainerBrowserActivity1> opened = Robolectric.buildActivity(ContainerBrowserActivity1.class, first).setup();
        ContainerBrowserActivity1 level1 = opened.get();
        // A different page started from level 1 goes one level deeper.
        ContainersBrowser.start(level1, "http://127.0.0.1/h5/item.html?id=3");
        Intent second = next(level1);
        assertEquals(ContainerBrowserActivity2.class.getName(), second.getComponent().getClassName());

        ContainerBrowserActivity2 level2 = Robolectric.buildActivity(ContainerBrowserActivity2.class, second).setup().get();
        // list.html is already open in level 1, and the added query does not stop the match, so
        // this start goes back to level 1.
        ContainersBrowser.start(level2, "http://127.0.0.1/h5/list.html?page=2");
        Intent back = next(level2);
        assertEquals(ContainerBrowserActivity1.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP brings the open level 1 forward and closes the levels above it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // the reused level shows the page asked for now, with its query, not the one it first opened
        opened.newIntent(back);
        // The new intent is delivered first, the way the system would deliver it to a living
        // instance reached by CLEAR_TOP.
        WebView page = (WebView) level1.findViewById(R.id.webView);
        // Example: list.html?page=2 plus the host's parameter gives
        // list.html?page=2?FromUserId=m1, with a second ?.
        assertEquals("http://127.0.0.1/h5/list.html?page=2?FromUserId=m1", Shadows.shadowOf(page.getView()).getLastLoadedUrl());
    }

    @Test
    public void anOutsideScreenOpensNothingOnceAContainerIsOpen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContainersBrowser.start(host, "http://127.0.0.1/h5/list.html");
        // Creating the level 1 container makes one count as open.
        Robolectric.buildActivity(ContainerBrowserActivity1.class, next(host)).setup();

        // A second start from the same outside screen while level 1 is open.
        ContainersBrowser.start(host, "http://127.0.0.1/h5/other.html");
        // null means no activity was started at all.
        assertNull(next(host));
    }
}
