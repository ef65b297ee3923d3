/*
 * Fills the chat database through MessageManager and opens FindChatItemActivity on a chat, as a
 * search hit does, to check its rows. One test checks how each message type is written out in the
 * list. The other checks that a chat opened with another login's number lists only that login's
 * messages. Each message is a ChatEntity saved with saveDetailInfos, keyed by list id and login
 * number.
 */
package com.bramero.vwechat.ui.im;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindChatItemActivityTest {

    @Test
    public void theChatHistoryFromASearchHitShowsMediaAsWords() {
        MessageManager mm = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        // Each pair is a type code, stored in reserve3, followed by the message content; codes 3,
        // 2 and 6 are expected to show as the bracketed words below, and code 1 as its own text.
        String[][] messages = {{"3", "IyFBTVIKPJEXFr5meeHgAeev8AAAAIA="}, {"2", "/sdcard/DCIM/p1.jpg"}, {"6", "/sdcard/a.pdf"}, {"1", "see above"}};
        for (String[] m : messages) {
            ChatEntity e = new ChatEntity();
            e.setListId("gus");
            // Saved under the current member, so the screen opened without taskPhone finds these
            // messages.
            e.setLoginNum(LoginUtil.getMemberID());
            e.setNameId("gus");
            e.setName("Gus");
            e.setContent(m[1]);
            e.setChatTime("1000");
            e.setReserve3(m[0]);
            e.setIsComeMsg("true");
            mm.saveDetailInfos(e);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindChatItemActivity.class)
                .putExtra("taskId", "gus").putExtra("taskName", "Gus");
        FindChatItemActivity screen = Robolectric.buildActivity(FindChatItemActivity.class, intent).setup().get();
        ListView rows = (ListView) screen.findViewById(R.id.im_message_list);
        // Expected text for each row in save order; all four messages share one chat time.
        String[] shown = {"[语音]", "[图片]", "[文件]", "see above"};
        for (int i = 0; i < shown.length; i++) {
            TextView content = (TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.search_chat_content);
            assertEquals(shown[i], content.getText().toString());
        }
    }

    @Test
    public void aHitInAnotherRolesChatIndexesThatRolesMessages() {
        MessageManager mm = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        // Saves three messages in chat ann, each content counting what is already stored for that
        // login: to r2 0, then to <current member> 0, then to r2 1.
        for (String login : new String[]{"r2", LoginUtil.getMemberID(), "r2"}) {
            ChatEntity e = new ChatEntity();
            e.setListId("ann");
            e.setLoginNum(login);
            e.setContent("to " + login + " " + mm.getMsgNoOther("ann", login).size());
            e.setChatTime("1000");
            e.setReserve3("1");
            mm.saveDetailInfos(e);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindChatItemActivity.class)
                .putExtra("taskId", "ann").putExtra("taskPhone", "r2").putExtra("position", 1);
        ListView rows = (ListView) Robolectric.buildActivity(FindChatItemActivity.class, intent).setup().get()
                .findViewById(R.id.im_message_list);
        assertEquals(2, rows.getCount());
        assertEquals("to r2 1", ((ChatEntity) rows.getItemAtPosition(1)).getContent());
    }
}
