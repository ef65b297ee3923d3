/*
 * Shows a file passed in by intent extras (name, size, URL) and lets the user download it or open
 * a local copy. onCreate binds the views, reads the extras, refreshes the display and then wires
 * the listeners. refreshViews scans the download folder for a file that matches, and the operate
 * button opens that file or calls downloadFile. downloadFile runs an AsyncTask that streams the
 * URL to disk and posts progress (what 1), success (what 2, with the saved path) or failure (what
 * 4) to handler. The shared progress field is written by the background task and read by handler
 * when it draws the bar.
 */
package com.bramero.vwechat.ui.im.operate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.util.FileIconUtils;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@NBSInstrumented
public class FilePreviewActivity extends BaseActivity {
    private ImageView fileIconView;
    private TextView fileNameView;
    private TextView fileSizeView;
    LinearLayout downloadLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private LinearLayout backLayout;
    Button operateButton;

    String fileUrl = "";
    File localFile = null;
    String fileName = "";
    long fileSize = 0L;

    /**
     * Created when the activity is built, so messages are handled on the main thread. That lets
     * the background download touch the views only through these cases.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Reads the shared progress field rather than msg.obj, so the bar shows the
                    // latest value even if messages queue up.
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                    break;
                case 2:
                    Toast.makeText(FilePreviewActivity.this, "文件已保存到" + msg.obj.toString(), 1500).show();
                    downloadLayout.setVisibility(View.GONE);
                    operateButton.setVisibility(View.VISIBLE);
                    File file = new File(msg.obj.toString());
                    // refreshViews scans the folder again, so the newly saved file becomes
                    // localFile and the button switches to opening it.
                    refreshViews();
                    break;
                case 4:
                    Toast.makeText(FilePreviewActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                    downloadLayout.setVisibility(View.GONE);
                    operateButton.setVisibility(View.VISIBLE);
                    // After a failure the rescan usually leaves localFile null, because a partial
                    // file whose length differs from fileSize is not matched, so the button offers
                    // the download again.
                    refreshViews();
                    break;
            }
        }
    };
    private int progress =0;

    private void bindListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // localFile is only set by refreshViews, so this opens a file already on disk;
                // otherwise the progress area replaces the button until handler restores it.
                if (localFile != null) {
                    FileUtils.openFile(FilePreviewActivity.this, localFile);
                }else {
                    downloadLayout.setVisibility(View.VISIBLE);
                    operateButton.setVisibility(View.GONE);
                    downloadFile(fileUrl, fileName);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        fileUrl = intent.getStringExtra("fileUrl");
        fileName = intent.getStringExtra("fileName");
        // The "fileSize" extra is a string and must parse as a decimal long; a missing or
        // non-numeric value throws here, before any view is filled.
        fileSize = new Long(intent.getStringExtra("fileSize"));
        // The URL is rewritten by URLConnect.createNewFileUrl before any download, so downloadFile
        // only ever gets the rewritten form.
        fileUrl = URLConnect.createNewFileUrl(fileUrl);
        refreshViews();
    }

    private void initView() {
        fileIconView = (ImageView) findViewById(R.id.iv_file_icon);
        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        fileSizeView = (TextView) findViewById(R.id.tv_file_size);

        downloadLayout = (LinearLayout) findViewById(R.id.ll_download);
        progressBar = (ProgressBar) findViewById(R.id.pb_download);
        // The bar runs from 0 to 100 to match the whole-percent values computed in downloadFile.
        progressBar.setMax(100);
        progressText = (TextView) findViewById(R.id.tv_progress);
        backLayout = (LinearLayout) findViewById(R.id.btn_edit);
        operateButton = (Button) findViewById(R.id.btn_operate);
    }

    void refreshViews(){
        fileIconView.setBackgroundResource(FileIconUtils.getFileIconRes(fileName));
        fileNameView.setText(fileName);
        String displaySize = FileUtils.byteCountToDisplaySize(fileSize);
        fileSizeView.setText(displaySize);

        // localFile is recomputed on every call, not cached, so the label always reflects what is
        // currently in the download folder.
        localFile = findExistingFile(new File(Constant.filePath() + "fileDownload/" + fileName),fileSize);
        if (localFile != null) {
            operateButton.setText("用其他应用打开");
        }else {
            operateButton.setText("下载原文件");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(FilePreviewActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_show_file_info);
        initView();
        readIntentExtras();
        bindListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press (repeat count 0) is handled, closing with the same
        // animation as the back layout; true consumes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
            return true;
        }else {
            // Every other key returns false, so it is reported as not handled.
            return false;
        }
    }

    // Returns a file in the same folder with the given size whose name contains the base name, or null.
    public static File findExistingFile(File file,long fileSize){
        // The scan looks only in the parent folder of the given path, not the path itself, so a
        // copy saved under a slightly different name can still be found.
        String name = file.getName();
        String nameSuffix = FileUtils.getFileNosSuffix(name);
        File parentFolder = file.getParentFile();
        if (parentFolder.isDirectory()) {
            File[] files = file.getParentFile().listFiles();
            for (File temp:files) {
                // Both tests must hold: the length must equal the expected byte count exactly, and
                // the name must contain the value from getFileNosSuffix. The first such file in
                // listing order wins.
                boolean sameSize = (temp.length() == fileSize);
                boolean contains = (temp.getName().contains(nameSuffix));
                if (sameSize && contains) {
                    return temp;
                }
            }
        }
        return null;
    }

    void downloadFile(final String pathUrl, final String fileName) {
        // Resets the shared counter and draws 0% at once, so a second download does not start from
        // the previous run's percentage.
        progress = 0;
        handler.sendEmptyMessage(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                File file = new File(Constant.filePath() + "fileDownload/", fileName);
                File parentFold = new File(Constant.filePath() + "fileDownload/");
                if (!parentFold.exists()) {
                    parentFold.mkdirs();
                }
                HttpURLConnection c = null;
                FileOutputStream f = null;
                InputStream is1 = null;
                try {
                    // The name comes from the intent, so the resolved target is checked to lie
                    // inside the download folder before any connection is opened.
                    if (!isInsideFolder(parentFold, file)) {
                        throw new IOException("invalid file name: " + fileName);
                    }
                    URL u = new URL(pathUrl);
                    c = (HttpURLConnection) NBSInstrumentation.openConnection( u.openConnection() );
                    c.connect();
                    // The server-reported length is the denominator for every percentage below.
                    final int fileLength = c.getContentLength();

                    f = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(f);
                    is1 = c.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is1);
                    byte[] b = new byte[1024];
                    int len, totalCount = 0;
                    while ((len = bis.read(b)) != -1) {
                        bos.write(b, 0, len);
                        totalCount += len;
                        // Example: 512000 of 1024000 bytes gives (int)(0.5 * 100) = 50.
                        int per = (int) (totalCount / (double) fileLength * 100);
                        // A message is posted only when the value has moved at least 5 points past
                        // the last one posted, which keeps the number of UI updates to about
                        // twenty per download.
                        if (per - progress >=5) {
                            progress = per;
                            Message message = handler.obtainMessage(1, (Integer) progress);
                            handler.sendMessage(message);
                        }
                    }
                    bos.flush();
                    bos.close();
                    f.flush();
                    f.close();
                    is1.close();
                    bis.close();
                    c.disconnect();
                    Message message = new Message();
                    message.what = 2;
                    // The handler builds its toast from this path and then rescans the folder.
                    message.obj = file.getPath();
                    handler.sendMessage(message);

                } catch (Exception e) {
                    Log.e("FilePreviewActivity", e.toString() + "文件下载及保存时出现异常！");
                    // Closes whichever resources were opened before the failure; any still null
                    // are skipped by closeQuietly.
                    closeQuietly(f);
                    closeQuietly(is1);
                    if (c != null) {
                        c.disconnect();
                    }
                    // Exactly one of message 2 or message 4 ends each run, and either one restores
                    // the button.
                    handler.sendEmptyMessage(4);
                }
                return null;
            }
        }.execute();
    }

    private static void closeQuietly(Closeable closeable) {
        // Null is allowed so cleanup can pass streams that were never opened.
        if (closeable == null) {
            return;
        }
        try {
            // An IOException from close is swallowed so that closing one resource cannot stop the
            // rest of the cleanup.
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // Canonical paths resolve ".." and symlinks. The trailing separator stops a sibling such
        // as "fileDownloadX" from passing the prefix test. Example: the name "../x.txt" resolves
        // outside the folder and returns false. An empty name resolves to the folder itself, which
        // lacks the separator, and also returns false.
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }


    @Override
    public void onRestart() {
        // Each lifecycle override brackets the super call with the monitoring agent's begin and
        // end hooks under this class name.
        NBSAppInstrumentation.activityRestartBeginIns(FilePreviewActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(FilePreviewActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    public void onStart() {

        // Tells the agent's state monitor that the activity has started; the matching stopped call
        // is in onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(FilePreviewActivity.class.getName());

        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();

    }


    @Override
    public void onStop() {

        // Reports the stop to the agent before the platform's own stop handling runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(FilePreviewActivity.class.getName());

        super.onStop();

    }
}
