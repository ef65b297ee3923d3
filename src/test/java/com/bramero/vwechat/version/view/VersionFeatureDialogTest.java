/*
 * Shows VersionFeatureDialog in a bare activity and exercises two of its buttons. The more button
 * must start MyBrowserActivity without recording anything. The close button must write to the
 * SharedPreferences file named by checkToOle applied to VersionModel's class name. anyFeatureShown
 * treats any entry in that file as features marked shown.
 */
package com.bramero.vwechat.version.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.version.model.VersionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class VersionFeatureDialogTest {

    private static boolean anyFeatureShown() {
        SharedPreferences prefs = VWeChatApplication.getApplication().getSharedPreferences(
                VWeChatApplication.getInstance().checkToOle(VersionModel.class.getName()), Context.MODE_PRIVATE);
        // Any key at all counts, so the file must start empty for the check before close to hold.
        return !prefs.getAll().isEmpty();
    }

    @Test
    public void moreOpensTheFeaturePageAndCloseMarksTheFeaturesShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VersionFeatureDialog dialog = new VersionFeatureDialog();
        dialog.show(activity.getFragmentManager(), "features");
        // Runs the show transaction at once, so getDialog() below is not null.
        activity.getFragmentManager().executePendingTransactions();

        dialog.getDialog().findViewById(R.id.btn_version_features_more).performClick();
        Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
        assertTrue(page.getComponent().getClassName().endsWith("MyBrowserActivity"));
        assertFalse(anyFeatureShown());

        dialog.getDialog().findViewById(R.id.close).performClick();
        assertTrue(anyFeatureShown());
    }
}
