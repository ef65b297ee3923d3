/*
 * Converts Chinese text to pinyin with pinyin4j one char at a time, without tones. toPinyin keeps
 * characters that have no reading. toUpperPinyin does the same in uppercase after dropping commas.
 * toPinyinInitials keeps only the first letter of each reading and strips non-word characters. A
 * polyphonic character contributes only its first reading.
 */
package com.bramero.vwechat.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ToPinYin {

	/**
	 * 获取汉字串拼音，英文字符不变
	 * 
	 * @param chinese 汉字串
	 * @return 汉语拼音
	 */
	public static String toPinyin(String chinese) {
		String pinyinStr = "";
		char[] newChar = chinese.toCharArray();// 转为单个字符
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < newChar.length; i++) {
			// Chars up to 128 are copied without a lookup. Example: "中a" gives "zhonga".
			if (newChar[i] > 128) {
				try {
					String[] strings = PinyinHelper.toHanyuPinyinStringArray(newChar[i], defaultFormat);
					if (strings != null) {
						// The library returns every reading of a polyphonic character, and only
						// the first is used.
						pinyinStr += strings[0];
					} else {
						// 非汉字则保留原字符
						pinyinStr += newChar[i];
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pinyinStr += newChar[i];
			}
		}
		return pinyinStr;
	}

	/**
	 * 汉字转为大写拼音 如果要转为小写直接把 UPPERCASE 换很 LOWERCASE
	 */
	public static String toUpperPinyin(String cnStr) throws BadHanyuPinyinOutputFormatCombination {

		// Commas are removed before conversion, so they never reach the result.
		cnStr = cnStr.replace(",", "");
		char[] chars = cnStr.toCharArray();
		String pinyinStr = "";
		for (int i = 0; i < chars.length; i++) {
			// Any exception is caught here for each character, and that character then adds
			// nothing, so the declared exception does not leave the method.
			try {
				// Unlike toPinyin, every char is looked up, with a new format object each time;
				// ASCII chars get no reading and fall through to the else branch unchanged.
				String[] hanyuPinyinSRings = PinyinHelper.toHanyuPinyinStringArray(chars[i], createUpperFormat());
				if (hanyuPinyinSRings != null) { // 非空判断
					pinyinStr += hanyuPinyinSRings[0];
				} else {
					// 如果非汉字,则还使用原字符
					pinyinStr += chars[i];
				}
			} catch (Exception e) {
			}
		}
		return pinyinStr;
	}

	// 设置转大写
	private static HanyuPinyinOutputFormat createUpperFormat() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// With WITH_U_AND_COLON and uppercase, the vowel ü comes out as "U:".
		format.setVCharType(HanyuPinyinVCharType.WITH_U_AND_COLON);
		return format;
	}

	/**
	 * 获取汉字串拼音首字母，英文字符不变
	 * 
	 * @param chinese 汉字串
	 * @return 汉语拼音首字母
	 */
	public static String toPinyinInitials(String chinese) {
		String pinyinStr = "";
		char[] newChar = chinese.toCharArray();// 转为单个字符
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		for (int i = 0; i < newChar.length; i++) {
			if (newChar[i] > 128) {
				try {

					String[] strings = PinyinHelper.toHanyuPinyinStringArray(newChar[i], defaultFormat);

					// A char above 128 with no reading adds nothing here, whereas toPinyin keeps
					// such a char.
					if (strings != null) {
						pinyinStr += strings[0].charAt(0);
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pinyinStr += newChar[i];
			}
		}
		// \W removes every char outside letters, digits and underscore, so spaces and punctuation
		// copied from ASCII input disappear. Example: "中 a!" gives "za".
		return pinyinStr.replaceAll("\\W", "").trim();
	}

}
