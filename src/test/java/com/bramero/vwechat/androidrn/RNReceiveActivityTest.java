/*
 * Robolectric tests of how RNReceiveActivity and RNCommonModel return picker results to JavaScript
 * calls. The first test calls onActivityResult directly and reads the answers from the static
 * RNReceiveActivity.mQueue as WritableNativeArray values. The other two tests start calls through
 * an RNCommonModel built on a ReactApplicationContext that has the receive activity as its resumed
 * host. Their answers go to a Promise that puts every value, message or throwable it gets into one
 * blocking queue. mQueue is static and is shared by every test in the JVM, so a test that reads it
 * clears it first.
 */
package com.bramero.vwechat.androidrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.contact.AddressBookTest;
import com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RNReceiveActivityTest {

    @Test
    public void pickedFilesAreHandedToTheWaitingJavaScriptCall() throws Exception {
        // setup() takes the activity through create, start and resume, so it can take activity
        // results.
        RNReceiveActivity activity = Robolectric.buildActivity(RNReceiveActivity.class).setup().get();
        // Results that earlier tests left in the static queue would otherwise be the first thing
        // take() returns here.
        RNReceiveActivity.mQueue.clear();

        ArrayList<String> picked = new ArrayList<String>();
        // The entry is a path, then '#', then a number; the assertion below expects only the last
        // path segment, "a.txt", as fileName.
        picked.add("/sdcard/docs/a.txt#1024");
        Intent data = new Intent().putStringArrayListExtra("CHOICE_LIST", picked);
        // The result is fed straight in, so no file picker is started.
        activity.onActivityResult(RNReceiveActivity.REQ_CODE_CHOICE_FILE, RNReceiveActivity.REQ_CODE_CHOICE_FILE, data);

        // take() has no timeout, so the test hangs instead of failing if nothing is queued.
        WritableNativeArray files = RNReceiveActivity.mQueue.take();
        assertEquals(1, files.size());
        assertEquals("a.txt", files.getMap(0).getString("fileName"));

        // A cancelled pick still answers, with no files.
        activity.onActivityResult(RNReceiveActivity.REQ_CODE_CHOICE_FILE, 0, null);
        // This take() also blocks, so a cancel that queued nothing would stall the test here.
        assertEquals(0, RNReceiveActivity.mQueue.take().size());
    }

    @Test
    public void theAlbumLeavesTheModuleThreadFreeAndAnswersWhenItCloses() throws Exception {
        RNReceiveActivity activity = Robolectric.buildActivity(RNReceiveActivity.class).setup().get();
        RNReceiveActivity.mQueue.clear();
        // onHostResume registers the activity as the context's resumed host, so the model has a
        // current activity to work with.
        ReactApplicationContext context = new ReactApplicationContext(activity);
        context.onHostResume(activity);
        final RNCommonModel model = new RNCommonModel(context);
        // ArrayBlockingQueue.add throws IllegalStateException once both slots are full, so more
        // than two answers would surface as an error inside the promise.
        final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(2);
        final Promise promise = new Promise() {
            @Override public void resolve(Object value) { answers.add(value); }
            @Override public void reject(String message) { answers.add(message); }
            @Override public void reject(Throwable reason) { answers.add(reason); }
        };
        // selectPictures runs on its own thread, as a module call would. If it blocks until the
        // album closes, join(5000) returns after five seconds with the thread still alive and the
        // assertion fails.
        Thread moduleThread = new Thread(() -> model.selectPictures(null, promise));
        moduleThread.start();
        moduleThread.join(5000);
        assertFalse("the module thread still waits for the album", moduleThread.isAlive());

        activity.onActivityResult(0, Activity.RESULT_CANCELED, null);   // closed with no picture
        // poll returns null after five seconds with no answer, and the cast then fails with a
        // NullPointerException on size() rather than an assertion.
        assertEquals(0, ((WritableNativeArray) answers.poll(5, TimeUnit.SECONDS)).size());
    }

    @Test
    public void theSingleMemberPickerClosedWithoutAChoiceAnswersTheJavaScriptCall() throws Exception {
        AddressBookTest.seedAddressBook();   // a logged-in member of 蓝桥科技
        RNReceiveActivity activity = Robolectric.buildActivity(RNReceiveActivity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity);
        context.onHostResume(activity);
        final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(2);
        new RNCommonModel(context).memberSingleSelect(new Promise() {
            @Override public void resolve(Object value) { answers.add(value); }
            @Override public void reject(String message) { answers.add(message); }
            @Override public void reject(Throwable reason) { answers.add(reason); }
        });
        ContactWithGeneralActivity picker = Robolectric.buildActivity(ContactWithGeneralActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(picker.findViewById(R.id.btn_edit).isShown());

        picker.findViewById(R.id.btn_edit).performClick();   // back, with no one chosen
        Object answer = null;
        // Up to 100 polls of 50 ms, about five seconds. The main looper is idled between polls so
        // work posted to it by the picker's exit can run and deliver the answer.
        for (int i = 0; i < 100 && answer == null; i++) {
            answer = answers.poll(50, TimeUnit.MILLISECONDS);
            ShadowLooper.idleMainLooper();
        }
        // An empty map is the answer when no member is chosen.
        assertEquals(0, ((WritableNativeMap) answer).toHashMap().size());
    }
}
