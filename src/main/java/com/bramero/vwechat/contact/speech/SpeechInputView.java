/*
 * Runs speech input from a single ImageView that serves as both the toggle button and the volume
 * meter, with no dialog. The view's tag holds the running flag: startListening sets it true, and
 * onEndOfSpeech sets it false and restores the idle icon; stopListening and onError also go
 * through onEndOfSpeech. A click reads the tag to choose between starting and stopping. Results
 * and errors go to an optional RecognizerDialogListener.
 */
package com.bramero.vwechat.contact.speech;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;

import java.util.Arrays;
import java.util.List;

/**
 * 语音输入框
 */

@NBSInstrumented

public class SpeechInputView implements RecognizerListener, View.OnClickListener {

    Context context;
    private ImageView levelView;
    private SpeechRecognizer recognizer;
    private RecognizerDialogListener listener;
    private static final List<Integer> speakIcons = Arrays.asList(
            R.drawable.speak_1,
            R.drawable.speak_2,
            R.drawable.speak_3,
            R.drawable.speak_4,
            R.drawable.speak_5,
            R.drawable.speak_6);

    public SpeechInputView(Context context, final ImageView levelView) {
        this.context = context;
        this.levelView = levelView;
        // onClick unboxes the tag as a boolean, so the tag must already hold a Boolean, set by
        // startListening or onEndOfSpeech, when the first click arrives.
        levelView.setOnClickListener(this);
    }


    private void createRecognizer() {
        // Uses the SpeechRecognizerUtil defaults: no init listener and asr_ptt set to 1.
        recognizer = SpeechRecognizerUtil.createRecognizer(context);
    }

    public void startListening() {
        if (recognizer == null) {
            createRecognizer();
        }
        // The flag is set before listening starts, so a click while listening goes to
        // stopListening.
        levelView.setTag(true);
        recognizer.startListening(this);
    }

    public void stopListening() {
        if (recognizer != null && recognizer.isListening()) {
            recognizer.stopListening();
        }
        // onEndOfSpeech is called directly, so the flag and icon reset even when the recognizer
        // wasn't listening.
        onEndOfSpeech();
    }

    @Override
    public void onBeginOfSpeech() {
        if (levelView != null) {
            levelView.setImageResource(R.drawable.speak_1);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        boolean running = (boolean) levelView.getTag();
        if (!running) {
            startListening();
        } else {
            stopListening();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onEndOfSpeech() {
        levelView.setTag(false);
        levelView.setImageResource(R.drawable.speak);
    }

    @Override
    public void onError(SpeechError error) {
        if (listener != null) {
            listener.onError(error);
        }
        // After an error the view returns to idle, so the next click starts again.
        onEndOfSpeech();
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean b) {
        if (listener != null) {
            listener.onResult(recognizerResult, b);
        }
        // The last result restores the idle icon; only onEndOfSpeech clears the running flag.
        if (b) {
            levelView.setImageResource(R.drawable.speak);
        }
    }

    @
    Override
    public void onVolumeChanged(int progress, byte[] data) {
        try {
            // Same scale as the dialog: progress 14 gives 14 × 6 / 21 = 4, the fifth frame; any
            // result of 6 or more is clamped to 5.
            int level = progress * speakIcons.size() / 21;
            if (level >= speakIcons.size()) {
                level = speakIcons.size() - 1;
            }
            levelView.setImageResource(speakIcons.get(level));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

}
