/*
 * Walks the whole view tree of two screens and fails if any TextView with an id shows its own
 * resource entry name as its text or hint. The messages list is reached as a child of the home tab
 * host, while the unlock screen is built on its own. One known label on each screen is also
 * compared with its expected text.
 */
package com.bramero.vwechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.list.MsgListActivity;
import com.bramero.vwechat.ui.im.mypwd.GesturesInActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Labels a person sees are words, not the names of their views. */
@RunWith(RobolectricTestRunner.class)
public class LabelsTest {

    /**
     * Depth-first and recursive: a view without an id is skipped for the name check because NO_ID
     * has no entry name, but a ViewGroup's children are visited whatever its own id.
     */
    private static void assertWords(View view) {
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            String name = view.getResources().getResourceEntryName(view.getId());
            assertNotEquals(name, ((TextView) view).getText().toString());
            // String.valueOf turns a null hint into the string "null" for the comparison instead
            // of calling toString on null.
            assertNotEquals(name, String.valueOf(((TextView) view).getHint()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertWords(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void theMessagesTabAndTheUnlockScreenShowWords() {
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        // The list is fetched from the tab host's LocalActivityManager under MsgListActivity's
        // class name, so setup must have started that tab under this id.
        Activity list = home.getLocalActivityManager().getActivity(MsgListActivity.class.getName());
        assertWords(list.getWindow().getDecorView());
        assertEquals("全部", ((TextView) list.findViewById(R.id.btn_all)).getText().toString());

        // The unlock screen is not part of the tab host, so it is built as a standalone activity.
        Activity unlock = Robolectric.buildActivity(GesturesInActivity.class).setup().get();
        assertWords(unlock.getWindow().getDecorView());
        assertEquals("忘记手势密码", ((TextView) unlock.findViewById(R.id.tv_function1)).getText().toString());
    }
}
