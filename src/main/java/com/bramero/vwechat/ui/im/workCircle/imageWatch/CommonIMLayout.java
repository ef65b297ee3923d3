/*
 * Shows one chat image full screen inside an IMShowImageActivity, downloading the full image when
 * it is not already on disk. showImage picks the source: an existing local file, an earlier
 * download under cacheDir, or a Base64 thumbnail. After a thumbnail it either starts ImageLoadTask
 * at once or shows a "view original" button that starts OriginalImageLoadTask. The background
 * tasks never touch views; they post numbered messages to the handler, which updates progress,
 * replaces the thumbnail with the decoded image, reports failure and confirms saves. showImage
 * must set originalSize before any download starts, because the handler reads it to decide which
 * views to update.
 */
package com.bramero.vwechat.ui.im.workCircle.imageWatch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.operate.IMShowImageActivity;
import com.rennodor.android.updownload.Download;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("ViewConstructor")
public class CommonIMLayout extends RelativeLayout{

    /**
     * Owning screen: it is finished on tap and is the context for toasts, dialogs and the
     * media-scan broadcast.
     */
    IMShowImageActivity activity = null;
    private ImageView imageView;
    private ImageView tempImageView;
    /**
     * Image currently shown; each decode, EXIF rotation and message-4 rotation replaces it.
     */
    Bitmap bitmap = null;
    private RelativeLayout originalLayout; // 查看原图按钮及原图下载进度

    private ProgressBar loadProgressBar;
    private TextView progressText;
    private TextView loadFailText;
    private RelativeLayout imageContainer;
    private RelativeLayout chatView;

    private ProgressBar downloadProgressBar;
    private TextView originalInfoText;
    private ImageView cancelDownloadIcon; //取消原图下载

    /**
     * Size of the original image as a byte-count string, set by showImage. When it is non-empty,
     * the handler runs the "original" flow: progress goes into originalInfoText, completion shows
     * 已完成 and failure cancels the task.
     */
    private String originalSize = "";  //原图尺寸
    private String originalSizeText = "";  //原图尺寸文本
    private boolean originalLoading = false; //是否正在下载原图
    /**
     * Both download tasks write here, and showImage looks for cacheDir plus the last URL segment
     * to reuse an earlier download.
     */
    String cacheDir = Constant.filePath() + ".Camera/";
    /**
     * -1 means no original download has reported progress yet; a later click resumes the display
     * from this value instead of 0.
     */
    int lastProgress = -1; //保存上次下载原图的进度

    /**
     * Runs on the thread that builds the view. Codes: 1 progress, 2 image ready, 3 failure, 4
     * rotate, 5 saved, 6 missing file, 7 hide the original bar.
     */
    Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1: // 更新进度
                    loadFailText.setVisibility(View.GONE);
                    // With no originalSize the sender is ImageLoadTask, so the handler reads the
                    // shared currentProgress field; that task also puts the same value in msg.obj.
                    if (StringUtils.isEmpty(originalSize)) {
                        downloadProgressBar.setProgress(currentProgress);
                        progressText.setText(currentProgress + "%");
                    } else {
                        // OriginalImageLoadTask posts a boxed Integer, which this cast unboxes.
                        int progress = (int) msg.obj;
                        setProgress(progress);
                    }
                    break;

                case 2: // 更新View
                    loadProgressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    loadFailText.setVisibility(View.GONE);
                    imageContainer.setVisibility(View.GONE);
                    // In the original flow the bar stays visible with 已完成, and message 7 hides it
                    // after 2000 ms.
                    if (!StringUtils.isEmpty(originalSize)) {
                        cancelDownloadIcon.setVisibility(GONE);
                        originalInfoText.setText("已完成");

                        Message msgs = handler.obtainMessage(7);
                        handler.sendMessageDelayed(msgs, 2000); //2秒后消失
                    } else {
                        originalLayout.setVisibility(View.GONE);
                    }

                    // msg.obj is the path of the downloaded file; the Format extra is used only
                    // when naming a saved copy.
                    final String path = msg.obj.toString();
                    String tmp = "";
                    if (msg.getData() != null) {
                        tmp = msg.getData().getString("Format");
                    }
                    final String formatCopy = tmp;
                    // The file is decoded first and then turned upright from its EXIF angle, so
                    // the bitmap must exist before applyExifRotation reads it.
                    bitmap = ImageUtils.getBitmap(path, Constant.ImageValue.getMaxSize(), 1572864L);//压缩图片
                    applyExifRotation(path);
                    imageView.setImageBitmap(bitmap);

