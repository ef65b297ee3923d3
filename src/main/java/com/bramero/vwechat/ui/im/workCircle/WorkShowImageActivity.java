/*
 * Shows one full-size work-circle picture, picked from lists of full and thumbnail URLs passed in
 * the Intent, and caches it as a file in a WorkCircle folder under Constant.filePath(). onCreate
 * builds the image-loader options and calls initView, then loadImage. loadImage either decodes the
 * cached file at once or shows the thumbnail with a progress bar while downloadImage fetches the
 * original on a background task. That task reports back only through imageHandler messages: 1
 * updates the progress, 2 swaps in the saved file and 3 shows the expired notice. Tapping the
 * picture or the edit button, or pressing Back, closes the page with the same push animations.
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.webview.GestureImageView;
import com.bramero.vwechat.util.Data;
import com.rennodor.utils.ImageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 查看工作圈图片页面。不支持编辑、删除图片操作。
 */
@NBSInstrumented
public class WorkShowImageActivity extends BaseActivity
{
    /**
     * Three alternative panels, switched by visibility: the decoded picture, the thumbnail with
     * download progress, and the expired notice.
     */
    private LinearLayout imageLayout, progressLayout, expiredLayout;

    private GestureImageView imageView;

    private ImageView tempImageView;

    private ProgressBar progressBar;

    private TextView progressText, descText;

    private Button editButton;

    /**
     * Built in onCreate before loadImage runs and used only for the thumbnail, with the
     * empty-photo drawable while loading, for an empty URI and on failure.
     */
    private DisplayImageOptions displayOptions;

    /**
     * Full-size URLs. The text after each URL's last slash is the file name under workCirclePath.
     */
    private ArrayList<String> imageUrls;

    /**
     * Thumbnail URLs, read with the same imageIndex as imageUrls, so the two lists must line up.
     */
    private ArrayList<String> thumbImageUrls;

    /**
     * Taken from the "image_index" extra, defaulting to 0.
     */
    private int imageIndex;

    /**
     * Last percentage sent to the handler. It is written by the download thread and read on the
     * main thread. Starting at 0 means the first report comes once 5% is reached.
     */
    private int downloadProgress = 0;

    String placeholderText = "";

    /**
     * Folder for downloaded originals; downloadImage creates it if it is missing.
     */
    String workCirclePath = Constant.filePath() + ".WorkCircle/";

