/*
 * Checks the chat model helpers without a database. These cover group and service-number id
 * encoding and its round trips, IMTypeMach's mapping of the type extra, ChatListInfo's natural
 * order by last time, and ChatEntity's order by row id together with its Parcel round trip.
 */
package com.bramero.vwechat.ui.im.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.bramero.vwechat.netty.util.IMUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatIdsAndOrderTest {

    @Test
    public void groupAndServiceIdsRoundTripAndAreNotEncodedTwice() {
        // Encoding is idempotent: an already encoded id comes back unchanged, and a bare numeric
        // id such as "77" also decodes.
        String listId = IMGroupUtil.encodeGroupId(1234L);
        assertEquals(1234L, IMGroupUtil.decodeGroupId(listId));
        assertEquals(listId, IMGroupUtil.encodeGroupId(listId));
        assertEquals(77L, IMGroupUtil.decodeGroupId("77"));
        assertEquals("svc", IMServiceNoUtil.decode(IMServiceNoUtil.encode("svc")));
        assertEquals("plain", IMServiceNoUtil.decode("plain"));
        // The list id is taken from the first element of the pair, here "138".
        assertEquals("138", IMUtil.getListId(new String[]{"138", "me"}));
    }

    /**
     * A non-numeric id such as "abc" is rejected with NumberFormatException rather than decoded.
     */
    @Test(expected = NumberFormatException.class)
    public void aMemberIdIsNoGroupId() {
        IMGroupUtil.decodeGroupId("abc");
    }

    @Test
    public void chatKindsFollowTheTypeExtra() {
        assertEquals(3, IMTypeMach.mach("3"));
        assertEquals(2, IMTypeMach.mach("2"));
        assertEquals(1, IMTypeMach.mach("1"));
        // A missing type falls back to 1, the same as "1".
        assertEquals(1, IMTypeMach.mach(null));
    }

    @Test
    public void chatListSortsNewestFirstAndPutsUnknownTimesLast() {
        List<ChatListInfo> list = new ArrayList<>();
        // Null and "x" have no numeric time; only the three numeric entries are checked, and they
        // must lead in the order 300, 200, 100.
        for (String t : Arrays.asList("100", null, "300", "x", "200")) {
            ChatListInfo info = new ChatListInfo();
            info.setLastTime(t);
            list.add(info);
        }
        Collections.sort(list);
        assertEquals("300", list.get(0).getLastTime());
        assertEquals("200", list.get(1).getLastTime());
        assertEquals("100", list.get(2).getLastTime());
    }

    @Test
    public void messagesSortByRowAndSurviveAParcel() {
        ChatEntity a = new ChatEntity();
        a.setId(5);
        a.setContent("hi");
        a.setIsOriginalPic(true);
        a.setUuid("u");
        ChatEntity b = new ChatEntity();
        b.setId(2);
        List<ChatEntity> list = new ArrayList<>(Arrays.asList(a, b));
        // Ids 5 and 2 sort ascending, so id 2 comes first.
        Collections.sort(list);
        assertEquals(2, list.get(0).getId());

        Parcel p = Parcel.obtain();
        a.writeToParcel(p, 0);
        // The read position must be rewound to 0 after writing, or createFromParcel starts at the
        // end of the data.
        p.setDataPosition(0);
        ChatEntity back = ChatEntity.CREATOR.createFromParcel(p);
        assertEquals("hi", back.getContent());
        assertEquals("u", back.getUuid());
        assertTrue(back.getIsOriginalPic());
        // The share type, never set, still reads 0 after the round trip.
        assertFalse(back.getShareType() != 0);
    }
}
