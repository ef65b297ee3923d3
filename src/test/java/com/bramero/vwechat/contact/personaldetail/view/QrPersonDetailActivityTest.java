/*
 * Opens QrPersonDetailActivity with a person given as a JSON string under "weixinInfo" and checks
 * the shown name. The save button must start an ACTION_INSERT intent carrying the phone number.
 * The SMS button must start an ACTION_SENDTO intent whose body contains the name.
 */
package com.bramero.vwechat.contact.personaldetail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A person read from a QR code: the card, saving to the phone's contacts and sending it by SMS. */
@RunWith(RobolectricTestRunner.class)
public class QrPersonDetailActivityTest {

    @Test
    public void showsCardSavesAndSendsIt() {
        Intent intent = new Intent(VWeChatApplication.getApplication(), QrPersonDetailActivity.class);
        // The card is built from these JSON fields. The telNum value is expected to reappear as
        // the contact's phone.
        intent.putExtra("weixinInfo", "{\"id\":\"m9\",\"memberName\":\"张三\",\"telNum\":\"13800000009\",\"duty\":\"经理\"}");
        QrPersonDetailActivity activity = Robolectric.buildActivity(QrPersonDetailActivity.class, intent).setup().get();
        assertEquals("张三", ((TextView) activity.findViewById(R.id.tv_qr_person_name)).getText().toString());

        activity.findViewById(R.id.tv_qr_person_save).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the later call sees
        // only the SMS intent.
        Intent save = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, save.getAction());
        assertEquals("13800000009", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        activity.findViewById(R.id.tv_qr_person_sms).performClick();
        Intent sms = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains("张三"));
    }
}