    /**
     * Created on the main thread, so the background download posts its results here instead of
     * touching views itself.
     */
    Handler imageHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Reads the shared field, not msg.obj, so a queued message still shows the latest
                // value.
                case 1:
                    progressBar.setProgress(downloadProgress);
                    progressText.setText(String.valueOf(downloadProgress) + "%");
                    break;
                // msg.obj carries the saved file path, which is decoded at the work-image size.
                // The tap-to-close listener matches the cached branch of loadImage.
                case 2:
                    imageLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    String filePath = msg.obj.toString();
                    Bitmap bitmap = ImageUtils.getBitmap(filePath,
                            Constant.ImageValue.getWorkImageSize());
                    imageView.setImageBitmap(bitmap);
                    imageView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            finish();
                            overridePendingTransition(R.anim.push_in,
                                    R.anim.push_out);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                // The partial file has already been deleted in downloadImage, so opening the
                // picture again starts a fresh download.
                case 3:
                    imageLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    expiredLayout.setVisibility(View.VISIBLE);
                    descText.setText("图片已过期或已被清理");
                default:
                    break;
            }
        }
    };

    /**
     * Reads the index and both URL lists from the Intent, each list unwrapped from a Data extra.
     * Both lists are expected, and imageIndex must be valid in each.
     */
    private void loadImage()
    {
        imageIndex = getIntent().getIntExtra("image_index", 0);
        Data imgdata = (Data) getIntent().getSerializableExtra("image_urls");
        if (imgdata != null)
            imageUrls = (ArrayList<String>) imgdata.getObject();

        imgdata = (Data) getIntent().getSerializableExtra("thumb_image_urls");
        if (imgdata != null)
            thumbImageUrls = (ArrayList<String>) imgdata.getObject();

        // A URL ending in "/a/pic_01.jpg" gives "pic_01.jpg", the same name downloadImage saves
        // under, so a finished download is found here next time.
        String imagenames = imageUrls.get(imageIndex).substring(imageUrls
                .get(imageIndex).lastIndexOf("/") + 1);
        File file = new File(workCirclePath + imagenames);
        // Not cached: the thumbnail fills the progress panel while the original downloads.
        if (!file.exists())
        {
            imageLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);

            ImageLoader.getInstance()
                    .displayImage(thumbImageUrls.get(imageIndex), tempImageView,
                            displayOptions);

            downloadImage(imageUrls.get(imageIndex));
        }
        else
        {
            // Cached: decodes straight from disk and never shows the progress panel.
            imageLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            Bitmap bitmap = ImageUtils.getBitmap(workCirclePath + imagenames,
                    Constant.ImageValue.getWorkImageSize());
            imageView.setImageBitmap(bitmap);
            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    finish();
                    overridePendingTransition(R.anim.push_in, R.anim.push_out);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Must run before loadImage, because loadImage and the handler use these fields. A max of 100
     * matches the percentage computed in downloadImage.
     */
    private void initView()
    {
        imageLayout = (LinearLayout) this.findViewById(R.id.imageView1);
        imageView = (GestureImageView) this.findViewById(R.id.iv_image);

        progressLayout = (LinearLayout) this.findViewById(R.id.imageView2);
        tempImageView = (ImageView) this.findViewById(R.id.iv_image_temp);
        progressBar = (ProgressBar) this.findViewById(R.id.pb_download);
        progressBar.setMax(100);
        progressText = (TextView) this.findViewById(R.id.tv_progress);

        editButton = (Button) this.findViewById(R.id.btn_edit);

        expiredLayout = (LinearLayout) this.findViewById(R.id.imageView3);
        descText = (TextView) this.findViewById(R.id.tv_desc);

        // The edit button only closes the page; nothing here edits the picture.
        editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    /**
     * Downloads url on an AsyncTask and names the file by the text after the last slash, the key
     * loadImage checks. Every outcome reaches the UI through imageHandler.
     */
    void downloadImage(final String url)
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                String fileName = "";
                // A null or empty url gives an empty file name. new URL then throws, so the catch
                // path sends message 3.
                if (url == null || url.length() == 0)
                {
                    fileName = "";
                }
                else
                {
                    fileName = url.substring(url.lastIndexOf("/") + 1);
                }

                File fileDownloadPath = new File(workCirclePath);
                if (!fileDownloadPath.exists())
                    fileDownloadPath.mkdirs();
                String filePath = workCirclePath + fileName;
                File realFile = new File(workCirclePath, fileName);
                HttpURLConnection conn = null;
                FileOutputStream fos = null;
                InputStream is = null;
                try
                {
                    URL realUrl = new URL(url);
                    conn = (HttpURLConnection) NBSInstrumentation
                            .openConnection(realUrl.openConnection());
                    conn.connect();
                    int contentLength = conn.getContentLength();
                    fos = new FileOutputStream(realFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    is = conn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    byte[] buf = new byte[1024];
                    int count = 0;
                    int length = 0;
                    while ((length = bis.read(buf)) != -1)
                    {
                        bos.write(buf, 0, length);
                        count += length;
                        // Bytes read over the reported length, for example 30,720 of 102,400 bytes
                        // gives 30.
                        int progress = (int) ((double) count
                                / (double) contentLength * 100);
                        // Only report progress in steps of at least 5%
                        if (progress - downloadProgress >= 5)
                        {
                            // With a last report of 5, nothing is sent until progress reaches 10
                            // or more. A larger jump, such as 5 to 17, is sent as one step.
                            downloadProgress = progress;
                            Message message = imageHandler.obtainMessage(1,
                                    downloadProgress);
                            imageHandler.sendMessage(message);
                        }
                    }

                    // Flushing the buffered stream before closing writes out its last partial
                    // buffer, so the file is complete before message 2 decodes it.
                    bos.flush();
                    bos.close();
                    fos.flush();
                    fos.close();
                    is.close();
                    bis.close();
                    conn.disconnect();

                    // Sent only after the streams are closed, so the handler never decodes a
                    // half-written file.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = filePath;
                    imageHandler.sendMessage(msg);

                }
                catch (Exception e)
                {
                    Log.e("WorkShowImageActivity",
                            e.toString() + "图片下载及保存时出现异常！");
                    // Removes any partial file so loadImage will not later treat it as cached.
                    if (new File(workCirclePath, fileName).exists())
                    {
                        new File(workCirclePath, fileName).delete();
                    }
                    Message msg = new Message();
                    msg.what = 3;
                    imageHandler.sendMessage(msg);
                }
                finally
                {
                    // Releases the stream and connection when an exception cut the copy short;
                    // after a success these repeat closes already done.
                    try { if (fos != null) fos.close(); } catch (Exception ignored) {}
                    try { if (is != null) is.close(); } catch (Exception ignored) {}
                    if (conn != null) conn.disconnect();
                }

                return null;
            }
        }.execute();
    }

    /**
     * The order matters: the layout first, then displayOptions and initView, because loadImage
     * needs both the options and the bound views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        NBSTraceEngine.startTracing(WorkShowImageActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_show_image);

        // Allow all operations on the main thread
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_photo)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        initView();

        loadImage();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Back with no repeat closes with the push animations and consumes the event. A repeated Back
     * or any other key returns false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0)
                {
                    finish();
                    overridePendingTransition(R.anim.push_in, R.anim.push_out);
                    return true;
                }else {
                    return false;
                }

        }
        return false;
    }

    /**
     * This and the following lifecycle overrides only wrap the super call in instrumentation begin
     * and end markers.
     */
    @Override
    public void onRestart()
    {
        NBSAppInstrumentation.activityRestartBeginIns(WorkShowImageActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

    }

    @Override
    public void onResume()
    {
        NBSAppInstrumentation.activityResumeBeginIns(WorkShowImageActivity.class.getName());
        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart()
    {
        NBSApplicationStateMonitor.getInstance().activityStarted(WorkShowImageActivity.class.getName());
        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();

    }

    @Override
    public void onStop()
    {
        NBSApplicationStateMonitor.getInstance().activityStopped(WorkShowImageActivity.class.getName());
        super.onStop();
    }
}
