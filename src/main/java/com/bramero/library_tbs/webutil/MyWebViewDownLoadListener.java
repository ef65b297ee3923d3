/*
 * Handles downloads requested by the web view. Each request gets a file name built from the
 * Content-Disposition value or the URL path. If that file already exists in the download
 * directory, its path goes straight to the app listener; otherwise the user is asked and, on
 * confirmation, the file is queued with the system DownloadManager. A receiver registered in the
 * constructor reports each finished download and hands successful file paths to the listener. The
 * host activity is cast to BaseBrowserActivity and its isGoBackNo flag is set while a download is
 * pending; the existing-file, cancel, failed-enqueue and completion paths clear it, and onDestroy
 * must be called to unregister the receiver.
 */
package com.bramero.library_tbs.webutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.widget.Toast;

import com.bramero.library_tbs.WebInterfaceService;
import com.bramero.library_tbs.view.BaseBrowserActivity;
import com.tencent.smtt.sdk.DownloadListener;

import java.io.File;
import java.net.URLDecoder;

/**
 * 接收下载文件的地址并下载
 */
public class MyWebViewDownLoadListener implements DownloadListener {
	/**
	 * Download target directory, taken from the listener's string for code 20 and created if
	 * missing; both the existence check and the DownloadManager destination are built from it.
	 */
	private File directoryFile;
	private Activity mContext;
	private DownloadBroadcastReceiver receiver;

	public MyWebViewDownLoadListener(Activity context) {
		mContext = context;
		directoryFile = new File(WebInterfaceService.getListener().getAppInfoString(20, context));
		if (!directoryFile.exists()) {
			directoryFile.mkdirs();
		}
		// 注册广播
		receiver = new DownloadBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// onDestroy undoes this registration, so each instance must be paired with one onDestroy
		// call.
		mContext.registerReceiver(receiver, filter);
	}

