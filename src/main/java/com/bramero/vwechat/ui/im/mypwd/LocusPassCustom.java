/*
 * Tracks the dots the finger passes over in a list of indices 0 to 8. onDraw paints that list as
 * lit dots joined by lines, plus a line to the finger while it is down. On ACTION_UP the list is
 * joined into the pattern string for the listener. The setting-mode and first-step flags only
 * change the colour of lit dots. checkPassword reads the stored pattern from ACache, while
 * savePassword hands the new pattern to LoginUtil.
 */
package com.bramero.vwechat.ui.im.mypwd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.mypwd.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 gesture lock: the user draws through the dots and, on lifting the finger, the pattern
 * (the dot numbers 0-8 in drawing order, comma separated) goes to the OnCompleteListener. Patterns
 * are kept per login number where LoginUtil keeps the gesture password.
 */
public class LocusPassCustom extends View {

    public interface OnCompleteListener {
        void onComplete(String password);
    }

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> path = new ArrayList<>();
    private OnCompleteListener listener;
    /**
     * With firstStep, this decides the lit-dot colour in onDraw: green when setting and not on the
     * first step, blue otherwise.
     */
    private boolean settingMode = true;
    private boolean firstStep = true;
    /**
     * -1 means no finger is down, and onDraw then skips the line that trails to the finger.
     */
    private float touchX = -1, touchY = -1;

    public LocusPassCustom(Context context) {
        this(context, null);
    }

    public LocusPassCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(8);
        linePaint.setColor(Color.parseColor("#5DA8DE"));
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    /** Setting a new pattern (true) or checking one. */
    public void setSettingMode(boolean settingMode) {
        this.settingMode = settingMode;
        invalidate();
    }

    /** While setting: drawing the pattern the first time (true) or repeating it. */
    public void setFirstStep(boolean firstStep) {
        this.firstStep = firstStep;
        invalidate();
    }

    public boolean checkPassword(String loginNum, String password) {
        String saved = ACache.get(getContext()).getAsString(loginNum + "_GesturesPwd");
        // A missing or empty stored pattern never matches, so nothing passes before a pattern is
        // saved.
        return saved != null && saved.length() > 0 && saved.equals(password);
    }

    public void savePassword(String loginNum, String password) {
        // checkPassword looks under loginNum + "_GesturesPwd", so this save has to land under that
        // same key to be found.
        LoginUtil.resetPassWord(loginNum, password);
    }

    public void clearPassword() {
        path.clear();
        touchX = touchY = -1;
        invalidate();
    }

    public void clearPasswordDelayed(long millis) {
        // The post runs the clear on this view's UI thread after the delay, so the pattern stays
        // visible until then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                clearPassword();
            }
        }, millis);
    }

    private float cell() {
        // A third of the shorter side keeps the grid square. For example, a 900x1200 view gives a
        // cell of 300.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float cx(int dot) {
        // The first term centres the grid in the spare width. In a 900x1200 view, dot 4 sits at x
        // = 0 + 300*1.5 = 450, and cy gives y = 150 + 300*1.5 = 600.
        return (getWidth() - 3 * cell()) / 2 + cell() * (dot % 3 + 0.5f);
    }

    private float cy(int dot) {
        return (getHeight() - 3 * cell()) / 2 + cell() * (dot / 3 + 0.5f);
    }

    /** The dot within a third of a cell of the point, or -1. */
    int dotAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            // With a cell of 300 the hit radius is 100, which is less than half the 300 spacing.
            // Hit areas never overlap, so at most one dot matches.
            if (MathUtil.distance(x, y, cx(i), cy(i)) < cell() / 3) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press starts a new pattern. It then falls through so the press point itself
                // can light a dot.
                path.clear();
                // fall through
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                int dot = dotAt(touchX, touchY);
                // Each dot is taken once. A dot the line only jumps over is not added, because
                // only the dot under the finger counts.
                if (dot >= 0 && !path.contains(dot)) {
                    path.add(dot);
                }
                invalidate();
                // Returning true on ACTION_DOWN keeps the following move and up events coming to
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
                touchX = touchY = -1;
                invalidate();
                // A touch that hit no dot reports nothing. The drawn path stays until
                // clearPassword runs.
                if (!path.isEmpty() && listener != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int d : path) {
                        // Example: the path 0, 4, 8 becomes "0,4,8", with no comma before the
                        // first dot.
                        sb.append(sb.length() == 0 ? "" : ",").append(d);
                    }
                    listener.onComplete(sb.toString());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is cell/6, which is 50 for a cell of 300, well inside the 100 hit radius.
        float r = cell() / 6;
        for (int i = 0; i < 9; i++) {
            dotPaint.setColor(path.contains(i) ? Color.parseColor(settingMode && !firstStep ? "#43A047" : "#5DA8DE")
                    : Color.parseColor("#BDBDBD"));
            canvas.drawCircle(cx(i), cy(i), r, dotPaint);
        }
        for (int i = 1; i < path.size(); i++) {
            canvas.drawLine(cx(path.get(i - 1)), cy(path.get(i - 1)), cx(path.get(i)), cy(path.get(i)), linePaint);
        }
        if (!path.isEmpty() && touchX >= 0) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(cx(last), cy(last), touchX, touchY, linePaint);
        }
    }
}
