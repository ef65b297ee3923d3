/*
 * WebView from the Tencent X5 SDK that decides, during each gesture, whether its parent may steal
 * the touch stream. On a down event it blocks parent interception. On each move it keeps blocking
 * only while horizontal distance from the down point exceeds vertical distance, so a mostly
 * vertical drag can be taken by an enclosing scroll container. Every action is printed, and all
 * events still go to the WebView's own handling.
 */
package com.bramero.vwechat.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.smtt.sdk.WebView;

public class ScrollWebView extends WebView {
    private float deltaX;
    private float deltaY;
    private float downX;
    private float downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                System.out.println("Up");
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a down at (100,100) and a move to (160,120) give 60 > 20, so the parent
                // stays blocked. A move to (110,180) gives 10 < 80, so the parent may intercept
                // and this view then receives a cancel.
                this.deltaX = Math.abs(event.getX() - this.downX);
                this.deltaY = Math.abs(event.getY() - this.downY);
                System.out.println("Move," + deltaX + "," + deltaY);
                getParent().requestDisallowInterceptTouchEvent(this.deltaX > this.deltaY);
                break;
            case MotionEvent.ACTION_DOWN:
                System.out.println("Down");
                this.downX = event.getX();
                this.downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                System.out.println("Cancel");
                break;
            default:
                System.out.println("Action=" + event.getAction());
        }
        return super.onTouchEvent(event);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollWebView(Context context) {
        super(context);
    }
}
