/*
 * Builds the share sheet with a listener that records which callback ran. Four times in turn, it
 * shows the sheet at the decor view, clicks one row and checks that the sheet has closed. The
 * recorded weixin, sms, mail shows each channel row calls its own callback and the cancel row
 * calls none.
 */
package com.bramero.vwechat.contact.personaldetail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.personaldetail.presenter.MyPopWindowListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The person detail's share sheet: each row closes the sheet and hands on its channel. */
@RunWith(RobolectricTestRunner.class)
public class PersonButtomPopuwindowTest {

    @Test
    public void rowsHandOnTheirChannelAndCancelHandsOnNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> chosen = new ArrayList<>();
        PersonButtomPopuwindow sheet = new PersonButtomPopuwindow(activity, new MyPopWindowListener() {
            @Override
            public void onMailSelected() {
                chosen.add("mail");
            }

            @Override
            public void onWeixinSelected() {
                chosen.add("weixin");
            }

            @Override
            public void onSmsSelected() {
                chosen.add("sms");
            }
        });
        View content = sheet.getContentView();
        // The row order fixes the order of the expected list: wechat, msg, email, then cancel.
        int[] rows = {R.id.perosonD_btmpop_wechat_LL, R.id.perosonD_btmpop_msg_LL,
                R.id.perosonD_btmpop_email_LL, R.id.personD_btmpop_cancel_LL};
        for (int row : rows) {
            // The sheet is shown again before each click because the previous click closed it.
            sheet.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
            content.findViewById(row).performClick();
            assertFalse(sheet.isShowing());
        }
        // Four clicks give three entries because the cancel row adds nothing.
        assertEquals("[weixin, sms, mail]", chosen.toString());
    }
}
