/*
 * Shows a horizontal, scrollable strip of tappable text items built from a list of names, either
 * WeixinInfo member names or BaseContactBean names. Each set call moves the current item views
 * onto a recycle stack, then adds one TextView per list entry in list order, then restyles the
 * last item and scrolls to the right end. Views taken from the stack are reused before new ones
 * are inflated. A tap reports the item's index in the strip to the registered OnItemClickListener,
 * and that index matches the entry's position in the list last set.
 */
package com.bramero.vwechat.ui.address.weixin.adpter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.List;
import java.util.Stack;

@NBSInstrumented
public class AddressNavigationView extends HorizontalScrollView implements
		View.OnClickListener {

	/**
	 * Separator drawn at the right of every item except the last; its minimum height also fixes
	 * the height of the item row. Field initializers run before the constructor body, so it is
	 * ready when initViews reads it.
	 */
	private Drawable breadDrawable = getResources().getDrawable(
			R.drawable.bread_bg_1);

	private OnItemClickListener itemClickListener;

	/**
	 * Detached item views waiting for reuse; obtainItemView pops from here before inflating a new
	 * one.
	 */
	private Stack<View> recycledViews = new Stack<View>();

	/**
	 * The single child of the scroll view, holding all items from left to right.
	 */
	LinearLayout container;

	public AddressNavigationView(Context context) {
		super(context);
		initViews();
	}

	public AddressNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public AddressNavigationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public AddressNavigationView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	private void initViews(){
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setBackgroundResource(R.drawable.bread_bg_2);
		container.setGravity(Gravity.CENTER_VERTICAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, breadDrawable.getMinimumHeight());
		addView(container, params);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Children are pushed in order and then removed, because a view still attached to this
	 * container cannot be added again; the former last child ends up on top of the stack and is
	 * reused first.
	 */
	private void recycleViews(){
		for (int i = 0; i < container.getChildCount(); i++) {
			recycledViews.add(container.getChildAt(i));
		}
		container.removeAllViews();
	}

	public void setWeixinNotes(List<WeixinInfo> notes){
		if (container == null){
			return;
		}
		recycleViews();
		// An empty list leaves the strip blank, and scrollToLast is skipped because it needs at
		// least one child.
		if (!notes.isEmpty()){
			addWeixinNotes(notes);
			scrollToLast();
		}
	}

	public void setContactNotes(List<BaseContactBean> notes){
		if (container == null){
			return;
		}
		recycleViews();
		if (!notes.isEmpty()){
			addContactNotes(notes);
			scrollToLast();
		}
	}

	private void addContactNotes(List<BaseContactBean> notes){
		for (BaseContactBean bean : notes){
			container.addView(obtainItemView(bean.getName()));
		}
	}

	private void addWeixinNotes(List<WeixinInfo> notes){
		for (WeixinInfo weixinInfo: notes){
			container.addView(obtainItemView(weixinInfo.getMemberName()));
		}
	}

	private void scrollToLast(){
		// Only reached with a non-empty list, so the last child exists. The current level is drawn
		// in dark grey without the separator, while the other items stay blue.
		TextView lastItem = (TextView) container.getChildAt(container.getChildCount()-1);
		lastItem.setTextColor(Color.rgb(63, 63, 63));
		lastItem.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		// Posting delays the scroll until the new children have been laid out, so the full width
		// is known when scrolling to the end.
		post(new Runnable() {

			@Override
			public void run() {
				fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	private View obtainItemView(String text) {
		TextView view = null;
		if (!recycledViews.isEmpty()) {
			view = (TextView) recycledViews.pop();
			// The separator is put back because this view may have been the last item, whose
			// drawables scrollToLast removed. Newly inflated views keep whatever the item layout
			// defines.
			view.setCompoundDrawablesWithIntrinsicBounds(null, null,
					breadDrawable, null);
		}
		if (view == null) {
			view = (TextView) inflate(getContext(),
					R.layout.address_navigation_item, null);
		}
		view.setTextColor(Color.rgb(87, 128, 227));
		view.setOnClickListener(this);
		view.setText(text);
		return view;
	}

	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		if (container != null && itemClickListener != null){
			// The index is the child's position in the container, which is the entry's position in
			// the list last given.
			int index = container.indexOfChild(view);
			itemClickListener.onItemClick(view, index);
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}

}
