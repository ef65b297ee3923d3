/*
 * Colours the matches of a search text inside the text the view already holds. setHighlightText
 * reads getText, rebuilds it as a SpannableString with one foreground span for each match found
 * without regard to case, and sets it back. It must therefore run after setText, and a later
 * setText replaces the coloured text.
 */
package com.bramero.vwechat.ui.contact;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bramero.vwechat.common.search.TextViewHighLightUtil;

/**
 * A TextView that colours every occurrence of a search text in what it shows (ignoring case).
 */
public class HighlightTextView extends TextView {

    public static final int HIGHLIGHT_COLOR = Color.parseColor("#1E90FF");

    public HighlightTextView(Context context) {
        super(context);
    }

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHighlightText(String highlight) {
        CharSequence text = getText();
        // Empty text or an empty key does nothing, because an empty key would never move the
        // search forward.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(highlight)) {
            return;
        }
        String plain = text.toString();
        String key = highlight;
        SpannableString span = new SpannableString(plain);
        int from = TextViewHighLightUtil.indexOfIgnoreCase(plain, key, 0);
        while (from >= 0) {
            span.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), from, from + key.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next search starts at the end of this match, so matches never overlap: in "aaa"
            // the key "aa" colours only the first two characters.
            from = TextViewHighLightUtil.indexOfIgnoreCase(plain, key, from + key.length());
        }
        setText(span);
    }
}
