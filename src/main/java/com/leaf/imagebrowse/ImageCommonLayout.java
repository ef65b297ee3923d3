/*
 * A full-size layout that shows a single image, used inside a popup window or an activity.
 * setViewData can first show a preview through Glide in temp_image, then loads the main image by
 * decoding an inline base64 PNG data URL or by Glide from a URL, and swaps to the zoomable view
 * once it arrives. A tap dismisses the given popup if it is showing, or else finishes the host
 * activity. With type 2, a long press opens a one-item dialog whose choice downloads the URL into
 * the camera folder on a background task and asks the media scanner to index the file.
 */
package com.leaf.imagebrowse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The only constructor takes just a Context, so this view is built in code rather than inflated
 * from XML.
 */
@SuppressLint("ViewConstructor")
@NBSInstrumented
public class ImageCommonLayout extends RelativeLayout {
    //保存到本地的路径
    public static final String picSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
    /**
     * Shared by Glide, toasts, the dialog and the scan broadcast; the tap handlers cast it to
     * Activity when no popup is showing, so it must be an Activity in that case.
     */
    Context context = null;
    private ZoomImageView iv_image;
    private RelativeLayout mContainer, image_container;
    private ImageView temp_image;
    private ProgressBar load_progressBar;

    public ImageCommonLayout(Context context) {
        super(context);
        this.context = context;
        // Relaxes the StrictMode thread policy on the constructing thread so disk and network work
        // there is neither reported nor blocked.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        initLayout(context);

    }

