/*
 * Draws a filled rectangle in one of eight colors with one or two initials centered on it.
 * abbreviate picks the text: the last character of the trimmed name when that character is a Han
 * ideograph, otherwise the upper-cased first letters of up to two whitespace-separated words.
 * colorIndex maps a string to a color from its hash, so the same string always gets the same
 * color.
 */
package com.chinamobile.ysx.widget.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.chinamobile.ysx.R;

/**
 * 没有头像时以姓名缩写作头像：中文取最后一个字，其余取前两个词的首字母；
 * 背景色由种子字符串固定地选自 8 种颜色之一。
 */
public class NameAbbrAvatarDrawable extends Drawable {
    private static final int[] BG_COLORS = {R.color.m_abbr_avatar_bg_1, R.color.m_abbr_avatar_bg_2,
            R.color.m_abbr_avatar_bg_3, R.color.m_abbr_avatar_bg_4, R.color.m_abbr_avatar_bg_5,
            R.color.m_abbr_avatar_bg_6, R.color.m_abbr_avatar_bg_7, R.color.m_abbr_avatar_bg_8};

    private final String abbr;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NameAbbrAvatarDrawable(Context context, String name, String seed) {
        abbr = abbreviate(name);
        // A null seed falls back to the name, and if both are null, index 0 is used.
        bgPaint.setColor(context.getResources().getColor(BG_COLORS[colorIndex(seed == null ? name : seed)]));
        textPaint.setColor(context.getResources().getColor(R.color.m_abbr_avatar_fg));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    static int colorIndex(String seed) {
        // Masking the sign bit keeps the remainder non-negative: a hash of -7 becomes 2147483641,
        // and 2147483641 % 8 = 1.
        return seed == null ? 0 : (seed.hashCode() & 0x7fffffff) % BG_COLORS.length;
    }

    static String abbreviate(String name) {
        if (name == null || name.trim().length() == 0) {
            return "";
        }
        String s = name.trim();
        char last = s.charAt(s.length() - 1);
        // Only the final character is tested, so a name ending in a Han character yields just that
        // character.
        if (Character.UnicodeScript.of(last) == Character.UnicodeScript.HAN) {
            return String.valueOf(last);
        }
        // The string was trimmed, so split gives no empty first word for charAt(0); for example,
        // "new user" yields "NU".
        String[] words = s.split("\\s+");
        StringBuilder sb = new StringBuilder();
        // The loop stops after two letters, however many words the name has.
        for (int i = 0; i < words.length && sb.length() < 2; i++) {
            sb.append(Character.toUpperCase(words[i].charAt(0)));
        }
        return sb.toString();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        canvas.drawRect(b, bgPaint);
        // The text size is 45% of the height, so the initials grow and shrink with the bounds.
        textPaint.setTextSize(b.height() * 0.45f);
        // Shifting by the midpoint of ascent and descent puts the middle of the glyphs, not their
        // baseline, on the vertical center.
        float y = b.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(abbr, b.exactCenterX(), y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        bgPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the background takes the color filter; the initials keep their own color.
        bgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
