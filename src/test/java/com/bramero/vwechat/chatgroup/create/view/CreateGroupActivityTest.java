/*
 * A Robolectric test of CreateGroupActivity's name rule. It types one and then two characters into
 * the group name and checks the next button's enabled state and whether a click starts an
 * activity.
 */
package com.bramero.vwechat.chatgroup.create.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.bramero.vwechat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Creating a group: a name of two characters or more leads on to the member picker. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {

    @Test
    public void nameOfTwoCharactersOpensTheMemberPicker() {
        CreateGroupActivity activity = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.group_name);
        Button next = (Button) activity.findViewById(R.id.next_step);
        assertFalse(next.isEnabled());

        // One character keeps the button disabled, and the click below starts nothing.
        name.setText("项");
        assertFalse(next.isEnabled());
        next.performClick();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        name.setText("项目");
        assertTrue(next.isEnabled());
        next.performClick();
        // getNextStartedActivity removes the intent it returns, so a second null call shows that
        // only one activity was started.
        assertNotNull(Shadows.shadowOf(activity).getNextStartedActivity());
        // one picker, not two
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
