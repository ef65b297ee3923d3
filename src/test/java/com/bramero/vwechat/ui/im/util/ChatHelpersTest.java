/*
 * Drives three helpers with no screen around them: ChatListView's gating of older-page loads
 * through its scroll callbacks, CommonReq's spelling-to-keypad conversion, and
 * MsgRelatedSharedPre's per-message receipt labels and sent flags.
 */
package com.bramero.vwechat.ui.im.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.message.db.MsgRelatedSharedPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Older messages load once per pull until there are no more; keypad search and receipt labels. */
@RunWith(RobolectricTestRunner.class)
public class ChatHelpersTest {

    @Test
    public void olderPagesAreAskedForOnceAtATimeUntilLoadOver() {
        ChatListView list = new ChatListView(RuntimeEnvironment.getApplication());
        final int[] asked = {0};
        list.setOnRefreshListener(new ChatListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asked[0]++;
            }
        });
        // Row 0 first of 30 puts the list at its top, so going idle asks for a page; the second
        // idle asks nothing because that load is not completed yet.
        list.onScroll(list, 0, 5, 30);
        list.onScrollStateChanged(list, 0);
        list.onScrollStateChanged(list, 0);
        assertEquals(1, asked[0]);
        list.onRefreshComplete();
        // With row 3 first the list is off the top, so going idle asks for nothing.
        list.onScroll(list, 3, 5, 30);
        list.onScrollStateChanged(list, 0);
        assertEquals(1, asked[0]);
        list.onScroll(list, 0, 5, 30);
        list.onScrollStateChanged(list, 0);
        assertEquals(2, asked[0]);
        // After completing with "true", the list is still at row 0 from the last scroll, yet going
        // idle no longer asks.
        list.onRefreshComplete("true");
        list.onScrollStateChanged(list, 0);
        assertEquals(2, asked[0]);
    }

    @Test
    public void spellingsBecomeKeypadDigits() {
        // Each letter becomes its keypad key, Z-h-a-n-g giving 9-4-2-6-4, while the space and the
        // digit pass through unchanged.
        assertEquals("94264 3", CommonReq.getInstance(RuntimeEnvironment.getApplication()).getT9String("Zhang 3".toCharArray()));
    }

    @Test
    public void receiptLabelsFollowTheServersLastReport() {
        MsgRelatedSharedPre prefs = new MsgRelatedSharedPre(RuntimeEnvironment.getApplication());
        assertEquals("未读", prefs.getUnReadCount("m1"));
        prefs.saveUnReadPersons("m1", "a,b");
        // The label counts the comma-separated names saved for the message, two here; an empty
        // string gives the all-read label, and no saved entry the plain unread one.
        assertEquals("2人未读", prefs.getUnReadCount("m1"));
        prefs.saveUnReadPersons("m1", "");
        assertEquals("全部已读", prefs.getUnReadCount("m1"));
        assertFalse(prefs.isReceiptSent("m2"));
        prefs.saveReceiptSent("m2");
        assertTrue(prefs.isReceiptSent("m2"));
    }
}
