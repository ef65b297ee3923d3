/*
 * Runs the settings screen: each row opens a sub-page or a web help page, and the screen also
 * handles logout, the avatar change, the silent-download switch, history-message restore and a
 * hidden log upload. The avatar path runs through camera or gallery, then the system crop screen,
 * then writes the cropped bitmap to avatarPath, uploads it in SavePersonPhotoTask and, on success,
 * copies the file under the server's name and notifies other screens. The request codes 1, 3, 4
 * and fontSizeRequestCode tie each started activity to its branch in onActivityResult. Worker
 * threads and the Timer report back through runOnUiThread or mHandler, which updates dialogs and
 * shows toasts on the main thread. loadingDialog is shared and is replaced by the logout and
 * restore flows.
 */
package com.bramero.vwechat.ui.theother;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.addressbook.view.UpdateSettingActivity;
import com.bramero.vwechat.managecompany.utils.HelpHandler;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.hanlder.NotifyMessageHandler;
import com.bramero.vwechat.netty.model.CustomPacket;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.sqlcipher.SqlcipherUtil;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.adpater.MyDownloadDialog;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.webUtils.LogUpLoadingUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workCircle.util.WorkUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URIUtils;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.newVersion.VersionInfoUtils;
import com.rennodor.library.GetData;
import com.rennodor.library.listener.Result;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MoreActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Only showHeadImageDialog uses it, and it rebuilds it on each call.
	 */
	private AlertDialog.Builder dialogBuilder;// 对话框生成器
	/**
	 * Set in initData to the .Avatar folder plus memberId + ".jpg". The camera writes here, the
	 * crop result is saved here, and the upload reads from here.
	 */
	private String avatarPath;// 头像的路径
	/**
	 * Holds the bitmap returned by the crop screen. After a successful upload it is replaced by
	 * its round version.
	 */
	private Bitmap avatarBitmap;// 自定义图标
	private String memberId;// 用户memId
	/**
	 * Assigned at the end of onCreate, so it is null while initPopupWindow, initData and initView
	 * run.
	 */
	public ACache publicCache;// 缓存公共类
	private LinearLayout cancelLayout;
	/**
	 * First created in initData. The logout confirm button and restoreHistoryMessages replace it
	 * with a dialog showing their own text.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Created if missing in initData. Both the local avatar file and the copy named by the server
	 * live here.
	 */
	private File avatarDir;
	private WeixinService weixinService;
	private CheckBox downloadCheckBox;
	private ACache cache;
	private MessageManager messageManager;
	/**
	 * Created only in restoreHistoryMessages. The progress branch of mHandler checks it for null
	 * before use.
	 */
	MyDownloadDialog downloadDialog;
	/**
	 * Kept apart from the codes 0 to 4 so that the font page's result gets its own branch in
	 * onActivityResult.
	 */
	private final int fontSizeRequestCode = 10001;
	private TextView downloadModeText;

	// 退出登录确认弹窗
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private View popupView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The tracing call comes first and activityCreateEndIns comes last, so the instrumentation
		// measures the whole creation.
		NBSTraceEngine.startTracing(MoreActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		// The popup is built before initView so that the logout click can show it right away.
		// initData runs before initView because the views' handlers depend on avatarPath and
		// loadingDialog.
		initPopupWindow();
		initData();
		initView();
		showFontSizeHelp();
		publicCache = ACache.get(this);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void cropImageFile(String fileName)// 裁剪图片
	{
		// Only files that FileUtils accepts as images go to the crop screen. Any other file posts
		// message 7, which shows a "please choose an image" toast.
		if(FileUtils.isImage(fileName))
		{
			File f = new File(fileName);
			// The media-scan broadcast carries no file data. The crop intent that follows uses
			// request code 3, which onActivityResult handles by saving and uploading.
			MoreActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
			MoreActivity.this.startActivityForResult(buildCropIntent(Uri.fromFile(f)), 3);
		}
		else
		{
			mHandler.sendEmptyMessage(7);  //请选择图片文件
		}
	}

	/**
	 * The item index picks the source: 0 takes a photo (request 1) and 1 picks from the gallery
	 * (request 4). Both routes end in the crop screen.
	 */
	private void showHeadImageDialog()
	{
		// 头像选择框设置
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("").setIcon(android.R.drawable.ic_dialog_info).setItems(R.array.headImageList, new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int which)
			{
				switch (which)
				{
					case 0://拍照
						takePhoto();
						break;
					case 1://从图库中选择
						pickImageFromGallery();
						break;
				}
			}
		}).create().show();
	}

	private void pickImageFromGallery()
	{
		// The chooser result comes back under request 4, where handleGalleryResult turns the Uri
		// into a file path.
		final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Intent wrapperIntent = Intent.createChooser(photoPickerIntent, "选择图片");
		startActivityForResult(wrapperIntent, 4);
	}

	private void takePhoto()
	{
		// If no external storage path is available, the method shows a toast and starts no camera.
		final String strSDCardPathString = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (strSDCardPathString == null)
		{
			Toast.makeText(this, "SDCard不存在，无法拍照", Toast.LENGTH_SHORT).show();
			return;
		}

		File avatarFile = new File(avatarPath);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes straight to avatarPath. After RESULT_OK for request 1, cropSavedPhoto
		// reads this same file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatarFile));// 指定图片输出地址
		MoreActivity.this.startActivityForResult(intent, 1);
	}

	private void cropSavedPhoto()
	{
		// Opens the crop screen on the photo just taken. Any failure to start it is only logged,
		// so no avatar change happens.
		try
		{
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
			startActivityForResult(buildCropIntent(Uri.fromFile(new File(avatarPath))), 3);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void showFontSizeHelp()
	{
		// HelpHandler receives the key "TYPE_FONT_SIZE" together with the fontsize_page layout and
		// decides for itself whether to show it.
		HelpHandler handler = new HelpHandler("TYPE_FONT_SIZE", R.layout.fontsize_page, this);
		handler.handle();
	}

	/**
	 * @return void
	 * @des 初始化退出登录popup
	 */
	private void initPopupWindow()
	{
		// The popup view is inflated once and kept in popupView, and the same PopupWindow is
		// reused on every logout click.
		inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.workflow_menu, null);
		Button quxiaoBtn = (Button) popupView.findViewById(R.id.quxiao);
		Button quedingBtn = (Button) popupView.findViewById(R.id.queding);
		quxiaoBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// The cancel button only hides the popup. The user stays logged in.
				popupWindow.dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		quedingBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NBSActionInstrumentation.onClickEventEnter(v, this);
				try
				{
					// Replaces the shared loadingDialog with a "正在退出..." dialog. A failure to show
					// it is logged, and the logout still goes ahead.
					loadingDialog = new LoadingDialog(MoreActivity.this, R.style.dialogNeed, "正在退出...");
					loadingDialog.show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// The logout steps run on a new thread in a fixed order: broadcast, clear the
				// login data, start LoginActivity with isQuite=true, finish every tracked
				// activity, then close the dialog and this page.
				new Thread(new Runnable()
				{
					public void run()
					{
						sendBroadcast(new Intent("IMCHATSERVICE_NOTIFICATION_MANAGER"));
						LoginUtil.logout("no"); // 清除登陆缓存的用户信息
						Intent intent = new Intent(MoreActivity.this, LoginActivity.class);
						intent.putExtra("isQuite", true);
						startActivity(intent);
						ActivityManager.finishAll();
						try
						{
							if (loadingDialog.isShowing())
							{
								loadingDialog.dismiss();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						finish();
						// 退出动画
						overridePendingTransition(R.anim.push_in, R.anim.push_out);
					}
				}).start();
				NBSActionInstrumentation.onClickEventExit();
			}

		});
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// The popup is sized to wrap its content. showLogoutPopup places it at the bottom and
		// stretches it to full width.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	private void showLogoutPopup()
	{
		try
		{
			// Anchored to the R.id.more view. Focus and touch are set after showing, and any
			// exception is swallowed, so a failed show just leaves the screen unchanged.
			popupWindow.showAtLocation((View) findViewById(R.id.more), Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(false);
		}
		catch (Exception e)
		{
		}
	}

	private void initData()
	{
		cache = ACache.get(this);
		// memberId is read once here. Both avatarPath and the upload's userId come from it.
		memberId = LoginUtil.getMemberID(ctx);
		weixinService = new WeixinService();
		messageManager = MessageManager.getInstance(this);

		// The folder name starts with a dot and sits under Constant.filePath(). mkdirs creates any
		// missing parent folders too.
		avatarDir = new File(Constant.filePath() + ".Avatar/");
		if (!avatarDir.exists())
		{
			avatarDir.mkdirs();
		}

		avatarPath = avatarDir.getAbsolutePath() + File.separator + memberId + ".jpg";
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");

	}

	/**
	 * Shared between the touch handler and the hidden log upload. Only the latest Timer and
	 * TimerTask are kept, so a new press cancels the one before.
	 */
	TimerTask timerTask;
	Timer timer;

	private void initView()
	{
		findViewById(R.id.more_change_password_rl).setOnClickListener(this);
		findViewById(R.id.rl_gestures).setOnClickListener(this);
		findViewById(R.id.rl_floatwindow).setOnClickListener(this);
		findViewById(R.id.more_empty_cache).setOnClickListener(this);
		findViewById(R.id.about_v_rl).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.rl_update_log).setOnClickListener(this);
		findViewById(R.id.rl_v_problem).setOnClickListener(this);
		findViewById(R.id.more_tanping_set).setOnClickListener(this);
        findViewById(R.id.all_sqlite_download_rl).setOnClickListener(this);
		findViewById(R.id.strange_discern).setOnClickListener(this);
		findViewById(R.id.rl_get_his_message).setOnClickListener(this);
		findViewById(R.id.rl_font_size).setOnClickListener(this);

		// 长按"关于"5秒后触发日志数据上传
		findViewById(R.id.about_v_rl).setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				switch (motionEvent.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						view.setBackgroundResource(R.color.need_yellow);
						touchDownTime = System.currentTimeMillis();
						// Cancelling any earlier timer first ensures that repeated presses never
						// leave two uploads queued.
						if (timer != null)
						{
							timer.cancel();
						}

						if (timerTask != null)
						{
							timerTask.cancel();
						}

						timer = new Timer();
						timerTask = new MyTimetask();
						timer.schedule(timerTask, 1000 * 5);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						view.setBackgroundResource(R.color.color_white);
						if (timer != null)
						{
							timer.cancel();
						}

						if (timerTask != null)
						{
							timerTask.cancel();
						}
						// A press held 5000 ms or more returns true and consumes the release, so
						// the about page does not open after the upload fires. For example, a
						// 6-second press uploads logs only, while a 2-second press only opens the
						// page.
						if ((System.currentTimeMillis() - touchDownTime) >= 5000)
						{
							return true;
						}

						break;
				}

				// For shorter presses, the activity's onTouchEvent result is returned. A false
				// result lets the row go on to handle the click.
				return onTouchEvent(motionEvent);
			}
		});
		findViewById(R.id.rl_get_his_message).setVisibility(View.VISIBLE);
		findViewById(R.id.line_by_history).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_floatwindow).setVisibility(View.VISIBLE);

		downloadModeText = (TextView) findViewById(R.id.tv_more_avtivity_download_model);
		downloadCheckBox = (CheckBox) findViewById(R.id.cb_download_select);
		// Sets the checkbox from the stored setting before the listener is attached, so this
		// initial change is not written back.
		if (!VersionInfoUtils.getInstance().isSilenceDownload())
		{
			downloadCheckBox.setChecked(false);
		}

		findViewById(R.id.rl_download_v_newapp).setOnClickListener(this);
		// Each toggle writes the new state straight into VersionInfoUtils' silent-download
		// setting.
		downloadCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					VersionInfoUtils.getInstance().setSilenceDownload(true);
				}
				else
				{
					VersionInfoUtils.getInstance().setSilenceDownload(false);
				}
			}
		});

		findViewById(R.id.more_msg_remind_rl).setOnClickListener(this);
		findViewById(R.id.more_account_and_security_rl).setOnClickListener(this);
		//取消
		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		cancelLayout.setOnClickListener(this);

		// This listener does nothing but the instrumentation calls, so a tap on the title has no
		// effect.
		findViewById(R.id.title).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NBSActionInstrumentation.onClickEventEnter(v, this);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * Called after a successful upload with the server's avatar path. A null path does nothing at
	 * all, including the service update.
	 */
	public void saveAvatar(String path)	// 保存头像
	{
		if (path != null)
		{
			// Takes the last path segment as the file name, so "/a/b/x.png" becomes "x.png". The
			// local avatar is copied to avatarDir under that name.
			String iconString = path.substring(path.lastIndexOf("/")).replaceAll("/", "");
			File sendFile = new File(avatarPath);
			try
			{
				File saveFile = new File(avatarDir.getAbsolutePath() + File.separator + iconString);
				FileInputStream fis = new FileInputStream(sendFile);
				byte[] b = new byte[1024];
				int n;
				FileOutputStream fos = new FileOutputStream(saveFile);
				// Copies 1 KB at a time until read returns no more bytes. An IOException is only
				// logged, and the service update below still runs.
				while ((n = fis.read(b)) > 0)
				{
					fos.write(b, 0, n);
				}
				fis.close();
				fos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			weixinService.updateWeixinPicByID(LoginUtil.getMemberID(ctx), path, this);
		}
	}

	long touchDownTime = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request codes: 1 means the camera returned, 3 the crop screen, 4 the gallery and 10001
		// the font page. Code 2 is handled by reading the picked image's path.
		switch(requestCode)
		{
			case 0:
				// Only request 0 with result code 2 closes this page. Any other result for request
				// 0 is ignored.
				if(resultCode==2)
				{
					finish();
				}
				break;
			case 2:
				handleImagePickResult(data, resultCode);
				break;
			case 3:
				// Saving and uploading only happen when the crop screen returned data. The
				// MediaStore lookup that follows swallows its own errors.
				if(data!=null)
				{
					saveCroppedAvatar(data);
				}
				handleImagePickResult(data, resultCode);
				break;
			case 4:
				// Closes the chooser started under request 4 before the selected Uri is processed.
				finishActivity(4);
				handleGalleryResult(data, resultCode);
				break;
			case 1:	//拍照后剪裁
				if(resultCode==RESULT_OK)
				{
					cropSavedPhoto();
				}
				break;
			case fontSizeRequestCode:	//字体设置页返回
				// A successful return from the font page also closes this page.
				if(resultCode == RESULT_OK)
				{
					finish();
				}
				break;

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v)
	{
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// A fresh Intent that most branches fill with setClass. The help page branches build their
		// own.
		Intent intent = new Intent();
		switch (v.getId())
		{
			case R.id.more_person_photo_setting_iv:
				showHeadImageDialog();
				break;
			case R.id.more_change_password_rl:
				intent.setClass(this, RevisePasswordActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_gestures:
				intent.setClass(this, GesturesSetActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_font_size:	//设置字体大小
				intent.setClass(this, FontSizeSetActivity.class);
				startActivityForResult(intent, fontSizeRequestCode);
				break;
			case R.id.rl_floatwindow:
				intent.setClass(this, FloatWindowActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_cancel:
				finish();
				break;
			// 缓存清理
			case R.id.more_empty_cache:
				intent.setClass(this, ClearCacheActivity.class);
				startActivity(intent);
				break;
			case R.id.about_v_rl:
				intent.setClass(this, AboutVActivity.class);
				startActivity(intent);
				break;
			// 注销
			case R.id.logout:
				showLogoutPopup();
				break;
			case R.id.rl_v_problem:
				// Both help rows build the same URL, with the member id and phone number added as
				// query parameters. They differ only in hideRight: false here, true for the
				// update-log row.
				String qUrl = URLConnect.createHtmlUrl("/h5/html/comProblem/index.html")
						+ "&m_id=" + LoginUtil.getMemberID() + "&m_telNum=" + LoginUtil.getLN();
				Intent questionIntent = new Intent(MoreActivity.this,
                        ServiceBrowserActivity.class);
				questionIntent.putExtra("app_name", "");
				questionIntent.putExtra("url", qUrl);
				questionIntent.putExtra("isUpload", true);
				questionIntent.putExtra("hideRight", false);
				// This second app_name replaces the empty one put two lines earlier, so the page
				// shows "常见问题".
				questionIntent.putExtra("app_name", "常见问题");
				startActivity(questionIntent);
				break;
			case R.id.rl_update_log:
				String uUrl = URLConnect.createHtmlUrl("/h5/html/comProblem/index.html")
						+ "&m_id=" + LoginUtil.getMemberID() + "&m_telNum=" + LoginUtil.getLN();
				Intent updateIntent = new Intent(MoreActivity.this,
                        ServiceBrowserActivity.class);
				updateIntent.putExtra("app_name", "");
				updateIntent.putExtra("url", uUrl);
				updateIntent.putExtra("isUpload", true);
				updateIntent.putExtra("hideRight", true);
				updateIntent.putExtra("app_name", "常见问题");
				startActivity(updateIntent);
				break;
			case R.id.more_tanping_set:
				intent.setClass(this, TanpingSetActivity.class);
				startActivity(intent);
				break;
			case R.id.more_msg_remind_rl:
				intent.setClass(this, RemindSetActivity.class);
				startActivity(intent);
				break;
			case R.id.more_account_and_security_rl:
				intent.setClass(this, AccountAndSecurityActivity.class);
				startActivity(intent);
				break;
			case R.id.all_sqlite_download_rl:	// 下载
                UpdateSettingActivity.start(this, 0);
				break;
			// This row has a click listener but no action.
			case R.id.strange_discern:
				break;
			case R.id.rl_get_his_message:	// 恢复消息
				MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
				builder.setTitle("温馨提示");
				// The dialog cannot be cancelled by back or by an outside tap. Only "是" starts
				// restoreHistoryMessages, and "否" closes it.
				builder.setMessage("将为您恢复最近10天的历史消息，是否继续？")
						.setCancelable(false)
						.setPositiveButton("是", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										restoreHistoryMessages();
									}
								})
						.setNegativeButton("否", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.cancel();
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				// Skips showing if the activity is already finishing, since a dialog cannot be
				// attached to a closing window.
				if (!isFinishing())
				{
					alert.show();
				}
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back press finishes the page; key repeats from a held back key do
		// nothing. super.onKeyDown is never called, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			finish();
		}
		return false;
	}

	@Override
	protected void onResume()
	{
		NBSAppInstrumentation.activityResumeBeginIns(MoreActivity.class.getName());

		// Refreshes the version icon each time the page becomes visible, for example after
		// returning from a settings sub-page.
		WorkUtil.showVersionIcon(ctx, findViewById(R.id.show_icon_version));
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onWindowFocusChanged(boolean b)
	{
		super.onWindowFocusChanged(b);
	}

	private void handleGalleryResult(Intent data, int resultCode)	//相册选图后裁剪
	{
		// Runs only for RESULT_OK with intent data. A cancelled chooser leaves everything
		// unchanged.
		if(resultCode==RESULT_OK)
		{
			if(data!=null)
			{
				getContentResolver();
				Uri uri = data.getData();
				try
				{
					// `uriToPath` is tried first; an empty result falls back to resolving through
					// the content resolver. Any exception ends the flow with a message.
					String path= URIUtils.uriToPath(uri);
					if(StringUtils.isEmpty(path))
					{
						path = URIUtils.getPathFromUri(MoreActivity.this, uri);
					}

					cropImageFile(path);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void handleImagePickResult(Intent data, int resultCode)
	{
		// Closes the activity started under request 2 before reading the result.
		finishActivity(2);
		if(resultCode==RESULT_OK)
		{
			if(data!=null)
			{
				getContentResolver();
				Uri uri = data.getData();
				try
				{
					String[] filePathColumn ={ MediaStore.Images.Media.DATA };
					// 游标
					Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String uriStr = cursor.getString(column_index);
					cropImageFile(uriStr);
				}
				catch(Exception e)
				{
				}
			}
		}
	}

	private void saveCroppedAvatar(Intent picdata)	//保存裁剪后的照片
	{
		// With return-data set by buildCropIntent, the crop screen puts the bitmap in the "data"
		// extra. If it is absent, nothing is saved or uploaded.
		avatarBitmap = picdata.getParcelableExtra("data");
		File sendFile = new File(avatarPath);
		if(avatarBitmap!=null)
		{
			BufferedOutputStream stream;
			try
			{
				stream = new BufferedOutputStream(new FileOutputStream(sendFile));
				try
				{
					// Always writes PNG data. The quality value 80 has no effect for PNG, since
					// PNG is lossless.
					avatarBitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
					stream.flush();
				}
				finally
				{
					stream.close();
				}
				// The upload starts only after the file is fully written and closed. An
				// IOException skips both the dialog and the upload, with a message.
				loadingDialog.show();
				new SavePersonPhotoTask().execute();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
				Toast.makeText(this, "头像保存失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static Intent buildCropIntent(final Uri imageUri)
	{
		// Builds an intent for the camera app's crop action with a 1:1 aspect ratio and a 77x77
		// output size. return-data asks for the bitmap in the result intent instead of a file.
		final Intent crop_intent = new Intent("com.android.camera.action.CROP");
		crop_intent.setDataAndType(imageUri, "image/**");

		crop_intent.putExtra("crop", "true");// 输出加工标志
		// X方向上的比例
		crop_intent.putExtra("aspectX", 1);
		// Y方向上的比例
		crop_intent.putExtra("aspectY", 1);
		// 裁剪区的X方向宽
		crop_intent.putExtra("outputX", 77);
		// 裁剪区的Y方向宽
		crop_intent.putExtra("outputY", 77);
		// 是否将数据保留在bitmap中返回
		crop_intent.putExtra("return-data", true);
		return crop_intent;
	}

	/**
	 * 将bitmap裁剪成圆
	 * <p/>
	 * 思路:
	 * <p/>
	 * 1.取bitmap宽和高中较小的一边作为正方形边长,半径为其一半
	 * <p/>
	 * 2.绘制一个跟该正方形一样大小的圆(画布画)
	 * <p/>
	 * 3.把原来的bitmap绘制到画布上,只能出现在圆范围内
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap)
	{
		// Example for 100x60: width > height, so roundPx = 30 and clip = 20. The source is
		// (20,0)-(80,60), the destination is (0,0)-(60,60), and the output is 60x60. The side
		// lengths are divided as ints, so for 101x60 clip is 20 and the 61-wide source is scaled
		// down into the 60-wide destination.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		if (width <= height)
		{
			roundPx = width / 2;

			left = 0;
			top = 0;
			right = width;
			bottom = width;

			// Makes the output square, using the shorter side, before createBitmap below.
			height = width;

			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		}
		else
		{
			roundPx = height / 2;

			float clip = (width - height) / 2;

			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;

			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);// 设置画笔无锯齿

		// Clears the canvas to fully transparent, so the pixels outside the circle stay
		// transparent in the result.
		canvas.drawARGB(0, 0, 0, 0); // 填充整张图片(非透明部分)

		paint.setColor(color);
		// A rounded rectangle whose radius is half its side is a circle. It sets the area that the
		// SRC_IN draw below may paint.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交时的模式
		canvas.drawBitmap(bitmap, src, dst, paint); // 以Mode.SRC_IN模式合并bitmap和已经draw了的Circle

		return output;
	}

	/**
	 * Created on the main thread when the activity is built, so every case runs on the UI thread.
	 * In this class only message 7 (not an image) and message 99 (restore progress) are posted
	 * here. mHandler is also passed to ChatManager.processGroupList.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 2:
					// 已经是最新版本
					if (loadingDialog.isShowing())
					{
						loadingDialog.dismiss();
					}
					UIHelper.showToast(MoreActivity.this, "通讯录已是最新版本");
					break;
				case 3:
					// 网络异常
					if (loadingDialog.isShowing())
					{
						loadingDialog.dismiss();
					}
					UIHelper.showToast(MoreActivity.this, "网络异常");
					break;
				case 6:
					// 解析异常
					if (loadingDialog.isShowing())
					{
						loadingDialog.dismiss();
					}
					UIHelper.showToast(MoreActivity.this, "解析异常");
					break;
				case 1:
					Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(getApplicationContext(), "文件或文件夹不存在", Toast.LENGTH_SHORT).show();
					break;
				case 7:
					UIHelper.showToast(MoreActivity.this, "请选择图片文件");
					break;
				case 99:
					if (downloadDialog != null && downloadDialog.isShowing())
					{
						// arg1 is an increment added to the current progress and capped at 100.
						// The last message sends 100, which always forces the bar to full.
						int thisProgress = msg.arg1 + downloadDialog.getProgress();
						if (thisProgress >= 100)
                            {
                                downloadDialog.updateProgress(100);
                            }
						else {
                            downloadDialog.updateProgress(thisProgress);
                        }
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onRestart()
	{
		NBSAppInstrumentation.activityRestartBeginIns(MoreActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onStart()
	{
		NBSApplicationStateMonitor.getInstance().activityStarted(MoreActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop()
	{
		NBSApplicationStateMonitor.getInstance().activityStopped(MoreActivity.class.getName());
		super.onStop();
	}

	// 保存头像
	class SavePersonPhotoTask extends AsyncTask<Void, Integer, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			// The server gets the member id as userId. The file at avatarPath is sent as the
			// "avatar" part of request "1601".
			map.put("userId", memberId);

			File sendFile = new File(avatarPath);

			return HttpUtil.getInstance().requestFile(map, "1601", "avatar", sendFile.getAbsolutePath());
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try
			{
				// The loading dialog is closed first, so every later early return leaves no
				// spinner behind.
				if (loadingDialog.isShowing() && !isFinishing())
				{
					loadingDialog.dismiss();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (!detect(MoreActivity.this))
			{
				return;
			}

			// A null result counts as a failed upload. The text "offline" shows the offline notice
			// instead of parsing.
			if (result == null)
			{
				Toast.makeText(MoreActivity.this, "头像设置失败", Toast.LENGTH_SHORT).show();
				return;
			}

			if (result.equals("offline"))
			{
				showOffLineTis(MoreActivity.this);
				return;
			}

			JSONObject obj = null;
			try
			{
				obj = new JSONObject(result);
				String re_code = obj.getString("response_code");

				// Only response_code "0000" counts as success. The avatar path is read from the
				// JSON in the response_body string, and a JSONException is only logged, with no
				// toast.
				if ("0000".equals(re_code))
				{
					JSONObject member = new JSONObject(obj.getString("response_body"));
					String avatar = member.getString("avatar");
					saveAvatar(avatar);
					avatarBitmap = toRoundBitmap(avatarBitmap);
					// Both broadcasts tell other screens to reload. The V2 broadcast with type 3
					// is the same one restoreHistoryMessages sends when it finishes.
					Intent intent = new Intent("com.bramero.WeixinAddressActivity");
					sendBroadcast(intent);
					Intent intentV2 = new Intent("com.bramero.vwechat.V2");
					intentV2.putExtra("type", 3);
					sendBroadcast(intentV2);
					Toast.makeText(MoreActivity.this, "头像设置成功", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(MoreActivity.this, "头像设置失败", Toast.LENGTH_SHORT).show();
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	class MyTimetask extends TimerTask
	{
		@Override
		public void run()
		{
			// Runs on the Timer's thread. It logs whether the mail.db database file exists, then
			// switches to the UI thread to make the GetData call.
			File file = ctx.getDatabasePath("mail.db");
			String path = file.getAbsolutePath();
			LogFileUtil.getInstance().writePhoneLog(path +",isHas："+file.exists());
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Passes the enterprise id, SqlcipherUtil's key and LoginUtil.getLN(). The
					// response goes to LogUpLoadingUtil.updateMeeting.
					GetData.getData(MoreActivity.this, URLConnect.getEnterpriseId(MoreActivity.this), SqlcipherUtil.getKey(MoreActivity.this), LoginUtil.getLN(MoreActivity.this), new Result()
					{
						@Override
						public void doLoad(String response)
						{
							LogUpLoadingUtil util = new LogUpLoadingUtil(MoreActivity.this);
							util.updateMeeting(response);
						}
					});
				}
			});
		}
	}

	void restoreHistoryMessages()
	{
		// Replaces the shared loadingDialog with one for this fetch. It is closed on the UI thread
		// as soon as the fetch returns, whatever the result.
		this.loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在获取历史消息...");
		this.loadingDialog.show();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on a worker thread because the fetch blocks. A null packet or a null
				// offline list leads to the "暂无历史消息" branch.
				final CustomPacket resPacketMsg = ChatUtil.getInstance(ctx).fetchHistoryMessages();
				MoreActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (MoreActivity.this.loadingDialog != null && MoreActivity.this.loadingDialog.isShowing()) MoreActivity.this.loadingDialog.dismiss();
					}
				});

				if (resPacketMsg != null && resPacketMsg.getOfflineList() != null)
				{
					MoreActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// This show is posted to the main thread before any progress message,
							// so the progress branch of mHandler finds the dialog already showing.
							downloadDialog = new MyDownloadDialog(ctx, "", "正在处理历史消息...");
							downloadDialog.show();
						}
					});

					ChatManager chatManager = new ChatManager(ctx);
					chatManager.processGroupList(resPacketMsg.getGroupList(), mHandler);
					VWTProtocol.ImMessageList imMessageList = resPacketMsg.getOfflineList();
					int imMessagesCount = imMessageList.getImMessagesCount();

					// 每条消息对应的进度增量(消息较多时为发送进度的间隔)
					int progress = 0;
					// Counts above 90 send +5 every progress-th message, where progress =
					// count/18. Counts from 1 to 90 send +progress on each message, where progress
					// = 90/count. A count of 0 skips the loop.
					if (imMessagesCount != 0)
					{
						if (imMessagesCount > 90)
						{
							progress = imMessagesCount / 18;
						}
						else
						{
							progress = 90 / imMessagesCount;
						}
					}

					for (int i = 0; i < imMessagesCount; i++)
					{
						if (imMessagesCount > 90)
						{
							// Example for 360 messages: progress = 20, so i = 0, 20, ... 340 send
							// +5 eighteen times (90 in all), and i = 359 sends 100. The smallest
							// count here is 91, which gives 5, so the modulo never divides by
							// zero.
							if (i % progress == 0)
							{
								Message msg99 = new Message();
								msg99.what = 99;
								if (i == imMessagesCount - 1)
								{
									msg99.arg1 = 100;
								}
								else
								{
									msg99.arg1 = 5;
								}
								mHandler.sendMessage(msg99);
							}
							else if (i == imMessagesCount - 1)
							{
								Message msg99 = new Message();
								msg99.what = 99;
								msg99.arg1 = 100;
								mHandler.sendMessage(msg99);
							}
						}
						else
						{
							// Example for 40 messages: progress = 2, so 39 messages add 2 each
							// (78) and the last sends 100. A single message sends 100 at once.
							Message msg99 = new Message();
							msg99.what = 99;
							if (i == imMessagesCount - 1)
							{
								msg99.arg1 = 100;
							}
							else
							{
								msg99.arg1 = progress;
							}
							mHandler.sendMessage(msg99);
						}
						// The progress message for a message is sent before that message is
						// processed, so the bar can show 100 while the last one is still being
						// handled.
						chatManager.processMessage(imMessageList.getImMessages(i));
					}

					// Posted to NotifyMessageHandler after every message has been processed.
					NotifyMessageHandler.getInstance().sendEmptyMessage(16);

					MoreActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (downloadDialog != null && downloadDialog.isShowing())
							{
								downloadDialog.dismiss();
							}
							// This nested post runs after the dialog is dismissed. It shows the
							// done toast and sends the same V2 type-3 broadcast as a successful
							// avatar upload.
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									showToast("历史消息处理完成");

									Intent intent = new Intent("com.bramero.vwechat.V2");
									intent.putExtra("type", 3);
									ctx.sendBroadcast(intent);
								}
							});
						}
					});
				}
				else
				{
					// Reached when the fetch returned no packet or no offline list. The loading
					// dialog has already been dismissed above.
					MoreActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							showToast("暂无历史消息");
						}
					});
				}
			}
		}).start();
	}
}
