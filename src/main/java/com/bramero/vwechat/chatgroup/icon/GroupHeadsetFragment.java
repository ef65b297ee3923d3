/*
 * Shows a bottom-sheet dialog for a chat group's avatar: the group creator can replace it from the
 * camera or the album, and anyone can open it full-screen. The fragment tag carries the group id,
 * which onCreateView parses before it fixes the local avatar file and shows or hides the rows
 * through updateVisibility. Camera and album results both go to the system crop screen.
 * onActivityResult writes the cropped bitmap to avatarPath and uploads it with
 * RequestNetty.uploadGroupFile. The upload result reaches the listener given to setListener, so
 * that listener must be set before a result arrives.
 */
package com.bramero.vwechat.chatgroup.icon;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.icon.view.GroupBigheadImgActivity;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.util.URIUtils;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@NBSInstrumented
public class GroupHeadsetFragment extends DialogFragment implements View.OnClickListener {
	private LinearLayout cameraLayout; // 拍照
	private LinearLayout albumLayout; // 相册
	private LinearLayout bigImageLayout; // 查看大图
	private LinearLayout cancelLayout; // 取消
	private File avatarDir; // 头像目录
	/**
	 * The camera output and the saved crop both use this one path, so each new avatar overwrites
	 * the previous file.
	 */
	private String avatarPath; // 头像路径
	private Bitmap avatarBitmap; // 头像
	private long groupId;
	/**
	 * This is the fragment tag as given to the show call; groupId is its parsed long form and is
	 * used for the upload.
	 */
	private String groupIdText;
	/**
	 * This self-reference is what each dismiss path removes from the activity's fragment manager.
	 */
	GroupHeadsetFragment headsetFragment;

	/**
	 * The case labels in onActivityResult repeat these values as literals, so a change here must
	 * be made there too.
	 */
	private final int cameraRequestCode = 9991;
	private final int albumRequestCode = 9992;
	private final int cropRequestCode = 9993;

