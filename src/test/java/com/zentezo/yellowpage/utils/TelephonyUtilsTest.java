/*
 * Two Robolectric tests call TelephonyUtils.queryBalance with a phone number and a network code,
 * then read what the SmsManager shadow last sent and the latest toast.
 */
package com.zentezo.yellowpage.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.zentezo.yellowpage.main.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Checking the balance by SMS: the operator's number and text are chosen from the network code. */
@RunWith(RobolectricTestRunner.class)
public class TelephonyUtilsTest {

	@Test
	public void telecomBalanceQuerySendsItsSms() {
		App.setApplication(RuntimeEnvironment.getApplication());
		TelephonyUtils.getInstance(RuntimeEnvironment.getApplication()).queryBalance("13300000000", "46003");
		// The shadow records the last text message; with none sent these params are null, which
		// the second test relies on.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10001", sms.getDestinationAddress());
		assertEquals("102", sms.getText());
	}

	@Test
	public void mobileWithoutHomeLocationSendsNothingAndSaysSo() {
		// the home-location library isn't loaded here, so the province is unknown
		App.setApplication(RuntimeEnvironment.getApplication());
		TelephonyUtils.getInstance(RuntimeEnvironment.getApplication()).queryBalance("13900000000", "46000");
		// Nothing was sent, so there are no last message params.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals("当前手机号码归属地无法获取，请致电运营商查询！！", ShadowToast.getTextOfLatestToast());
	}
}
