/*
 * Starts a BaseActivityGroup subclass under Robolectric with the TabHostShadows shadows so it can
 * host a child activity. The test then checks that the child reports the group as its parent. It
 * also checks that the cache key "start" reads "true" after setup and "false" once the group is
 * paused.
 */
package com.bramero.vwechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bramero.vwechat.netty.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.SandboxAuthority.class, TabHostShadows.Child.class})
public class BaseActivityGroupTest {

    public static class Group extends BaseActivityGroup {
        Activity child;

        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            // The child is named by a class-name string, resolved only when it is started;
            // getCurrentActivity then returns that child, which is kept for the parent check.
            getLocalActivityManager().startActivity("rn",
                    new Intent().setClassName(this, "com.bramero.vwechat.androidrn.RNReceiveActivity"));
            child = getLocalActivityManager().getCurrentActivity();
        }
    }

    @Test
    public void aGroupHostsItsChildrenAndFlagsWhileInFront() {
        ActivityController<Group> controller = Robolectric.buildActivity(Group.class).setup();
        Group group = controller.get();
        // Passes only if the group set itself as the child's parent, which the Child shadow reads
        // back from the activity's mParent field.
        assertSame(group, group.child.getParent());
        assertEquals("true", ACache.get().getAsString("start"));
        // Pausing the group alone, with no other step, must flip the flag back.
        controller.pause();
        assertEquals("false", ACache.get().getAsString("start"));
    }
}
