/*
 * Checks several utilities as the app uses them: SharePreferenceUtil's common-contact and VoIP
 * number lists, AllUtil.showTimeStr for chat row times, ParseJSONTools filling a bean from
 * prefixed keys, a QR code round trip through EncodingUtils and CaptureActivity.decode, and
 * sorting by ToPinYin. Each test stands alone; only the first touches stored preferences, under
 * the name "rules".
 */
package com.bramero.vwechat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bramero.vwechat.VWeChatApplication;
import com.rennodor.libzxing.zxing.activity.CaptureActivity;
import com.rennodor.libzxing.zxing.encoding.EncodingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Common contacts, QR codes and pinyin order, as the app uses them. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

	@Test
	public void commonContactsAreOneOrderedListWithoutRepeats() {
		SharePreferenceUtil sp = new SharePreferenceUtil(VWeChatApplication.getInstance(), "rules");
		sp.addGeneralContact("7");
		// "8,7,,9" holds an existing id, an empty entry and two new ones. The result "7,8,9" shows
		// 7 not repeated, the empty entry dropped and first-seen order kept.
		sp.addGeneralContacts("8,7,,9");
		// 8 is already in the list, so this leaves "7,8,9" unchanged.
		sp.saveToCommon("8");
		assertEquals("7,8,9", sp.getContactIds());
		assertTrue(sp.isSavedToCommon("9"));
		// Removing 8 leaves "7,9", so later ids close up with no gap.
		sp.removeContactId("8");
		assertEquals("7,9", sp.getCommonContactIds());
		assertFalse(sp.isCommonContact("8"));
		sp.clearGeneralContacts();
		assertEquals("", sp.getGeneralContacts());

		sp.saveVoipNumber("10086");
		// A second save of the same number leaves one entry, as the singleton list shows.
		sp.saveVoipNumber("10086");
		assertEquals(Collections.singletonList("10086"), sp.getVoipNumbers());
		sp.removeVoipNumber("10086");
		assertFalse(sp.containsVoipNumber("10086"));
	}

	@Test
	public void chatRowTimes() {
		long now = System.currentTimeMillis();
		// A time from today shows as HH:mm, formatted here with the default time zone like the
		// expected string.
		assertEquals(new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(now)), AllUtil.showTimeStr("" + now));
		assertEquals("昨天", AllUtil.showTimeStr("" + (now - 24L * 3600 * 1000)));
		// GregorianCalendar months start at 0, so month 1 is February: 3 Feb 2001 shows as
		// "2001-02-03".
		assertEquals("2001-02-03", AllUtil.showTimeStr("" + new java.util.GregorianCalendar(2001, 1, 3).getTimeInMillis()));
		// A value that isn't a number of milliseconds comes back unchanged.
		assertEquals("刚刚", AllUtil.showTimeStr("刚刚"));
	}

	/**
	 * Fields are package-private and filled by name once the key prefix is removed; untouched
	 * starts as "kept" to show what a null value does.
	 */
	public static class Task {
		String taskId;
		int state;
		boolean read;
		String untouched = "kept";
	}

	@Test
	public void beansAreFilledFieldByFieldWithTheKeyPrefix() throws Exception {
		// state arrives as the string "3" and must become the int 3; t_untouched is null and must
		// leave "kept" in place.
		org.json.JSONObject json = new org.json.JSONObject("{\"t_taskId\":\"42\",\"t_state\":\"3\",\"t_read\":true,\"t_untouched\":null}");
		Task task = (Task) ParseJSONTools.getInstance().parseObject("t_", json, Task.class);
		assertEquals("42", task.taskId);
		assertEquals(3, task.state);
		assertTrue(task.read);
		assertEquals("kept", task.untouched);
		try {
			// Overload without a prefix; "x" cannot become an int, so an IllegalArgumentException
			// is expected and fail() runs only if none is thrown.
			ParseJSONTools.getInstance().parseObject(new org.json.JSONObject("{\"state\":\"x\"}"), Task.class);
			org.junit.Assert.fail();
		} catch (IllegalArgumentException expected) {
			// a value that doesn't fit its field
		}
	}

	@Test
	public void qrCodesReadBackTheirText() {
		String text = "http://qr.example/v/g/abc";
		Bitmap code = EncodingUtils.createQRCode(text, 300, 300, null);
		// Decoding the 300 × 300 bitmap must give back the exact text.
		assertEquals(text, CaptureActivity.decode(code));
	}

	@Test
	public void namesSortByPinyin() {
		List<String> names = new ArrayList<String>(Arrays.asList("张三", "李四", "王五", "alice"));
		// Compares the pinyin spellings case-insensitively: alice, then li, wang and zhang.
		Collections.sort(names, (x, y) -> ToPinYin.toPinyin(x).compareToIgnoreCase(ToPinYin.toPinyin(y)));
		assertEquals(Arrays.asList("alice", "李四", "王五", "张三"), names);
		assertEquals("zs", ToPinYin.toPinyinInitials("张三"));
	}
}
