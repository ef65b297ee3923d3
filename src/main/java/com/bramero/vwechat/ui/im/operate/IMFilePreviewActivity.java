/*
 * Shows a file attached to a chat message and lets the user download it or open the local copy.
 * onCreate reads "activityName" and gets a MessageManager only when that name is empty or matches
 * MsgDetailActivity. loadChatEntity then uses the "choice_info" extra to load the ChatEntity that
 * supplies the URL, local path, name and size. downloadFile hands the transfer to the Download
 * helper on a new thread, whose callbacks post progress (1), completion (2) and failure (4) to a
 * main-looper handler. On completion the saved path and name are written back to the entity and
 * persisted. The downloaded flag decides whether the operate button opens the file or starts a
 * download.
 */
package com.bramero.vwechat.ui.im.operate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.util.FileIconUtils;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.android.updownload.Download;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.IOException;

@NBSInstrumented
public class IMFilePreviewActivity extends BaseActivity {
    private ImageView fileIconView;
    private TextView fileNameView;
    private TextView fileSizeView;
    LinearLayout downloadLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Typed as Object and cast to MessageManager where used. It is assigned only under the
     * activityName condition in onCreate, and each cast sits behind the same condition.
     */
    Object messageManager;
    ChatEntity chatEntity;
    private LinearLayout backLayout;
    Button operateButton;

    String fileUrl = "";
    File localFile = null;
    String fileName = "";
    /**
     * Decides the button's action and label. It is set from the entity in loadChatEntity and
     * updated by the handler after each download attempt.
     */
    boolean downloaded;
    String activityName = "";


