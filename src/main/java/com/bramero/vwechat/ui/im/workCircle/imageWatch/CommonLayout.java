/*
 * Shows one full-screen image inside the viewer activity that builds it. If the image is not
 * cached locally, it downloads the file to a cache folder, and a long press offers to save the
 * image. loadImage checks that folder first. A cached file is decoded and shown at once; otherwise
 * a placeholder or preview goes into the temporary view and downloadImage fetches the file on an
 * AsyncTask. The download task and saveImage send what-codes 1 to 5 to handler, which draws
 * progress, swaps in the finished bitmap with its tap and long-press listeners, and shows toasts.
 * The progress field is written by the download thread and read by handler.
 */
package com.bramero.vwechat.ui.im.workCircle.imageWatch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.workCircle.WorkShowAllImageActivity;
import com.bramero.vwechat.util.Toast;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;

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
public class CommonLayout extends RelativeLayout {
	WorkShowAllImageActivity activity = null;
	private RelativeLayout rootLayout;
	private LinearLayout imageLayout;
	private ImageView imageView, tempImageView;
	private RelativeLayout loadingLayout;
	private ProgressBar loadProgressBar;


	/**
	 * Folder shared by loadImage's existence checks and the download task's output. It ends with a
	 * slash, so file names are appended by plain concatenation.
	 */
	String cacheDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/imageloader/Cache/";

	/** 显示下载进度 */
	private ProgressBar downloadProgressBar;
	/**
	 * Shows the current download percentage followed by a percent sign.
	 */
	private TextView progressText;
	/**
	 * Last percentage reported by the download task. It only moves in steps of at least 5, and
	 * handler case 1 reads this field rather than the message payload.
	 */
	private int progress = 0;
	/**
	 * Shows empty_photo while loading, for an empty URI and on failure. Images are cached in
	 * memory and on disk and decoded as ARGB_8888.
	 */
	private DisplayImageOptions displayOptions;

	public CommonLayout(WorkShowAllImageActivity context) {
		super(context);
		this.activity = context;
		// Lifts StrictMode thread checks for the constructing thread, so file copies and bitmap
		// decoding done here on that thread are not flagged.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		// Must come after displayOptions is built, although initViews itself does not use it.
		initViews(context);
	}

