/*
 * Shows a translucent dialog fragment while the iFlytek speech recognizer listens, animating a
 * level image from the reported volume and forwarding errors and results to a
 * RecognizerDialogListener. startListening shows the fragment, creates the recognizer on first use
 * and starts it with this fragment as its RecognizerListener. The dialog closes when speech ends,
 * when its view is tapped or when it is cancelled, and these paths stop the recognizer if it is
 * still listening. The other lifecycle overrides only wrap the framework calls with NBS
 * instrumentation.
 */
package com.bramero.vwechat.contact.speech;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;

import java.util.Arrays;
import java.util.List;

@NBSInstrumented

public class SpeechInputDialog extends DialogFragment
        implements RecognizerListener, View.OnClickListener {

    /**
     * Six volume frames from lowest to highest, indexed by onVolumeChanged.
     */
    private static final List<Integer> speakIcons = Arrays.asList(
            R.drawable.speak_1,
            R.drawable.speak_2,
            R.drawable.speak_3,
            R.drawable.speak_4,
            R.drawable.speak_5,
            R.drawable.speak_6);

    private ImageView levelView;
    private SpeechRecognizer recognizer;

    /**
     * Optional receiver for errors and results; both forwarding callbacks check it for null.
     */
    private RecognizerDialogListener listener;

    public void startListening(Activity activity) {
        startListening(activity, true);
    }

    @Override
    public void dismiss() {
        // Stopping here means a tap or end of speech also ends recording; the isListening check
        // skips the stop when the recognizer has already finished.
        super.dismiss();
        if (recognizer != null && recognizer.isListening()) {
            recognizer.stopListening();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or outside touch cancels the dialog without calling the dismiss override,
        // so the recognizer must be stopped here as well.
        if (recognizer != null && recognizer.isListening()) {
            recognizer.stopListening();
        }
    }

    @Override
    public void onBeginOfSpeech() {
        if (levelView != null) {
            // Resets the meter to its lowest frame; levelView stays null until onCreateView has
            // run.
            levelView.setImageResource(R.drawable.speak_1);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any tap on the dialog's root view closes it, which also stops listening.
        dismiss();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(SpeechInputDialog.class.getName());
        super.onCreate(savedInstanceState);
        // With STYLE_NORMAL, the theme gives no title bar and a translucent
        // background.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        // Cancelable so a back press closes the dialog and reaches onCancel.
        setCancelable(true);
        NBSFragmentSession.fragmentOnCreateEnd(SpeechInputDialog.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SpeechInputDialog.class.getName(), "com.bramero.vwechat.contact.speech.SpeechInputDialog", container);
        View v = inflater.inflate(R.layout.webview_audio_dialog, container, false);
        // The shared audio layout is trimmed to its background and level image; its record control
        // is hidden, and the root view takes the dismissing click.
        v.findViewById(R.id.audio_bg).setVisibility(View.VISIBLE);
        levelView = (ImageView) v.findViewById(R.id.audio_level);
        levelView.setImageResource(R.drawable.speak);
        v.findViewById(R.id.audio_record).setVisibility(View.GONE);
        v.setOnClickListener(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(SpeechInputDialog.class.getName(), "com.bramero.vwechat.contact.speech.SpeechInputDialog");
        return v;
    }

    @Override
    public void onEndOfSpeech() {
        // The dialog closes as soon as speech ends; onResult and onError never close it
        // themselves.
        dismiss();
    }

    @Override
    public void onError(SpeechError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean b) {
        // The last-result flag is passed through unchanged; the dialog doesn't parse the text.
        if (listener != null) {
            listener.onResult(recognizerResult, b);
        }
    }

    @
    Override
    public void onVolumeChanged(int progress, byte[] data) {
        // If levelView is still null, setImageResource throws and the frame update is only logged.
        try {
            // Progress 0–3 gives frame 0, 10 gives 2, and 21 or more gives 6 or more, which is
            // clamped to 5.
            int level = progress * speakIcons.size() / 21;
            if (level >= speakIcons.size()) {
                level = speakIcons.size() - 1;
            }
            levelView.setImageResource(speakIcons.get(level));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void startListening(Activity activity, boolean pushToTalk) {
        // show is called with the activity's fragment manager and an empty tag. The recognizer is
        // created only on the first call and reused afterwards, so only that call's pushToTalk
        // takes effect.
        show(activity.getFragmentManager(), "");
        if (recognizer == null) {
            createRecognizer(pushToTalk);
        }
        recognizer.startListening(this);
    }

    private void createRecognizer(boolean pushToTalk) {
        // show commits its transaction asynchronously, so getActivity may still be null here, and
        // SpeechRecognizerUtil then uses the application context; pushToTalk arrives there as the
        // flag that sets asr_ptt.
        recognizer = SpeechRecognizerUtil.createRecognizer(getActivity(), null, pushToTalk);
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(SpeechInputDialog.class.getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SpeechInputDialog.class.getName(), "com.bramero.vwechat.contact.speech.SpeechInputDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(SpeechInputDialog.class.getName(), "com.bramero.vwechat.contact.speech.SpeechInputDialog");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(SpeechInputDialog.class.getName(), "com.bramero.vwechat.contact.speech.SpeechInputDialog");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SpeechInputDialog.class.getName(), "com.bramero.vwechat.contact.speech.SpeechInputDialog");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SpeechInputDialog.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