	/**
	 * 获得文件名在URL链接的资源后缀名，截取分割字符"." 前面就是文件的真实名字 ， 然后和后面的分割拼接起来
	 */
	private String createFileName(String url, String reponse) {
		String name = Uri.parse(url).getPath();
		String fileName = null;
		try {
			// Takes everything after "filename=" in the disposition string. A null disposition
			// throws here, is caught, and leaves fileName null, so the URL path's last segment is
			// used instead.
			int index = reponse.indexOf("filename=");
			if (index >= 0)
				fileName = reponse.substring(index + 9);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (WebStringUtils.isEmpty(fileName))
			fileName = name.substring(name.lastIndexOf("/") + 1);
		fileName = fileName.replace("\"", "");
		// Example: filename="report.v2.pdf" loses its quotes, the last dot gives ext ".pdf", the
		// first dot gives base "report", and the result is "report.pdf"; text between the first
		// and last dot is dropped.
		int dot = fileName.lastIndexOf(".");
		String ext = dot >= 0 ? fileName.substring(dot) : "";
		fileName = dot >= 0 ? fileName.substring(0, fileName.indexOf(".")) : fileName;
		// Only the base name is URL-decoded, e.g. "a%20b" becomes "a b"; the extension is kept as
		// received.
		fileName = URLDecoder.decode(fileName);
		// Backslashes become slashes and getName keeps only the last segment, e.g. "dir\\a.pdf"
		// becomes "a.pdf", so the name never carries a directory part.
		String result = new File((fileName + ext).replace('\\', '/')).getName();
		// A bare "." or ".." would name a directory entry, so it becomes "_" or "__".
		if (".".equals(result) || "..".equals(result)) {
			result = result.replace('.', '_');
		}
		return result;
	}

	public void onDestroy() {
		if (mContext != null && receiver != null) {
			// 注销广播
			mContext.unregisterReceiver(receiver);
		}
	}

	@Override
	public void onDownloadStart(final String url, String userAgent, final String contentDisposition, final String mimetype,
			long contentLength) {
		// 正在下载中，禁用返回
		((BaseBrowserActivity) mContext).lastUrlDownload = url;
		((BaseBrowserActivity) mContext).isGoBackNo = true;
		// The same name is computed again in showDialog, so both places resolve to the same file.
		String fileName = createFileName(url, contentDisposition);
		if (new File(directoryFile.getAbsolutePath() + File.separator + fileName).exists()) {
			// An already downloaded file is handed over under code 22 instead of being fetched
			// again, and going back is re-enabled at once.
			WebInterfaceService.getListener().informApp(22, mContext,
					directoryFile.getAbsolutePath() + File.separator + fileName);
			((BaseBrowserActivity) mContext).isGoBackNo = false;

		} else {
			showDialog(url, userAgent, contentDisposition, mimetype, contentLength);
		}
	}

	public void showDialog(final String url, final String userAgent, final String contentDisposition, final String mimetype,
			final long contentLength) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setTitle("打开提示").setCancelable(false).setMessage("确定打开该内容？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						Uri uri = Uri.parse(url);
						// DownloadManager exists from API 9; older devices fall back to opening
						// the URL in another app.
						if (Build.VERSION.SDK_INT >= 9) {
							DownloadManager downloadManager = (DownloadManager) mContext
									.getSystemService(Context.DOWNLOAD_SERVICE);
							DownloadManager.Request request = new DownloadManager.Request(uri);
							request.setMimeType(mimetype);
							request.setDescription("下载数据");
							String fileName = createFileName(url, contentDisposition);
							request.setDestinationUri(Uri
									.fromFile(new File(directoryFile.getAbsolutePath() + File.separator + fileName)));
							request.setTitle("下载数据");
							// The Cookie header value is the listener's string for code 23.
							request.addRequestHeader("Cookie", WebInterfaceService.getListener()
									.getAppInfoString(23, mContext));
							// setNotificationVisibility exists from API 11; older devices use the
							// earlier setShowRunningNotification call instead.
							if (Build.VERSION.SDK_INT >= 11) {
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
							} else {
								request.setShowRunningNotification(false);
							}
							// A failed enqueue is logged, going back is unblocked again and the
							// toast below is not shown.
							try {
								downloadManager.enqueue(request);
							} catch (Exception e) {
								e.printStackTrace();
								((BaseBrowserActivity) mContext).isGoBackNo = false;
								return;
							}
							Toast.makeText(mContext, "开始下载...", Toast.LENGTH_SHORT).show();

						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.putExtra(Browser.EXTRA_APPLICATION_ID, mContext.getPackageName());
							mContext.startActivity(intent);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((BaseBrowserActivity) mContext).isGoBackNo = false;
						dialog.cancel();

					}
				});
		builder.show();
	}

	class DownloadBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Context czontext = mContext;
			Activity activity = mContext;
			DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			String action = intent.getAction();
			// Any other action reaching the receiver is ignored.
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				try {
					// 防止异常停止activity导致的bug
					((BaseBrowserActivity) mContext).isGoBackNo = false;
				} catch (ClassCastException e) {
				}
				// A missing extra yields id 0, which then matches no row and lands in the remove
				// branch.
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				Cursor c = dm.query(query);
				if (c != null && c.moveToFirst()) {
					// Code 21 with the id is sent for every download found in the query, whether
					// it succeeded or failed.
					WebInterfaceService.getListener().informApp(21, downloadId + "");// 下载结束
					// 下载成功
					if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
						String filename = null;
						// From API 24 COLUMN_LOCAL_FILENAME is deprecated, so the path is taken
						// from COLUMN_LOCAL_URI; a null URI leaves filename null, and null is
						// still passed on.
						if (Build.VERSION.SDK_INT > 23) {
							String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
							if (uriString != null)
								filename = Uri.parse(uriString).getPath();
						} else {

							filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
						}
						WebInterfaceService.getListener().informApp(22, mContext, filename);
					}
				} else {
					try {
						// No row for the id means the download is unknown, so it is removed and
						// any failure is only logged.
						dm.remove(downloadId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Closed in both branches, as a cursor is returned even when it has no rows.
				if (c != null)
					c.close();
			}
		}
	}
}
