/*
 * Checks DefaultHeadUtil's helpers, then its drawing. colorFor gives the same colour for the same
 * key, and NO_KEY_COLOR for an empty key but not for a phone number. shortName keeps the end of a
 * name. setDefaultHead puts a BitmapDrawable SIZE pixels wide into an ImageView.
 */
package com.bramero.vwechat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bramero.vwechat.VWeChatApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Default heads: one colour per person's key, and the last two characters of the name. */
@RunWith(RobolectricTestRunner.class)
public class DefaultHeadUtilTest {

	@Test
	public void aPersonKeepsTheColourOfTheirKeyAndTheEndOfTheirName() {
		assertEquals(DefaultHeadUtil.colorFor("13800000000"), DefaultHeadUtil.colorFor("13800000000"));
		assertEquals(DefaultHeadUtil.NO_KEY_COLOR, DefaultHeadUtil.colorFor(""));
		assertNotEquals(DefaultHeadUtil.NO_KEY_COLOR, DefaultHeadUtil.colorFor("13800000000"));
		assertEquals("小明", DefaultHeadUtil.shortName("欧阳小明"));
		// Surrounding spaces are dropped before the last two characters are taken. So 欧阳小明 gives
		// 小明, while a padded one-character name gives just 王.
		assertEquals("王", DefaultHeadUtil.shortName(" 王 "));

		ImageView view = new ImageView(VWeChatApplication.getInstance());
		DefaultHeadUtil.getInstance().setDefaultHead("13800000000", "欧阳小明", view);
		assertTrue(view.getDrawable() instanceof BitmapDrawable);
		assertEquals(DefaultHeadUtil.SIZE, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}
}
