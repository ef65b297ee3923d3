package com.bramero.vwechat.common.search;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Colours each occurrence of the search keyword (case ignored) in a TextView's text. The callers
 * set the keyword as setHighLightText, setHighlightText or setKeyword and apply it as highlight
 * or highLight.
 */
public class TextViewHighLightUtil {

    public static final int HIGHLIGHT_COLOR = 0xFF2F7FD0;

    private String keyword = "";

    public void setHighLightText(String keyword) {
        this.keyword = keyword == null ? "" : keyword;
    }

    public void setHighlightText(String keyword) {
        setHighLightText(keyword);
    }

    public void setKeyword(String keyword) {
        setHighLightText(keyword);
    }

    public void highlight(TextView view) {
        CharSequence text = view.getText();
        if (text == null) {
            return;
        }
        SpannableString spannable = new SpannableString(text.toString());
        if (keyword.length() > 0) {
            String source = text.toString();
            String key = keyword;
            int from = indexOfIgnoreCase(source, key, 0);
            while (from >= 0) {
                spannable.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), from, from + key.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = indexOfIgnoreCase(source, key, from + key.length());
            }
        }
        view.setText(spannable);
    }

    public void highLight(TextView view) {
        highlight(view);
    }

    /** Where key next stands in source from start on, case ignored, or -1. */
    public static int indexOfIgnoreCase(String source, String key, int start) {
        for (int i = start; i + key.length() <= source.length(); i++) {
            if (source.regionMatches(true, i, key, 0, key.length())) {
                return i;
            }
        }
        return -1;
    }
}
