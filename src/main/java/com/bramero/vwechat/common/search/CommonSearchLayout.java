package com.bramero.vwechat.common.search;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.speech.SpeechInputDialog;
import com.bramero.vwechat.contact.speech.SpeechRecognizerUtil;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

/**
 * The app's search box: a voice button, the text field and a clear button. Typing reports each
 * text to the SearchListener (onSearch, or onClear when emptied); with search action 1 a search
 * is only reported when the keyboard's search key is pressed. Clearing from code (clearText,
 * reset, a) does not report.
 */
public class CommonSearchLayout extends LinearLayout {

    /** Search on each change of the text. */
    public static final int SEARCH_ON_CHANGE = 0;
    /** Search when the keyboard's search key is pressed. */
    public static final int SEARCH_ON_ACTION = 1;

    private final EditText input;
    private final View voice;
    private final View clear;
    private SearchListener searchListener;
    private OnClickListener inputListener;
    private int searchAction = SEARCH_ON_CHANGE;
    private boolean silent;

    public CommonSearchLayout(Context context) {
        this(context, null);
    }

    public CommonSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.common_search_layout, this, true);
        input = (EditText) findViewById(R.id.common_search_input);
        voice = findViewById(R.id.common_search_voice);
        clear = findViewById(R.id.common_search_clear);
        clear.setVisibility(GONE);
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });
        // Unless a screen sets its own, the voice button opens the speech input and searches what
        // it hears; an error is shown as the recognizer words it.
        voice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final SpeechInputDialog speech = new SpeechInputDialog();
                final StringBuilder heard = new StringBuilder();
                speech.setListener(new RecognizerDialogListener() {
                    @Override
                    public void onResult(RecognizerResult result, boolean isLast) {
                        heard.append(SpeechRecognizerUtil.parseResult(result));
                        if (isLast) {
                            setText(heard.toString());
                        }
                    }

                    @Override
                    public void onError(SpeechError error) {
                        speech.dismiss();
                        Toast.makeText(getContext(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
                    }
                });
                speech.startListening((Activity) getContext());
            }
        });
        input.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputListener != null) {
                    inputListener.onClick(v);
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clear.setVisibility(s.length() == 0 ? GONE : VISIBLE);
                if (silent || searchListener == null) {
                    return;
                }
                if (s.length() == 0) {
                    searchListener.onClear();
                } else if (searchAction == SEARCH_ON_CHANGE) {
                    searchListener.onSearch(s.toString());
                }
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && searchListener != null) {
                    if (input.length() > 0) { // an emptied box was reported as a clear
                        searchListener.onSearch(input.getText().toString());
                    }
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
    }

    public void setSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    /** Called when the text field is tapped. */
    public void setInputListener(OnClickListener listener) {
        this.inputListener = listener;
    }

    public void setVoiceListener(OnClickListener listener) {
        voice.setOnClickListener(listener);
    }

    /** SEARCH_ON_CHANGE (the default) or SEARCH_ON_ACTION. */
    public void setSearchAction(int action) {
        this.searchAction = action;
    }

    public Editable getText() {
        return input.getText();
    }

    /** Puts a text in the box (a past search, a voice result) and searches it. */
    public void setText(CharSequence text) {
        input.setText(text);
        input.setSelection(input.getText().length());
        if (searchAction == SEARCH_ON_ACTION && searchListener != null && text != null && text.length() > 0) {
            searchListener.onSearch(text.toString());
        }
    }

    /** Empties the box without reporting it. */
    public void clearText() {
        silent = true;
        input.setText("");
        silent = false;
    }

    public void clearQuietly() {
        clearText();
    }

    /** Empties the box and puts it back in its resting state, keyboard hidden. */
    public void reset() {
        clearText();
        input.clearFocus();
        hideKeyboard();
    }

    public void resetBox() {
        reset();
    }

    /** Focuses the text field and shows the keyboard. */
    public void showFocusedState() {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void focusAndShowKeyboard() {
        showFocusedState();
    }

    /** Starts voice input as if the voice button were pressed. */
    public void startVoiceInput() {
        voice.performClick();
    }

    /** Lays the box out for a search begun by voice: focused, with voice input started. */
    public void adjustLayout() {
        showFocusedState();
        startVoiceInput();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }
}
