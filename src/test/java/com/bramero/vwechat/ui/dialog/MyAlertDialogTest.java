/*
 * Exercises MyAlertDialog.Builder on a bare Activity with two dialogs: a plain item list, and a
 * single-choice list with a positive button. Both report their clicks to one shared listener. The
 * test finds each dialog's ListView by walking its window's view tree and clicks through it. It
 * then checks which value reached the listener and whether the dialog is still showing.
 */
package com.bramero.vwechat.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyAlertDialogTest {

    /**
     * One-element array so the anonymous listener can store the last which value; -1 means no
     * click yet.
     */
    private final int[] chosen = {-1};
    private final DialogInterface.OnClickListener record = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            chosen[0] = which;
        }
    };

    /**
     * Depth-first search that returns the first ListView under the view, or null if there is none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aListDialogClosesOnAChoiceAndButtonsCallTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = new MyAlertDialog.Builder(activity).setTitle("提示")
                .setItems(new String[]{"拍照", "从相册选择"}, record).create();
        dialog.show();
        ListView list = findList(dialog.getWindow().getDecorView());
        // Clicking item 1 must report which as 1 and dismiss a plain list dialog.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, chosen[0]);
        assertFalse(dialog.isShowing());

        MyAlertDialog single = new MyAlertDialog.Builder(activity)
                .setSingleChoiceItems(new String[]{"A", "B"}, 0, record)
                .setPositiveButton("确定", record).setCancelable(false).show();
        list = findList(single.getWindow().getDecorView());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A choice in a single-choice list leaves the dialog open until a button is pressed.
        assertTrue(single.isShowing());
        single.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets any work the click posted to the main looper run before the listener and the dialog
        // are checked.
        ShadowLooper.idleMainLooper();
        // BUTTON_POSITIVE is -1, the starting value, but chosen already holds 0 or 1 from the
        // earlier clicks, so this still shows that the button reached the listener.
        assertEquals(DialogInterface.BUTTON_POSITIVE, chosen[0]);
        assertFalse(single.isShowing());
    }
}
