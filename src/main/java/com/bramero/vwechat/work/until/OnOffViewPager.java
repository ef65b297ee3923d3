/*
 * A ViewPager whose paging can be switched off with the public scrollEnabled flag. When the flag
 * is false, or the pager is on page 0 with no child views, it neither intercepts nor handles
 * touches.
 */
package com.bramero.vwechat.work.until;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class OnOffViewPager extends ViewPager {

    public OnOffViewPager(Context context) {
		super(context);
    }

    public OnOffViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    
    public boolean scrollEnabled = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	if(scrollEnabled){
    		if(this.getCurrentItem()==0&&this.getChildCount()==0){
    			return false;
    		}else{
    			return super.onInterceptTouchEvent(event);
    		}
    	}else{
    		return false;
    	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if(scrollEnabled){
    		if(this.getCurrentItem()==0&&this.getChildCount()==0){
    			return false;
    		}else{
    			// An IndexOutOfBoundsException from ViewPager's own touch handling is swallowed,
    			// and the touch is treated as unhandled.
    			try {
    				return super.onTouchEvent(event);
    			} catch (IndexOutOfBoundsException e) {
    				return false;
    			}
    		}
    	}else{
    		return false;
    	}
    	
    }

}
