/*
 * Checks the project's Toast wrapper and ToastUtils.ToastMsg.BUILDER through ShadowToast, which
 * keeps the latest shown android.widget.Toast. The wrapper's view holds toastContentTextView and
 * passes its duration through. The shared builder toast uses tv_toast, centred for text and at the
 * bottom for a string resource.
 */
package com.bramero.vwechat.util;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.widget.TextView;

import com.bramero.vwechat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastTest {

    @Test
    public void toastInflatesTheProjectLayoutAndShowsTheLatestMessage() {
        // Made but never shown, so it must not become the latest toast.
        Toast.makeText(RuntimeEnvironment.getApplication(), "first", Toast.LENGTH_SHORT);
        Toast.makeText(RuntimeEnvironment.getApplication(), "saved", Toast.LENGTH_LONG).show();

        android.widget.Toast shown = ShadowToast.getLatestToast();
        TextView text = (TextView) shown.getView().findViewById(R.id.toastContentTextView);
        assertEquals("saved", text.getText().toString());
        // The wrapper's LENGTH_LONG ends up as the platform toast's LENGTH_LONG.
        assertEquals(android.widget.Toast.LENGTH_LONG, shown.getDuration());

        // The shared toast of ToastUtils shows text centred and a resource at the bottom.
        ToastUtils.ToastMsg.BUILDER.showToast("已保存", Toast.LENGTH_SHORT);
        assertEquals("已保存", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        // The resource-id overload changes the gravity, not only the text's source.
        ToastUtils.ToastMsg.BUILDER.showToast(R.string.app_name, Toast.LENGTH_SHORT);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ShadowToast.getLatestToast().getGravity());
    }
}
