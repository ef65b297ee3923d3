/*
 * Composes and publishes a post made of text, up to ten compressed photos, up to five file
 * attachments, and two member lists (intimate and remind). Taps arrive in onClick and onItemClick,
 * which open the photo popup, camera, album, file picker or contact picker. Their results come
 * back through onActivityResult, the contact callbacks and GetIntentDataTask. These update
 * photoPaths, selectedFiles/collapsedFiles and the member lists, then redraw through
 * refreshPhotoGrid, refreshFileList and refreshPublishButton. publish() hands everything to the
 * presenter, which answers through the IPublishView methods. onCreate must run initData before
 * initView, because initView uses contentEdit and photoGrid looked up there.
 */
package com.bramero.vwechat.ui.im.workCircle.publish.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.bramero.vwechat.adapter.bean.FileBean;
import com.bramero.vwechat.adapter.workCircle.FileListAdapter;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.im.util.FileIconUtils;
import com.bramero.vwechat.ui.im.util.ThumbnailUtils;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workCircle.PostTalkPhotoDetailActivity;
import com.bramero.vwechat.ui.im.workCircle.activity.SelPersonPreActivity;
import com.bramero.vwechat.ui.im.workCircle.publish.presenter.IPublishPresenter;
import com.bramero.vwechat.ui.im.workCircle.publish.presenter.PublishPresenter;
import com.bramero.vwechat.util.MathUtil;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.util.ViewUtil;
import com.rennodor.component.album.Album;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class PostTalkActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener, IPublishView {
	/**
	 * onPublishResult compares this with the class name after a successful post: while it holds
	 * this class's own name, or isFromOutside is set, only this screen finishes; otherwise every
	 * activity but the first is finished.
	 */
	protected String activityName = "com.bramero.vwechat.ui.im.workCircle.publish.view.PostTalkActivity";
	private Button publishButton;
	protected EditText contentEdit;// 说说的内容
	protected GridView photoGrid; // 上传的图片
	private PhotosAdapter photosAdapter;
	/**
	 * Side length in pixels used by PhotosAdapter, computed in onCreate as (screen width - 80) /
	 * 5; a 1080-pixel-wide screen gives 200, and each grid cell is then 200 - 20 = 180 pixels
	 * square.
	 */
	private int photoSize;
	private TextView intimateNameView;// 选择亲密成员的名字
	private TextView remindNamesView;
	private ImageView intimateIcon;
	private ImageView remindIcon;
	private PopupWindow photoPopup;
	private LoadingDialog loadingDialog;

	/**
	 * Receives camera captures and the compressed copies of every photo; clearTempDir deletes it
	 * on exit, after initView, and after a successful post.
	 */
	protected File tempDir;// 临时文件夹

	/**
	 * Passed unchanged to presenter.publish as the last argument; nothing in this class assigns
	 * it.
	 */
	protected String[] extraItems;
	protected boolean isFromOutside;
	private IPublishPresenter presenter;
	/**
	 * Paths of the compressed images in grid order; PhotosAdapter reads this field directly, so
	 * replacing the list object (as request code 3 does) is picked up by the next refresh.
	 */
	protected List<String> photoPaths = new ArrayList<String>();
	/**
	 * Each entry has the form "name#tel#id##"; the current member's id is filtered out wherever
	 * the list is rebuilt.
	 */
	private ArrayList<String> intimateMembers = new ArrayList<String>();// 亲密成员的集合
	private ArrayList<String> remindMembers = new ArrayList<String>();// 提醒成员的集合
	/**
	 * Logged-in member id, read in initData; both member lists drop any entry whose third "#"
	 * field equals it.
	 */
	private String memberId;// 成员id
	private String intimateNames = "";// 选择的亲密成员的名字
	private String remindNames = "";
	private String contentText="";
	private ACache mCache;
	private File captureFile;
	private ListView fileListView;
	private RelativeLayout addFileLayout;
	private TextView addFileText;
	private TextView extendText;
	private ImageView addFileIcon;
	public FileListAdapter fileAdapter;
	/**
	 * Serves both as the request code and as the result code FileSelectActivity is told to return
	 * through the RESULT_CODE extra, so onActivityResult requires both to match.
	 */
	private final int fileSelectCode=0x4419;
	/**
	 * Every chosen attachment, in picker order; its size drives the five-file limit and the expand
	 * toggle in refreshFileList.
	 */
	public ArrayList<FileBean> selectedFiles = new ArrayList<FileBean>();
	/**
	 * The first two entries of selectedFiles (or fewer), shown while the list is collapsed; every
	 * place that rebuilds it takes a prefix of selectedFiles, so list positions mean the same file
	 * in either view.
	 */
	public ArrayList<FileBean> collapsedFiles = new ArrayList<FileBean>();
	private final int intimateRequestCode=1002;
	private final int remindRequestCode=1003;
	/**
	 * True while the full attachment list is shown; it must stay in step with the "展开"/"收起" label,
	 * because the toggle listener decides by the label text.
	 */
	private boolean expanded=false;

	protected AlertDialog.Builder dialog = null;

	/**
	 * 显示确定退出该次编辑DIALOG
	 */
	private void showExitConfirmDialog() {
		// Only text, photos or attachments count as unsaved work; chosen members alone let the
		// screen close without asking.
		if (contentEdit.getText().toString().length() > 0 || photoPaths.size() > 0 || selectedFiles.size()>0) {
			final MyAlertDialog.Builder builder = new MyAlertDialog.Builder(
					this);
			builder.setTitle("温馨提示");
			builder.setMessage("退出此次编辑？").setCancelable(false)
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// The keyboard is hidden before finish() so it does not stay
									// on screen over the next activity.
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									if (imm != null) {
										imm.hideSoftInputFromWindow(
												getWindow().getDecorView()
														.getWindowToken(), 0);
									}
									finish();
									clearTempDir();
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									dialog.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			// A dialog is shown only while the activity is not finishing; showing one on a window
			// that is going away can throw, which the catch absorbs.
			if (!isFinishing()) {
				try {
					alert.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			PostTalkActivity.this.finish();
			clearTempDir();
		}
	}

	/**
	 * Enables publishing when any of the typed text, the attachments, the photos or the link text
	 * view is non-empty; contentText is kept current by the TextWatcher set up in initView.
	 */
	protected void refreshPublishButton(){
		TextView linkTextView= (TextView)findViewById(R.id.linkTextView);

		int textLength = linkTextView.length();
		if(contentText.length()==0 && selectedFiles.size()==0 && photoPaths.size()==0 && textLength==0) {
			setPublishEnabled(false);
		}else{
			setPublishEnabled(true);
		}
	}
	/**
	 * 选择相册
	 */

	private void openAlbum() {
			// When the permission check returns false nothing else happens here, and the user has
			// to tap the album row again.
			if (PhoneRightsUtils.requestStoragePhonePermissions(this)) {
				// Passes how many photos may still be picked, e.g. 3 already chosen leaves 7. The
				// result returns with request code 0 and is handled in onActivityResult.
				Album.startAlbum(this, 0, 10 - photoPaths.size(), 4,Album.IOSTYPE, false);
			}
	}

	/**
	 * Captures a photo into tempDir under a name built from the current time in milliseconds, for
	 * example "1700000000000.jpg"; the result comes back as request code 1.
	 */
	private void takePhoto(){
		if (Environment.getExternalStorageDirectory().getAbsolutePath() == null) {
			Toast.makeText(PostTalkActivity.this, "SDCard不存在，无法拍照", Toast.LENGTH_SHORT).show();
		} else {
			if(PhoneRightsUtils.ensureCameraPermission(this)) {
				String name = "";
				Calendar c = Calendar.getInstance();
				long timeInMillis = c.getTimeInMillis();
				name = timeInMillis + ".jpg";

				if (!tempDir.exists()) {
					tempDir.mkdirs();
				}
				captureFile = new File(tempDir.getAbsolutePath(),
						name);
				// onActivityResult reads the capture path back from this cache entry rather than
				// from captureFile, so the file can still be found if the field is lost before the
				// camera returns.
				mCache.put("circleImagePath",tempDir.getAbsolutePath()+"/"+name);

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(captureFile));
				startActivityForResult(intent, 1);
			}
		}
	}

	/**
	 * Builds the bottom popup whose three rows (camera, album, cancel) all route to onClick;
	 * showPhotoPopup displays it.
	 */
	private void setupPhotoPopup(){
		View conentView = LayoutInflater.from(this).inflate(
				R.layout.post_photo_popuwindow_layout, null);
		conentView.findViewById(R.id.take_photo_ll).setOnClickListener(this);
		conentView.findViewById(R.id.photo_album_ll).setOnClickListener(this);
		conentView.findViewById(R.id.cancle_ll).setOnClickListener(this);
		photoPopup = new PopupWindow(conentView,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		photoPopup.setBackgroundDrawable(new BitmapDrawable());

	}

	/**
	 * 发布说说
	 */
	private void publish() {
		// The button stays unclickable until a presenter callback (onPublishResult,
		// showEmptyContentToast, a dialog answer or a cancelled loading dialog) makes it clickable
		// again, which blocks repeated taps while a post is in flight.
		setPublishEnabled(false);
		String text = contentEdit.getText().toString();

		// The presenter receives the live photo and member lists, not copies.
		List<String> photos = this.photoPaths;
		List<String> files= new ArrayList<>();
		// Attachments are sent by their stored paths, which may carry a "#" suffix such as
		// "#20480" from the file picker or the "path" extra.
		for(FileBean fileBean:selectedFiles){
			files.add(fileBean.getFilePath());
		}
		ArrayList<String> intimate = intimateMembers;
		ArrayList<String> remind = remindMembers;
		presenter.publish(text, photos,files, intimate, remind, extraItems);
	}

	/**
	 * 选择亲密成员
	 */
	private void selectIntimateMembers() {
		// With members already chosen, a preview screen (from = 1) lets the user edit them and
		// returns through onActivityResult; otherwise the contact picker opens and reports back
		// through SelLimitMemberCallback.
		if (intimateMembers != null && intimateMembers.size() > 0) {
			Intent intent = new Intent(PostTalkActivity.this, SelPersonPreActivity.class);
			intent.putStringArrayListExtra("sendName", intimateMembers);
			intent.putExtra("from", 1);
			startActivityForResult(intent, intimateRequestCode);
			return;
		}
		new ContactsBuilder()
				.addFlags(2)
				.addFlags(16)
				.addFlags(32)
				.setPlaceholder("search_history_work")
				.addFlags(4096)
				.putExtra("needGroup", true)
				.setSearchKeyword(LoginUtil.getCorpID())
				.setCallback(new SelLimitMemberCallback())
				//指定FILTER ITEM
				.setItemProvider(new ContactsItemProviderImpl() {
					@Override
					public ContactItem provideContactItem(WeixinInfo vo, PickMode mode) {
						ContactItem ret = new ContactItem(vo, mode);

						// The current member's own row is marked with setDisNeedSelf, and onPick
						// also refuses it.
						if (vo.getId().equals(LoginUtil.getMemberID())) {
							ret.setDisNeedSelf(true);
						}

						return ret;
					}
				})
				.start(ctx);
	}

	/**
	 * 选择提醒谁
	 */
	private void selectRemindMembers(){
		// Same flow as selectIntimateMembers, with from = 2 for the preview screen, an "mLimit" of
		// 10 for the picker, and SelRemindMemberCallback receiving the result.
		if (remindMembers != null && remindMembers.size() > 0) {
			Intent intent = new Intent(PostTalkActivity.this, SelPersonPreActivity.class);
			intent.putStringArrayListExtra("sendName", remindMembers);
			intent.putExtra("from", 2);
			startActivityForResult(intent, remindRequestCode);
			return;
		}

		new ContactsBuilder()
				.addFlags(2)
				.addFlags(16)
				.addFlags(4096)
				.setPlaceholder("search_history_work")
				.setItemProvider(new ContactsItemProviderImpl() {
					@Override
					public ContactItem provideContactItem(WeixinInfo vo, PickMode mode) {
						ContactItem ret = new ContactItem(vo, mode);

						if (vo.getId().equals(LoginUtil.getMemberID())) {
							ret.setDisNeedSelf(true);
						}

						return ret;
					}
				})
				.putExtra("mLimit", 10)
				.putExtra("needGroup", true)
				.setSearchKeyword(LoginUtil.getCorpID())
				.setCallback(new SelRemindMemberCallback())
				.start(ctx);
	}


	/**
	 * Contact picker callback for intimate members: onPick refuses the current member, and
	 * onPickResult replaces intimateMembers with the chosen contacts.
	 */
	private class SelLimitMemberCallback extends ContactCallback.ContactCallbackImpl{
		@Override
		public boolean onPick(WeixinInfo info, List<WeixinInfo> selectedItems) {
			//禁止选择自己
			if (info.getId().equals(LoginUtil.getMemberID(null))) {
				return false;
			}
			return true;
		}

		/**
		 * Rebuilds the list from the picker's result, posts the label refresh to the UI thread
		 * because it touches views, and counts down the latch it was handed to signal completion.
		 */
		@Override
		public boolean onPickResult(List<WeixinInfo> result, CountDownLatch l) {
			ArrayList<String> sendNames = new ArrayList<String>();
			for (WeixinInfo info : result) {
				// Splitting "A#123#m1##" on "#" gives ["A", "123", "m1"], because trailing empty
				// strings are dropped, so index 2 is the member id used below.
				sendNames.add(info.getMemberName() + "#" + info.getTelNum() + "#" + info.getId() + "##");
			}

			intimateMembers.clear();
			intimateNames = "";
			for (int i = 0; i < sendNames.size(); i++) {
				String[] name = sendNames.get(i).split("#");

				if (!memberId.equals(name[2])) {
					intimateMembers.add(sendNames.get(i));
				}
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshIntimateNames();
				}
			});

			l.countDown();
			return true;
		}

		@Override
		public boolean onGroupClick() {
			return true;
		}
	}

	/**
	 * Remind-member counterpart of SelLimitMemberCallback; it adds a cap of ten people on top of
	 * refusing the current member.
	 */
	private class SelRemindMemberCallback extends ContactCallback.ContactCallbackImpl{
		@Override
		public boolean onPick(WeixinInfo info, List<WeixinInfo> selectedItems) {
			// More than nine already selected means ten are chosen, so an eleventh pick is refused
			// with a toast.
			if (selectedItems != null && selectedItems.size() > 9) {
				android.widget.Toast.makeText(PostTalkActivity.this, "最多提醒10人", android.widget.Toast.LENGTH_SHORT).show();
				return false;
			}

			if (info.getId().equals(LoginUtil.getMemberID(null))) {
				return false;
			}
			return true;
		}

		@Override
		public boolean onPickResult(List<WeixinInfo> result, CountDownLatch l) {
			ArrayList<String> sendNames = new ArrayList<String>();
			for (WeixinInfo info : result) {
				sendNames.add(info.getMemberName() + "#" + info.getTelNum() + "#" + info.getId() + "##");
			}

			// The list is cleared before refilling, so the picker's result replaces earlier picks
			// rather than adding to them.
			remindMembers.clear();
			remindNames = "";
			for (int i = 0; i < sendNames.size(); i++) {
				String[] name = sendNames.get(i).split("#");

				if (!memberId.equals(name[2])) {
					remindMembers.add(sendNames.get(i));
				}
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshRemindNames();
				}
			});

			l.countDown();
			return true;
		}

		@Override
		public boolean onGroupClick() {
			return true;
		}
	}

	/**
	 * Shows the photo popup at the bottom of the screen, spanning its full width.
	 */
	private void showPhotoPopup(){
		photoPopup.showAtLocation((View) findViewById(R.id.post_talk_ll),
				Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
		photoPopup.setFocusable(true);
		photoPopup.setTouchable(true);
		photoPopup.setOutsideTouchable(false);
	}

	/**
	 * With no members the label stays empty and the plain icon is shown; otherwise the first "#"
	 * field of each entry is joined with commas, so ["A#1#x##", "B#2#y##"] shows "A,B" next to the
	 * highlighted icon.
	 */
	private void refreshIntimateNames() {
		intimateNameView.setText("");
		if (intimateMembers.size() == 0) {
			intimateIcon.setImageResource(R.drawable.intimate_circle_icon);
			return;
		}
		intimateNames = "";
		intimateIcon.setImageResource(R.drawable.intimate_circle_b_icon);
		for (int i = 0; i < intimateMembers.size(); i++) {
			if (i == 0) {
				intimateNames += intimateMembers.get(i).split("#")[0];
			} else {
				intimateNames += "," + intimateMembers.get(i).split("#")[0];
			}
		}
		intimateNameView.setText(intimateNames);
	}
	/**
	 * Same logic as refreshIntimateNames, applied to the remind list, its label and its pair of
	 * icons.
	 */
	private void refreshRemindNames(){
		remindNamesView.setText("");
		if(remindMembers.size() == 0){
			remindIcon.setImageResource(R.drawable.remind_icon);
			return;
		}
		remindNames = "";
		remindIcon.setImageResource(R.drawable.remind_b_icon);
		for (int i = 0; i < remindMembers.size(); i++) {
			if (i == 0) {
				remindNames += remindMembers.get(i).split("#")[0];
			} else {
				remindNames += "," + remindMembers.get(i).split("#")[0];
			}
		}
		remindNamesView.setText(remindNames);
	}

	/**
	 * Reads preset photos from the "PhotoUrl" extra and creates the loading dialog and tempDir. It
	 * also looks up contentEdit and photoGrid, which initView uses next.
	 */
	private void initData(){
		photoPaths = getIntent().getStringArrayListExtra("PhotoUrl");
		if (photoPaths == null)
			photoPaths = new ArrayList<String>();
		intimateNameView = (TextView) findViewById(R.id.post_talk_limit_tv);
		memberId = LoginUtil.getMemberID(ctx);
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed,"请稍候...");
		// Cancelling the wait dialog stops the presenter's publish and makes the button usable
		// again; showSendingDialog replaces this dialog with a non-cancelable one that has no such
		// listener.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				presenter.cancelPublish();
				setPublishEnabled(true);
			}
		});
		// mkdir creates only the last directory level; takePhoto later uses mkdirs, which also
		// creates missing parents.
		tempDir = new File(Constant.filePath() + "ALLFILE/");
		if (!tempDir.exists()) {
			tempDir.mkdir();
		}
		contentEdit = (EditText) findViewById(R.id.post_talk_content_et);
		photoGrid = (GridView) findViewById(R.id.post_talk_photos_gv);
	}

	/**
	 * Changes only the text color and clickability, not the enabled state, which is why other
	 * methods can re-enable taps with setClickable(true) alone.
	 */
	private void setPublishEnabled(boolean enabled) {
		Resources res = getBaseContext().getResources();
		ColorStateList csl = enabled ? res
				.getColorStateList(R.color.whites) : res
				.getColorStateList(R.color.color_bad6ef);
		publishButton.setTextColor(csl);
		publishButton.setClickable(enabled);
	}

	@Override
	public void hideLoading() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * publish() made the button unclickable before the presenter found nothing to send, so taps
	 * are restored here.
	 */
	@Override
	public void showEmptyContentToast() {
		Toast.makeText(this, "请选择图片或者输入想说的话",
				Toast.LENGTH_SHORT).show();
		publishButton.setClickable(true);
	}

	/**
	 * Removes tempDir and the compressed photos in it through FileUtils.deleteQuietly; photoPaths
	 * keeps its entries, so callers clear or leave the screen afterwards.
	 */
	public void clearTempDir(){
		FileUtils.deleteQuietly(tempDir);
	}

	/**
	 * Redraws the attachment section: the list height is fitted to its rows, the add row is hidden
	 * once exactly five files are chosen, and the adapter is rebuilt over the full or collapsed
	 * list.
	 */
	public void refreshFileList(){
		ViewUtil.setHeightBasedOnChildren(fileListView);
		if(selectedFiles.size()==5) {
			addFileIcon.setVisibility(View.INVISIBLE);
			addFileText.setVisibility(View.INVISIBLE);
			addFileLayout.setClickable(false);
		}else{
			addFileIcon.setVisibility(View.VISIBLE);
			addFileText.setVisibility(View.VISIBLE);
			addFileLayout.setClickable(true);
		}

		// The expand toggle appears only when more than two files are chosen, since two or fewer
		// already fit in the collapsed view.
		if (expanded) {
			if (selectedFiles.size() <= 2) {
				extendText.setText("展开");
				extendText.setVisibility(View.GONE);
			} else {
				extendText.setText("收起");
				extendText.setVisibility(View.VISIBLE);
			}
			fileAdapter = new FileListAdapter(PostTalkActivity.this, selectedFiles);
			fileListView.setAdapter(fileAdapter);
		} else {
			if (selectedFiles.size() <= 2) {
				extendText.setVisibility(View.GONE);
			} else
				extendText.setVisibility(View.VISIBLE);
			fileAdapter = new FileListAdapter(PostTalkActivity.this, collapsedFiles);
			fileListView.setAdapter(fileAdapter);
		}
		// The publish button is re-evaluated because attachments count toward whether there is
		// anything to post.
		refreshPublishButton();
	}

	/**
	 * Empties the "attachment" subfolder of tempDir, ignoring failures, before redrawing the grid
	 * and resizing it to its cells.
	 */
	public void refreshPhotoGrid(){
		File file = new File(tempDir.getAbsolutePath()+ File.separator+ "attachment");
		if (file.exists()) {
			File[] files;
			try {
				files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					File deletefile = files[i];
					if (deletefile.exists()) {
						deletefile.delete();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
		// The adapter is created once and afterwards only notified, because it reads photoPaths
		// itself on every redraw.
		if (photosAdapter == null) {
			photosAdapter = new PhotosAdapter();
			photoGrid.setAdapter(photosAdapter);
		}else{
			photosAdapter.notifyDataSetChanged();
		}
		ViewUtil.setHeightBasedOnChildren(photoGrid);
		refreshPublishButton();
	}

	/**
	 * Wires the click targets and the text watcher, then turns a file passed in the "path" extra
	 * into the first attachment. It ends by drawing the photo grid and the file list once.
	 */
	protected void initView() {
		photoGrid.setOnItemClickListener(this);
		findViewById(R.id.rl_remind).setOnClickListener(this);
		publishButton = (Button) findViewById(R.id.btn_publish);
		publishButton.setOnClickListener(this);
		// Publishing starts disabled; the refresh calls at the end of this method enable it if
		// preset photos or a passed file exist.
		setPublishEnabled(false);
		remindNamesView=(TextView)findViewById(R.id.tv_remind_names);
		intimateIcon = (ImageView) findViewById(R.id.iv_initmate);
		remindIcon=(ImageView)findViewById(R.id.iv_remind);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.rl_intimate).setOnClickListener(this);
		fileListView = (ListView) findViewById(R.id.lv_fujian);
		addFileLayout = (RelativeLayout) findViewById(R.id.rl_add_fujian);
		addFileLayout.setOnClickListener(this);
		addFileIcon = (ImageView) findViewById(R.id.iv_add_fujian);
		addFileText = (TextView) findViewById(R.id.tv_add_fujian);
		extendText = (TextView) findViewById(R.id.tv_extend);
		extendText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				// The label text is the only record of the toggle's state seen here, so the new
				// expanded value and adapter are picked from it.
				if(extendText.getText().toString().equals("展开")){
					extendText.setText("收起");
					expanded=true;
					fileAdapter=new FileListAdapter(PostTalkActivity.this,selectedFiles);
				}else if(extendText.getText().toString().equals("收起")){
					extendText.setText("展开");
					expanded=false;
					fileAdapter=new FileListAdapter(PostTalkActivity.this,collapsedFiles);
				}
				fileListView.setAdapter(fileAdapter);
				ViewUtil.setHeightBasedOnChildren(fileListView);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// Only afterTextChanged does work: it copies the text into contentText and re-checks the
		// publish button after each edit.
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				contentText=s.toString();
				refreshPublishButton();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		Intent intent=getIntent();
		if(intent.hasExtra("path")) {
			String path = intent.getStringExtra("path");
			if (path.length() > 0 || path!="") {
				FileBean fileBean = new FileBean();
				File file;
				// A path such as "/sdcard/a.pdf#1024" names the file by the part before the first
				// "#", while the full string is kept as the bean's path.
				if (path.split("#").length > 1) {
					 file = new File(path.split("#")[0]);
				}else{
					file = new File(path);
				}
				fileBean.setFileName(file.getName());
				fileBean.setFilePath(path);
				// Stored as a raw byte count, unlike picker-chosen files, whose size is formatted
				// with MathUtil.formatFileSize.
				fileBean.setFileSize(file.length()+"");
				int id = FileIconUtils.getIconResId(file.getName());
				fileBean.setImgId(id);
				selectedFiles.add(fileBean);
				// Only the first two files enter the collapsed list.
				if(collapsedFiles.size()<2){
					collapsedFiles.add(fileBean);
				}
			}
		}
		refreshPhotoGrid();
		refreshFileList();
	}

	@Override
	public void showSendingDialog() {
		// A fresh dialog replaces the one from initData, so hideLoading and onPublishResult
		// dismiss this one, and with setCancelable(false) the back key cannot close it.
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在发送请稍候...");
		if (!isFinishing()) {
			loadingDialog.show();
			loadingDialog.setCancelable(false);
		}
	}

	/**
	 * Dispatches on the request code; the timestamp file name is built up front because the camera
	 * and gallery branches both write a compressed copy under it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String name;
		Calendar c = Calendar.getInstance();
		long timeInMillis = c.getTimeInMillis();
		name = timeInMillis + ".jpg";
		// Camera result: the captured file is compressed into tempDir under the new name, the
		// compressed path is added to the photos, and the full-size capture is deleted.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String path = mCache.getAsString("circleImagePath");
			if(!StringUtils.isEmpty(path) && new File(path).exists()){
				captureFile=new File(path);
				File file = new File(tempDir.getAbsolutePath() + File.separator
						+ name);
				String capturePath = captureFile.getAbsolutePath();
				String newFileName = file.getAbsolutePath();

				ThumbnailUtils.compressImage(capturePath, newFileName, 960, 1024 * 1024);
				photoPaths.add(newFileName);
				captureFile.delete();
				refreshFileList();
				refreshPhotoGrid();
			}
			if (photoPopup.isShowing()) {
				photoPopup.dismiss();
			}
		} else if (requestCode == 2) {
			// Gallery result: the picked image's file path is read from its "_data" column and
			// compressed into tempDir like a camera capture; any failure is printed and the photos
			// stay unchanged.
			finishActivity(2);
			if (resultCode == RESULT_OK && data != null) {
				Uri selectImage = data.getData();
				try {
					Cursor c1 = managedQuery(selectImage, new String[] { "_data" }, null, null,
							null);
					int column_index = c1.getColumnIndexOrThrow("_data");
					c1.moveToFirst();
					String path = c1.getString(column_index);

					String newFileName = new File(tempDir.getAbsolutePath() + File.separator
							+ name).getAbsolutePath();

					ThumbnailUtils.compressImage(path, newFileName, 960, 1024 * 1024);
					photoPaths.add(newFileName);
					refreshPhotoGrid();
					if (photoPopup.isShowing()) {
						photoPopup.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}  else if(requestCode==intimateRequestCode && data != null){
			// Result of the intimate preview screen: only data is checked, and the returned
			// "sendNames" list replaces the current members minus the user's own entry.
			intimateMembers.clear();
			intimateNames="";
			ArrayList<String> list = data.getStringArrayListExtra("sendNames");
			for (int i = 0; i < list.size(); i++) {
				String info = list.get(i);
				if (!memberId.equals(info.split("#")[2])) {
					intimateMembers.add(info);
				}
			}
			intimateNameView.setText(intimateNames);
			refreshIntimateNames();
		} else if(requestCode==remindRequestCode && data != null){
			// More than ten returned names are refused with a toast, and the previous remind list
			// is kept.
			ArrayList<String> sendNames=data.getStringArrayListExtra("sendNames");
			if (sendNames.size() > 10) {
				Toast.makeText(PostTalkActivity.this, "最多提醒10人",
						Toast.LENGTH_SHORT).show();
				return;
			}
			remindMembers.clear();
			remindNames = "";
			for (int i = 0; i < sendNames.size(); i++) {
				String info = sendNames.get(i);
				if (!memberId.equals(info.split("#")[2])) {
					remindMembers.add(info);
				}
			}
			refreshRemindNames();
		}else if(requestCode == 3 && resultCode == 100){
			// The photo detail screen returns the edited photo list; it replaces the whole
			// photoPaths reference.
			photoPaths = data.getStringArrayListExtra("PhotoList");
			refreshFileList();
			refreshPhotoGrid();
		} else if(requestCode == 0){
			// Album result: compression runs in GetIntentDataTask behind the loading dialog, and a
			// missing intent is ignored.
			if(data==null){
				return;
			}
			if(resultCode == RESULT_OK){
				loadingDialog.setMessage("请稍候...");
				loadingDialog.show();
				new GetIntentDataTask().execute(data);
			}
		} else if(requestCode==fileSelectCode&&resultCode==fileSelectCode)
		{
			// The picker returns the full selection, so both attachment lists are rebuilt from
			// scratch.
			ArrayList<String> filePaths = data.getStringArrayListExtra(
					"CHOICE_LIST");
			selectedFiles.clear();
			collapsedFiles.clear();
			for (String filePath : filePaths) {
				// For "/sdcard/docs/report.pdf#20480" the last segment is "report.pdf#20480",
				// giving the size 20480 after the first "#" and the name "report.pdf" before it.
				String fileNameWithSize=filePath.substring(filePath.lastIndexOf(File.separator)+1);
				String fileSize=fileNameWithSize.substring(fileNameWithSize.indexOf("#")+1,fileNameWithSize.length());
				Long size=Long.parseLong(fileSize);
				String fileSizeString=MathUtil.formatFileSize(size);
				String fileName=fileNameWithSize.substring(0,fileNameWithSize.indexOf("#"));
				FileBean fileBean = new FileBean();
				fileBean.setFileName(fileName);
				fileBean.setFilePath(filePath);
				fileBean.setFileSize(fileSizeString);
				int id = FileIconUtils.getIconResId(fileName);
				fileBean.setImgId(id);
				selectedFiles.add(fileBean);
				if(collapsedFiles.size()<2){
					collapsedFiles.add(fileBean);
				}
			}
			refreshFileList();
		}
	}

	/**
	 * Central click handler for the buttons, the popup rows and the member and attachment rows;
	 * the instrumentation enter and exit calls wrap every case.
	 */
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.rl_remind:
			// 提醒谁看
			selectRemindMembers();
			break;
		case R.id.btn_publish:
			publish();
			break;
		case R.id.btn_back:
			showExitConfirmDialog();
			break;
		case R.id.take_photo_ll:
			// 拍照
			takePhoto();
			break;
		case R.id.photo_album_ll:
			// 相册
			openAlbum();
			break;
		case R.id.cancle_ll:
			photoPopup.dismiss();
			break;
		case R.id.rl_intimate:
			selectIntimateMembers();
			break;
		// The current selection goes in as CHOICE_LIST so the picker opens with it preselected,
		// and MAX_COUNT caps the total at five.
		case R.id.rl_add_fujian:
			// 添加附件
			ArrayList<String> list=new ArrayList<>();
			for(FileBean fileBean: selectedFiles){
				list.add(fileBean.getFilePath());
			}
			Intent intent = new Intent(PostTalkActivity.this, FileSelectActivity.class);
			intent.putExtra("MAX_COUNT", 5);
			intent.putExtra("RESULT_CODE",fileSelectCode);
			intent.putExtra("BUTTON_STR", "确定");
			intent.putStringArrayListExtra(
					"CHOICE_LIST", list);
			intent.putExtra("IS_SINGLE",false);
			intent.putExtra("IS_NULL_GO", true);
			startActivityForResult(intent, fileSelectCode);
			break;
		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Order matters: the popup must exist before taps can show it, and initData must run before
	 * initView. clearTempDir runs after both, so the temp directory starts empty. The presenter is
	 * created last; publish() needs it only when the button is tapped.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_talk);
		mCache= ACache.get(this);
		// Example: a 720-pixel-wide display gives (720 - 80) / 5 = 128.
		photoSize = (getWindowManager()
				.getDefaultDisplay().getWidth() - 80) / 5;

		setupPhotoPopup();
		initData();
		initView();
		clearTempDir();

		presenter = new PublishPresenter(this);
		NBSAppInstrumentation.activityCreateEndIns();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * The grid's last cell is the add cell whenever fewer than ten photos exist; with 3 photos,
	 * positions 0 to 2 open PostTalkPhotoDetailActivity (request code 3) and position 3 opens the
	 * photo popup.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		Intent i = new Intent();
		switch (parent.getId()) {
		case R.id.post_talk_photos_gv:
			if (position == photoPaths.size()&&photoPaths.size() < 10) {
				showPhotoPopup();
			} else if(position == photoPaths.size() && photoPaths.size() >= 10){
				Toast.makeText(PostTalkActivity.this, "最多不能超过十张",
						Toast.LENGTH_SHORT).show();
			}
			else {
				i.setClass(PostTalkActivity.this, PostTalkPhotoDetailActivity.class);
				i.putStringArrayListExtra("PhotoList", (ArrayList<String>) photoPaths);
				i.putExtra("position", position);
				startActivityForResult(i, 3);
			}
			break;
		case R.id.lv_fujian:
			// Tapping any attachment row reopens the file picker with the current selection, once
			// the storage permission check passes.
			if (PhoneRightsUtils.requestStoragePhonePermissions(this)) {
				ArrayList<String> list=new ArrayList<>();
				for(FileBean fileBean: selectedFiles){
					list.add(fileBean.getFilePath());
				}
				Intent intent = new Intent(PostTalkActivity.this, FileSelectActivity.class);
				intent.putExtra("MAX_COUNT", 5);
				intent.putExtra("RESULT_CODE",fileSelectCode);
				intent.putExtra("BUTTON_STR", "确定");
				intent.putStringArrayListExtra(
						"CHOICE_LIST", list);
				intent.putExtra("IS_SINGLE",false);
				intent.putExtra("IS_NULL_GO", true);
				startActivityForResult(intent, fileSelectCode);
			}
			break;
		}
		NBSActionInstrumentation.onItemClickExit();
	}
	/**
	 * Compresses each image path returned by the album into tempDir in the background, then
	 * appends the results to photoPaths on the UI thread and closes the popup and loading dialog.
	 */
	class GetIntentDataTask extends AsyncTask<Intent, Integer, String> {
		private final List<String> newPaths = new ArrayList<String>();

		@Override
		protected String doInBackground(Intent... data) {
			String path = "";
			// An empty or missing selection ends the task at once, so onPostExecute adds nothing.
			List<String> pathList = Album.parseResult(data[0]);
			if (pathList == null || pathList.size() == 0) {
				return path;
			}
			for (int i = 0; i < pathList.size(); i++) {
				try {
					path = pathList.get(i);
					File file = new File(path);
					if (file.exists()) {
						String name;
						Calendar c = Calendar.getInstance();
						long timeInMillis = c.getTimeInMillis();
						// Each copy is named after the current time in milliseconds, like camera
						// captures.
						name = timeInMillis + ".jpg";
						File file2 = new File(
								tempDir.getAbsolutePath() + File.separator
										+ name);
						String capturePath = file.getAbsolutePath();
						String newFileName = file2.getAbsolutePath();
						ThumbnailUtils.compressImage(capturePath, newFileName, 960,
								1024 * 1024);
						newPaths.add(newFileName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// photoPaths is changed only here in onPostExecute, on the UI thread, never in
			// doInBackground.
			photoPaths.addAll(newPaths);
			refreshFileList();
			refreshPhotoGrid();
			if (photoPopup.isShowing()) {
				photoPopup.dismiss();
			}
			if(loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * A long press on an attachment opens a dialog showing the file name, with an option to delete
	 * it; long presses on the photo grid do nothing.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		switch (parent.getId()) {
			case R.id.post_talk_photos_gv:
				break;
			case R.id.lv_fujian:
				// Guards against an empty list and against a position one past the last file.
				if(selectedFiles.size()==0 || selectedFiles.size()==position)
					break;
				MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
				// The part of the stored path before any "#" is the real file location used for
				// the displayed name.
				String path=selectedFiles.get(position).getFilePath().split("#")[0];
				builder.setMessage(new File(path).getName());
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setNegativeButton("删除附件", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Deleting by the position from the list works in either view, because
						// collapsedFiles is always a prefix of selectedFiles.
						selectedFiles.remove(selectedFiles.get(position));
						// 折叠列表只显示前两个附件，删除后重新生成
						collapsedFiles.clear();
						for (int i = 0; i < selectedFiles.size() && i < 2; i++) {
							collapsedFiles.add(selectedFiles.get(i));
						}
						refreshFileList();
					}
				});
				AlertDialog alert =builder.create();
				alert.show();
				break;
		}
		// Returns false for every long press.
		return false;
	}

	/**
	 * Back closes the photo popup if it is open; otherwise it asks whether to discard the edit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (photoPopup.isShowing()) {
				photoPopup.dismiss();
			} else {
				showExitConfirmDialog();
			}
		}
		// Returns false for every key, including back.
		return false;
	}
	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();

	}

	@Override
	public void showProgress(String message) {
		loadingDialog.show();
		loadingDialog.setMessage(message);
	}

	/**
	 * Handles the presenter's reply. A null result means a timeout, "offline" shows the offline
	 * notice, and otherwise the reply is read as JSON. A "response_code" of "0000" counts as
	 * success; any other code shows "response_desc" or a generic failure toast.
	 */
	@Override
	public void onPublishResult(String result) {
		if(loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		// When super.detect(this) returns false, the button is made clickable again and nothing
		// else happens.
		if(!super.detect(this)){
			publishButton.setClickable(true);
			return;
		}

		if(result == null){
			Toast.makeText(this, "请求超时，请重试", Toast.LENGTH_SHORT).show();
			publishButton.setClickable(true);
			return;
		}

		// This branch returns without making the publish button clickable again.
		if(result.equals("offline")){
			showOffLineTis(this);
			return;
		}

		try {
			JSONObject obj = new JSONObject(result);
			String responseCode = obj.getString("response_code");
			// Success clears the text, photos and attachments and deletes tempDir. It then reports
			// RESULT_OK before the screen closes.
			if ("0000".equals(responseCode)) {
				contentEdit.setText("");
				clearTempDir();
				photoPaths.clear();
				selectedFiles.clear();
				refreshFileList();
				refreshPhotoGrid();
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				Toast.makeText(PostTalkActivity.this, "发表说说成功",
						Toast.LENGTH_SHORT).show();

				setResult(RESULT_OK);
				if (activityName.equals(PostTalkActivity.class.getName())
						|| isFromOutside) {
					finish();
				} else {
					VWeChatApplication.getInstance().setGoBack(true);
					ActivityManager.finishAllButFirst();
				}
			} else {
				// On a failure response the grid and list are redrawn, and the entered content
				// stays for another try.
				refreshFileList();
				refreshPhotoGrid();
				String string = obj.getString("response_desc");
				Toast.makeText(PostTalkActivity.this,
						StringUtils.isEmpty(string) ? "发表说说失败"
								: string, Toast.LENGTH_SHORT).show();
			}
		}catch (JSONException e) {
			Toast.makeText(PostTalkActivity.this, "发表说说失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		// Reached after a failure response, a JSON error or a success, so the button is clickable
		// again in each of those cases.
		publishButton.setClickable(true);
	}

	@Override
	public void showMessageToast(String message) {
		showToast(message);
	}

	/**
	 * Picks the sample size from the file's byte length: under 50 KB gives 1, 50 KB to under 500
	 * KB gives 2, larger gives 4. A 300 KB file is therefore decoded at half its width and height,
	 * in RGB_565 at two bytes per pixel.
	 */
	public Bitmap decodeSampledBitmap(File file) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		if (file.length() < 50 * 1024) {
			options.inSampleSize = 1;
		} else if (file.length() >= 50 * 1024 && file.length() < 500 * 1024) {
			options.inSampleSize = 2;
		} else {
			options.inSampleSize = 4;
		}

		options.inJustDecodeBounds = false;

		return NBSBitmapFactoryInstrumentation.decodeFile(file.getPath(), options);
	}

	/**
	 * Scales each axis on its own, so the aspect ratio is not kept; scaling 400x300 to 200x200
	 * uses factors 0.5 and about 0.667.
	 */
	public Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
		int height = origin.getHeight();
		int width = origin.getWidth();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
				true);
		return newBM;
	}

	/**
	 * Reads the rotation from the image file at this path, decodes it with decodeSampledBitmap,
	 * and turns it by that many degrees with rotateBitmap.
	 */
	public Bitmap decodeRotatedBitmap(File file) {
		Bitmap bitmap = null;
		int degree = ImageUtils.getRotateDegree(file.getAbsolutePath());
		bitmap = decodeSampledBitmap(file);
		bitmap = rotateBitmap(bitmap, degree);
		return bitmap;
	}

	/**
	 * Called by the presenter with a file to post; "是" calls presenter.detach(), and "否" deletes
	 * the file and makes the publish button clickable again.
	 */
	@Override
	public void showFileSizeConfirmDialog(final File file) {
		final MyAlertDialog.Builder builder = new MyAlertDialog.Builder(
				this);
		builder.setTitle("温馨提示");
		builder.setMessage("文件大小为："+ FileUtils.byteCountToDisplaySize(file.length()) +"，确定发表说说吗？").setCancelable(false)
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												 int id) {
								dialog.cancel();
								dialog.dismiss();
								presenter.detach();
							}
						})
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												 int id) {
								dialog.cancel();
								dialog.dismiss();
								publishButton.setClickable(true);
								if (file.exists()) {
									file.delete();
								}
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Creates a new bitmap turned by the given degrees; the width and height swap for 90 or 270.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap, int rotatedDegrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotatedDegrees);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return bitmap;
	}

	/**
	 * Shows each path in photoPaths as a square thumbnail, plus a trailing add cell while fewer
	 * than ten photos exist. A path that fails to decode shows the add image instead.
	 */
	@NBSInstrumented
	class PhotosAdapter extends BaseAdapter {
		public PhotosAdapter() {
		}

		@Override
		public int getCount() {
			// At exactly ten photos there is no add cell; any other count gets one extra cell, so
			// 4 photos yield 5 cells.
			if(photoPaths.size()==10){
				return photoPaths.size();
			}else{
				return photoPaths.size() + 1;
			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built for every call, and convertView is not reused.
			ImageView v = new ImageView(PostTalkActivity.this);
			AbsListView.LayoutParams ll = new AbsListView.LayoutParams(photoSize - 20, photoSize - 20);
			v.setLayoutParams(ll);
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			if(position<photoPaths.size()) {
				Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(photoPaths.get(position));
				if (bitmap == null) {
					bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
							R.drawable.post_talk_add_img);
					v.setImageBitmap(scaleBitmap(bitmap, photoSize - 20,
							photoSize - 20));
				} else {
					// Decoded photos are scaled to photoSize, while the cell is photoSize - 20 and
					// uses FIT_XY, so the image is squeezed to fit the cell.
					v.setImageBitmap(scaleBitmap(bitmap, photoSize,
							photoSize));
				}

			}else{
				Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
						R.drawable.post_talk_add_img);
				v.setImageBitmap(scaleBitmap(bitmap, photoSize - 20, photoSize - 20));
			}
			return v;
		}
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();

	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();

	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();

	}

}
