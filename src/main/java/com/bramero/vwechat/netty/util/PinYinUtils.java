/*
 * Turns names into Latin-letter forms using the pinyin4j library for Chinese characters: an
 * upper-case index letter, a group name without its prefix, full toneless pinyin, or one initial
 * per character.
 */
package com.bramero.vwechat.netty.util;

import com.rennodor.utils.StringUtils;

import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtils {

	/**
	 * @return 返回传入字符串的第一个字符大写 非字母返回#
	 */
	public static String getFirstLetter(String name) {
		// Null, empty and all-blank names all map to #.
		if (name == null) {
			return "#";
		} else if (name.trim().length() == 0) {
			return "#";
		}
		// Only the first non-blank character counts: "  bob" gives B, while a name starting with a
		// digit or a Chinese character gives #, because the pattern accepts ASCII letters only.
		char ch = name.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(ch + "").matches()) {
			return (ch + "").toUpperCase();
		} else {
			return "#";
		}
	}
	
	public static String stripPrefixBeforeSlash(String groupName) {
		// Drops everything up to and including the first slash, so a/b/c gives b/c. The index must
		// be above zero, so a name starting with a slash, such as /x, is returned unchanged.
		if (StringUtils.isNotEmpty(groupName) && groupName.indexOf("/") > 0) {
			return groupName.substring(groupName.indexOf("/") + 1);
		} else {
			return groupName;
		}
	}
	
	/**
	 * 汉字转换位汉语拼音，英文字符不变
	 * @param chines 汉字
	 * @return 拼音
	 */
	public static String toPinyin(String chines) {
		String pinyinName = "";
		// The argument must not be null.
		char[] nameChar = chines.toCharArray();
		// Lower case, no tone marks, and ü written as v, so each syllable is plain ASCII.
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			for (char c : nameChar) {
				// Only characters from U+4E00 to U+9FA5 are looked up; Latin letters, digits and
				// other symbols are copied as they are.
				String[] readings = Character.toString(c).matches("[\\u4E00-\\u9FA5]+")
						? PinyinHelper.toHanyuPinyinStringArray(c, defaultFormat) : null;
				if (readings != null) {
					// For a character with several readings, the first one in the returned array
					// is used.
					pinyinName += readings[0];
				} else {
					pinyinName += Character.toString(c);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// 转换失败时返回已转换的部分
		}
		return pinyinName;
	}
	
	/**
	 * 将字符串中的中文转化为拼音首字母,其他字符不变
	 */
	public static String toPinyinInitials(String inputString) {
		// Each input character adds exactly one character to the result, so the output has the
		// same length as the input; a null argument throws.
		String result = "";
		for (int i = 0; i < inputString.length(); i++) {
			char ch = inputString.charAt(i);
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(ch); // 一个汉字可能有多个拼音读音
			if (pinyin != null) {
				result += pinyin[0].charAt(0); // 取第一个读音的首字母
			} else {
				result += ch;
			}
		}
		return result;
	}
}
