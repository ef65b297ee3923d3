/*
 * Builds EmotionAdapter twice, once for the preset faces and once for collected emojis, and clicks
 * their cells through a listener. The listener records each click as model|num|id. The test checks
 * the face panel's extra last cell, that saving the same emoji twice keeps one copy, and that a
 * long click removes it from the collection.
 */
package com.bramero.emotionpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.bramero.emotionpage.bean.Emoji;
import com.bramero.emotionpage.emdata.EmDataUtils;
import com.bramero.emotionpage.emview.util.presetEmoji;
import com.bramero.emotionpage.emview.view.impl.EmotionAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** "Send a text message with emoji": the panel reports faces by code, collected emojis by package and id. */
@RunWith(RobolectricTestRunner.class)
public class EmojiPanelTest {

    @Test
    public void facesAndCollectedEmojisReachTheChatScreen() {
        final List<String> clicks = new ArrayList<>();
        EmotionAdapter.EmotionItemClickListener listener = new EmotionAdapter.EmotionItemClickListener() {
            @Override
            public void longClick(EmotionAdapter.longClick callback) {
                // Agrees to every long click at once, so removing the collected emoji goes ahead.
                callback.success();
            }

            @Override
            public void ItemClick(String model, String num, String id) {
                // Joins the three reported values with | so each click can be compared as one
                // string.
                clicks.add(model + "|" + num + "|" + id);
            }
        };
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        EmotionAdapter faces = new EmotionAdapter(RuntimeEnvironment.getApplication(), true);
        faces.setListener(listener);
        // One cell per preset face plus one more; the second click below shows that the extra cell
        // is the delete cell at the end.
        assertEquals(presetEmoji.getInstance().getmFaceMap().size() + 1, faces.getCount());
        faces.getView(0, null, parent).performClick();
        faces.getView(faces.getCount() - 1, null, parent).performClick();
        assertEquals("[微笑]|pre|[微笑]", clicks.get(0));
        assertEquals("delete|pre|delete", clicks.get(1));

        Emoji e = new Emoji();
        e.setEmPkgId("p1");
        e.setEmId("e7");
        e.setEmName("赞");
        EmDataUtils.getInstance().saveOneColEmjoi(e);
        // Saved twice on purpose: the count of 1 below shows that a duplicate is not stored again.
        EmDataUtils.getInstance().saveOneColEmjoi(e);
        EmotionAdapter collected = new EmotionAdapter(RuntimeEnvironment.getApplication(), false);
        collected.setListener(listener);
        assertEquals(1, collected.getCount());
        // The same cell view takes both the click and the long click.
        View cell = collected.getView(0, null, parent);
        cell.performClick();
        assertEquals("[赞]|p1|e7", clicks.get(2));
        cell.performLongClick();
        // After the long click the emoji is no longer saved, and the same adapter now reports zero
        // cells.
        assertFalse(EmDataUtils.getInstance().isSaveColEmjoi(e));
        assertEquals(0, collected.getCount());
        // The thumbnail path ends in the package and emoji ids joined by an underscore.
        assertTrue(EmDataUtils.getInstance().getEmThnPath("p1", "e7").endsWith("p1_e7.png"));
    }
}
