/*
 * Modal dialog that shows a file name, a title and a progress bar scaled 0 to 100. updateProgress
 * posts values as messages to a Handler, so the bar is only changed on the thread that built the
 * dialog. Other message codes close the dialog, and one of them also shows a failure toast.
 */
package com.bramero.vwechat.ui.address.adpater;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.util.MyProgressBar;

public class MyDownloadDialog extends Dialog implements DialogInterface {
    Button confirmButton;
    TextView leftResultView, rightResultView, fileNameView, titleView;
    Context context;
    String text = "";
    private MyProgressBar progressBar;
    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that creates the
     * dialog. Code 1 sets progress from arg1, codes 2 and 3 dismiss the dialog, and code 3 also
     * shows a download-failed toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int arg1 = msg.arg1;
                    progressBar.setProgress(arg1);
                    progressBar.getProgress();
                    progressBar.getMax();
                    break;
                case 2:
                    dismiss();
                    cancel();
                    break;
                case 3:
                    dismiss();
                    cancel();
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public MyDownloadDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Only this constructor inflates the layout and binds the views, so updateProgress and
     * getProgress need a dialog built this way. Touch-outside and back-key cancellation are both
     * turned off, which leaves closing to code.
     */
    public MyDownloadDialog(Context context, String fileName, String titel) {
        this(context, R.style.dialogNeed);
        this.context = context;
        setContentView(R.layout.a_my_download_dialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initViews(100);
        bindListeners();
        fileNameView.setText(fileName);
        titleView.setText(titel);
    }

    private void initViews(int max) {
        confirmButton = (Button) findViewById(R.id.button1);
        // The confirm button starts hidden; bindListeners still gives it a handler that closes the
        // dialog.
        confirmButton.setVisibility(View.GONE);
        leftResultView = (TextView) findViewById(R.id.resultLeft);
        rightResultView = (TextView) findViewById(R.id.resultRight);
        fileNameView = (TextView) findViewById(R.id.file_name);
        titleView = (TextView) findViewById(R.id.title);
        progressBar = (MyProgressBar) findViewById(R.id.uploadbar);
        progressBar.setMax(max);
    }

    /**
     * Posts a message only when the value differs from the bar's current one, so 40 followed by 40
     * gives one update. The constructor sets the max to 100, so values are percentages.
     */
    public void updateProgress(int progress) {
        if (progress != progressBar.getProgress()) {
            Message message = new Message();
            message.what = 1;
            message.arg1 = progress;
            handler.sendMessage(message);
        }
    }

    public int getProgress() {
        return progressBar.getProgress();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                cancel();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
}
