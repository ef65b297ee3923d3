/*
 * Pairs a TextView with a link movement method, so a tap on a link runs that link while any other
 * touch passes to the parent, such as a list row. The movement method sets linkHit during
 * super.onTouchEvent, and onTouchEvent reads it right afterwards. For that reason the flag is
 * cleared before each event.
 */
package com.bramero.vwechat.ui.im.util;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text view whose links are clickable without it swallowing touches elsewhere (so a list row
 * holding it still gets its clicks). LocalLinkMovementMethod does the link handling and can be
 * set on any TextView.
 */
public class TextViewFixTouchConsume extends TextView {
    /**
     * Only LocalLinkMovementMethod sets this flag, and it applies only to the event being handled.
     */
    boolean linkHit;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkHit = false;
        boolean handled = super.onTouchEvent(event);
        // With LocalLinkMovementMethod set, the view claims an event only when it touched a link.
        // With any other movement method, it keeps TextView's own answer.
        return linkHit || (!(getMovementMethod() instanceof LocalLinkMovementMethod) && handled);
    }

    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        private static LocalLinkMovementMethod instance;

        public static LocalLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new LocalLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Converts the touch point into layout coordinates by removing the padding and
                // adding the scroll, then finds the character offset under it.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                if (links.length != 0) {
                    // Down highlights the link's text and up runs the link. Returning true for
                    // both lets the view keep receiving the rest of the gesture.
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                    }
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).linkHit = true;
                    }
                    return true;
                }
                // Off a link, the selection is cleared and Touch still scrolls the text. False is
                // returned so the event is not consumed.
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }
}