    /**
     * Bound to the main looper explicitly because its messages come from a background thread and
     * the Download callbacks.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                    break;
                case 2:
                    Toast.makeText(IMFilePreviewActivity.this, "文件已保存到" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    if (chatEntity != null) {
                        String localFilePath = msg.obj.toString();
                        // The saved path becomes the entity's local-path field and the file's own
                        // name becomes its display name, then both are persisted, so a later visit
                        // finds the file as downloaded.
                        chatEntity.setAudioInfo(localFilePath);
                        chatEntity.setTvInfoDes(new File(localFilePath).getName());
                        saveChatEntity();
                    }
                    downloadLayout.setVisibility(View.GONE);
                    operateButton.setVisibility(View.VISIBLE);
                    downloaded = true;
                    localFile = new File(msg.obj.toString());
                    // fileName is taken back from the entity, so the display uses the name of the
                    // file actually saved.
                    fileName = chatEntity.getTvInfoDes();
                    refreshViews();
                    break;
                case 4:
                    Toast.makeText(IMFilePreviewActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                    downloadLayout.setVisibility(View.GONE);
                    operateButton.setVisibility(View.VISIBLE);
                    downloaded = false;
                    // Sets the label directly instead of calling refreshViews, so the entity and
                    // localFile are left unchanged after a failure.
                    operateButton.setText("下载原文件");
                    break;
            }
        }
    };
    private int progress = 0;

    private void bindListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Result code 19999 is set on each exit path in this class: the back layout, the
                // back key and both early exits in loadChatEntity.
                setResult(19999, new Intent());
                finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (downloaded) {
                    // With downloaded true but no localFile the click does nothing.
                    if (localFile != null) {
                        FileUtils.openFile(IMFilePreviewActivity.this, localFile);
                    }
                } else {
                    downloadLayout.setVisibility(View.VISIBLE);
                    operateButton.setVisibility(View.GONE);
                    downloadFile(fileUrl, fileName);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void loadChatEntity() {
        Intent intent = getIntent();
        String info = intent.getStringExtra("choice_info");
        if (info == null || "".equals(info)) {
            setResult(19999, new Intent());
            finish();
            return;
        }
        // "choice_info" must hold at least three '#'-separated parts, with the third an integer.
        // Example: "a#b#7" looks up with "a", "b" and 7.
        String[] infos = info.split("#");
        if (StringUtils.isEmpty(activityName) || activityName.equals(MsgDetailActivity.class.getName())) {
            chatEntity = ((MessageManager) messageManager).getOneDetailInfo(infos[0], infos[1], new Integer(infos[2]));
        }
        // Also covers a non-matching activityName: no lookup runs, chatEntity stays null and the
        // activity closes.
        if (chatEntity == null) {
            setResult(19999, new Intent());
            finish();
            return;
        }
        // The URL is set only when reserve2 is non-empty and reserve1 equals "200"; otherwise
        // fileUrl stays empty and a download would use that empty value.
        if (StringUtils.isNotEmpty(chatEntity.getReserve2()) && chatEntity.getReserve1().equals("200")) {
            fileUrl = URLConnect.createNewFileUrl(chatEntity.getReserve2());
        }
        String filePath = chatEntity.getAudioInfo();
        fileName = chatEntity.getTvInfoDes();
        // An isComeMsg value of "false" marks the file as already present at the stored path.
        // Other messages count as downloaded only when a path is stored.
        if (chatEntity.getIsComeMsg().equals("false")) {
            localFile = new File(filePath);
            downloaded = true;
        } else {
            if (filePath != null && !"".equals(filePath)) {
                localFile = new File(filePath);
                downloaded = true;
            }else {
                // Points localFile at where a download would land, but downloaded stays false, so
                // the button still starts a download.
                localFile = new File(Constant.filePath() + "fileDownload/", fileName);
                downloaded = false;
            }
        }
        refreshViews();
    }


    private void initView() {
        fileIconView = (ImageView) findViewById(R.id.iv_file_icon);
        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        fileSizeView = (TextView) findViewById(R.id.tv_file_size);

        downloadLayout = (LinearLayout) findViewById(R.id.ll_download);
        progressBar = (ProgressBar) findViewById(R.id.pb_download);
        progressBar.setMax(100);
        progressText = (TextView) findViewById(R.id.tv_progress);
        backLayout = (LinearLayout) findViewById(R.id.btn_edit);
        operateButton = (Button) findViewById(R.id.btn_operate);
    }

    void refreshViews() {
        fileIconView.setBackgroundResource(FileIconUtils.getFileIconRes(fileName));
        fileNameView.setText(fileName);
        // The size comes from the entity's showImage field, which must parse as a long byte count.
        String displaySize = FileUtils.byteCountToDisplaySize(Long.parseLong(chatEntity.getShowImage()));
        fileSizeView.setText(displaySize);
        // Unlike the non-chat preview, no disk scan happens here; the label follows the downloaded
        // flag alone.
        if (downloaded) {
            operateButton.setText("用其他应用打开");
        } else {
            operateButton.setText("下载原文件");
        }
    }

    void saveChatEntity() {
        // Guarded by the same condition under which messageManager was assigned, so the cast only
        // runs when it was set.
        if (StringUtils.isEmpty(activityName) || activityName.equals(MsgDetailActivity.class.getName())) {
            ((MessageManager) messageManager).updateMsg(chatEntity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(IMFilePreviewActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_show_file_info);
        // Read before anything else because both the manager setup here and the entity load depend
        // on it.
        activityName = getIntent().getStringExtra("activityName");
        if (StringUtils.isEmpty(activityName) || activityName.equals(MsgDetailActivity.class.getName())) {
            messageManager = MessageManager.getInstance(this);
        }
        initView();
        loadChatEntity();
        bindListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is treated like the back layout: result 19999, finish and the push animation, for
        // the first event of a press only.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(19999, new Intent());
            finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
            return true;
        } else {
            return false;
        }
    }

    private void downloadFile(final String url, final String fileName) {
        new Thread(new Runnable() {
            // Each download gets its own Runnable, so the threshold starts at 0 for every attempt.
            private float lastPercent = 0.f;
            @Override
            public void run() {
                String folder = Constant.filePath() + "fileDownload/";
                try {
                    // The name comes from the stored entity, so the resolved target must lie
                    // inside the download folder; otherwise failure is reported and nothing is
                    // fetched.
                    if (!isInsideFolder(new File(folder), new File(folder, fileName))) {
                        handler.sendEmptyMessage(4);
                        return;
                    }
                } catch (IOException e) {
                    Log.e("IMFilePreviewActivity", e.toString() + "文件下载及保存时出现异常！");
                    handler.sendEmptyMessage(4);
                    return;
                }
                Download.getInstance().download(url, folder, fileName, new Download.DownloadCallback() {
                    @Override
                    public void onProgress(long progress, long total) {
                        // Example: 600 of 10000 bytes gives 6.0, which is more than 5 above 0, so
                        // 6 is posted. A later 11.0 is exactly 5 above and is skipped; it must
                        // strictly exceed 5.
                        float percent = progress / (float) total * 100;
                        if (percent - lastPercent > 5) {
                            lastPercent = percent;
                            // Writes the activity's progress field from the callback; the handler
                            // reads it from that field, not from the message object.
                            IMFilePreviewActivity.this.progress = (int) percent;
                            IMFilePreviewActivity.this.handler.sendMessage(handler.obtainMessage(1, (Integer) IMFilePreviewActivity.this.progress));
                        }
                    }

                    @Override
                    public void onComplete(String localFilePath) {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = localFilePath;
                        // The path reported by Download is passed through, and the handler stores
                        // it in the entity.
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e("IMFilePreviewActivity", errorMessage + "文件下载及保存时出现异常！");
                        handler.sendEmptyMessage(4);
                    }
                });
            }
        }).start();
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // Canonical paths resolve ".." and symlinks, and the trailing separator keeps a sibling
        // folder with a longer name from matching. Example: "../x" returns false.
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }


    @Override
    public void onRestart() {
        // Each lifecycle override wraps the super call with the agent's begin and end hooks under
        // this class name.
        NBSAppInstrumentation.activityRestartBeginIns(IMFilePreviewActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(IMFilePreviewActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    public void onStart() {

        // Reports the start to the agent's state monitor, paired with the stopped call in onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(IMFilePreviewActivity.class.getName());

        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();

    }


    @Override
    public void onStop() {

        // Reports the stop to the agent before the platform stop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(IMFilePreviewActivity.class.getName());

        super.onStop();

    }
}
