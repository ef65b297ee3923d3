/*
 * Builds a sort key for a name one character at a time with pinyin4j, set to lower case and no
 * tone marks. Any character above code 128 that has a reading is replaced by its first reading.
 * Every other character is copied unchanged. A null name gives an empty string.
 */
package com.bramero.vwechat.ui.contact;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Sort keys of contact names: the lower-case toneless pinyin of each Chinese character (its first
 * reading), other characters as they are. "张三a" gives "zhangsana".
 */
final class PinyinUtil {

    private PinyinUtil() {}

    static String toPinyin(String name) throws BadHanyuPinyinOutputFormatCombination {
        if (name == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            // Characters up to 128 skip the lookup entirely, and for a character with several
            // readings only the first is used.
            String[] readings = c > 128 ? PinyinHelper.toHanyuPinyinStringArray(c, format) : null;
            if (readings != null && readings.length > 0) {
                sb.append(readings[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
