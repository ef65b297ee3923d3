/*
 * Builds a dial pad in code: a number line, a 4×3 grid of keys from KEYS, and a row with a
 * show/hide toggle, a call key and a delete key. Digit keys append to the number view, so watchers
 * added with addTextWatcher see every edit. That covers keys, delete and setCallNum. The call key
 * hands the current text to one call listener. setKeysShown hides or shows the grid and tells
 * every status listener.
 */
package com.bramero.vwechat.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone dial pad: the number typed so far, twelve keys, a delete key, a call key and a key that
 * hides or shows the pad. Listeners hear of typing (TextWatcher), of a call with the number typed,
 * and of the pad opening or closing.
 */
public class CustomPhoneNumKeyBoard extends LinearLayout {

	public interface OnCallListener {
		void onCall(String phone);
	}

	public interface OnKeyBoardShowStatusListener {
		void open();

		void close();
	}

	/**
	 * Read row by row at index row * 3 + col. Row 2, column 0 is index 6, "7", and the last row
	 * holds *, 0 and #.
	 */
	static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

	private final TextView numberView;
	private final LinearLayout keysLayout;
	/**
	 * Each listener is told on every show or hide, in the order added. A listener added twice is
	 * told twice.
	 */
	private final List<OnKeyBoardShowStatusListener> statusListeners = new ArrayList<OnKeyBoardShowStatusListener>();
	/**
	 * Only one call listener is kept, and each set replaces the last.
	 */
	private OnCallListener callListener;

	public CustomPhoneNumKeyBoard(Context context) {
		this(context, null);
	}

	public CustomPhoneNumKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		numberView = new TextView(context);
		numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
		numberView.setTextColor(Color.BLACK);
		numberView.setGravity(Gravity.CENTER);
		addView(numberView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		keysLayout = new LinearLayout(context);
		keysLayout.setOrientation(VERTICAL);
		for (int row = 0; row < 4; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int col = 0; col < 3; col++) {
				// A final copy per key, so each click handler appends its own key's text.
				final String key = KEYS[row * 3 + col];
				// Width 0 with weight 1 gives the three keys of a line equal widths.
				line.addView(key(key, new OnClickListener() {
					@Override
					public void onClick(View v) {
						numberView.append(key);
					}
				}), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			keysLayout.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		addView(keysLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout actions = new LinearLayout(context);
		actions.addView(key("▼", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the grid when it is gone and hides it when it is shown. Both also notify
				// the status listeners.
				setKeysShown(keysLayout.getVisibility() != VISIBLE);
			}
		}), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button call = key("呼叫", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callListener != null) {
					// The text is passed as shown, which may be empty. With no listener, a tap
					// does nothing.
					callListener.onCall(getCallNum());
				}
			}
		});
		call.setBackgroundColor(0xFF2DB84D);
		call.setTextColor(Color.WHITE);
		actions.addView(call, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		actions.addView(key("删除", new OnClickListener() {
			@Override
			public void onClick(View v) {
				CharSequence text = numberView.getText();
				// Delete removes only the last character. On an empty number it does nothing.
				if (text.length() > 0) {
					numberView.setText(text.subSequence(0, text.length() - 1));
				}
			}
		}), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(actions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Makes a 20sp button wired to the listener. The caller supplies the layout params.
	 */
	private Button key(String text, OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		button.setOnClickListener(listener);
		return button;
	}

	public String getCallNum() {
		return numberView.getText().toString();
	}

	public void setCallNum(String number) {
		// Null becomes an empty number.
		numberView.setText(number == null ? "" : number);
	}

	public void clearInput() {
		setCallNum("");
	}

	/** Clears the number and shows the keys. */
	public void reset() {
		clearInput();
		// Showing the keys here also calls open() on every status listener.
		setKeysShown(true);
	}

	public void setKeysShown(boolean shown) {
		keysLayout.setVisibility(shown ? VISIBLE : GONE);
		// Listeners are told even when the grid was already in the requested state.
		for (OnKeyBoardShowStatusListener listener : statusListeners) {
			if (shown) {
				listener.open();
			} else {
				listener.close();
			}
		}
	}

	public void setOnCallListener(OnCallListener listener) {
		callListener = listener;
	}

	public void addOnKeyBoardShowStatusListener(OnKeyBoardShowStatusListener listener) {
		statusListeners.add(listener);
	}

	public void addTextWatcher(TextWatcher watcher) {
		numberView.addTextChangedListener(watcher);
	}
}
