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
		sp.addGeneralContacts("8,7,,9");
		sp.saveToCommon("8");
		assertEquals("7,8,9", sp.getContactIds());
		assertTrue(sp.isSavedToCommon("9"));
		sp.removeContactId("8");
		assertEquals("7,9", sp.d());
		assertFalse(sp.f("8"));
		sp.clearGeneralContacts();
		assertEquals("", sp.getGeneralContacts());

		sp.saveVoipNumber("10086");
		sp.saveVoipNumber("10086");
		assertEquals(Collections.singletonList("10086"), sp.getVoipNumbers());
		sp.removeVoipNumber("10086");
		assertFalse(sp.containsVoipNumber("10086"));
	}

	@Test
	public void qrCodesReadBackTheirText() {
		String text = "http://qr.example/v/g/abc";
		Bitmap code = EncodingUtils.createQRCode(text, 300, 300, null);
		assertEquals(text, CaptureActivity.decode(code));
	}

	@Test
	public void namesSortByPinyin() {
		List<String> names = new ArrayList<String>(Arrays.asList("张三", "李四", "王五", "alice"));
		Collections.sort(names, (x, y) -> ToPinYin.toPinyin(x).compareToIgnoreCase(ToPinYin.toPinyin(y)));
		assertEquals(Arrays.asList("alice", "李四", "王五", "张三"), names);
		assertEquals("zs", ToPinYin.toPinyinInitials("张三"));
	}
}