	/**
	 * Builds a list dialog from the item string split on ';'. The string holds no semicolon, so
	 * there is exactly one item, and choosing it hands the local file path to saveImage.
	 */
	public void showSaveDialog(final String path) {
		String dialogItems = "保存图片";
		final String[] items = dialogItems.split(";");
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
		builder.setListMode(true);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (items[which].equals("保存图片")) {
					saveImage(path);
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Copies a local file into Constant.picSavePath1, keeping its last path segment as the name
	 * and appending .jpg when that segment has no dot. For example, /cache/a/pic.png becomes
	 * pic.png, while /cache/a/12345 becomes 12345.jpg.
	 */
	void saveImage(String url){
		String filename = "";
		if(url != null && url.length() != 0){
			filename += url.substring(url.lastIndexOf("/") + 1);
		}
		if(filename.lastIndexOf(".") == -1){
			filename += ".jpg";
		}
		// A null, empty or nonexistent source path only sends code 5 ("image missing") and copies
		// nothing.
		if(url == null || "".equals(url) || !new File(url).exists()){
			handler.sendEmptyMessage(5);
			return;
		}

		// Creates the target folder and any parents; the call has no effect when the folder
		// already exists.
		new File(Constant.picSavePath1).mkdirs();
		try {
			FileUtils.copyFile(new File(url), new File(Constant.picSavePath1, filename));
			Message msg = new Message();
			msg.what = 4;
			// The message carries the destination string, which case 4 uses for both the toast and
			// the media-scan URI.
			msg.obj = Constant.picSavePath1 + filename;
			handler.sendMessage(msg);
		} catch (IOException e) {
			Log.e("CommonLayout", e.toString());
			// A copy failure is reported with a direct toast rather than through handler.
			Toast.makeText(activity, "图片保存失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Used in the download's finally block to close streams again after the normal-path closes.
	 * Any IOException is ignored, so cleanup cannot replace the outcome already sent.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Inflates the layout with no parent and then adds it with MATCH_PARENT params, because
	 * inflating without a root drops the layout's own layout_ attributes. The findViewById lookups
	 * only work after addView, since they search this view's descendants.
	 */
	private void initViews(Context context) {
		LayoutParams rootParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.work_commonlayout, null);

		addView(rootLayout, rootParams);
		imageLayout = (LinearLayout) findViewById(R.id.imageView1);
		imageView = (ImageView) findViewById(R.id.iv_image);
		loadingLayout = (RelativeLayout) findViewById(R.id.imageView2);
		tempImageView = (ImageView) findViewById(R.id.iv_image_temp);
		downloadProgressBar = (ProgressBar) findViewById(R.id.pb_download);
		// The range matches the 0 to 100 percentages computed in the download loop.
		downloadProgressBar.setMax(100);
		loadProgressBar = (ProgressBar) findViewById(R.id.load_progressBar);
		progressText = (TextView) findViewById(R.id.tv_progress);
	}

	/**
	 * Chooses one of three paths. If no hash-code file exists in cacheDir, it shows the loading
	 * layout, points the image loader at filePath for the temporary view and downloads. If a file
	 * named after the thumbnail's (or filePath's) last segment is cached, it shows that file at
	 * once. Otherwise it decodes the hash-code file as a preview and downloads. Only the last two
	 * paths install listeners here; after a download, handler case 2 installs them.
	 */
	public void loadImage(final String filePath, String thumbnail) {
		String fname = filePath.substring(filePath.lastIndexOf("/") + 1);
		if (!new File(cacheDir + filePath.hashCode()).exists()) {
			imageLayout.setVisibility(GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(filePath, tempImageView, displayOptions);
			// Downloads the thumbnail URL when one is given and non-empty, otherwise filePath
			// itself.
			downloadImage(thumbnail != null && thumbnail.length() != 0 ? thumbnail : filePath);
		} else {
			// The cache-name check uses the thumbnail's last segment when present, because that is
			// the name downloadImage saves under.
			if (thumbnail != null && thumbnail.length() != 0) {
				fname = thumbnail.substring(thumbnail.lastIndexOf("/") + 1);
			}
			if (new File(cacheDir + fname).exists()) {
				loadProgressBar.setVisibility(View.GONE);
				imageLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				final String path = cacheDir + fname;
				// Decodes the cached file with the same size arguments handler case 2 uses for a
				// finished download.
				Bitmap bitmap = ImageUtils.getBitmap(path, Constant.ImageValue.getFullSize(), 1572864L);
				imageView.setImageBitmap(bitmap);
				// A tap closes the viewer with the push_in and push_out transition.
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						activity.finish();
						activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
						NBSActionInstrumentation.onClickEventExit();
					}
				});

				imageView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						NBSActionInstrumentation.onLongClickEventEnter(v, this);
						showSaveDialog(path);
						NBSActionInstrumentation.onLongClickEventExit();
						return false;
					}
				});
			} else {
				imageLayout.setVisibility(GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				// The hash-code file becomes the preview and also the path a long press would
				// save, until handler case 2 replaces the listeners.
				final String path = cacheDir + filePath.hashCode();
				Bitmap bitmap = ImageUtils.getBitmap(path,Constant.ImageValue.getPreviewSize());
				tempImageView.setImageDrawable(new BitmapDrawable(bitmap));
				downloadImage(thumbnail != null && thumbnail.length() != 0 ? thumbnail : filePath);
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						activity.finish();
						activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
						NBSActionInstrumentation.onClickEventExit();
					}
				});

