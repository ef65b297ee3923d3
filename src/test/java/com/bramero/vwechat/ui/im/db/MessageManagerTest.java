/*
 * Exercises MessageManager's chat-list and message storage against the Robolectric application.
 * The builders `chat` and `message` fill every field the store reads and take the login number
 * from the static `me`. Each test therefore assigns `me` before building anything. Each test also
 * uses its own login number, so its queries keyed by that number are kept apart from rows another
 * test wrote to the same instance. The tests cover the chat list's ordering and hiding, the unread
 * count and paging of messages, and group chats stored under an encoded list id.
 */
package com.bramero.vwechat.ui.im.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The chat store behind the chat list and the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {
    /**
     * Login number read by both builders; it must be set at the start of each test, before the
     * first `chat` or `message` call.
     */
    private static String me;

    /**
     * `come` goes to isComeMsg and `state` to state: the unread test counts the two built with
     * ("true", "false") and not the one built with ("false", "true"). The uuid is set to the text,
     * so each message in a test is distinct.
     */
    private static ChatEntity message(String listId, String come, String state, String text) {
        ChatEntity e = new ChatEntity();
        e.setListId(listId);
        e.setLoginNum(me);
        e.setNameId("bob");
        e.setContent(text);
        e.setIsComeMsg(come);
        e.setState(state);
        e.setReserve3("1");
        e.setChatTime("1");
        e.setTvInfoTime("1");
        e.setUuid(text);
        return e;
    }

    /**
     * The list id doubles as the sender name, and isDel starts as "false", so the entry is listed
     * until updateIsDel marks it.
     */
    private static ChatListInfo chat(String listId, String time) {
        ChatListInfo info = new ChatListInfo();
        info.setListID(listId);
        info.setLoginNum(me);
        info.setSenderName(listId);
        info.setLastTime(time);
        info.setLastContent("hi " + listId);
        info.setIsDel("false");
        info.setType("1");
        info.setIsType("1");
        return info;
    }

    @Test
    public void chatListKeepsOneEntryPerChatAndHidesDeletedOnes() {
        me = "me1";
        MessageManager mm = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        // Saving "bob" a second time with a later time must leave two entries, not three. Bob
        // comes first because 500 is newer than amy's 300.
        mm.saveListInfos(chat("bob", "100"));
        mm.saveListInfos(chat("amy", "300"));
        ChatListInfo again = chat("bob", "500");
        mm.saveListInfos(again);
        List<ChatListInfo> list = mm.getListInfos(me);
        assertEquals(2, list.size());
        assertEquals("bob", list.get(0).getListID());

        // A deleted chat drops out of getListInfos but stays readable by id, with isDel now
        // "true".
        mm.updateIsDel("true", "amy", me);
        assertEquals(1, mm.getListInfos(me).size());
        assertEquals("true", mm.getListInfoByListId("amy", me).getIsDel());
    }

    @Test
    public void unreadCountsFollowReceivedMessagesUntilRead() {
        me = "me2";
        MessageManager mm = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        mm.saveListInfos(chat("bob", "1"));
        // The returned row id `a` is reused below to update this message and to fetch it again.
        int a = mm.saveDetailInfos(message("bob", "true", "false", "one"));
        mm.saveDetailInfos(message("bob", "true", "false", "two"));
        mm.saveDetailInfos(message("bob", "false", "true", "mine"));
        assertTrue(a > 0);
        // Only the two received messages with state "false" count; "mine" does not.
        assertEquals(2, mm.getAllDetailInfosUnread("bob", me));
        // Page 1 of size 2 holds the two latest messages, oldest first: "two" then "mine".
        List<ChatEntity> page = mm.getDetailInfos("bob", me, 1, 2);
        assertEquals("two", page.get(0).getContent());
        assertEquals("mine", page.get(1).getContent());

        mm.updateDetailInfoUnRead(RuntimeEnvironment.getApplication(), "bob", me);
        assertEquals(0, mm.getAllDetailInfosUnread("bob", me));

        // The new state is read back through reserve1 of the same row.
        mm.updateMsgState(a, "false", "");
        assertEquals("false", mm.getOneDetailInfo("bob", me, a).getReserve1());
        // "one" and "two" contain "o"; "mine" does not.
        assertEquals(2, mm.getDetailInfosByContent("bob", me, "o").size());

        // Removing the chat clears both its list entry and every message under it.
        mm.deleteInfoByList("bob", me);
        assertNull(mm.getListInfoByListId("bob", me));
        assertEquals(0, mm.getDetailInfos("bob", me, 1, 10).size());
    }

    @Test
    public void groupChatsAreListedUnderTheirEncodedId() {
        me = "me3";
        MessageManager mm = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        GroupBean g = new GroupBean();
        g.setGroupId("42");
        g.setRoleId(me);
        g.setGroupName("Team");
        g.setGroupMembers("me,bob");
        // Inserting the same group twice still yields one group row for this login, as the loop
        // below counts.
        mm.insertGroupChatList(g);
        mm.insertGroupChatList(g);
        // A group chat's list id is the encoded group id, not "42", and its type is "3".
        ChatListInfo info = mm.getListInfoByListId(IMGroupUtil.encodeGroupId(42L), me);
        assertEquals("Team", info.getSenderName());
        assertEquals("3", info.getType());
        int mine = 0;
        for (GroupBean each : mm.getAllGroupsChat()) {
            if (me.equals(each.getRoleId())) {
                mine++;
                assertEquals(IMGroupUtil.encodeGroupId(42L), each.getGroupId());
            }
        }
        assertEquals(1, mine);
        g.setGroupName("Team 2");
        // Renaming the group and passing it through updateGroupsChatList carries the new name to
        // the list entry.
        mm.updateGroupsChatList(java.util.Arrays.asList(g));
        assertEquals("Team 2", mm.getListInfoByListId(IMGroupUtil.encodeGroupId(42L), me).getSenderName());
    }
}