	public GroupHeadsetFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.GroupHeadimgBottomDialog);
		// A window feature must be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_groupheadset);
		dialog.setCanceledOnTouchOutside(true);

		// Pinning the window to the bottom at full width makes the dialog slide up as a sheet
		// under the screen content.
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(GroupHeadsetFragment.class.getName(),
				"com.bramero.vwechat.chatgroup.icon.GroupHeadsetFragment", container);
		// The tag must be a decimal string: "1024" gives 1024L, while a null or non-numeric tag
		// makes Long.parseLong throw before any view exists.
		groupIdText = getTag();
		groupId = Long.parseLong(groupIdText);
		// 给定一个存放头像的目录，如果没有就创建一个
		avatarDir = new File(Constant.filePath() + ".Avatar/");
		if (!avatarDir.exists()) {
			avatarDir.mkdirs();
		}
		// 给定存放头像的路径
		avatarPath = avatarDir.getAbsolutePath() + File.separator + LoginUtil.getMemberID(getActivity().getApplicationContext()) + ".jpg";
		headsetFragment = this;
		View view = inflater.inflate(R.layout.fragment_groupheadset, container, false);
		cameraLayout = (LinearLayout) view.findViewById(R.id.group_headimg_camrea_LL);
		albumLayout = (LinearLayout) view.findViewById(R.id.group_headimg_album_LL);
		bigImageLayout = (LinearLayout) view.findViewById(R.id.group_headimg_bigimg_LL);
		cancelLayout = (LinearLayout) view.findViewById(R.id.personD_btmpop_cancel_LL);

		cameraLayout.setOnClickListener(this);
		albumLayout.setOnClickListener(this);
		bigImageLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		
		// This must run after the four rows are bound, because updateVisibility changes their
		// visibility.
		updateVisibility(groupIdText);
		NBSFragmentSession.fragmentOnCreateViewEnd(GroupHeadsetFragment.class.getName(),
				"com.bramero.vwechat.chatgroup.icon.GroupHeadsetFragment");
		return view;
	}

	/**
	 * Passes each upload outcome straight to listener without a null check, so setListener has to
	 * be called first.
	 */
	IRequestListener callback = new IRequestListener() {
		@Override
		public void onFailed(Object result) {
			listener.onFailed(result);
		}

		@Override
		public void onSuccess(Object result) {
			listener.onSuccess(result);
		}
	};

	IRequestListener listener;

	public void setListener(IRequestListener listener) {
		this.listener = listener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results come back in the order camera or album, then crop; only the crop result saves
		// and uploads anything.
		switch (requestCode) {
			case 9991:
				if (cameraRequestCode == requestCode) {
					if (resultCode == Activity.RESULT_OK) {
						// 裁剪
						File file = new File(avatarPath);
						Uri uri = Uri.fromFile(file);
						Intent intent = buildCropIntent(uri);
						startActivityForResult(intent, cropRequestCode);
					}
				}
				break;

			case 9992:
				if (albumRequestCode == requestCode) {
					if (resultCode == Activity.RESULT_OK) {
						if (data != null) {
							Uri uri = data.getData();
							try {
								// uriToPath is tried first, and getPathFromUri is used only when
								// it returns an empty path.
								String path = URIUtils.uriToPath(uri);
								if (StringUtils.isEmpty(path)) {
									path = URIUtils.getPathFromUri(getActivity(), uri);
								}
								// A path that is not an image returns at once, skipping
								// super.onActivityResult below.
								if (FileUtils.isImage(path)) {
									// 裁剪
									File file = new File(path);
									Uri uri2 = Uri.fromFile(file);
									Intent intent = buildCropIntent(uri2);
									startActivityForResult(intent, cropRequestCode);
								} else {
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), "图片读取失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				break;

			case 9993:
				// 裁剪
				if (cropRequestCode == requestCode) {
					if (resultCode == Activity.RESULT_OK) {
						if (data != null) {
							// With return-data set, the crop screen puts a bitmap in the "data"
							// extra; if that is missing, the bitmap is loaded from the returned
							// uri instead.
							avatarBitmap = data.getParcelableExtra("data");
							Uri uri = data.getData();
							if (avatarBitmap == null) {
								avatarBitmap = loadBitmap(uri);
							} else {
								avatarBitmap = data.getParcelableExtra("data");
							}
							// A null bitmap here, such as after loadBitmap fails, means nothing is
							// saved or uploaded.
							if (avatarBitmap != null) {
								// 保存裁剪后的头像并上传
								try {
									File avatarFile = new File(avatarPath);
									FileOutputStream fileOut = new FileOutputStream(avatarFile);
									BufferedOutputStream bos = new BufferedOutputStream(fileOut);
									try {
										// PNG is lossless, so the quality value of 100 does not
										// change the output.
										avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
										bos.flush();
									} finally {
										bos.close();
									}
									// The upload starts only after the stream is closed, so it
									// sends the complete file.
									RequestNetty.uploadGroupFile(new File(avatarPath), groupId,
											callback);
									// The sheet closes as soon as the upload is queued; the
									// outcome arrives later through callback.
									getActivity().getFragmentManager().beginTransaction().remove(headsetFragment).commit();
								} catch (IOException e) {
									e.printStackTrace();
									Toast.makeText(getActivity(), "头像保存失败", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns null on any failure instead of throwing, and the crop branch checks for that null.
	 */
	private Bitmap loadBitmap(Uri uri) {
		try {
			return MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void openCamera() {
		if (Environment.getExternalStorageDirectory().getAbsolutePath() == null) {
			Toast.makeText(getActivity(), "SDCard不存在，无法拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		File avatarFile = new File(avatarPath);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the full image to avatarPath rather than returning it in the
		// result intent.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatarFile));
		startActivityForResult(cameraIntent, cameraRequestCode);
	}

	/**
	 * Builds a crop request for a 1:1 region scaled to 250 by 250 pixels, returned as a bitmap in
	 * the "data" extra that the crop branch reads first.
	 */
	private Intent buildCropIntent(Uri uri) {
		// 调用系统的裁剪功能
		Intent intentClip = new Intent("com.android.camera.action.CROP");
		intentClip.setDataAndType(uri, "image/**");
		intentClip.putExtra("crop", "true");
		// 设置宽高比例
		intentClip.putExtra("aspectX", 1);
		intentClip.putExtra("aspectY", 1);
		// 设置裁剪图片宽高
		intentClip.putExtra("outputX", 250);
		intentClip.putExtra("outputY", 250);
		// 返回裁剪后的图片数据
		intentClip.putExtra("return-data", true);
		return intentClip;
	}

	private void openAlbum() {
		// Opens a picker over external image content; the chooser lets the user choose which app
		// to pick from.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(Intent.createChooser(intent, "选择图片"), albumRequestCode);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.group_headimg_camrea_LL:
				// The camera opens only when the permission helper returns true; otherwise the tap
				// does nothing more.
				if(PhoneRightsUtils.ensureCameraAccess(getActivity())){
					openCamera();
				}
				break;
			case R.id.group_headimg_album_LL:
				if(PhoneRightsUtils.requestStoragePhonePermissions(getActivity())) {
					openAlbum();
				}
				break;
			case R.id.group_headimg_bigimg_LL:
				// The viewer starts before the sheet is removed, so the sheet is gone when the
				// user comes back.
				openBigImage(groupIdText);
				getActivity().getFragmentManager().beginTransaction().remove(headsetFragment).commit();
				break;
			case R.id.personD_btmpop_cancel_LL:
				getActivity().getFragmentManager().beginTransaction().remove(headsetFragment).commit();
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	private void openBigImage(String groupId) {
		Intent intent = new Intent(getActivity(), GroupBigheadImgActivity.class);
		final int[] location = new int[2];
		bigImageLayout.getLocationOnScreen(location);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		GroupsModel model = new GroupsModel();
		// The extra key "avater" is the same key GroupBigheadImgActivity reads, so the two must
		// stay identical.
		intent.putExtra("avater",model.getGroupById(groupId).getAvatar());
		startActivity(intent);
		// Passing 0 for both animations makes the viewer appear with no transition.
		getActivity().overridePendingTransition(0, 0);
	}
	
	/**
	 * 根据是否群主来判断是否有有拍照和相册的按钮
	 * @param groupId 群组ID
	 */
	private void updateVisibility(String groupId){
		
		// No group found hides all three action rows. An empty or null avatar URL hides only the
		// full-image row. Only the user whose id equals the group's creator id sees the camera and
		// album rows. The cancel row is never hidden.
		GroupBean group = new GroupsModel().getGroupById(groupId);
		if (group != null) {
			String avatarUrl = group.getAvatar();
			// 设置显示大头像，有头像显示图片，没有头像容器显示不可见
			if (avatarUrl == null || avatarUrl.equals("")) {
				bigImageLayout.setVisibility(View.GONE);
			} else {
				bigImageLayout.setVisibility(View.VISIBLE);
			}
			
			// 判断是否是群主，若是群主则设置显示，拍照按钮和从相册选择图标，反之隐藏
			String masterGroupId = group.getCreateUserId();
			String userId = LoginUtil.getMemberID(getActivity());
			if(userId.equals(masterGroupId)){
				cameraLayout.setVisibility(View.VISIBLE);
				albumLayout.setVisibility(View.VISIBLE);
			}else {
				cameraLayout.setVisibility(View.GONE);
				albumLayout.setVisibility(View.GONE);
			}
		}else{
			bigImageLayout.setVisibility(View.GONE);
			cameraLayout.setVisibility(View.GONE);
			albumLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each lifecycle override below wraps the super call in begin and end instrumentation calls
	 * and adds no behaviour of its own.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(GroupHeadsetFragment.class.getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(GroupHeadsetFragment.class.getName());
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(GroupHeadsetFragment.class.getName(), isVisible());
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(GroupHeadsetFragment.class.getName(),
				"com.bramero.vwechat.chatgroup.icon.GroupHeadsetFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(GroupHeadsetFragment.class.getName(),
				"com.bramero.vwechat.chatgroup.icon.GroupHeadsetFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance()
				.fragmentSessionStarted(GroupHeadsetFragment.class.getName(),
				"com.bramero.vwechat.chatgroup.icon.GroupHeadsetFragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(GroupHeadsetFragment.class.getName(),
				"com.bramero.vwechat.chatgroup.icon.GroupHeadsetFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, GroupHeadsetFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
