/*
 * Lets the user pick a chat background from a preset list, the gallery or the camera, and returns
 * the choice to the calling screen. Each source is launched with startActivityForResult under its
 * own request code: 100 for presets, 0 for gallery and 1 for camera. onActivityResult then routes
 * on that code. Gallery and camera results are decoded only to confirm the image is readable. The
 * image path is then saved to the "chatBackground" preferences under the member ID plus taskId,
 * with type 2, and returned in the result intent. imagePath is shared between the camera click and
 * the result handler, and is kept in the saved-instance bundle.
 */
package com.bramero.vwechat.ui.im;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.util.MediaUtils;
import com.bramero.vwechat.util.MethodsCompat;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URIUtils;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@NBSInstrumented
public class SetChatBgActivity extends BaseActivity{
	private ACache mCache;
	private final int chatBgRequestCode = 100; // 更换聊天背景的请求返回号
	private String imagePath = "";
	/**
	 * Read from the launching intent; it is forwarded to the preset screen and forms part of both
	 * preference keys.
	 */
	private String taskId;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(SetChatBgActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_chat_bg);
		mCache = ACache.get(this);
		taskId = getIntent().getStringExtra("taskId");
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath", "");
		}
		initListener();
		NBSAppInstrumentation.activityCreateEndIns();
	}
    /**
     * Returns the text after the last separator, so "/a/b/c.jpg" gives "c.jpg". A path with no
     * separator comes back whole because lastIndexOf returns -1. Null or empty input gives "".
     */
    private String getFileName(String pathandname){
		if (StringUtils.isEmpty(pathandname)) {
			return "";
		}
		int start = pathandname.lastIndexOf(File.separator);
		return pathandname.substring(start + 1);
	}
	/**
	 * 根据文件名加载缩略图
	 */
	private Bitmap loadThumbnailByName(String fileName, int kind) {
		ContentResolver testcr = getContentResolver();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME };
		String whereClause = MediaStore.Images.Media.DISPLAY_NAME + "=?";

		// Looks up gallery images by display name. When several images share the name, only the
		// first row is used; no match leaves the bitmap null.
		Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, whereClause, new String[] { fileName }, null);
		Bitmap bitmap = null;
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			// Column 0 is _ID because of the projection order, so this is the media ID that
			// MethodsCompat.getThumbnail expects.
			int column_index = cursor.getInt(0);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			bitmap = MethodsCompat.getThumbnail(testcr, column_index, kind, options);
		}
		return bitmap;
	}
	/**
	 * 初始化监听器
	 */
	private void initListener() {
		// 选择预设的聊天背景
		RelativeLayout selectChatBackground = (RelativeLayout) findViewById(R.id.selectChatBackground);
		selectChatBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				Intent intent = new Intent(SetChatBgActivity.this, SelectChatBackground.class);
				intent.putExtra("taskId", taskId);
				startActivityForResult(intent, chatBgRequestCode);
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// 从相册选择聊天背景
		RelativeLayout selectFromGallery = (RelativeLayout) findViewById(R.id.selectFromGallery);
		selectFromGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// The picker opens only when the permission helper reports that storage access is
				// already granted; otherwise the click does nothing more.
				if(PhoneRightsUtils.requestStoragePhonePermissions(SetChatBgActivity.this)) {
					Intent innerIntent;
					innerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(Intent.createChooser(innerIntent, "选择图片"), 0);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		RelativeLayout selectFromPhoto = (RelativeLayout) findViewById(R.id.selectFromPhoto);
		selectFromPhoto.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if(PhoneRightsUtils.ensureCameraAccess(SetChatBgActivity.this)) {
					// 图片拍照缓存到本地
					String imgDir = "";
					// imgDir stays empty unless external storage is mounted, and the empty check
					// below turns that into a toast.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						imgDir = Constant.filePath() + ".Camera/ORIG/";
						File fileDir = new File(imgDir);
						if (!fileDir.exists()) {
							fileDir.mkdirs();
						}
					}
					if (StringUtils.isEmpty(imgDir)) {
						UIHelper.showToast(SetChatBgActivity.this, "无法保存照片，请检查SD卡是否挂载");
						// The instrumentation exit must be called before this early return, so
						// each enter call stays paired with an exit.
						NBSActionInstrumentation.onClickEventExit();
						return;
					}
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					String nowtime = formatter.format(new Date());
					// The file name has one-second resolution, e.g. "wwc_20240101120000.jpg", so
					// two shots in the same second share a name.
					String imgePathNow = "wwc_" + nowtime + ".jpg";
					Uri imgUri = Uri.fromFile(new File(imgDir, imgePathNow));
					// Set before the camera starts because the camera result carries no path; the
					// request-1 branch reads this field instead.
					imagePath = imgDir + imgePathNow;
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
					startActivityForResult(intent, 1);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A preset choice is passed back unchanged, and only on RESULT_OK.
		if (requestCode == chatBgRequestCode) {
			if (resultCode == RESULT_OK ) {
				setResult(RESULT_OK , data);
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		}else{
			Bitmap bitmap = null;
			if (requestCode == 0) {
				// A cancelled pick delivers no intent, so the method stops without setting a
				// result.
				if (data == null) {
					return;
				}
				String imgPathOutside = null;
				Uri localUri;
				localUri = data.getData();
				// Tries a direct URI-to-path conversion first and falls back to a content-resolver
				// lookup when that yields nothing.
				imgPathOutside = URIUtils.uriToPath(localUri);
				if (StringUtils.isEmpty(imgPathOutside)) {
					imagePath = URIUtils.getPathFromUri(this, localUri);
				} else {
					imagePath = imgPathOutside;
				}

				String temp = FileUtils.getFileFormat(imagePath);
				// The extension has its dots stripped before the media-type lookup, so ".jpg" is
				// looked up as "jpg".
				String ptype = temp.replace(".", "");
				if (!"photo".equals(MediaUtils.getMediaType(ptype))) {
					Toast.makeText(this, getString(R.string.choose_image), Toast.LENGTH_SHORT).show();
					return;
				}

				// Uses the small media-store thumbnail when the API level allows it and falls back
				// to a full sampled decode if none is found.
				if (VWeChatApplication.isMethodsCompat(Build.VERSION_CODES.ECLAIR_MR1)) {
					bitmap = loadThumbnailByName(getFileName(imagePath), MediaStore.Images.Thumbnails.MICRO_KIND);
				}

				if (bitmap == null && !StringUtils.isEmpty(imagePath)) {
					bitmap = decodeSampledBitmap(imagePath, 480, 800);
				}
			}
			// resultCode is not checked here, so a cancelled capture just leaves a file that fails
			// to decode, and bitmap stays null.
			if (requestCode == 1) {
				if (!StringUtils.isEmpty(imagePath)) {
					bitmap = decodeSampledBitmap(imagePath, 480, 800);
				}
			}
			// The bitmap only confirms the image decodes. What gets stored and returned is the
			// path, and nothing is saved when decoding failed.
			if (bitmap != null) {
				String destFolder = Constant.filePath() + ".ChatBg/";
				File fi = new File(destFolder);
				if(!fi.exists()){
					fi.mkdirs();
				}
				String bgName = getFileName(imagePath);
				String tempBgPath = destFolder + bgName;
				// When the chosen file is a "thumb_" copy and a file with the same name exists in
				// the .ChatBg folder, that folder copy is used instead.
				if (bgName.startsWith("thumb_") && (new File(tempBgPath)).exists()) {
					imagePath = tempBgPath;
				}

				SharedPreferences.Editor spe = getSharedPreferences("chatBackground", MODE_PRIVATE).edit();
				spe.putString(LoginUtil.getMemberID(this) + taskId, imagePath);
				spe.putInt("chatBackgroundType" + LoginUtil.getMemberID() + taskId , 2);
				// commit writes synchronously, so the preference is stored before the caller
				// resumes and reads it.
				spe.commit();
				Intent intent = new Intent();
				intent.putExtra("background", imagePath);
				// Type 2 marks a custom image path, matching the type stored in preferences just
				// above.
				intent.putExtra("type" , 2);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled. It returns RESULT_CANCELED and consumes the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED, new Intent());
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}

		// Other keys return false without reaching the superclass handler.
		return false;
	}

	/**
	 * 加载图片
	 */
	public static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		NBSBitmapFactoryInstrumentation.decodeFile(pathName,options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		// 压缩后加载
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;
		return NBSBitmapFactoryInstrumentation.decodeFile(pathName,options);
	}

	/**
	 * 计算图片缩小比例
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 保存图片原始的宽高
		if (reqWidth == 0 || reqHeight == 0) {
			return 1;
		}
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		while ((height >>= 1) >= reqHeight && (width >>= 1) >= reqWidth) {
			inSampleSize <<= 1;
		}
		return inSampleSize;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera path, because the activity may be recreated while the camera
		// app is in front.
		outState.putString("imagePath", imagePath);
	}

	@Override
	public void onRestart() {
		// These lifecycle overrides only wrap the superclass call with tracing hooks.
		NBSAppInstrumentation.activityRestartBeginIns(SetChatBgActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(SetChatBgActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(SetChatBgActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(SetChatBgActivity.class.getName());
		super.onStop();
	}
}
