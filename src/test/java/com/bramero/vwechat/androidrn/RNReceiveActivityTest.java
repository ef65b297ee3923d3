package com.bramero.vwechat.androidrn;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.facebook.react.bridge.WritableNativeArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RNReceiveActivityTest {

    @Test
    public void pickedFilesAreHandedToTheWaitingJavaScriptCall() throws Exception {
        RNReceiveActivity activity = Robolectric.buildActivity(RNReceiveActivity.class).setup().get();
        RNReceiveActivity.mQueue.clear();

        ArrayList<String> picked = new ArrayList<String>();
        picked.add("/sdcard/docs/a.txt#1024");
        Intent data = new Intent().putStringArrayListExtra("CHOICE_LIST", picked);
        activity.onActivityResult(RNReceiveActivity.REQ_CODE_CHOICE_FILE, RNReceiveActivity.REQ_CODE_CHOICE_FILE, data);

        WritableNativeArray files = RNReceiveActivity.mQueue.take();
        assertEquals(1, files.size());
        assertEquals("a.txt", files.getMap(0).getString("fileName"));

        // A cancelled pick still answers, with no files.
        activity.onActivityResult(RNReceiveActivity.REQ_CODE_CHOICE_FILE, 0, null);
        assertEquals(0, RNReceiveActivity.mQueue.take().size());
    }
}
