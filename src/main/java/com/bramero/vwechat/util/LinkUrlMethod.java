/*
 * A shared LinkMovementMethod for TextViews that opens URL links in MyBrowserActivity only on a
 * short tap and hands other clickable spans to their own onClick. onTouchEvent records the press
 * and release times, maps the touch point to a text offset, highlights the span on press and acts
 * on release; openLink compares the two times. Touches that miss every span fall through to
 * Touch.onTouchEvent.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bramero.library_tbs.view.MyBrowserActivity;

public class LinkUrlMethod
  extends LinkMovementMethod
{
  /**
   * Replaced on every getInstance call with the application context of the most recently passed
   * context; links open with the touched view's context.
   */
  private static Context context;
  /**
   * Created on the first getInstance call and reused, so the timestamps below are shared by every
   * TextView that uses it.
   */
  private static LinkUrlMethod instance;
  private long lastDownTime = 0L;
  private long lastUpTime = 0L;
  
  private LinkUrlMethod() {}
  
  public static LinkUrlMethod getInstance(Context ctx)
  {
  if (instance == null) {
    instance = new LinkUrlMethod();
    }
  context = ctx.getApplicationContext();

  return instance;
}
  
  public boolean onTouchEvent(TextView textView, Spannable buffer, MotionEvent event)
  {
    int action = event.getAction();
    // 0 and 1 are MotionEvent.ACTION_DOWN and ACTION_UP; moves and all other actions go straight
    // to Touch.
    if ((action == 1) || (action == 0))
    {
      if (action == 0) {
        this.lastDownTime = System.currentTimeMillis();
      }
      if (action == 1) {
        this.lastUpTime = System.currentTimeMillis();
      }
      int x = (int)event.getX();
      int y = (int)event.getY();
      // Subtracting padding and adding scroll puts the point in layout coordinates, e.g. touch x
      // 50 with padding 10 and scroll 30 gives 70.
      int contentX = x - textView.getTotalPaddingLeft();
      int contentY = y - textView.getTotalPaddingTop();
      int scrolledX = contentX + textView.getScrollX();
      int scrolledY = contentY + textView.getScrollY();
      Layout layout = textView.getLayout();
      int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(scrolledY), scrolledX);
      ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
      if (links.length != 0)
      {
        if (action == 1)
        {
          if ((links[0] instanceof URLSpan)) {
            openLink(textView.getContext(), (URLSpan)links[0], textView, buffer);
          } else {
          links[0].onClick(textView);
            }
        }
        else if (action == 0) {
          // On press the span's range is selected to highlight it; returning true consumes the
          // event.
          Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
        }
        return true;
      }
      Selection.removeSelection(buffer);
    }
    return Touch.onTouchEvent(textView, buffer, event);
  }
  
  // 仅在短按时打开链接
  private void openLink(Context ctx, URLSpan span, TextView textView, Spannable spannable)
  {
    // A release within 500 ms of the press opens the link: down at 1000 and up at 1300 opens it,
    // up at 1600 does nothing.
    if (this.lastUpTime - this.lastDownTime < 500L)
    {
      String url = span.getURL();
      Intent intent = new Intent(ctx, MyBrowserActivity.class);
      intent.setData(Uri.parse(url));
      ctx.startActivity(intent);
    }
  }
}