                    imageView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            activity.finish();
                            activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
                        }
                    });

                    imageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Saves from the downloaded path, so the copy is made from the file in
                            // cacheDir.
                            showSaveDialog(path, formatCopy);
                            return false;
                        }
                    });

                    break;

                case 3:
                    //更新图片失败
                    if (!StringUtils.isEmpty(originalSize)) {
                        // A failed original download resets the click toggle so the button can
                        // start a new task.
                        cancelOriginalLoad();
                        Toast.makeText(activity, "原图下载失败", Toast.LENGTH_SHORT).show();
                    } else {
                        loadProgressBar.setVisibility(GONE);
                    }
                    break;

                case 4: // 旋转90度
                    // Turns the current bitmap 90 degrees clockwise, shows it, and keeps it in
                    // ACache under "bitmapTemp".
                    bitmap = rotateBitmap(90);
                    cache.put("bitmapTemp", bitmap);
                    break;

                case 5:
                    Toast.makeText(activity, "图片已保存到" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    //发广播给媒体库进行更新
                    Intent broadCastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // msg.obj holds the saved file path; the broadcast asks the media scanner to
                    // index the new copy.
                    broadCastIntent.setData(Uri.fromFile(new File(msg.obj.toString())));
                    activity.sendBroadcast(broadCastIntent);
                    break;

                case 6:
                    Toast.makeText(activity, "图片不存在", Toast.LENGTH_SHORT).show();
                    break;

                case 7:
                    // Sent with a delay from case 2, so the 已完成 label stays visible for two
                    // seconds.
                    originalLayout.setVisibility(GONE);
                    break;

                default:
                    break;
            }

        };
    };

    /**
     * ImageLoadTask writes this on its worker thread and case 1 reads it. It moves in steps of at
     * least 5 and is never reset, so a second task on the same view starts from the old value.
     */
    private int currentProgress = 0; // 当前下载进度
    private ImageLoadTask imageLoadTask = null;
    private OriginalImageLoadTask originalLoadTask = null;
    /**
     * Disk and memory cache tied to the activity; only case 4 writes to it.
     */
    ACache cache;

    private DisplayImageOptions displayOptions;

    public CommonIMLayout(IMShowImageActivity activity) {
        super(activity);
        this.activity = activity;
        // The check is for API levels above 9. A permit-all policy lets disk and network calls on
        // this thread pass without StrictMode penalties.
        cache = ACache.get(activity);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Options for the thumbnail path in showImage: empty_photo while loading, for an empty URI
        // and on failure, with memory and disk caching.
        displayOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.empty_photo)
                        .showImageForEmptyUri(R.drawable.empty_photo)
                        .showImageOnFail(R.drawable.empty_photo)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        // Views must be looked up here before showImage or the handler uses them.
        initView(activity);
    }

    /**
     * Writes the percentage into the original bar. Only values above 0 are stored, so a cancelled
     * 0% start keeps lastProgress at -1.
     */
    private void setProgress(int number) {
        originalInfoText.setText(number + "%");
        if (number > 0) {
            lastProgress = number;
        }
    }

    /**
     * 显示查看原图按钮
     */
    private void showOriginalButton(final String url, final String format) {
        // Long.valueOf throws NumberFormatException for text such as "12KB". That is an
        // IllegalArgumentException, and the catch falls back to the plain label.
        originalLayout.setVisibility(View.VISIBLE);
        try {
            if (!StringUtils.isEmpty(originalSize)) {
                originalSizeText = FileUtils.byteCountToDisplaySize(Long.valueOf(originalSize));
                originalInfoText.setText("查看原图(" + originalSizeText + ")");
            } else {
                originalInfoText.setText("查看原图");
            }

        } catch (Exception e) { //byteCountToDisplaySize IllegalArgumentException
            e.printStackTrace();

            originalInfoText.setText("查看原图");
        }

        loadProgressBar.setVisibility(View.GONE);
        // The same area toggles: while loading, a tap cancels. Otherwise each tap builds a new
        // task, because an AsyncTask can run only once.
        originalLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (originalLoading) {//正在下载原图
                    cancelOriginalLoad();
                } else {
                    originalLoadTask = new OriginalImageLoadTask(url,format);
                    originalLoadTask.execute();

                    originalLoading = true;
                    cancelDownloadIcon.setVisibility(View.VISIBLE);
                    if (lastProgress < 0) {
                        setProgress(0);
                    } else {
                        setProgress(lastProgress);
                    }
                }
            }
        });
    }

    /**
     * 保存图片文件
     */
    private void saveImageFile(String path, String format) {
        // The name is the last path segment; for "/a/b/img123" with format "png" it becomes
        // "img123.png". A name that already contains a dot keeps its own extension.
        String path1;
        if (path == null || path.length() == 0) {
            path1 = "";
        } else {
            path1 = path.substring(path.lastIndexOf("/") + 1);
        }

        if (path1.lastIndexOf(".") == -1) {
            if (StringUtils.isEmpty(format)) {
                path1 += ".jpg";
            } else {
                path1 += "." + format;
            }
        }

        // A missing source posts message 6 and nothing is copied.
        if (path == null || "".equals(path) || !new File(path).exists()) {
            handler.sendEmptyMessage(6);
        } else {
            new File(Constant.picSavePath1).mkdirs(); //创建目录
            try {
                if (new File(path).exists()) {
                    // The copy runs on the calling thread, which is the UI thread when it comes
                    // from the dialog.
                    FileUtils.copyFile(new File(path), new File(Constant.picSavePath1, path1));
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(activity, "图片保存失败", Toast.LENGTH_SHORT).show();
                // On failure message 5 is not sent, so no media-scan broadcast happens.
                return;
            }

            Message msg = new Message();
            msg.what = 5;
            msg.obj = Constant.picSavePath1 + path1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Long-press menu; picking its only item saves a copy of the given file.
     */
    public void showSaveDialog(final String path, final String format) {
        final String moreOption1 = "保存图片;";
        // Java's split drops trailing empty strings, so "保存图片;" gives a one-item array {"保存图片"}.
        final String[] myItems = moreOption1.split(";");
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
        builder.setCanceledOnTouchOutside(true);
        builder.setItems(myItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                if (myItems[which].equals("保存图片")) {
                    saveImageFile(path, format);
                }
            }
        });

        builder.create().show();
    }

    private void initView(Context context) {
        RelativeLayout.LayoutParams rParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent and then added with MATCH_PARENT params. After
        // that, findViewById below can find its children through this view.
        chatView = (RelativeLayout) inflater.inflate(R.layout.work_commonlayout_chat_1, null);
        addView(chatView, rParams);

        imageView = (ImageView) findViewById(R.id.iv_image);
        imageContainer = (RelativeLayout)findViewById(R.id.imageView2);
        tempImageView = (ImageView)findViewById(R.id.iv_image_temp);
        downloadProgressBar =(ProgressBar)findViewById(R.id.pb_download);
        // The bar's max of 100 matches the whole-number percentages posted by ImageLoadTask.
        downloadProgressBar.setMax(100);
        loadProgressBar = (ProgressBar) findViewById(R.id.load_progressBar);
        progressText = (TextView)findViewById(R.id.tv_progress);
        loadFailText = (TextView)findViewById(R.id.load_fail);
        originalLayout = (RelativeLayout)findViewById(R.id.ll_show_original_drawing);
        originalInfoText = (TextView)findViewById(R.id.tv_original_drawing_info);
        cancelDownloadIcon = (ImageView)findViewById(R.id.iv_cancel_downloading);
    }

    /**
     * Rotates the current bitmap with filtering, shows the result and returns it; the caller
     * stores it back into bitmap.
     */
    private Bitmap rotateBitmap(int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(resizedBitmap);
        return resizedBitmap;
    }

    /**
     * Used in the finally blocks so a second close of an already closed stream, or a failing
     * close, cannot throw.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Only 90, 180 and 270 rotate the bitmap; any other angle leaves it unchanged. Must be called
     * after bitmap was decoded from the same path.
     */
    private void applyExifRotation(String filePath) {
        int rotate = ImageUtils.getRotateDegree(filePath);

        Matrix matrix = new Matrix();
        if(rotate == 90 || rotate == 180 || rotate == 270) {
            matrix.postRotate(rotate);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
    }

    /**
     * 显示图片：本地文件存在时直接显示，否则先显示缩略图，再下载图片或显示查看原图按钮
     */
    public void showImage(String fileBase64, final String filePath, final String format, String originalSize) {
        // Stored for the handler, which decides between the normal and the original flow after the
        // download finishes.
        this.originalSize = originalSize;
        //显示图片
        originalLayout.setVisibility(View.GONE);
        // Branch 1: the file already exists locally, so it is shown at once with no thumbnail or
        // network access.
        if (new File(filePath).exists()) {
            loadProgressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.GONE);
            bitmap =  ImageUtils.getBitmap(filePath, Constant.ImageValue.getMaxSize(), 1572864L); //压缩图片
            applyExifRotation(filePath);
            imageView.setImageBitmap(bitmap);
            imageView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
                }
            });

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showSaveDialog(filePath, format);
                    return false;
                }
            });
        } else {
            // Branch 2: fileBase64 is tried as Base64 data. If decoding throws, bytes stays null
            // and the string is treated as an image URI instead.
            byte[] bytes = null;
            try{
                bytes = Base64.decode(fileBase64, Base64.NO_WRAP);
            }catch(Exception e){
                LogFileUtil.getInstance().onException(e);
            }

            if(bytes == null) {
                imageContainer.setVisibility(View.VISIBLE);
                // The thumbnail comes from ImageLoader while the full image downloads
                // automatically, with no original-size button in this case.
                ImageLoader.getInstance().displayImage(fileBase64, tempImageView, displayOptions);
                startImageLoad(filePath, format);
            } else {
                imageView.setVisibility(View.GONE);
                imageContainer.setVisibility(View.VISIBLE);
                // The decoded thumbnail goes to tempImageView and the main image stays hidden
                // until a full image is ready.
                bitmap = ImageUtils.getBitmap(bytes, 0, Constant.ImageValue.getMaxSize());
                tempImageView.setImageBitmap(bitmap);
                tempImageView.setOnClickListener(new OnClickListener() {
                     public void onClick(View v) {
                         activity.finish();
                         activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
                     }
                 });

                String tPath = filePath; //临时变量
                String path1;
                if (tPath == null || tPath.length() == 0) {
                    path1 = "";
                } else {
                    path1 = tPath.substring(tPath.lastIndexOf("/") + 1);
                }

                // A cached copy replaces the thumbnail at once and hides every progress view.
                if (new File(cacheDir + path1).exists()) {
                    loadProgressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageContainer.setVisibility(View.GONE);
                    originalLayout.setVisibility(View.GONE);

                    final String cahePath = cacheDir + path1;
                    bitmap = ImageUtils.getBitmap(cahePath, Constant.ImageValue.getMaxSize(), 1572864L);
                    applyExifRotation(cahePath);
                    imageView.setImageBitmap(bitmap);
                    imageView.setOnClickListener(new OnClickListener() {
                         public void onClick(View v) {
                             activity.finish();
                             activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
                         }
                     });

                    imageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showSaveDialog(cahePath, format);
                            return false;
                        }
                    });
                } else {
                    // A known originalSize makes the user start the download with the button;
                    // otherwise it starts at once.
                    if (!StringUtils.isEmpty(originalSize)) {
                        showOriginalButton(filePath, format);
                    } else {
                        startImageLoad(filePath, format);
                    }
                }
            }
        }
    }

    /**
     * 取消原图下载
     */
    public void cancelOriginalLoad() {
        // Clearing the flag first makes the next tap on the bar start a fresh task. cancel(true)
        // also interrupts the worker thread.
        originalLoading = false;
        cancelDownloadIcon.setVisibility(GONE);
        if (originalLoadTask != null) {
            originalLoadTask.cancel(true);
        }
    }

    /**
     * 开始加载网络图片
     */
    void startImageLoad(String filePath, String format) {
        // Each call creates a new task; the field keeps only the latest one.
        imageLoadTask = new ImageLoadTask(filePath,format);
        imageLoadTask.execute();
    }

    @NBSInstrumented
    private class ImageLoadTask extends AsyncTask<Void, Void, Void> {
        String url;
        String format;

        public ImageLoadTask(String url, String format) {
            this.url = url;
            this.format = format;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String fileName;
            if (url == null || url.length() == 0) {
                fileName = "";
            } else {
                // The file name is the last URL segment, the same name showImage checks in
                // cacheDir.
                fileName = url.substring(url.lastIndexOf("/") + 1);
            }

            File file = new File(cacheDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            String savedPath = cacheDir + fileName;
            File saveFile = new File(cacheDir, fileName);

            HttpURLConnection conn = null;
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            InputStream is = null;
            BufferedInputStream bis = null;
            try {
                URL requestURL = new URL(url);
                conn = (HttpURLConnection) NBSInstrumentation.openConnection(requestURL.openConnection());
                conn.connect();
                // getting file length
                int totalProgress = conn.getContentLength();
                fos = new FileOutputStream(saveFile);
                bos = new BufferedOutputStream(fos);

                // 获取流
                is = conn.getInputStream();
                bis = new BufferedInputStream(is);

                byte[] buffer = new byte[1024];
                int len = 0;
                int count = 0; // 总共读取的字节数

                while ((len = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                    count += len;
                    // Example: with 200000 bytes in total, after 10240 bytes progress is 5. That
                    // is 5 above a currentProgress of 0, so the first update is posted.
                    int progress = (int) ((double) count / totalProgress * 100); //下载百分比
                    if (progress - currentProgress >= 5) { //  当下载进度增长5%时才更新
                        currentProgress = progress;
                        Message msg = handler.obtainMessage(1, currentProgress);
                        handler.sendMessage(msg);
                    }
                }

                // Streams are closed here before message 2 so the handler decodes a complete file;
                // the finally block closes them again.
                bos.flush();
                bos.close();
                fos.flush();
                fos.close();
                is.close();
                bis.close();
                conn.disconnect();

                // 保存文件成功后，发通知更新UI界面
                Message msg = new Message();
                msg.what = 2;
                msg.obj = savedPath;
                Bundle bundle = new Bundle();
                bundle.putString("Format", format);
                msg.setData(bundle);
                handler.sendMessage(msg);

            } catch (Exception e) {
                Log.e("CommonLayout", e.toString() + "图片下载及保存时出现异常！");
                // A partly written file is removed so a later showImage does not mistake it for a
                // finished download.
                if(new File(cacheDir, fileName).exists()) {
                    new File(cacheDir, fileName).delete();
                }
                Message msg = new Message();
                msg.what = 3; //更新UI界面,提示图片下载失败
                handler.sendMessage(msg);
            } finally {
                closeQuietly(bos);
                closeQuietly(fos);
                closeQuietly(bis);
                closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

    }

    /**
     * Original-image download handed to the Download library. Its callbacks post the same messages
     * 1, 2 and 3 as ImageLoadTask.
     */
    private class OriginalImageLoadTask extends AsyncTask<Void, Void, Void> {

        String url;
        String format;

        public OriginalImageLoadTask(String url, String format) {
            this.url = url;
            this.format = format;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // An empty URL starts nothing and posts no message, so the bar keeps showing its last
            // percentage.
            if (url != null && url.length() != 0) {
                String fileName = url.substring(url.lastIndexOf("/") + 1);

                // Writes to fileName plus ".part"; the finished path comes back through
                // onComplete.
                Download.getInstance().download(url, cacheDir,fileName + ".part", new Download.DownloadCallback() {
                    @Override
                    public void onProgress(long current, long total) {
                        // Example: 512000 of 2048000 bytes gives 25; every callback posts, with no
                        // 5% step.
                        int progress = (int)((double)current / total * 100); //下载百分比
                        Message msg1 = handler.obtainMessage(1, progress);
                        handler.sendMessage(msg1);
                    }

                    @Override
                    public void onComplete(String savedPath) {
                        //保存文件后，发通知更新UI界面
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = savedPath;

                        Bundle bundle = new Bundle();
                        bundle.putString("Format", format);
                        msg.setData(bundle);

                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(int code, String message) {
                        Message msg = new Message();
                        msg.what = 3;
                        handler.sendMessage(msg);
                        // Logs the last recorded percentage to help trace where the download
                        // stopped.
                        LogFileUtil.getInstance().writeUserLog("开始原图下载 出错：" + lastProgress);
                    }
                });
            }

            return null;
        }
    }

}