				imageView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						NBSActionInstrumentation.onLongClickEventEnter(v, this);
						showSaveDialog(path);
						NBSActionInstrumentation.onLongClickEventExit();
						return false;
					}
				});
			}

		}
	}

	/**
	 * Fetches url on a background AsyncTask and writes it to cacheDir under the URL's last path
	 * segment. While downloading it sends code 1 for progress, then code 2 with the saved path on
	 * success or code 3 on any exception.
	 */
	void downloadImage(final String url) {

		/**
		 * 异步下载文件
		 *
		 */
		class DownloadFileAsyncTask extends AsyncTask<Void, Void, Void> {
			@Override
			protected Void doInBackground(Void... params) {
				String fname = "";
				if(url != null && url.length() != 0){
					fname += url.substring(url.lastIndexOf("/") + 1);
				}
				String filename = fname;


				int count;
				// Creates the cache folder when missing, so the FileOutputStream below can open
				// its file.
				File fdir = new File(cacheDir);
				if (!fdir.exists()) {
					fdir.mkdirs();
				}
				// Same path as file below, since fname and filename are equal. It is what handler
				// case 2 decodes.
				String picPath = cacheDir + fname;
				File file = new File(cacheDir, filename);


				HttpURLConnection conn = null;
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				InputStream input = null;
				BufferedInputStream in = null;
				try {
					URL downloadUrl = new URL(url);
					conn = (HttpURLConnection) NBSInstrumentation.openConnection(downloadUrl.openConnection());

					// A malformed or empty URL or a failed connection throws, which lands in the
					// catch and sends code 3.
					conn.connect();
					// getting file length
					int lenghtOfFile = conn.getContentLength();
					fos = new FileOutputStream(file);
					bos = new BufferedOutputStream(fos);
					input = conn.getInputStream();
					in = new BufferedInputStream(input);
					byte data[] = new byte[1024];

					int total = 0, result;

					while ((count = in.read(data)) != -1) {
						bos.write(data, 0, count);
						total += count;
						// The percentage is total divided by content length. For example, 51200 of
						// 1024000 bytes gives 5, which is 5 above a progress of 0, so a message is
						// sent. When the length is unknown (-1), the result is never positive and
						// no progress is sent.
						result = (int) ((double) total / lenghtOfFile * 100.0);
						if (result - progress >= 5) {
							progress = result;
							Message message = handler.obtainMessage(1,
									Integer.valueOf(progress));
							handler.sendMessage(message);
						}
					}

					// Streams are flushed and closed before code 2 is sent, so the file is
					// complete when handler decodes it.
					bos.flush();
					bos.close();
					fos.flush();
					fos.close();

					input.close();
					in.close();
					conn.disconnect();

					Message msg = new Message();
					msg.what = 2;
					msg.obj = picPath;
					handler.sendMessage(msg);

				} catch (Exception e) {
					// A failed download deletes any partly written file. That way loadImage's
					// cache-name check cannot later treat a truncated file as cached.
					Log.e("CommonLayout", e.toString() + "图片下载及保存时出现异常！");
					if (new File(cacheDir, filename).exists()) {
						new File(cacheDir, filename).delete();
					}

					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				} finally {
					closeQuietly(bos);
					closeQuietly(fos);
					closeQuietly(in);
					closeQuietly(input);
					if (conn != null) {
						conn.disconnect();
					}
				}
				return null;

			}
		}
		new DownloadFileAsyncTask().execute();
	}

	/**
	 * 消息处理
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the looper of the thread that built this layout, because the no-argument
			// Handler constructor binds to it. The codes are: 1 progress, 2 download done, 3
			// download failed, 4 image saved, 5 source missing.
			switch (msg.what) {
				case 1:
					downloadProgressBar.setProgress(progress);
					progressText.setText(progress + "%");
					break;
				case 2:
					loadProgressBar.setVisibility(View.GONE);
					imageLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					// The path is the cached file written by the download task, and a long press
					// later saves that same local file.
					final String path = msg.obj.toString();
					Bitmap bitmap = ImageUtils.getBitmap(path, Constant.ImageValue.getFullSize(), 1572864L);
					imageView.setImageBitmap(bitmap);
					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							NBSActionInstrumentation.onClickEventEnter(arg0, this);
							activity.finish();
							activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
							NBSActionInstrumentation.onClickEventExit();
						}
					});
					imageView.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							NBSActionInstrumentation.onLongClickEventEnter(v, this);
							showSaveDialog(path);
							NBSActionInstrumentation.onLongClickEventExit();
							return false;
						}
					});
					break;
				case 3:
					// Only the small load bar is hidden. The loading layout and any preview stay
					// on screen.
					loadProgressBar.setVisibility(View.GONE);
					break;
				case 4:
					Toast.makeText(activity, "图片已保存到" + msg.obj.toString(), Toast.LENGTH_SHORT).show();

					// Asks the media scanner to index the copied file so it can be found by other
					// apps.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(new File(msg.obj.toString()));
					intent.setData(uri);
					activity.sendBroadcast(intent);

					break;
				case 5:
					Toast.makeText(activity, "图片不存在", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
}