    /**
     * Inflates with a null root and then adds with MATCH_PARENT params so the inflated tree fills
     * this layout; the four lookups expect those ids in the layout.
     */
    private void initLayout(Context context) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.image_commonlayout, null);
        this.addView(mContainer, lp);
        iv_image = mContainer.findViewById(R.id.zoom_image);
        temp_image = mContainer.findViewById(R.id.temp_image);
        load_progressBar = mContainer.findViewById(R.id.load_progressBar);
        image_container = mContainer.findViewById(R.id.image_container);
    }


    /**
     * The name of the saved file is the text after the last slash, e.g. "x/y/b.jpg" becomes
     * "b.jpg", and the download runs on an AsyncTask background thread.
     */
    void loadImageFromUrl(String url) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String fileName = "";
                // A null or empty url leaves fileName empty; new URL then throws and the catch
                // branch reports failure.
                if (url != null && url.length() != 0) {
                    fileName = url.substring(url.lastIndexOf("/") + 1);
                }

                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // output stream throws into the catch branch.
                File file = new File(picSavePath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                String path = picSavePath + fileName;
                File picFile = new File(picSavePath, fileName);

                HttpURLConnection conn = null;
                FileOutputStream fos = null;
                InputStream inputStream = null;
                try {
                    conn = (HttpURLConnection) NBSInstrumentation.openConnection(new URL(url).openConnection());
                    conn.connect();
                    fos = new FileOutputStream(picFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    inputStream = conn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(inputStream);
                    // Copies in 1024-byte chunks until read returns -1 at the end of the response
                    // body.
                    byte[] buffer = new byte[1024];
                    int len;

                    while ((len = bis.read(buffer)) != -1) {

                        bos.write(buffer, 0, len);
                    }
                    // Flushing the buffered stream before closing pushes its remaining bytes into
                    // the file.
                    bos.flush();
                    bos.close();

                    fos.flush();
                    fos.close();
                    inputStream.close();
                    bis.close();
                    conn.disconnect();

                    // After the file is complete, shows its path and sends a scan broadcast so the
                    // gallery lists the new picture.
                    CommonUtils.showToast(context, "图片已保存到" + path);

                    //通知系统相册刷新
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(path))));
                } catch (Exception e) {
                    // On any failure, the partly written file is deleted so no broken image
                    // remains, and a failure toast is shown.
                    Log.e("CommonLayout", e.toString() + "图片下载及保存时出现异常！");
                    if (new File(picSavePath, fileName).exists())
                        new File(picSavePath, fileName).delete();
                    CommonUtils.showToast(context, "图片保存失败");
                } finally {
                    // The finally block closes the streams and disconnects the connection on the
                    // exception path. After a successful copy these repeat closes do nothing, and
                    // any error they raise is ignored.
                    try { if (fos != null) fos.close(); } catch (Exception ignored) {}
                    try { if (inputStream != null) inputStream.close(); } catch (Exception ignored) {}
                    if (conn != null) conn.disconnect();
                }
                return null;
            }
        }.execute();

    }

    /**
     * Splitting a string that contains no ';' yields a one-element list, so the dialog offers a
     * single save entry.
     */
    public void saveImg(final String url) {
        final String items[] = "保存图片".split(";");
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
        //点击对话框以外的区域是否让对话框消失
        builder.setCanceledOnTouchOutside(true);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Choosing that entry starts the background download of the same url that was
                // shown.
                if (items[item].equals("保存图片")) {

                    loadImageFromUrl(url);
                }

            }
        });
        //参数都设置完成了，创建并显示出来
        builder.create().show();
    }

    /**
     * path is a preview source and must not be null because isEmpty is called on it. type 1 gives
     * tap-to-close only. Type 2 also adds a failure toast, closing on a tap of the container, and
     * long-press saving. Other values behave like 1.
     */
    public void setViewData(String path, final String url, PopupWindow popupWindow, final int type) {
        // The preview hides the zoom view; the later success code checks whether iv_image is GONE
        // to know a preview must be swapped out.
        if (!path.isEmpty()) {
            temp_image.setVisibility(View.VISIBLE);
            iv_image.setVisibility(View.GONE);
            Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.ALL).into(temp_image);
        }
        // Inline image branch: strip the "data:image/png;base64," prefix and decode the rest; a
        // decode error is only printed and leaves bitmap null.
        if (url != null && url.startsWith("data:image/png;base64")) {
            String completeImage = url.replace("data:image/png;base64,", "");
            byte[] decode = null;
            Bitmap bitmap = null;
            try {
                decode = Base64.decode(completeImage, Base64.DEFAULT);
                bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(decode, 0, decode.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Success hides the spinner and, if the preview was up, replaces it with the zoom view
            // before setting the bitmap.
            if (bitmap != null) {
                load_progressBar.setVisibility(View.GONE);
                if (iv_image.getVisibility() == View.GONE) {
                    temp_image.setVisibility(View.GONE);
                    iv_image.setVisibility(View.VISIBLE);
                }
                iv_image.setImageBitmap(bitmap);
            } else {
                load_progressBar.setVisibility(View.GONE);
                // Only type 2 reports the failure and makes a tap on the container close the
                // viewer, since the zoom view may be hidden behind the preview.
                if (type == 2) {
                    CommonUtils.showToast(context, "图片加载失败");
                    image_container.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            } else {
                                ((Activity) context).finish();
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
                // Every failed decode ends with the placeholder image in the zoom view.
                iv_image.setImageResource(R.mipmap.empty_photo);
            }
        } else {
            // A SimpleTarget is used instead of binding Glide to a view, so this code controls the
            // spinner, the view swap and failure handling itself.
            Glide.with(context).load(url).
                    error(R.mipmap.empty_photo)
                    .fitCenter()
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // Mirrors the inline decode failure: hide the spinner, add the type 2
                            // extras, show the placeholder.
                            load_progressBar.setVisibility(View.GONE);
                            if (type == 2) {
                                CommonUtils.showToast(context, "图片加载失败");
                                image_container.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSActionInstrumentation.onClickEventEnter(v, this);
                                        if (popupWindow != null && popupWindow.isShowing()) {
                                            popupWindow.dismiss();
                                        } else {
                                            ((Activity) context).finish();
                                        }
                                        NBSActionInstrumentation.onClickEventExit();
                                    }
                                });
                            }
                            iv_image.setImageResource(R.mipmap.empty_photo);
                        }

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // Same swap as the inline success path, applied to the drawable Glide
                            // delivered.
                            load_progressBar.setVisibility(View.GONE);
                            if (iv_image.getVisibility() == View.GONE) {
                                temp_image.setVisibility(View.GONE);
                                iv_image.setVisibility(View.VISIBLE);
                            }
                            iv_image.setImageDrawable(resource);
                        }
                    });
        }
        // A tap on the image always closes: dismiss the popup when showing, otherwise finish the
        // activity.
        iv_image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    ((Activity) context).finish();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Only type 2 gets a long-press listener; other types leave any listener already set on
        // the view in place.
        if (type != 1) {
            if (type == 2) {
                iv_image.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        NBSActionInstrumentation.onLongClickEventEnter(v, this);
                        saveImg(url);
                        NBSActionInstrumentation.onLongClickEventExit();
                        return false;
                    }
                });
            }
        }
    }
}
