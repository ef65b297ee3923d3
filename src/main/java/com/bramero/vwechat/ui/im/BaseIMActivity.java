/*
 * Runs the chat screen. It builds an input bar with text, an emoji panel, a press-to-talk voice
 * recorder and a paged "more" grid of app items, and turns each user action into a ChatEntity.
 * Each entity is saved through messageStore when that is a MessageManager, appended to
 * chatEntities, and either passed to sendEntity or, for files, first uploaded over a raw socket by
 * uploadFile. onCreate calls initChildViews, initView, initListener, initDetailPopup and
 * initChatData in that order, so every view exists before a listener touches it; the empty hooks
 * are left for subclasses. Three handlers bring work back to the UI thread: uiHandler refreshes
 * the list, recordHandler drives the recording timer and mHandler reports recall results.
 * Voice-recording state sits in static fields, so it is shared by every instance of this class.
 */
package com.bramero.vwechat.ui.im;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.emotionpage.emdata.UserInfo;
import com.bramero.emotionpage.emhttp.InterfaceService;
import com.bramero.emotionpage.emhttp.ModelInterface;
import com.bramero.emotionpage.emview.util.presetEmoji;
import com.bramero.emotionpage.emview.view.impl.EmViewLayout;
import com.bramero.emotionpage.emview.view.impl.EmotionAdapter;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.speech.SpeechInputView;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.ChatOp;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.adapter.AppGridViewPagerAdapter;
import com.bramero.vwechat.ui.im.adapter.GridViewAdapter;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.file.CallbackBundle;
import com.bramero.vwechat.ui.im.file.OpenFileDialog;
import com.bramero.vwechat.ui.im.message.db.MsgRelatedSharedPre;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.ChatType;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.model.IMTypeMach;
import com.bramero.vwechat.ui.im.util.AudioRecorder;
import com.bramero.vwechat.ui.im.util.ChatListView;
import com.bramero.vwechat.ui.im.util.FileIconUtils;
import com.bramero.vwechat.ui.im.util.StreamTool;
import com.bramero.vwechat.ui.im.util.ThumbnailUtils;
import com.bramero.vwechat.ui.im.videoRecorder.VideoRecorderActivity;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.Data;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.widget.FaceView;
import com.bramero.vwechat.view.Util;
import com.rennodor.component.album.Album;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

@NBSInstrumented
public class BaseIMActivity extends BaseActivity implements TextWatcher {

	/**
	 * Request code for the multi-file chooser. onActivityResult also requires result code 1234,
	 * then posts each path in CHOICE_LIST as a separate type 6 (file) message.
	 */
	public final int choiceRequestCode = 1234;

	/**
	 * Cleared by recordHandler's message 2 (time limit reached or onPause) so that the finger's
	 * later ACTION_UP only switches it back to true instead of stopping a second time; onResume
	 * also resets it.
	 */
	static boolean recordEnabled = true;
	/**
	 * STATE_IDLE is 0 by default, distinct from RECORDING 1 and STOPPED 2. These fields and
	 * recordState are static, so one recording state is shared by all instances of the class.
	 */
	static int STATE_IDLE;
	static int STATE_RECORDING = 1;
	static int STATE_STOPPED = 2;
	static int recordState;
	static double recordVolume;
	/**
	 * Advanced by recordRunnable in 0.2 s steps while recording; sendMessage type 3 stores its
	 * integer part as the voice length, so 3.8 s becomes "3".
	 */
	static float recordSeconds;// 录音时间
	static int minRecordSeconds = 1;
	/**
	 * recordRunnable stops at this limit only while it is non-zero, so 0 would disable the limit.
	 */
	static int maxRecordSeconds = 60;
	/**
	 * Request codes for VideoRecorderActivity and for the system video picker; onActivityResult
	 * branches on both.
	 */
	final int videoRecordCode = 100;
	final int videoPickCode = 101;

	protected BaseIMAdapter chatAdapter = null;
	/**
	 * The messages on screen. Every send path appends here and refreshChatList hands the list to
	 * chatAdapter; the last element's TvInfoTime seeds the next message's TvInfoTime.
	 */
	public List<ChatEntity> chatEntities = new ArrayList<>();

	protected TextView senderText;
	protected TextView memberCountText;

	private ChatEntity forwardEntity;
	/**
	 * Touch coordinates from ACTION_DOWN. touchDownY is compared with later ACTION_MOVE positions
	 * on the voice button to arm or disarm cancelling.
	 */
	float touchDownX = 0.0F;

	float touchDownY = 0.0F;
	protected int lastInputLength = 0;
	protected String pendingContent = "";
	public String defaultState = "0";
	/** The service number (and its URL parameters and icon) a service-number chat shows; "0" when none. */
	public String serviceNoId = "0";
	public String paramList = "0";
	public String appIconUrl = "";
	protected String taskPhone = "";
	protected String senderId = "";
	public String taskName = "";
	protected String extraInfo = "";
	protected String listId = "";
	protected String chatTime = "";
	protected String maxMsgId = "";
	/**
	 * 1-based page index for loadMoreMessages. It is incremented before each query and decremented
	 * again when the page comes back short.
	 */
	protected int pageNo = 1;
	/**
	 * Written by the scroll listener and read by shouldLoadMore to decide how close the view is to
	 * the end of chatEntities.
	 */
	protected int firstVisible = 0;
	protected int visibleCount = 0;
	/**
	 * When false, the send paths store the message with Reserve1 "false" and skip sendEntity and
	 * uploading.
	 */
	protected boolean sendNow = true;
	Thread recordThread;
	protected int sourceId = 0;
	// 消息发送模式 1普通模式
	int sendMode = 1;
	String thumbPath;
	File videoFile;
	/**
	 * chatSettingRequestCode opens IMConfigActivity. refreshRequestCode reloads the list when the
	 * result code is also 19999.
	 */
	protected final int chatSettingRequestCode = 345;
	protected final int refreshRequestCode = 19999;
	protected String currentNum = "";
	protected String reqType = "";
	public int pendingCount = 0;
	public boolean functionShown = false;
	/**
	 * Set through the safe-send popup or setSafeSend. sendTextMessage reads it to pick between a
	 * plain send, a receipt send and the secure-SMS confirmation, and buildPanelItems picks the
	 * receipt icon from it.
	 */
	boolean safeSend = false;
	protected String chatType = "";
	/**
	 * Typed as Object. Persistence only happens when it is a MessageManager; otherwise messages
	 * live only in chatEntities and get id -1.
	 */
	protected Object messageStore;
	/**
	 * Holds the unsent draft under memberId + "_im_content_" + listId, and the camera output path
	 * under "theLargeThumb" for request code 1.
	 */
	protected ACache mCache;
	protected ACache persistentCache;
	protected MsgRelatedSharedPre msgSharedPre;
	protected Map<String, Boolean> checkStates = new HashMap<>();
	/**
	 * Maps message id to upload percent. A present key means an upload is running, so uploadEntity
	 * will not start a second one for the same id; the entry is removed on failure and the map is
	 * cleared in onCreate.
	 */
	public Map<Integer, Integer> uploadStates = new HashMap<>();

	public LoadingDialog loadingDialog;
	public PopupWindow detailPopup;
	public PopupWindow safePopup;
	protected IntentFilter receiverFilter;
	protected InputMethodManager inputMethodManager;
	/**
	 * onCreateDialog builds the file dialog only when asked for this id.
	 */
	int dialogId = 0;
	/**
	 * atMembers collects the picked phones as "p1,p2,", each added once in onActivityResult 11001.
	 * Text sends copy it into AudioInfo and then reset it to "".
	 */
	protected String atPeople = "";
	protected String atMembers = "";
	protected String cardName = "";
	protected String cardPhone = "";
	WeixinService weixinService;

	private int pageCount;
	private int currentPage = 0;
	private ViewPager gridPager;
	private LayoutInflater inflater;
	private LinearLayout dotLayout;
	private List<View> gridViews;
	private boolean isOwnerView = false;
	/**
	 * Grid items per page of the "more" panel; pageCount is ceil(items / 8).
	 */
	private int pageSize = 8;
	List<Map<String, Object>> panelItems = new ArrayList<>();

	/**
	 * Thumbnail bytes shared between onActivityResult and sendMessage types 2 and 4, which
	 * Base64-encode them; they must be filled before those sends.
	 */
	byte[] thumbBytes = new byte[0];
	String thumbnailPath;
	Context ctx = this;

	public ChatListView messageList;
	protected LinearLayout lingxiLayout;
	public RelativeLayout functionLayout;
	SpeechInputView speechView;
	LinearLayout detailLayout;
	LinearLayout sendLayout;
	LinearLayout bottomLayout;
	protected LinearLayout bottomBarLayout;

	protected EditText msgEditText;
	LinearLayout popupLayout;
	protected EditText fireEditText;
	protected ImageButton submitButton;

	protected ImageButton expressButton;
	protected ImageButton addButton;
	protected ImageButton emojiButton;
	protected ImageButton fireSubmitButton;
	protected ImageButton fireCancelButton;
	LinearLayout sendTypeLayout;
	LinearLayout function1Layout;
	LinearLayout function2Layout;
	public LinearLayout safePopupLayout;
	LinearLayout sendType1Layout;
	LinearLayout sendType2Layout;
	protected LinearLayout moreLayout;
	private LinearLayout okButtonLayout;
	private LinearLayout cancelButtonLayout;
	protected LinearLayout cancelLayout;
	TextView showTextView;
	TextView popNameText;

	TextView popPhoneText;
	TextView popPhoneText2;
	TextView sendType1Text;
	TextView sendType2Text;

	Button allButton;
	Button groupButton;
	Button yuyinButton;
	ImageView sendType1Icon;
	ImageView sendType2Icon;
	ImageView cancelImage;
	ImageView volumeIcon;
	protected ImageView moreIcon;
	ImageView popAvatar;
	Dialog dialog;

	View locationView;
	protected LinearLayout showLayout1;
	LinearLayout showLayout2;
	FaceView faceView;

	boolean emojiShown = false;
	private EmViewLayout emotionLayout;
	AudioRecorder audioRecorder;
	String audioFileName = "";
	boolean cancelRecord = false;

	/**
	 * Main-thread refresh messages. 0 and 1 both push chatEntities to the adapter and end the
	 * pull-to-refresh, 2 and 3 both reload from the store, 4 shows the storage toast, 5 broadcasts
	 * a detail refresh and 6 selects the last row.
	 */
	protected Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent by loadMoreMessages when no rows were added; the "true" argument is the only
			// difference from case 1.
			case 0:
				chatAdapter.updateChatList(chatEntities);
				chatAdapter.notifyDataSetChanged();
				messageList.onRefreshComplete("true");
				break;
			case 1:
				chatAdapter.updateChatList(chatEntities);
				chatAdapter.notifyDataSetChanged();
				messageList.onRefreshComplete();
				break;
			// Both codes reach reloadMessages. refreshReceiver sends 2 or 3 depending on the
			// broadcast type, and onActivityResult uses both.
			case 2:
				reloadMessages();
				break;
			case 3:
				reloadMessages();
				break;

			case 4:
				Toast.makeText(BaseIMActivity.this, getString(R.string.show_sd_error), Toast.LENGTH_SHORT).show();
				break;

			// This broadcast reaches this activity's own refreshReceiver, which answers type 1
			// with message 2, so case 5 ends in a reload too.
			case 5:
				Intent intentAll = new Intent("DETAIL_REFRESH_BROADCAST");
				intentAll.putExtra("type", 1);
				sendBroadcast(intentAll);
				break;

			// Selects the last row only when there are at least two rows.
			case 6:
				ListAdapter adapter = messageList.getAdapter();
				if (adapter != null && adapter.getCount() > 1) {
					messageList.setSelection(adapter.getCount() - 1);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * uploadFile clones this formatter before use because SimpleDateFormat is not thread-safe and
	 * uploads run on worker threads.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Body of recordThread. Every 200 ms it adds 0.2 s to recordSeconds, samples the recorder
	 * amplitude and asks recordHandler to redraw the volume icon, until recordState leaves
	 * RECORDING.
	 */
	Runnable recordRunnable = new Runnable() {
		@Override
		public void run() {
			recordSeconds = 0.0F;
			while (recordState == STATE_RECORDING) {
				// 超过最长录音时间，结束录音
				if (recordSeconds > maxRecordSeconds && maxRecordSeconds != 0) {
					// The continue skips the sleep, so the loop keeps posting message 2 until
					// recordHandler sets recordState to STOPPED, which ends the loop.
					recordHandler.sendEmptyMessage(2);
					continue;
				}
				try {
					Thread.sleep(200L);
					// Five ticks make 1.0 s. Passing the 60 s limit takes just over 300 ticks,
					// because the test is strictly greater than.
					recordSeconds = (float) (recordSeconds + 0.2);
					if (recordState == STATE_RECORDING) {
						recordVolume = audioRecorder.getAmplitude();
						recordHandler.sendEmptyMessage(1);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Timer-side messages for recording. 0 stops without sending, 1 redraws the volume icon, and 2
	 * stops at the time limit (or from onPause) and sends the clip.
	 */
	Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (recordState == STATE_RECORDING) {
					recordState = STATE_STOPPED;
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					if (!audioRecorder.failed) {
						audioRecorder.stop();
						recordVolume = 0.0;
					}
					// Under one second the clip is not sent and the state goes back to IDLE; at
					// one second or more the state stays STOPPED and case 0 still sends nothing.
					if (recordSeconds < 1.0) {
						if (!audioRecorder.failed) {
							showTooShortToast();
						}
						recordState = STATE_IDLE;
					}
				}
				break;
			case 1:
				updateVolumeIcon();
				break;
			case 2:
				// While the finger is still down, the next ACTION_UP on the voice button sees
				// recordEnabled false, only sets it back to true, and sends nothing a second time.
				recordEnabled = false;
				yuyinButton.setBackgroundResource(R.drawable.fu_press_say);
				yuyinButton.setText("按住 说话");
				if (recordState == STATE_RECORDING) {
					recordState = STATE_STOPPED;
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					audioRecorder.stop();
					recordVolume = 0.0;
					if (!audioRecorder.failed) {
						// Type 3 reads the .amr file named by audioFileName and sends it with the
						// elapsed seconds.
						BaseIMActivity.this.sendMessage(3, "");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns true only when external storage is mounted and has at least 100 MiB free. Example:
	 * 25600 available blocks of 4096 bytes give 104857600 bytes, exactly 100 MiB, so the result is
	 * true.
	 */
	public static boolean hasEnoughStorage() {
		boolean storageFlag = false;
		// 获取SDCARD状态
		String sdStatus = Environment.getExternalStorageState();

		// 检测SDCAR是否存在
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			File pathFile = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(pathFile.getPath());

			long blockSize = statfs.getBlockSize();
			long availaBlock = statfs.getAvailableBlocks();

			long availSize = availaBlock * blockSize;
			// 100 * 1024 * 1024 = 104857600 bytes; the int product does not overflow.
			if (availSize >= 100 * 1024 * 1024) {// SD 剩余空间》=100M
				storageFlag = true;
			}

		}
		return storageFlag;
	}

	/**
	 * Order matters: views are bound in initView before initListener attaches handlers, and
	 * initChatData runs after both so a subclass can fill the list into ready views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the key provider before any view is created, so emotion-library requests made
		// while the layout loads can already get a key.
		initAesListener();
		setContentView(R.layout.im_msg_detail);
		mCache = ACache.get(this);
		msgSharedPre = new MsgRelatedSharedPre(ctx);
		// 使用可持久化的cache
		persistentCache = ACache.get(this, true);
		currentNum = getCurrentUser(currentNum);
		reqType = getIntent().getStringExtra("req_type");
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		weixinService = new WeixinService();
		IntentFilter filter = new IntentFilter();
		filter.addAction("DETAIL_REFRESH_BROADCAST");
		// Paired with unregisterReceiver in onDestroy; the receiver only ever posts to uiHandler.
		registerReceiver(refreshReceiver, filter);
		initChildViews();
		initView();
		initListener();
		initDetailPopup();
		initChatData();
		// A forward request arriving with the launch intent is sent at once. The extra is then
		// removed so later reads of this intent do not forward it a second time.
		forwardEntity = getIntent().getParcelableExtra("forwardContent");
		if (forwardEntity != null) {
			forwardMessage(forwardEntity);
			getIntent().removeExtra("forwardContent");
		}
		// Starts with no uploads marked as running, so uploadEntity accepts every id.
		uploadStates.clear();
	}
 
	/**
	 * 获取AES加密密钥
	 */
	private void initAesListener() {
		// Replaces the emotion library's static listener with one built on the application
		// context, so the listener holds no reference to this activity.
		InterfaceService.setListener(createAesListener(getApplicationContext()));
	}

	/**
	 * Builds the ModelInterface whose getAESKey fills the library's UserInfo fields from LoginUtil
	 * and derives the key from the login number.
	 */
	private static ModelInterface createAesListener(final Context appCtx) {
		return new ModelInterface() {

			@Override
			public String getAESKey() {
				// The UserInfo fields are refreshed on every key request, so a change of login is
				// picked up the next time a key is asked for.
				UserInfo.UserCropId = LoginUtil.getCorpID();
				UserInfo.UserTel = LoginUtil.getLN();
				UserInfo.UserMemberId = LoginUtil.getMemberID();
				UserInfo.platform = "VWT";
				UserInfo.client_version = AppUtils.getVersionName(appCtx);
				UserInfo.mobileNetwork = NetworkUtils.getNetworkName(appCtx);
				return AESUtil.getAesKey(appCtx, LoginUtil.getLN(appCtx));
			}
		};
	}

	/**
	 * Hook for subclasses, called before initView binds the shared views.
	 */
	protected void initChildViews() {
	}

	/**
	 * Hook for subclasses; nothing in this class calls it.
	 */
	public void onPendingSend(int count) {

	}

	/**
	 * Hook where subclasses load the first page into chatEntities; onCreate calls it after views
	 * and listeners exist.
	 */
	public void initChatData() {

	}

	public void onItemResult(int position) {
	}

	/**
	 * Reads taskName, taskPhone and senderId from the intent, binds the shared views, builds the
	 * app panel for owner or non-owner, applies the stored background, and restores any saved
	 * draft.
	 */
	public void initView() {
		taskName = getIntent().getStringExtra("taskName");
		taskPhone = getIntent().getStringExtra("taskPhone");
		senderId = getIntent().getStringExtra("senderId");

		detailLayout = (LinearLayout) findViewById(R.id.rl_im_detail);
		bottomBarLayout = (LinearLayout) findViewById(R.id.rlbottom);
		senderText = (TextView) findViewById(R.id.txt_sender);
		memberCountText = (TextView) findViewById(R.id.txt_member_number);
		sendLayout = (LinearLayout) findViewById(R.id.ll_fasong);
		messageList = (ChatListView) findViewById(R.id.im_message_list);
		messageList.setDefaultSize(15);
		allButton = (Button) findViewById(R.id.btn_all);
		groupButton = (Button) findViewById(R.id.btn_group);

		sendTypeLayout = (LinearLayout) findViewById(R.id.ll_sendtype_include);
		locationView = findViewById(R.id.ll_weizhi);
		addButton = (ImageButton) findViewById(R.id.msg_add);
		emojiButton = (ImageButton) findViewById(R.id.msg_emoji);
		msgEditText = (EditText) findViewById(R.id.msg_content);
		fireSubmitButton = (ImageButton) findViewById(R.id.msg_submit_fire);
		fireCancelButton = (ImageButton) findViewById(R.id.msg_cancel_fire);
		fireEditText = (EditText) findViewById(R.id.fire_msg_content);

		faceView = new FaceView(this, msgEditText);
		emotionLayout = (EmViewLayout) findViewById(R.id.EmViewLayout);
		submitButton = (ImageButton) findViewById(R.id.msg_submit);
		expressButton = (ImageButton) findViewById(R.id.msg_express);
		yuyinButton = (Button) findViewById(R.id.msg_yuyin);
		showLayout1 = (LinearLayout) findViewById(R.id.ll_show1);
		showLayout2 = (LinearLayout) findViewById(R.id.ll_show2);
		lingxiLayout = (LinearLayout) findViewById(R.id.lingxi_layout);
		okButtonLayout = (LinearLayout) findViewById(R.id.ll_button_ok);
		cancelButtonLayout = (LinearLayout) findViewById(R.id.ll_button_cancel);
		speechView = new SpeechInputView(this, (ImageView) findViewById(R.id.iv_speak));
		bottomLayout = (LinearLayout) findViewById(R.id.llbottom);

		functionLayout = (RelativeLayout) findViewById(R.id.function_layout);

		// Computed while panelItems is still empty (0 pages); loadAppPanel recomputes it after
		// filling the list.
		pageCount = (int) Math.ceil(panelItems.size() * 1.0 / pageSize);
		// Owner view applies when the chat list row is missing or its type is "1" (including an
		// empty type); any other type gives the non-owner panel. Without a MessageManager the
		// non-owner panel is used.
		if (messageStore instanceof MessageManager) {
			// 获取数据权限
			String curUserId = LoginUtil.getMemberID(this);
			ChatListInfo chatListInfo = ((MessageManager) messageStore).getListInfoByListId(listId, curUserId);
			if (chatListInfo != null && !StringUtils.isEmpty(chatListInfo.getType())
					&& !chatListInfo.getType().equals("1")) {
				// 非机主
				isOwnerView = false;
				loadAppPanel(isOwnerView);
			} else {
				isOwnerView = true;
				loadAppPanel(isOwnerView);
			}
		} else {
			isOwnerView = false;
			loadAppPanel(isOwnerView);
		}
		refreshHeader();

		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		moreIcon = (ImageView) findViewById(R.id.more_icon);

		// 设置背景
		SharedPreferences sp = getSharedPreferences("chatBackground", MODE_PRIVATE);
		// The background kind is stored per member and list: 1 means a stored color value, 2 means
		// an image path, and 0 (the default) leaves the layout background unchanged. Both values
		// are read under currentNum + listId.
		int chatBackgroundType = sp.getInt("chatBackgroundType" + LoginUtil.getMemberID() + listId, 0);
		if (chatBackgroundType == 1) {
			int color = sp.getInt(currentNum + listId, getResources().getColor(R.color.color_f3f4f5));
			detailLayout.setBackgroundResource(color);
		} else if (chatBackgroundType == 2) {
			String url = sp.getString(currentNum + listId, "");
			if (url != null) {
				File imageFile = new File(url);
				if (imageFile.exists()) {
					Drawable background = loadBackgroundDrawable(imageFile);
					detailLayout.setBackgroundDrawable(background);
				}
			}
		}
		// Restores the draft that onPause saved and shows the send button in place of the add
		// button, just as onTextChanged would for non-empty text.
		if (!TextUtils.isEmpty(mCache.getAsString(LoginUtil.getMemberID() + "_im_content_" + listId))) {
			msgEditText.setText(mCache.getAsString(LoginUtil.getMemberID() + "_im_content_" + listId));
			addButton.setVisibility(View.INVISIBLE);
			submitButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds panelItems, drops the owner conference item (id 10) when the owner lacks admin
	 * rights, then makes one GridView page per 8 items plus one dot per page. Example: an owner
	 * with oleFilter false gets 8 items (1,2,3,4,6,10,9,11); without admin rights id 10 goes,
	 * leaving 7 items on 1 page.
	 */
	private void loadAppPanel(boolean isOwner) {
		panelItems.clear();
		panelItems = buildPanelItems(isOwner);
		if (isOwner) {
			// 机主如果不是后台管理员 去除电话会议
			boolean isAdmin = hasMemberRight(new WeixinService().getMemberInfo(taskPhone, ctx));
			// hasMemberRight is given the member record for taskPhone, fetched through a new
			// WeixinService.
			if (!isAdmin) {
				for (Map<String, Object> m : panelItems) {
					// The break is required: removing inside a for-each and then iterating again
					// would throw ConcurrentModificationException.
					if (m.get("id").equals(10)) {
						panelItems.remove(m);
						break;
					}
				}
			}
		}
		gridPager = (ViewPager) findViewById(R.id.gridviewpager);
		dotLayout = (LinearLayout) findViewById(R.id.ll_dot);

		inflater = LayoutInflater.from(this);
		// 每页8个item
		pageCount = (int) Math.ceil(panelItems.size() * 1.0 / pageSize);
		gridViews = new ArrayList<>();
		for (int i = 0; i < pageCount; ++i) {
			GridView gridView2 = (GridView) inflater.inflate(R.layout.appgridview, gridPager, false);
			try {
				gridView2.setSelector(new ColorDrawable(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 移除电话会议
			for (int k = 0; k < panelItems.size(); k++) {
				Map<String, Object> itemMap = panelItems.get(k);
				if (itemMap != null && "电话会议".equals(itemMap.get("name"))) {
					panelItems.remove(k);
					break;
				}
			}

			gridView2.setAdapter(new GridViewAdapter(this, i, pageSize, true, panelItems, taskPhone, listId));
			gridViews.add(gridView2);
		}
		gridPager.setAdapter(new AppGridViewPagerAdapter(gridViews));

		// 设置原点
		dotLayout.removeAllViews();
		for (int i = 0; i < pageCount; i++) {
			View dotView = inflater.inflate(R.layout.dot, null);
			dotLayout.addView(dotView);
		}
		// buildPanelItems always adds the picture item first, so there is at least one page and
		// child 0 exists for highlighting.
		View dotView0 = dotLayout.getChildAt(0);
		View dot = dotView0.findViewById(R.id.v_dot);
		dot.setBackgroundResource(R.drawable.dot_selected);

		// More than 8 items means more than one page, so the dots are kept and follow the pager;
		// otherwise they are hidden.
		if (panelItems.size() > 8) {
			gridPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageSelected(int arg0) {
					// currentPage holds the dot highlighted last. It is cleared to normal before
					// the new page's dot is selected, so exactly one dot stays highlighted.
					View dotView0 = dotLayout.getChildAt(currentPage);
					View dot = dotView0.findViewById(R.id.v_dot);
					dot.setBackgroundResource(R.drawable.dot_normal);

					View dotView = dotLayout.getChildAt(arg0);
					View dot2 = dotView.findViewById(R.id.v_dot);
					dot2.setBackgroundResource(R.drawable.dot_selected);

					currentPage = arg0;
				}
			});
		} else {
			dotLayout.setVisibility(View.GONE);
			findViewById(R.id.v_dot).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns false for a null record. Returns true when the record is the current member, or when
	 * LoginUtil.getRuleInfo returns 0 for the record's corp, role and visit rights.
	 */
	private boolean hasMemberRight(WeixinInfo weixinInfo) {
		boolean hasRight = false;
		if (weixinInfo == null) {
			return hasRight;
		}
		int memberAuthority = -1;
		String curUserId = LoginUtil.getMemberID();
		if (curUserId.equals(weixinInfo.getId())) {
			hasRight = true;
		} else {
			memberAuthority = LoginUtil.getRuleInfo(weixinInfo.getCorpId(), weixinInfo.getRoleAuth(),
					weixinInfo.getVisitAuth(), weixinInfo);
			if (memberAuthority == 0) {
				hasRight = true;
			} else {
				hasRight = false;
			}
		}

		return hasRight;
	}

	/**
	 * Saves a non-empty draft or deletes the stored one, then sends recordHandler message 2, so a
	 * recording still in progress is stopped and sent when the screen is left.
	 */
	@Override
	protected void onPause() {
		if (!TextUtils.isEmpty(msgEditText.getText().toString())) {
			mCache.put(LoginUtil.getMemberID() + "_im_content_" + listId, msgEditText.getText().toString());
		} else {
			mCache.remove(LoginUtil.getMemberID() + "_im_content_" + listId);
		}
		recordHandler.sendEmptyMessage(2);
		super.onPause();
	}

	/**
	 * Builds the file-open dialog for dialogId only; any other id returns null. Picking a file
	 * only shows its path in the title and a toast.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == dialogId) {
			dialog = OpenFileDialog.createDialog(this, "打开文件", new CallbackBundle() {
				@Override
				public void callback(Bundle callbackBundle) {
					String filepath = callbackBundle.getString("path");
					setTitle(filepath); // 把文件路径显示在标题上
					Toast.makeText(BaseIMActivity.this, filepath, Toast.LENGTH_SHORT).show();
				}
			}, ".wav;.mp3;.txt;.doc;.docx;.apk;.jpg;.xls;.ppt;.pdf;.png;.zip;.mp4;.avi;.3gp;.JPEG;",
					FileIconUtils.getIconMap());
		}
		return dialog;
	}

	/**
	 * Routes picker, settings and camera results to the right send path. The sends themselves are
	 * posted through resultHandler, so they run on the main thread after this method returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result messages: 1 sends a picture from thumbnailPath/thumbBytes, 5 sends videoFile, 6
		// sends a "path#size" file, 9 sends an album picture, and the remaining codes show a
		// validation toast.
		Handler resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					BaseIMActivity.this.sendMessage(2, "");
					break;
				case 2:
					Toast.makeText(BaseIMActivity.this, "选择的文件不存在", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(BaseIMActivity.this, "请选择图片文件", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(BaseIMActivity.this, "视频文件大小不能超过5M", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					BaseIMActivity.this.sendMessage(5, "");
					break;
				case 6:
					BaseIMActivity.this.sendMessage(6, "" + msg.obj);
					break;
				case 7:
					Toast.makeText(BaseIMActivity.this, "请选择图片文件", Toast.LENGTH_SHORT).show();
					break;
				case 8:
					Toast.makeText(BaseIMActivity.this, "请选择视频文件", Toast.LENGTH_SHORT).show();
					break;
				// obj is "path<>base64Thumbnail"; arg1 1 marks the user's original-image choice,
				// which makes sendPictureMessage upload the file.
				case 9:
					if (msg.obj != null) {
						String picture = msg.obj.toString();
						boolean isOriginal = msg.arg1 == 1;
						sendPictureMessage(picture.split("<>")[0], picture.split("<>")[1], Boolean.valueOf(isOriginal));
					}
					break;
				default:
					break;
				}
			}
		};
		// Filled only by the video-picker branch, from the MediaStore row or a URI lookup.
		String videoPath = "";
		// This branch and the following request codes run before the RESULT_OK check, because they
		// use their own result codes (19999, 11001, 1234, 4, 5).
		if (requestCode == refreshRequestCode) {
			if (resultCode == 19999) {
				messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				uiHandler.sendEmptyMessage(3);
			}
		} else if (requestCode == 11001) {
			// The picked phone is added to atMembers only once, and the name is inserted at the
			// cursor. at_all_people replaces atPeople on each pick, with null or empty mapped
			// through defaultIfEmpty.
			if (resultCode == 11001) {
				String atPhone = data.getStringExtra("at_phone");
				if (!atPhone.equals("")) {
					if (!atMembers.contains(atPhone)) {
						atMembers = atMembers + atPhone + ",";
					}
					insertMention(data.getStringExtra("at_name"), 0);
				}
				atPeople = StringUtils.defaultIfEmpty(data.getStringExtra("at_all_people"));
			}
		} else if (requestCode == choiceRequestCode) {
			// Each chosen path becomes its own type 6 message, queued in list order.
			if (resultCode == 1234) {
				ArrayList<String> choiceList = data.getStringArrayListExtra("CHOICE_LIST");
				for (int i = 0; i < choiceList.size(); i++) {
					Message msg = new Message();
					msg.what = 6;
					msg.obj = choiceList.get(i);
					resultHandler.sendMessage(msg);
				}
			}
		} else if (requestCode == 123) {
			// Result 4 forwards a message or, without one, offers to send a contact card. Result 5
			// sends a location. RESULT_OK offers the card.
			if (resultCode == 4) {
				forwardEntity = data.getParcelableExtra("forwardContent");
				if (forwardEntity != null) {
					forwardMessage(forwardEntity);
				} else {
					showSendCardDialog(data.getStringExtra("sendNames"));
				}
			} else if (resultCode == 5) {
				// The location becomes "lat#lng#dest"; for example 31.2, 121.5 and "Gate" give
				// "31.2#121.5#Gate". The map snapshot bytes become the thumbnail.
				double latitude = data.getDoubleExtra("latitude", 0.0);
				double longitude = data.getDoubleExtra("longitude", 0.0);
				String dest = data.getStringExtra("dest");
				String mapshotPath = data.getStringExtra("mapshotPath");
				// thumbBytes must be set before sendMessage(4), which Base64-encodes it into
				// ShowImage.
				thumbBytes = FileUtils.readFileToBytes(new File(mapshotPath));
				sendMessage(4, latitude + "#" + longitude + "#" + dest);
			} else if (resultCode == RESULT_OK) {
				showSendCardDialog(data.getStringExtra("sendNames"));
			}
		}
		// Every non-OK result stops here. A cancelled settings screen still refreshes the header
		// and broadcasts a refresh for this listId, since settings may have changed before the
		// user backed out.
		if (resultCode != RESULT_OK) {
			if (requestCode == chatSettingRequestCode && senderText != null) {
				refreshHeader();
				Intent refreshIntent = new Intent("com.bramero.vwechat.V2");
				refreshIntent.putExtra("type", 1);
				refreshIntent.putExtra("msgId", "" + listId);
				sendBroadcast(refreshIntent);
			}
			return;
		}
		// 10086 returns the thumbnail path and bytes directly in the extras and sends them as a
		// type 2 picture.
		if (requestCode == 10086) {
			thumbnailPath = data.getStringExtra("theThumbnail");
			thumbBytes = data.getByteArrayExtra("theTemps");
			resultHandler.sendEmptyMessage(1);
		} else if (requestCode == chatSettingRequestCode) {
			// Leaving the group ends this screen with RESULT_OK; none of the other settings below
			// are applied.
			if (data.getBooleanExtra("QuitGroup", false)) {
				setResult(RESULT_OK, new Intent());
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
				return;
			}
			if (data.getBooleanExtra("isClearChat", false)) {
				uiHandler.sendEmptyMessage(2);
			}
			String newTaskPhone = data.getStringExtra("taskPhone");
			if (newTaskPhone != null && !newTaskPhone.equals("")) {
				taskPhone = newTaskPhone;
				refreshHeader();
			}
			String groupName = data.getStringExtra("groupName");
			if (groupName != null && !groupName.equals("")) {
				taskName = groupName;
				refreshHeader();
			}
			// Background type 1 is a drawable id (default im_backbg), type 2 an image file path.
			int backgroundType = data.getIntExtra("type", 0);
			if (backgroundType == 1) {
				detailLayout.setBackgroundResource(data.getIntExtra("background", R.drawable.im_backbg));
			} else if (backgroundType == 2) {
				File imageFile = new File(data.getStringExtra("background"));
				if (imageFile.exists()) {
					Drawable background = loadBackgroundDrawable(imageFile);
					detailLayout.setBackgroundDrawable(background);
				}
			}
			// Ownership may have changed in settings, so the panel is rebuilt with the current
			// owner flag.
			if (messageStore instanceof MessageManager) {
				ChatListInfo chatListInfo = ((MessageManager) messageStore).getListInfoByListId(listId, currentNum);
				if (chatListInfo != null && !StringUtils.isEmpty(chatListInfo.getType())
						&& !chatListInfo.getType().equals("1")) {
					isOwnerView = false;
					loadAppPanel(false);
				} else {
					isOwnerView = true;
					loadAppPanel(true);
				}
			} else {
				isOwnerView = false;
				loadAppPanel(false);
			}
		} else if (requestCode == 0) {
			// Album results: each picture must be an image and must exist. The first one that
			// fails shows a toast and stops the loop, but pictures already queued are still sent.
			if (data == null) {
				return;
			}
			messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			// The original-image flag applies to every picture picked in the same batch.
			List<String> pictures = Album.parseResult(data);
			int originalFlag = Album.originalResult(data) ? 1 : 0;
			for (int i = 0; i < pictures.size(); i++) {
				if (i != 0) {
					try {
						Thread.sleep(10L);
					} catch (InterruptedException e) {
					}
				}
				thumbPath = pictures.get(i);
				if (!FileUtils.isImage(thumbPath)) {
					resultHandler.sendEmptyMessage(7);
					return;
				}
				if (!new File(thumbPath).exists()) {
					resultHandler.sendEmptyMessage(2);
					return;
				}
				if (thumbPath != null) {
					thumbnailPath = pictures.get(i);
					// A compressed copy of the picture is read and Base64-encoded without line
					// breaks; that string travels with the path in obj.
					String compressedPath = ThumbnailUtils.compressImage(thumbnailPath, 320, 10240L);
					String thumbString = Base64.encodeToString(FileUtils.readFileToBytes(new File(compressedPath)),
							Base64.NO_WRAP);
					Message msg = new Message();
					msg.what = 9;
					msg.arg1 = originalFlag;
					msg.obj = thumbnailPath + "<>" + thumbString;
					resultHandler.sendMessage(msg);
				}
			}
		} else if (requestCode == 1) {
			// The camera wrote to the path that showPhotoPicker stored under "theLargeThumb", so
			// it is read back from the cache rather than from the intent.
			thumbnailPath = mCache.getAsString("theLargeThumb");
			String compressedPath = ThumbnailUtils.compressImage(thumbnailPath, 320, 10240L);
			thumbBytes = FileUtils.readFileToBytes(new File(compressedPath));
			resultHandler.sendEmptyMessage(1);
		} else if (requestCode == videoRecordCode) {
			// A missing file extra shows the "file does not exist" toast instead of sending.
			if (data != null) {
				videoFile = (File) data.getSerializableExtra("videoRecorderFile");
				if (videoFile != null) {
					resultHandler.sendEmptyMessage(5);
				} else {
					resultHandler.sendEmptyMessage(2);
				}
			}
		} else if (requestCode == videoPickCode) {
			// Path resolution order: the MediaStore _data column, then resolveDocumentPath when
			// that column is null, then getPathFromUri when the path is still empty. The file must
			// then be a video, must exist and must be at most 5242880 bytes (5 × 1024 × 1024).
			finishActivity(101);
			if (data != null) {
				try {
					Uri videoUri = data.getData();
					// Column 1 of this projection is _data, which the cursor read below relies on.
					String[] projection = { "_id", "_data", "_display_name" };
					Cursor cursor = MediaStore.Video.query(getContentResolver(), videoUri, projection);
					try {
						if (cursor != null && cursor.moveToFirst()) {
							String dataPath = cursor.getString(1);
							// A null dataPath is passed through. resolveDocumentPath returns it
							// unchanged when no document branch matches, which leaves videoPath
							// null.
							videoPath = dataPath == null ? resolveDocumentPath(ctx, dataPath, videoUri) : dataPath;
							videoFile = new File(videoPath);
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					// Covers both a null and an empty path left by the lookups above.
					if (StringUtils.isEmpty(videoPath)) {
						videoPath = getPathFromUri(ctx, videoUri);
						videoFile = new File(videoPath);
					}
					if (!FileUtils.isVideo(videoPath)) {
						resultHandler.sendEmptyMessage(8);
						return;
					}
					if (!videoFile.exists()) {
						resultHandler.sendEmptyMessage(2);
						return;
					}
					// 视频不能超过5M
					if (5242880L < videoFile.length()) {
						resultHandler.sendEmptyMessage(4);
						return;
					}
					resultHandler.sendEmptyMessage(5);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Wires the input bar, the voice button, the list, pull-to-refresh and the emoji panel. Most
	 * handlers first close popups and the function panel, so only one bottom panel is open at a
	 * time.
	 */
	protected void initListener() {
		okButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTextMessage();
			}
		});

		cancelButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msgEditText.setText("");
			}
		});

		expressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without RECORD_AUDIO the first tap only requests the permission with code 110;
				// the input mode switches on a later tap.
				int permission = ContextCompat.checkSelfPermission(BaseIMActivity.this, Manifest.permission.RECORD_AUDIO);
				if (permission == PackageManager.PERMISSION_GRANTED) {
					dismissPopups();
					functionLayout.setVisibility(View.GONE);
					functionShown = false;
					toggleInputMode();
				} else {
					ActivityCompat.requestPermissions(BaseIMActivity.this, new String[] {Manifest.permission.RECORD_AUDIO}, 110);
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTextMessage();

			}
		});

		// Burn-after-reading send: sendMode 9 is read once by prepareEntity and becomes the
		// entity's Protrait, which makes sendMessage take the text from fireEditText.
		fireSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopups();
				if (!fireEditText.getText().toString().trim().equals("")) {
					// Set only when the text is non-blank, so an empty tap leaves the mode at 1.
					sendMode = 9;
					sendMessage(1, "阅后即焚");
				}
			}
		});

		fireCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitFireMode();
			}
		});
		// The add button reloads the panel first so it reflects the current owner flag and
		// safeSend icon, then opens the function layout and hides the keyboard and other panels.
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 更新最新的模板数据
				loadAppPanel(isOwnerView);
				// ALWAYS_SCROLL keeps the newest rows in view while the panel pushes the list up.
				messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				dismissPopups();
				lingxiLayout.setVisibility(View.GONE);
				speechView.stopListening();
				functionLayout.setVisibility(View.VISIBLE);
				functionShown = true;
				if (emojiShown) {
					showLayout1.setVisibility(View.VISIBLE);
					showLayout2.setVisibility(View.GONE);
					expressButton.setBackgroundResource(R.drawable.item_im_biaoqing);
					emojiShown = false;
				}
				inputMethodManager.hideSoftInputFromWindow(msgEditText.getWindowToken(), 0);
				inputMethodManager.hideSoftInputFromWindow(fireEditText.getWindowToken(), 0);
				if (expressButton.getTag() != null) {
					hideFunctionPanels();
				}
			}
		});
		emojiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToInput();
			}
		});

		msgEditText.addTextChangedListener(this);

		// The touch handlers close panels and popups but return false, so the EditText still gets
		// the touch and places the cursor.
		msgEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				dismissPopups();
				functionLayout.setVisibility(View.GONE);
				functionShown = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					float touchUpX = event.getX();
					if ((touchUpX - touchDownX) > 0) {
					} else if ((touchUpX - touchDownX) == 0) {
					} else {
					}
				}
				hideFunctionPanels();
				// false lets the EditText handle the touch normally.
				return false;
			}
		});

		fireEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				dismissPopups();
				functionLayout.setVisibility(View.GONE);
				functionShown = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					float touchUpX = event.getX();
					if ((touchUpX - touchDownX) > 0) {
					} else if ((touchUpX - touchDownX) == 0) {
					} else {
					}
				}
				hideFunctionPanels();
				return false;
			}
		});

		// Touching the list closes the keyboard, both panels and the popups, and returns false so
		// scrolling still works.
		messageList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissPopups();
				functionLayout.setVisibility(View.GONE);
				functionShown = false;
				// 收起软键盘和表情
				inputMethodManager.hideSoftInputFromWindow(msgEditText.getWindowToken(), 0);
				inputMethodManager.hideSoftInputFromWindow(fireEditText.getWindowToken(), 0);
				hideFunctionPanels();
				return false;
			}
		});
		// Press-to-talk: DOWN starts a recorder and the timer thread, MOVE toggles cancel by
		// vertical travel, UP stops and sends or discards, CANCEL always discards. Any voice clip
		// that is playing is stopped first.
		yuyinButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissPopups();
				// Stops playback so the recording does not pick up the message being played.
				if (chatAdapter.mediaPlayer != null) {
					if (chatAdapter.mediaPlayer.isPlaying()) {
						chatAdapter.mediaPlayer.stop();
						chatAdapter.isVoicePlaying = false;
						chatAdapter.notifyDataSetChanged();
					}
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDownY = event.getY();
					// Keeps parent views from taking the gesture while the finger slides up to
					// cancel.
					yuyinButton.getParent().requestDisallowInterceptTouchEvent(true);
					yuyinButton.setBackgroundResource(R.drawable.fu_press_saypre);
					yuyinButton.setText("松开 结束");
					if (recordState != STATE_RECORDING) {
						// File name is currentNum_millis.amr; sendMessage type 3 and
						// deleteVoiceFile look it up under Constant.filePath() + ".voice/".
						audioFileName = currentNum + "_" + System.currentTimeMillis() + ".amr";
						audioRecorder = new AudioRecorder(ctx, audioFileName);
						recordState = STATE_RECORDING;
						showRecordDialog();
						// A recorder that failed to open keeps the dialog up but starts no thread;
						// later, failed suppresses both the short-clip toast and sending.
						if (!audioRecorder.failed) {
							audioRecorder.start();
							startRecordThread();
						}
					}

					break;

				case MotionEvent.ACTION_MOVE:
					float moveY = event.getY();
					// Sliding up more than 100 px arms cancel and less than 20 px disarms it;
					// between the two the previous choice holds. Example: down at y=900, move to
					// 780 (120 px) arms; back to 890 (10 px) disarms.
					if (touchDownY - moveY > 100) {
						cancelRecord = true;
						showTextView.setText("松开手指，取消发送");
						showTextView.setBackgroundResource(R.drawable.corners_radius);
						volumeIcon.setVisibility(View.GONE);
						cancelImage.setVisibility(View.VISIBLE);
					}
					if (touchDownY - moveY < 20) {
						cancelRecord = false;
						showTextView.setText("手指上滑，取消发送");
						showTextView.setBackgroundColor(getResources().getColor(R.color.transparent));
						volumeIcon.setVisibility(View.VISIBLE);
						cancelImage.setVisibility(View.GONE);
					}
					break;
				case MotionEvent.ACTION_UP:
					// False only after recordHandler ended the recording at the time limit; that
					// clip is already sent, so this release just re-enables recording.
					if (recordEnabled) {
						yuyinButton.setBackgroundResource(R.drawable.fu_press_say);
						yuyinButton.setText("按住 说话");
						if (recordState == STATE_RECORDING) {
							recordState = STATE_STOPPED;
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							audioRecorder.stop();
							recordVolume = 0.0;
							// A cancelled clip is deleted and nothing is sent.
							if (cancelRecord) {
								// 录音取消，删除文件
								deleteVoiceFile(audioFileName);
								recordState = STATE_IDLE;
							} else {
								// Example: recordSeconds 0.8 against minRecordSeconds 1 gives the
								// "too short" toast and the file is deleted.
								if (recordSeconds < minRecordSeconds) {
									if (!audioRecorder.failed) {
										showTooShortToast();
									}
									deleteVoiceFile(audioFileName);
									recordState = STATE_IDLE;
								} else {
									if (!audioRecorder.failed) {
										sendMessage(3, "");
									}
								}
							}
						}
					} else {
						recordEnabled = true;
					}
					break;
				// The system ended the gesture, so the clip is always discarded.
				case MotionEvent.ACTION_CANCEL:
					yuyinButton.setBackgroundResource(R.drawable.fu_press_say);
					yuyinButton.setText("按住 说话");
					if (recordState == STATE_RECORDING) {
						recordState = STATE_STOPPED;
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						audioRecorder.stop();
						recordVolume = 0.0;
						deleteVoiceFile(audioFileName);
						recordState = STATE_IDLE;
					}
					break;
				default:
					break;
				}

				// Returns the activity's own onTouchEvent result.
				return onTouchEvent(event);
			}
		});

		// Opens chat settings with the list id, names, phones, chat type and the current messages;
		// the result returns through onActivityResult with chatSettingRequestCode.
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopups();
				Intent intent = new Intent(BaseIMActivity.this, IMConfigActivity.class);
				intent.putExtra("taskId", listId);
				intent.putExtra("taskName", taskName);

				if (senderText.getText().length() > 0) {
					intent.putExtra("groupName", senderText.getText().toString());
				}

				intent.putExtra("taskPhone", taskPhone);
				intent.putExtra("senderId", senderId);
				intent.putExtra("currentNum", currentNum);
				intent.putExtra("type", getIntent().getStringExtra("type"));
				intent.putExtra("chatList", new Data(chatEntities));
				startActivityForResult(intent, chatSettingRequestCode);
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});

		// Pull-to-refresh at the top loads an older page.
		messageList.setOnRefreshListener(new ChatListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadMoreMessages();
			}
		});

		// Keeps the visible range for shouldLoadMore and forwards events to messageList so its
		// pull-to-refresh header keeps tracking.
		messageList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				firstVisible = firstVisibleItem;
				visibleCount = visibleItemCount;
				messageList.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				messageList.onScrollStateChanged(view, scrollState);
			}
		});
		// Long-pressing a collected emotion offers a single "cancel collection" action;
		// callback.success lets the panel remove it.
		emotionLayout.setItemClicklistener(new EmotionAdapter.EmotionItemClickListener() {
			@Override
			public void longClick(final EmotionAdapter.longClick callback) {
				MyAlertDialog.Builder builder = new MyAlertDialog.Builder(ctx);
				builder.setListMode(true);
				builder.setItems("取消收藏".split(";"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int mode) {
						callback.success();
						Toast.makeText(BaseIMActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
					}
				});
				builder.create().show();
			}

			@Override
			public void ItemClick(String model, String num, String id) {
				// "pre" marks preset emoji. The delete key removes a whole "[...]" token when the
				// char before the cursor is ']'; the token starts at the last '[' before it.
				if (num.equals("pre")) {
					// A preset emoji is inserted into the text, while any other emotion is sent at
					// once as a tagged message (the else below).
					if (id.equals("delete")) {
						try {
							int selectionStart = msgEditText.getSelectionStart();// 获取光标的位置
							String text = msgEditText.getText().toString();

							if (selectionStart > 0) {
								if ("]".equals(text.substring(selectionStart - 1, selectionStart))) {
									// Example: text "hi[smile]" with the cursor at 9 deletes from
									// the '[' at 2, removing the whole token.
									int start = text.lastIndexOf("[", selectionStart - 1);
									if (start < 0) {
										start = selectionStart - 1;
									}
									msgEditText.getText().delete(start, selectionStart);
									return;
								}
								msgEditText.getText().delete(selectionStart - 1, selectionStart);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// The preset id is mapped to a drawable and scaled to a square of
						// layoutHeight px so it matches the text size.
						Bitmap bmpFace = NBSBitmapFactoryInstrumentation.decodeResource(ctx.getResources(),
								presetEmoji.getInstance().getmFaceMap().get(id).intValue());
						if (bmpFace != null) {
							int height = bmpFace.getHeight();
							int width = bmpFace.getWidth();
							int layoutHeight = 38;
							try {
								DisplayMetrics metric = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(metric);
								int screenHeight = metric.heightPixels;
								// 38 px below 1200 px screen height, 45 px between 1201 and 1899,
								// and 65 px at exactly 1200 or at 1900 and above.
								if (screenHeight >= 1200) {
									layoutHeight = (screenHeight > 1200 && screenHeight < 1900) ? 45 : 65;
								}
							} catch (Exception e) {
								layoutHeight = 38;
							}

							// Example: a 72×72 face on a 1920 px tall screen scales by 65/72 ≈
							// 0.90 on each axis.
							float sx = (float) layoutHeight / width;
							float sy = (float) layoutHeight / height;
							Matrix matrix = new Matrix();
							matrix.postScale(sx, sy);
							Bitmap bmpFaceAfter = Bitmap.createBitmap(bmpFace, 0, 0, width, height, matrix, true);
							ImageSpan imageSpan = null;
							imageSpan = new ImageSpan(ctx, bmpFaceAfter);
							// The insert is skipped when current length plus the id's length would
							// exceed 500 characters.
							int ss = msgEditText.getText().toString().length() + id.length();
							if (ss > 500) {
								return;
							}
							SpannableString spannableString = new SpannableString(id);
							// The span covers '[' through ']' inclusive, so the text still holds
							// the token and the delete key can find it.
							spannableString.setSpan(imageSpan, id.indexOf('['), id.indexOf(']') + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							msgEditText.getText().insert(msgEditText.getSelectionStart(), spannableString);
						} else {
							// Without a bitmap the id goes in as plain text at the cursor, and the
							// cursor moves past it.
							String originalText = msgEditText.getText().toString();
							int selectionStart = msgEditText.getSelectionStart();// 获取光标的位置
							StringBuilder stringBuilder = new StringBuilder(originalText);
							stringBuilder.insert(selectionStart, id);
							originalText = stringBuilder.toString();
							msgEditText.setText(originalText);
							msgEditText.setSelection(selectionStart + id.length());
						}
					}
				} else {
					// The tag is "num,id" and the content is the model string passed in by the
					// panel.
					sendTextWithTag(num + "," + id, model);
				}

			}
		});
	}

	/**
	 * Records the length before each edit; this class does not read it afterwards.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		lastInputLength = s.length();
	}

	/**
	 * Non-empty text shows the send button and calls onTextTyped; empty text restores the add
	 * button and disables sending.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		dismissPopups();
		if (s.length() > 0) {
			submitButton.setClickable(true);
			onTextTyped(s.toString());
			addButton.setVisibility(View.INVISIBLE);
			submitButton.setVisibility(View.VISIBLE);
		} else {
			// Resets the confirm button's look on empty input.
			okButtonLayout.setBackgroundResource(R.drawable.huz_btn_bg_new_blue);
			((TextView) findViewById(R.id.soft_update_updatebtn)).setTextColor(getResources().getColor(R.color.black));

			submitButton.setClickable(false);
			addButton.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Hook for subclasses, called with the full text on every non-empty change.
	 */
	protected void onTextTyped(String currentInput) {
	}

	/**
	 * Builds the panel items as maps with id, name and image. Conference is id 8 for non-owners
	 * and id 10 for owners; owners also get 9 (burn) and 11 (secure send), non-owners get 12
	 * (receipt). Example: a non-owner with oleFilter false gets 1,2,3,4,6,8,12.
	 */
	List<Map<String, Object>> buildPanelItems(boolean isOwner) {
		List<Map<String, Object>> lists = new ArrayList<>();
		Map<String, Object> panelItemMap;

		panelItemMap = new HashMap<>();
		panelItemMap.put("id", 1);
		panelItemMap.put("name", "图片");
		panelItemMap.put("image", R.drawable.app_panel_pic_icon);
		lists.add(panelItemMap);

		// oleFilter decides where location goes: second when it is false, last when it is true
		// (see the check at the end).
		boolean oleFilter = VWeChatApplication.getInstance().oleFilter(ctx);
		if (!oleFilter) {
			panelItemMap = new HashMap<>();
			panelItemMap.put("id", 2);
			panelItemMap.put("name", "位置");
			panelItemMap.put("image", R.drawable.app_panel_location_icon);
			lists.add(panelItemMap);
		}

		panelItemMap = new HashMap<>();
		panelItemMap.put("id", 3);
		panelItemMap.put("name", "视频");
		panelItemMap.put("image", R.drawable.app_panel_video_icon);
		lists.add(panelItemMap);

		panelItemMap = new HashMap<>();
		panelItemMap.put("id", 4);
		panelItemMap.put("name", "文件");
		panelItemMap.put("image", R.drawable.app_panel_efile_icon);
		lists.add(panelItemMap);

		panelItemMap = new HashMap<>();
		panelItemMap.put("id", 6);
		panelItemMap.put("name", "名片");
		panelItemMap.put("image", R.drawable.app_panel_carte_icon);
		lists.add(panelItemMap);

		// Exactly one conference entry is added, with id 8 or 10 depending on ownership.
		if (!isOwner) {
			panelItemMap = new HashMap<>();
			panelItemMap.put("id", 8);
			panelItemMap.put("name", "电话会议");
			panelItemMap.put("image", R.drawable.app_panel_conferencecall_icon);
			lists.add(panelItemMap);
		}

		if (isOwner) {
			panelItemMap = new HashMap<>();
			panelItemMap.put("id", 10);
			panelItemMap.put("name", "电话会议");
			panelItemMap.put("image", R.drawable.app_panel_conferencecall_icon);
			lists.add(panelItemMap);
		}

		if (isOwner) {
			panelItemMap = new HashMap<>();
			panelItemMap.put("id", 9);
			panelItemMap.put("name", "阅后即焚");
			panelItemMap.put("image", R.drawable.app_panel_fire_icon);
			lists.add(panelItemMap);
		}

		if (isOwner) {
			panelItemMap = new HashMap<>();
			panelItemMap.put("id", 11);
			panelItemMap.put("name", "安全发送");
			panelItemMap.put("image", R.drawable.message2_icon);
			lists.add(panelItemMap);
		}

		if (!isOwner) {
			panelItemMap = new HashMap<>();
			panelItemMap.put("id", 12);
			panelItemMap.put("name", "消息回执");
			if (safeSend) {
				panelItemMap.put("image", R.drawable.message_icon);
			} else {
				panelItemMap.put("image", R.drawable.message2_icon);
			}
			lists.add(panelItemMap);
		}

		// Same oleFilter check as above, so location appears exactly once in either case.
		if (VWeChatApplication.getInstance().oleFilter(ctx)) {
			panelItemMap = new HashMap<>();
			panelItemMap.put("id", 2);
			panelItemMap.put("name", "位置");
			panelItemMap.put("image", R.drawable.app_panel_location_icon);
			lists.add(panelItemMap);
		}

		return lists;
	}

	/**
	 * Back closes one layer per press: emoji panel, then function panel, then the detail popup,
	 * then the safe popup. Only with nothing open does back finish the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (expressButton.getTag() != null) {
			hideFunctionPanels();
			dismissPopups();
		} else if (functionShown) {
			functionLayout.setVisibility(View.GONE);
			functionShown = false;
			dismissPopups();
		} else if (detailPopup != null && detailPopup.isShowing()) {
			detailPopup.dismiss();
		} else if (safePopup != null && safePopup.isShowing()) {
			safePopup.dismiss();
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getRepeatCount() == 0) {
					// Clears the stored mention reminder for this chat and stops voice playback
					// before leaving.
					mCache.remove(LoginUtil.getMemberID() + "_remind_" + listId);
					if (chatAdapter.mediaPlayer != null) {
						if (chatAdapter.mediaPlayer.isPlaying()) {
							chatAdapter.mediaPlayer.stop();
							chatAdapter.isVoicePlaying = false;
						}
					}
					finish();
					overridePendingTransition(R.anim.push_in, R.anim.push_out);
					return true;
				}
				break;
			}
		}
		return false;
	}

	// ****************** 聊天输入相关方法 *****************//

	public void hideFunctionPanels() {
		// A non-null tag on expressButton is the "emoji panel open" flag that switchToInput,
		// onKeyDown and the add button test; clearing it marks the panel closed.
		expressButton.setTag(null);
		emotionLayout.setVisibility(View.GONE);
		lingxiLayout.setVisibility(View.GONE);
		speechView.stopListening();
	}

	/**
	 * Example: 30 messages, firstVisible 22, visibleCount 6 gives 30-22-1 = 7 ≤ 10, so true. With
	 * 0–4 rows visible the rows below must be ≤ 4; with more than 10 visible it is false.
	 */
	protected boolean shouldLoadMore() {
		boolean bool;
		if ((visibleCount <= 4) || (visibleCount > 10)) {
			if ((visibleCount < 0) || (visibleCount > 4) || (chatEntities.size() - firstVisible - 1 > 4)) {
				return false;
			}
			bool = true;
		} else {
			bool = chatEntities.size() - firstVisible - 1 <= 10;
		}
		return bool;
	}

	/**
	 * 光标在末尾且前一个字符为空格时，删除最后一个@成员
	 */
	protected void removeLastMention() {
		// Acts only when the cursor is at the end of the text.
		if (msgEditText.getSelectionStart() == msgEditText.getText().length()) {
			int selectionStart;
			String text;
			int atIndex;
			try {
				selectionStart = msgEditText.getSelectionStart();
				text = msgEditText.getText().toString();
				// The last character must be a space, which insertMention appends after each name.
				if (selectionStart <= 0 || !" ".equals(text.substring(selectionStart - 1))) {
					return;
				}
				atIndex = text.lastIndexOf("@");
				if (atIndex == -1) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			try {
				// Deletion starts after the '@', so the '@' itself stays. Example: "hi @Li " with
				// the cursor at 7 gives mention "@Li"; if atPeople contains it, indices 4–7 go and
				// "hi @" is left.
				atIndex++;
				String mention = "@" + text.substring(atIndex, selectionStart).trim();
				if (atPeople.contains(mention)) {
					msgEditText.getText().delete(atIndex, selectionStart);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Forwards a stored message: prepareEntity runs on the given entity itself, the type-specific
	 * fields are copied from forwardEntity, the entity is saved and sent, and the screen closes
	 * unless the intent carries isSame. Callers set forwardEntity to the same message first.
	 */
	public void forwardMessage(final ChatEntity entity) {
		final ChatEntity ent = prepareEntity(entity);
		if (ent == null) {
			return;
		}
		// Reserve3 holds the message type as a string, for example "2" for a picture.
		int type = Integer.parseInt(ent.getReserve3());
		if (type == 1) {
			ent.setContent(entity.getContent());
			ent.setAudioInfo(forwardEntity.getAudioInfo());
			ent.setShowImage(forwardEntity.getShowImage());
		} else if (type == 2) {
			ent.setAudioInfo(forwardEntity.getAudioInfo());
			ent.setContent(forwardEntity.getContent());
			ent.setShowImage(forwardEntity.getShowImage());
		} else if (type == 3) {
		} else if (type == 4) {
			ent.setContent(entity.getContent());
			ent.setAudioInfo("");
			ent.setShowImage(forwardEntity.getShowImage());
		} else if (type == 5) {
			ent.setAudioInfo(forwardEntity.getAudioInfo());
			ent.setContent(forwardEntity.getContent());
			ent.setShowImage(forwardEntity.getShowImage());
		} else if (type == 6) {
			ent.setContent(forwardEntity.getContent());
			ent.setAudioInfo(forwardEntity.getAudioInfo());
			ent.setShowImage(forwardEntity.getShowImage());
		} else if (type == 7) {
			ent.setContent(entity.getContent());
			ent.setAudioInfo("");
			ent.setShowImage("");
			ent.setTvInfoDes(forwardEntity.getTvInfoDes());
		} else if (type == 8) {
			ent.setContent(entity.getContent());
			ent.setAudioInfo(forwardEntity.getAudioInfo());
			ent.setShowImage(forwardEntity.getShowImage());
			ent.setTvInfoDes(forwardEntity.getTvInfoDes());
		}
		// Re-stamps the entity as an outgoing, sending message of the current user in this list
		// with a new UUID.
		ent.setName(taskName);
		ent.setNameId(LoginUtil.getMemberID(ctx));
		ent.setListId(listId);
		ent.setState("true");
		ent.setLoginNum(LoginUtil.getMemberID(ctx));
		ent.setReserve1("sending");
		ent.setReserve3("" + type);
		ent.setIsComeMsg("false");
		ent.setUuid(UUID.randomUUID().toString());
		chatTime = "" + System.currentTimeMillis();
		ent.setChatTime(chatTime);
		// Display order is the last message's TvInfoTime + 1, or 0 in an empty list. Example: last
		// "41" gives "42".
		if (chatEntities.size() > 0)
			ent.setTvInfoTime("" + (1L + new Long(chatEntities.get(chatEntities.size() - 1).getTvInfoTime())));
		else {
			ent.setTvInfoTime("" + 0);
		}
		// Stays -1 when there is no MessageManager to assign a row id.
		int msgId = -1;
		if (messageStore instanceof MessageManager) {
			updateListInfo();
			msgId = ((MessageManager) messageStore).saveDetailInfos(ent);
		}
		ent.setId(msgId);
		// Protrait 6 replaces the value prepareEntity copied from sendMode.
		ent.setProtrait(6);
		chatEntities.add(ent);
		messageList.onRefreshComplete();
		refreshChatList(true);
		sendEntity(ent, 0, false);
		showToast("已发送");
		// Forwarding opened from another screen closes this one after sending.
		if (!getIntent().getBooleanExtra("isSame", false)) {
			finish();
		}
		forwardEntity = null;
	}

	/**
	 * Marks the row "sending", reloads as many rows as are shown, fetches the row fresh and gives
	 * it a new chat time. It then uploads again (original pictures, video, file) or resends via
	 * sendEntity with the resend flags.
	 */
	public void resendMessage(final ChatEntity entity) {
		messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		if (messageStore instanceof MessageManager) {
			((MessageManager) messageStore).updateMsgState(entity.getId(), "sending", "");
			// Reloading the same count keeps the list length while picking up the new state.
			chatEntities = ((MessageManager) messageStore).getDetailInfos(listId, currentNum, 1, chatEntities.size());
			chatAdapter.updateChatList(chatEntities);
			chatAdapter.notifyDataSetChanged();

			ChatEntity ent = ((MessageManager) messageStore).getOneDetailInfo(listId, currentNum, entity.getId());
			ent.setChatTime("" + System.currentTimeMillis());
			if (chatEntities.size() > 0) {
				ent.setTvInfoTime("" + (1L + new Long(chatEntities.get(chatEntities.size() - 1).getTvInfoTime())));
			} else {
				ent.setTvInfoTime("" + 0);
			}
			// A picture is uploaded again only when ShowImage is non-empty; sendPictureMessage
			// sets "0" for originals and "" for compressed ones.
			boolean isImage = false;
			String msgType = ent.getReserve3();
			if (ChatType.IMAGE.getValue().equals(msgType)) {
				isImage = !StringUtils.isEmpty(ent.getShowImage());
				ent.setIsOriginalPic(entity.getIsOriginalPic());
			}
			if (isImage || ChatType.VIDEO.getValue().equals(msgType) || ChatType.FILE.getValue().equals(msgType)) {
				uploadEntity(ent);
			} else {
				sendEntity(ent, 1, true);
				LogFileUtil.getInstance().writeMsgLog("reSendMsg_UUID" + ent.getUuid());
			}
		}
	}

	/**
	 * Posts to the UI thread so upload workers can call it too.
	 */
	protected void refreshChatList(final boolean isScrollToEnd) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				chatAdapter.updateChatList(chatEntities);
				chatAdapter.notifyDataSetChanged();
				if (isScrollToEnd) {
					scrollToBottom();
				}
			}
		});
	}

	/**
	 * Maps the amplitude to one of 14 icons. Example: 350 falls in 200–400 and shows icon 02.
	 * Values exactly on a bound such as 200 or 400 match no branch and keep the previous icon.
	 */
	void updateVolumeIcon() {
		if (recordVolume < 200.0)
			volumeIcon.setImageResource(R.drawable.record_animate_01);
		else if ((recordVolume > 200.0) && (recordVolume < 400.0))
			volumeIcon.setImageResource(R.drawable.record_animate_02);
		else if ((recordVolume > 400.0) && (recordVolume < 800.0))
			volumeIcon.setImageResource(R.drawable.record_animate_03);
		else if ((recordVolume > 800.0) && (recordVolume < 1600.0))
			volumeIcon.setImageResource(R.drawable.record_animate_04);
		else if ((recordVolume > 1600.0) && (recordVolume < 3200.0))
			volumeIcon.setImageResource(R.drawable.record_animate_05);
		else if ((recordVolume > 3200.0) && (recordVolume < 5000.0))
			volumeIcon.setImageResource(R.drawable.record_animate_06);
		else if ((recordVolume > 5000.0) && (recordVolume < 7000.0))
			volumeIcon.setImageResource(R.drawable.record_animate_07);
		else if ((recordVolume > 7000.0) && (recordVolume < 10000.0))
			volumeIcon.setImageResource(R.drawable.record_animate_08);
		else if ((recordVolume > 10000.0) && (recordVolume < 14000.0))
			volumeIcon.setImageResource(R.drawable.record_animate_09);
		else if ((recordVolume > 14000.0) && (recordVolume < 17000.0))
			volumeIcon.setImageResource(R.drawable.record_animate_10);
		else if ((recordVolume > 17000.0) && (recordVolume < 20000.0))
			volumeIcon.setImageResource(R.drawable.record_animate_11);
		else if ((recordVolume > 20000.0) && (recordVolume < 24000.0))
			volumeIcon.setImageResource(R.drawable.record_animate_12);
		else if ((recordVolume > 24000.0) && (recordVolume < 28000.0))
			volumeIcon.setImageResource(R.drawable.record_animate_13);
		else if (recordVolume > 28000.0)
			volumeIcon.setImageResource(R.drawable.record_animate_14);
	}

	/**
	 * Starts a new recordRunnable thread; it ends on its own once recordState leaves RECORDING.
	 */
	void startRecordThread() {
		recordThread = new Thread(recordRunnable);
		recordThread.start();
	}

	/**
	 * Sets volumeIcon, showTextView and cancelImage from the dialog layout; the move handler and
	 * updateVolumeIcon use them, so this must run before the timer starts.
	 */
	void showRecordDialog() {
		dialog = new Dialog(this, R.style.DialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 设置布局
		dialog.setContentView(R.layout.im_yuyin_dialog);
		volumeIcon = (ImageView) dialog.findViewById(R.id.dialog_img);
		showTextView = (TextView) dialog.findViewById(R.id.show_text);
		cancelImage = (ImageView) dialog.findViewById(R.id.cancel_img);
		dialog.show();
	}

	/**
	 * Custom toast with icon and text on the record background, centered on screen.
	 */
	void showTooShortToast() {
		Toast toast = new Toast(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.voice_to_short);
		TextView textView = new TextView(this);
		textView.setText("说话时间太短");
		textView.setTextSize(18.0f);
		textView.setTextColor(-1);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		linearLayout.addView(imageView);
		linearLayout.addView(textView);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setPadding(50, 50, 50, 50);
		linearLayout.setBackgroundResource(R.drawable.record_bg);
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Only person-to-person chats (chatType "1") get a list row: a new one typed "1" and unread
	 * when none exists, otherwise the existing row is marked not deleted for the current member.
	 */
	void updateListInfo() {
		// 更新门户那边ListInfo的关系 这里只有人与人之间的聊天才需要更改状态
		if ("1".equals(chatType)) {
			ChatListInfo chatListInfo = ((MessageManager) messageStore).getListInfoByListId(listId, currentNum);
			if (chatListInfo == null) {
				chatListInfo = new ChatListInfo();
				chatListInfo.setIsDel("false");
				chatListInfo.setListID(listId);
				chatListInfo.setSenderId(taskPhone);
				chatListInfo.setSenderName(taskName);
				chatListInfo.setLastTime("");
				chatListInfo.setLoginNum(LoginUtil.getMemberID(ctx));
				chatListInfo.setReserve1(taskPhone);
				chatListInfo.setReserve2(LoginUtil.getMemberID(ctx));
				chatListInfo.setReserve3("" + System.currentTimeMillis());// 最后修改时间
				chatListInfo.setType("1");
				chatListInfo.setIsType("1");
				chatListInfo.setIsRead("0"); // 0未读 1已读
				((MessageManager) messageStore).saveListInfos(chatListInfo);
			} else {
				chatListInfo.setLoginNum(LoginUtil.getMemberID(ctx));
				chatListInfo.setIsDel("false");
				((MessageManager) messageStore).updateListInfos(chatListInfo);
			}
		}
	}

	protected void refreshHeader() {
	}

	/**
	 * Loads the next page of 15 below maxMsgId. Example: a page of 9 sets load-over, appends the 9
	 * and rolls pageNo back, so the same page is asked for again next time.
	 */
	protected void loadMoreMessages() {
		messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		boolean needRefresh = false;
		pageNo++;
		List<ChatEntity> messages = new ArrayList<>();
		if (messageStore instanceof MessageManager) {
			messages = ((MessageManager) messageStore).getDetailInfosByMaxID(listId, currentNum, pageNo,
					15, maxMsgId);
			// Fewer than 15 rows means the end is reached; the header is told to stop offering
			// more.
			if (messages.size() < 15) {
				messageList.setLoadOver(true);
				if (messages.size() > 0) {
					needRefresh = true;
					chatEntities.addAll(messages);
				}
				pageNo--;
			} else {
				needRefresh = true;
				chatEntities.addAll(messages);
			}
		} else {
			needRefresh = true;
		}
		// 1 when rows were added (or there is no store), 0 when nothing came back.
		uiHandler.sendEmptyMessage(needRefresh ? 1 : 0);
	}

	/**
	 * Reloads from page 1 with a size equal to the current count, so the number of loaded rows
	 * stays the same; an empty list reloads zero rows.
	 */
	protected void reloadMessages() {
		List<ChatEntity> messages = new ArrayList<>();
		if (messageStore instanceof MessageManager) {
			messages = ((MessageManager) messageStore).getDetailInfos(listId, currentNum, 1, chatEntities.size());
		}
		chatEntities.clear();
		chatEntities.addAll(messages);
		chatAdapter.updateChatList(chatEntities);
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * Turns on ALWAYS_SCROLL and selects by the adapter count, only when it holds at least two
	 * rows.
	 */
	protected void scrollToBottom() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				ListAdapter adapter = messageList.getAdapter();
				if (adapter != null && adapter.getCount() > 1) {
					messageList.setSelection(adapter.getCount());
				}
			}
		});
	}

	/**
	 * Types 1 and 2 post message 2, anything else posts 3; both end in reloadMessages.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 更新数据
			if (intent.getAction().equals("DETAIL_REFRESH_BROADCAST")) {
				if (intent.getIntExtra("type", -1) == 1) {
					uiHandler.sendEmptyMessage(2);
				} else if (intent.getIntExtra("type", -1) == 2) {
					uiHandler.sendEmptyMessage(2);
				} else {
					uiHandler.sendEmptyMessage(3);
				}
			}
		}
	};

	/**
	 * Re-enables recording in case onPause's time-limit stop left it disabled, and re-reads the
	 * current user.
	 */
	@Override
	protected void onResume() {
		recordEnabled = true;
		currentNum = getCurrentUser(currentNum);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	/**
	 * Shares the text to the chat's linked members with an attribution that names the app, the
	 * sender's member name and the login number.
	 */
	protected void shareToWeixin(String content) {
		ArrayList memberlist = Util.getWeixinMembers(this, "" + listId);
		String memberName = weixinService.getWeixinMenberNameByID(currentNum, this);
		Util.shareToMembers(this, memberlist,
				content + "[此消息来自" + getString(R.string.app_name) + "-" + memberName + "-" + LoginUtil.getLN(this) + "发送]");
	}

	/**
	 * Looks only under Constant.filePath() + ".voice/", where the recorder file is expected.
	 */
	void deleteVoiceFile(String fileName) {
		File file = new File(Constant.filePath() + ".voice/", fileName);
		if (file.exists())
			file.delete();
	}

	/**
	 * Builds one outgoing message. Type selects the meaning of Content, AudioInfo and ShowImage: 1
	 * text, 2 picture, 3 voice, 4 location, 5 video, 6 file, 7 card, 8 share. Types 5 and 6 upload
	 * first; the others go straight to sendEntity.
	 */
	public void sendMessage(final int type, final String path) {
		ChatEntity chatEntity = prepareEntity(new ChatEntity());
		if (chatEntity == null)
			return;
		switch (type) {
		case 1:
			// Protrait 9 was copied from sendMode by prepareEntity, so burn-after-reading text
			// comes from the fire input.
			if (chatEntity.getProtrait() == 9) {
				chatEntity.setContent(fireEditText.getText().toString());
			} else {
				chatEntity.setContent(msgEditText.getText().toString());
			}
			chatEntity.setAudioInfo(atMembers);
			atMembers = "";
			// path carries the mode label ("阅后即焚", "消息回执", "安全短信") or "".
			chatEntity.setShowImage(path.equals("") ? "" : path);
			fireEditText.setText("");
			msgEditText.setText("");
			break;
		// thumbnailPath and thumbBytes must have been set by onActivityResult before this runs.
		case 2:
			chatEntity.setContent(thumbnailPath);
			chatEntity.setAudioInfo(Base64.encodeToString(thumbBytes, Base64.NO_WRAP));
			chatEntity.setShowImage("");
			break;
		// Voice: Content is the Base64 audio, AudioInfo the file name and ShowImage the whole
		// seconds recorded.
		case 3:
			// audioFileName is a bare name, so the file is normally found under the .voice folder.
			// If that file is unreadable, audioBytes is null and the content is "".
			File file = new File(audioFileName);
			if (!file.isFile()) {
				file = new File(Constant.filePath() + ".voice/", audioFileName);
			}
			// An unreadable file leaves audioBytes null and the content empty, as the comment
			// above notes.
			byte[] audioBytes = FileUtils.readFileToBytes(file);
			String audioBase64 = "";
			if (audioBytes != null)
				audioBase64 = Base64.encodeToString(audioBytes, Base64.NO_WRAP);
			chatEntity.setContent(audioBase64);
			chatEntity.setAudioInfo(file.getName());
			chatEntity.setShowImage("" + (int) recordSeconds);
			break;
		// Content is the "lat#lng#dest" string and ShowImage the Base64 map snapshot from
		// thumbBytes.
		case 4:
			// 0#1#2,0纬度1经度2位置说明
			chatEntity.setContent(path);
			chatEntity.setAudioInfo("");
			chatEntity.setShowImage(Base64.encodeToString(thumbBytes, Base64.NO_WRAP));
			break;
		// Video: Content is the absolute path, AudioInfo a Base64 PNG micro thumbnail when one can
		// be made, and ShowImage the file length in bytes.
		case 5:
			chatEntity.setContent(videoFile.getAbsolutePath());
			Bitmap videoThumb = android.media.ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(),
					MediaStore.Video.Thumbnails.MICRO_KIND);
			if (videoThumb != null) {
				byte[] videoThumbByte = ImageUtils.bitmap2Bytes(videoThumb, Bitmap.CompressFormat.PNG);
				chatEntity.setAudioInfo(Base64.encodeToString(videoThumbByte, Base64.NO_WRAP));
			}
			chatEntity.setShowImage("" + videoFile.length());
			break;
		// Example: "/sdcard/a.pdf#2048" gives Content and AudioInfo "/sdcard/a.pdf", ShowImage
		// "2048" and TvInfoDes "a.pdf".
		case 6:
			chatEntity.setAudioInfo(path.split("#")[0]);
			chatEntity.setContent(chatEntity.getAudioInfo());
			chatEntity.setShowImage(path.split("#")[1]);// filesize
			chatEntity.setTvInfoDes(new File(path.split("#")[0]).getName());
			break;
		// Card: Content is cardPhone and TvInfoDes cardName, both set by showSendCardDialog.
		case 7:
			chatEntity.setContent(path);
			chatEntity.setAudioInfo("");
			chatEntity.setShowImage("");
			chatEntity.setTvInfoDes(cardName);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
			break;
		// Share: copies title, content, link and image from the application's current share
		// message.
		case 8:
			ChatEntity shareMsg = VWeChatApplication.getInstance().getmShareMsg();
			chatEntity.setContent(shareMsg.getContent());
			chatEntity.setTvInfoDes(VWeChatApplication.getInstance().getmShareMsg().getShareTitle());// 分享的标题
			chatEntity.setAudioInfo(VWeChatApplication.getInstance().getmShareMsg().getAudioInfo());
			chatEntity.setShowImage(VWeChatApplication.getInstance().getmShareMsg().getShowImage());
			break;
		default:
			break;
		}
		chatEntity.setName(taskName);
		chatEntity.setNameId(LoginUtil.getMemberID(ctx));
		chatEntity.setListId(listId);
		chatEntity.setState("true");
		chatEntity.setLoginNum(LoginUtil.getMemberID(ctx));
		// Without sendNow the message is stored as failed ("false") and nothing is sent.
		if (sendNow) {
			chatEntity.setReserve1("sending");
		} else {
			chatEntity.setReserve1("false");
		}
		chatEntity.setReserve3("" + type);
		chatEntity.setIsComeMsg("false");
		chatEntity.setUuid(UUID.randomUUID().toString());
		chatTime = "" + System.currentTimeMillis();
		chatEntity.setChatTime(chatTime);
		// Orders after the last shown message; see forwardMessage for the worked numbers.
		if (chatEntities.size() > 0) {
			chatEntity.setTvInfoTime("" + (1L + new Long(chatEntities.get(chatEntities.size() - 1).getTvInfoTime())));
		} else {
			chatEntity.setTvInfoTime("" + 0);
		}
		int msgId = -1;
		if (messageStore instanceof MessageManager) {
			updateListInfo();
			msgId = ((MessageManager) messageStore).saveDetailInfos(chatEntity);
		}
		chatEntity.setId(msgId);
		chatEntities.add(chatEntity);
		messageList.onRefreshComplete();
		refreshChatList(true);

		// Types 5 and 6 go through uploadEntity, which calls sendEntity after a successful upload.
		if (sendNow) {
			if (type == 5 || type == 6) {
				uploadEntity(chatEntity);
			} else {
				sendEntity(chatEntity, 0, false);
				LogFileUtil.getInstance().writeMsgLog("sendMsg1_UUID" + chatEntity.getUuid());
			}
		}
	}

	/**
	 * Copies sendMode into Protrait and then resets it to 1, so a special mode (2 receipt, 3
	 * secure SMS, 9/16 burn) lasts for one message. Burn modes return null when ChatOp reports the
	 * private channel full; every caller stops on null.
	 */
	ChatEntity prepareEntity(ChatEntity entity) {
		entity.setProtrait(sendMode);
		if (sendMode == 2) {
			submitButton.setBackgroundResource(R.drawable.item_im_fasong);
			safeSend = false;
		} else if (sendMode == 9 || sendMode == 16) {
			// On null the mode is already back to 1, so a retry sends as a normal message unless
			// the mode is set again.
			if (ChatOp.getInstance(ctx).isMaxFireSize()) {
				showToast("私密通道繁忙，请稍后再试");
				sendMode = 1;
				return null;
			}
		}
		sendMode = 1;
		return entity;
	}

	/**
	 * Tag 1 marks the emoji panel open for hideFunctionPanels, switchToInput and onKeyDown.
	 */
	void showExpressionPanel() {
		expressButton.setTag(1);
		emotionLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * emojiShown true means showLayout2 is showing in place of showLayout1; each call swaps the
	 * two, changes the button icon and, when showing showLayout2, hides the keyboard and panels.
	 */
	void toggleInputMode() {
		if (emojiShown) {
			msgEditText.getLineCount();
			showLayout1.setVisibility(View.VISIBLE);
			showLayout2.setVisibility(View.GONE);
			expressButton.setBackgroundResource(R.drawable.item_im_biaoqing);
			emojiShown = false;
		} else {
			showLayout1.setVisibility(View.GONE);
			showLayout2.setVisibility(View.VISIBLE);
			expressButton.setBackgroundResource(R.drawable.item_im_jianpan);
			inputMethodManager.hideSoftInputFromWindow(msgEditText.getWindowToken(), 0);
			inputMethodManager.hideSoftInputFromWindow(fireEditText.getWindowToken(), 0);
			if (expressButton.getTag() != null) {
				hideFunctionPanels();
			}
			emojiShown = true;
		}
	}

	/**
	 * Swaps the normal bottom bar for the fire bar and opens the keyboard on fireEditText.
	 */
	public void showFireInput() {
		findViewById(R.id.llbottom_fire).setVisibility(View.VISIBLE);
		findViewById(R.id.llbottom).setVisibility(View.GONE);
		findViewById(R.id.function_layout).setVisibility(View.GONE);
		fireEditText.requestFocus();
		functionShown = false;
		inputMethodManager.showSoftInput(fireEditText, 0);
	}

	/**
	 * Restores the normal bar, clears the fire text and hides the keyboard.
	 */
	public void exitFireMode() {
		findViewById(R.id.llbottom_fire).setVisibility(View.GONE);
		findViewById(R.id.llbottom).setVisibility(View.VISIBLE);
		functionShown = false;
		fireEditText.setText("");
		inputMethodManager.hideSoftInputFromWindow(msgEditText.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(fireEditText.getWindowToken(), 0);
	}

	private int cursorPosition(EditText editText) {
		return editText.getSelectionStart();
	}

	/**
	 * Inserts at the selection start.
	 */
	private void insertAtCursor(EditText editText, String value) {
		editText.getText().insert(cursorPosition(editText), value);
	}

	/**
	 * Builds the contact popup once; its two rows dial the numbers shown in popPhoneText and
	 * popPhoneText2.
	 */
	public void initDetailPopup() {
		popupLayout = (LinearLayout) View.inflate(this, R.layout.im_msg_detail_popup, null);
		detailPopup = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		detailPopup.setFocusable(false);
		detailPopup.setOutsideTouchable(true);
		detailPopup.setAnimationStyle(R.style.AnimationPreview);
		detailPopup.update();
		popupLayout.setFocusableInTouchMode(true);
		popNameText = (TextView) popupLayout.findViewById(R.id.pop_tv_name);
		popAvatar = (ImageView) popupLayout.findViewById(R.id.pop_touxiang);
		popPhoneText = (TextView) popupLayout.findViewById(R.id.pop_phone_num);
		popPhoneText2 = (TextView) popupLayout.findViewById(R.id.pop_phone_num1);
		function1Layout = (LinearLayout) popupLayout.findViewById(R.id.ll_function1);
		function2Layout = (LinearLayout) popupLayout.findViewById(R.id.ll_function2);
		function1Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials directly, which needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + popPhoneText.getText()));
				startActivity(intent);
				detailPopup.dismiss();
			}
		});
		function2Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + popPhoneText2.getText()));
				startActivity(intent);
				detailPopup.dismiss();
			}
		});
	}

	/**
	 * With 100 MiB free, offers camera or album. The camera path is stored in mCache for request
	 * code 1; the album opens with request code 0 and allows up to 9 pictures.
	 */
	public void showPhotoPicker() {
		if (!hasEnoughStorage()) {
			uiHandler.sendEmptyMessage(4);
			return;
		} else {
			MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			builder.setListMode(true);
			builder.setItems("拍照;从相册选择".split(";"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int index) {
					switch (index) {
					case 0:
						boolean mIsCamera = PhoneRightsUtils.checkCameraPermission(BaseIMActivity.this);
						boolean mStorage = PhoneRightsUtils.checkStoragePermission(BaseIMActivity.this);
						if (mIsCamera && mStorage) {
							String path = "";
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								path = Constant.filePath() + ".Camera/ORIG/";
								File folder = new File(path);
								if (!folder.exists()) {
									folder.mkdirs();
								}
							}
							// Name is wwc_currentNum_millis.jpg. When storage is not mounted, path
							// stays "" and the folder is not created.
							String fileName = "wwc_" + currentNum + "_" + System.currentTimeMillis() + ".jpg";
							Uri uri = Uri.fromFile(new File(path, fileName));
							thumbPath = path + fileName;
							mCache.put("theLargeThumb", thumbPath);
							Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent1.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent1, 1);
						}
						break;
					case 1:
						if (PhoneRightsUtils.checkStoragePermission(BaseIMActivity.this)) {
							int themeColor = getResources().getColor(R.color.color_5da8de);
							// Request code 0 routes the album result to the picture branch of
							// onActivityResult.
							Album.startAlbum(BaseIMActivity.this, 0, 9, themeColor, themeColor, 4, Album.IOSTYPE);

						}
						break;
					}

				}
			});
			builder.create().show();
		}

	}

	/**
	 * Expects "name#...#phone" with at least three parts; otherwise it returns. Example:
	 * "Ann#x#100" gives cardName "Ann" and cardPhone "100".
	 */
	protected void showSendCardDialog(String cardName) {
		if (StringUtils.isEmpty(cardName) || cardName.split("#").length <= 2)
			return;
		this.cardName = cardName.split("#")[0];
		this.cardPhone = cardName.split("#")[2];
		AlertDialog.Builder cardDialogBuilder = new MyAlertDialog.Builder(BaseIMActivity.this);
		cardDialogBuilder.setTitle("温馨提示");
		// The positive button is labelled "取消" and only closes; the negative "确定" sends the card
		// as type 7.
		cardDialogBuilder.setMessage("发送" + this.cardName + "的名片到当前聊天？").setCancelable(false)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendMessage(7, cardPhone);
					}
				});
		cardDialogBuilder.create().show();
	}

	/**
	 * These three checks compare the URI authority with the system document providers'
	 * authorities, for resolveDocumentPath.
	 */
	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is DownloadsProvider.
	 */
	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is MediaProvider.
	 */
	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	/**
	 * Decodes bounds first, then decodes at a power-of-two sample size and rotates by the image's
	 * stored orientation. Returns null if the file is missing.
	 */
	Drawable loadBackgroundDrawable(File f) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			NBSBitmapFactoryInstrumentation.decodeStream(stream1, null, o);
			try {
				stream1.close();
			} catch (IOException e1) {
			}

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 400;
			int width_tmp = o.outWidth / 1, height_tmp = o.outHeight / 1;
			// Halves while both halves stay ≥ 400. Example: 1600×1200 goes to 800×600 (scale 2);
			// halving again would give 400×300, and 300 < 400, so it stops at 2.
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream stream2 = new FileInputStream(f);
			Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(stream2, null, o2);
			try {
				stream2.close();
			} catch (IOException e1) {
			}
			Bitmap newBitmap = bitmap;
			// Rotates by the degree ImageUtils reads from the file, so photos taken sideways show
			// upright.
			int rotateDegree = ImageUtils.getRotateDegree(f.getAbsolutePath());
			newBitmap = rotateBitmap(bitmap, rotateDegree);
			ImageView view = new ImageView(BaseIMActivity.this);
			view.setImageBitmap(newBitmap);
			return view.getDrawable();
		} catch (FileNotFoundException error) {
		}
		return null;
	}

	/**
	 * Returns a new bitmap rotated about the origin by degree, with filtering.
	 */
	Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		Matrix m = new Matrix();
		m.postRotate(degree);
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		return newBitmap;
	}

	/**
	 * Same storage gate as showPhotoPicker; offers recording in VideoRecorderActivity or picking
	 * from the gallery.
	 */
	public void showVideoPicker() {
		if (!hasEnoughStorage()) {
			uiHandler.sendEmptyMessage(4);
			return;
		} else {
			MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			builder.setListMode(true);

			builder.setItems("拍摄视频;从手机相册选择".split(";"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int index) {
					switch (index) {
					case 0:
						boolean mIsCamera = PhoneRightsUtils.checkCameraPermission(BaseIMActivity.this);
						if (mIsCamera) {
							Intent intent = new Intent(BaseIMActivity.this, VideoRecorderActivity.class);
							startActivityForResult(intent, videoRecordCode);
						}
						break;
					case 1:
						if (PhoneRightsUtils.checkStoragePermission(BaseIMActivity.this)) {
							pickVideo();
						}
						break;
					}
				}
			});
			builder.create().show();
		}
	}

	/**
	 * The result returns to onActivityResult as videoPickCode.
	 */
	void pickVideo() {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, videoPickCode);
	}

	/**
	 * Returns the _data column of the first matching row, or null when nothing matches; the cursor
	 * is closed on every path.
	 */
	public static String queryDataColumn(Context context, Uri documentUri, String condition,
			String[] conditionVariable) {
		String[] columns = new String[] { "_data" };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(documentUri, columns, condition, conditionVariable, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndexOrThrow("_data");
				String resultPath = cursor.getString(index);
				return resultPath;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Resolves document-provider URIs to file paths: primary external storage from the document
	 * id, downloads through the public downloads table, and media documents of type video by _id.
	 * Any other URI returns videoPath unchanged.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public static String resolveDocumentPath(Context context, String videoPath, Uri videoUri) {
		final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		if (isKitKat && DocumentsContract.isDocumentUri(context, videoUri)) {
			if (isExternalStorageDocument(videoUri)) {
				final String docId = DocumentsContract.getDocumentId(videoUri);
				final String[] split = docId.split(":");
				final String type = split[0];
				// Only the "primary" volume is resolved; other volumes keep the incoming path.
				if ("primary".equalsIgnoreCase(type)) {
					videoPath = Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if (isDownloadsDocument(videoUri)) {
				final String id = DocumentsContract.getDocumentId(videoUri);
				// The document id is parsed as a long row id and appended to the public downloads
				// URI.
				final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
						Long.valueOf(id));
				videoPath = queryDataColumn(context, contentUri, null, null);
			} else if (isMediaDocument(videoUri)) {
				final String docId = DocumentsContract.getDocumentId(videoUri);
				final String[] split = docId.split(":");
				final String type = split[0];

				Uri contentUri = null;
				// Only video documents get a content URI here; other media types query a null URI.
				if ("video".equals(type)) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				}

				final String selection = "_id=?";
				final String[] selectionArgs = new String[] { split[1] };
				videoPath = queryDataColumn(context, contentUri, selection, selectionArgs);
			}
		}
		// Returns the input when the URI is not a document URI or no branch matched.
		return videoPath;
	}

	/**
	 * For content URIs, reads the DATA column; for file URIs, strips the scheme. Other schemes
	 * return "".
	 */
	public static String getPathFromUri(Context cont, Uri uri) {
		String filePath = "";
		if (uri.getScheme().compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			ContentResolver resolver = cont.getApplicationContext().getContentResolver();
			Cursor cursor = resolver.query(uri, filePathColumn, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						filePath = cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		} else if (uri.getScheme().compareTo(ContentResolver.SCHEME_FILE) == 0) {
			filePath = uri.toString().replace("file://", "");
			// 因为该 Uri 不是 Content 类型，所以直接过去 Path 即可
			if (new File(filePath).exists()) {
				return filePath;
			}
			// When the stripped path does not exist, "/mnt" is prefixed and that path is returned
			// without checking it.
			if (!filePath.startsWith("/mnt")) {
				filePath = "/mnt" + filePath;
			}
		}
		return filePath;
	}

	/**
	 * Hook where subclasses send the entity; resendFlag and reSend are 1/true on resend.
	 */
	protected void sendEntity(ChatEntity entity, int resendFlag, boolean reSend) {
	}

	/**
	 * Runs on the upload worker thread started by uploadEntity; a socket opened on the main thread
	 * would throw NetworkOnMainThreadException. Protocol: one header line of "key=value;" pairs
	 * ending in CRLF, then one reply line from the server. The file bytes follow only if the reply
	 * is JSON with result "200". That reply line is returned; "" is returned if nothing
	 * arrived or the result was not "200".
	 */
	protected String uploadFile(File uploadFile, String sendTime, String type, String voiceTime, int msgId,
			boolean reSend, String uuiD) {

		OutputStream outStream = null;
		PushbackInputStream inStream = null;
		Socket socket = null;
		RandomAccessFile fileOutStream = null;
		String message = "";
		try {
			String filename = uploadFile.getName();
			// File names (type 6) are Base64-encoded with the project helper before going into the
			// header.
			if (type.equals("6")) {
				filename = com.bramero.vwechat.ui.im.util.Base64.encode(uploadFile.getName().getBytes());
			}
			// A clone per call, because several uploads may run at once on different threads.
			SimpleDateFormat headDateFormat = (SimpleDateFormat) dateFormat.clone();
			String head = "";
			if (type.equals("8")) {
				ChatEntity shareMsg = VWeChatApplication.getInstance().getmShareMsg();
				if (shareMsg != null) {
					head = "Content-Length=" + uploadFile.length() + ";" + "filename=" + filename + ";" + "sourceid="
							+ sourceId + ";" + "taskId=" + IMServiceNoUtil.decode(listId) + ";" + "fromUserId="
							+ currentNum + ";" + "sendTime="
							+ headDateFormat.format(new Date(Long.parseLong(sendTime))) + ";" + "type=" + type + ";"
							+ "voiceLength=" + ";" + "fileMD5=" + FileUtils.encodeFileMD5(uploadFile.getAbsolutePath())
							+ ";" + "UUID=" + uuiD + ";" + "isReSend=" + reSend + ";" + "urlTitle="
							+ Base64.encodeToString(shareMsg.getShareTitle().getBytes(), Base64.NO_WRAP) + ";"
							+ "urlAddr="
							+ Base64.encodeToString(shareMsg.getShowImage().getBytes(), Base64.NO_WRAP) + ";"
							+ "urlContent="
							+ Base64.encodeToString(shareMsg.getContent().getBytes(), Base64.NO_WRAP) + ";"
							+ "urlSource="
							+ Base64.encodeToString(shareMsg.getShareAppName().getBytes(), Base64.NO_WRAP) + "\r\n";
				}
			} else {
				// Example header:
				// "Content-Length=2048;filename=a.amr;sourceid=0;taskId=...;fromUserId=...;sendTime=...;type=3;voiceLength=5;fileMD5=...;UUID=...;isReSend=false\r\n".
				// sendTime must be millis digits or Long.parseLong throws.
				head = "Content-Length=" + uploadFile.length() + ";" + "filename=" + filename + ";" + "sourceid="
						+ sourceId + ";" + "taskId=" + IMServiceNoUtil.decode(listId) + ";" + "fromUserId="
						+ currentNum + ";" + "sendTime="
						+ headDateFormat.format(new Date(Long.parseLong(sendTime))) + ";" + "type=" + type + ";"
						+ "voiceLength=" + voiceTime + ";" + "fileMD5=" + FileUtils.encodeFileMD5(uploadFile.getAbsolutePath()) + ";"
						+ "UUID=" + uuiD + ";" + "isReSend=" + reSend + "\r\n";
			}

			socket = new Socket();
			String socketHost = URLConnect.getFileIP(getApplicationContext());
			// The port comes from URLConnect as text and is parsed to an int; the connect timeout
			// is 60 seconds.
			int socketPort = new Integer(URLConnect.getSocketPort(getApplicationContext()));
			socket.connect(new InetSocketAddress(socketHost, socketPort), 60 * 1000);

			outStream = socket.getOutputStream();
			// The header goes out alone; the file bytes wait for the server's reply line.
			outStream.write(head.getBytes());

			inStream = new PushbackInputStream(socket.getInputStream());
			message = StreamTool.readLine(inStream);
			if (message != null && !"".equals(message)) {
				JSONObject jsonObj = new JSONObject(message);
				// Only result "200" lets the body through. Any other result returns "" without
				// sending the file.
				if (jsonObj.getString("result").equals("200")) {
					fileOutStream = new RandomAccessFile(uploadFile, "r");
					byte[] buffer = new byte[1024];
					int len = -1;
					// 文件内容
					while ((len = fileOutStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
				} else {
					message = "";
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
			// Any error marks the stored message as failed ("false").
			if (messageStore instanceof MessageManager) {
				((MessageManager) messageStore).updateMsgState(msgId, "false", "");
			}
		} finally {
			// shutdownOutput tells the server the body is complete before the streams and socket
			// are closed.
			if (socket != null) {
				try {
					socket.shutdownOutput();
				} catch (IOException error) {
					error.printStackTrace();
				}
			}
			if (fileOutStream != null) {
				try {
					fileOutStream.close();
				} catch (IOException error) {
					error.printStackTrace();
				}
			}
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException error) {
					error.printStackTrace();
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException error) {
					error.printStackTrace();
				}
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException error) {
					error.printStackTrace();
				}
			}
		}
		return message;
	}

	/**
	 * Shows a loading dialog and asks the server for the recall. The task id depends on the chat
	 * type: 0 for mach 1, listId parsed as a long for 2, the decoded group id for 3. Both
	 * callbacks end by closing the dialog through mHandler.
	 */
	protected void recallMessage(final ChatEntity entity) {
		loadingDialog = new LoadingDialog(ctx, R.style.dialogNeed, "消息撤回中...");
		loadingDialog.show();
		long taskId = 0;
		int mType = IMTypeMach.mach(chatType);
		// A non-numeric listId for type 2 leaves taskId at 0.
		switch (mType) {
		case 1:
			break;
		case 2:
			try {
				taskId = Long.valueOf(listId);
			} catch (NumberFormatException error) {
				error.printStackTrace();
			}
			break;
		case 3:
			taskId = IMGroupUtil.decodeGroupId(listId);
			break;
		default:
			break;
		}

		ChatUtil.getInstance(ctx).requestMessageStatus(entity.getUuid(), taskId, "3".equals(chatType),
				new ChatUtil.ResultCallback() {
					@Override
					public void onSuccess(String xmlResult) {
						// The server's reply is passed on as the recall notice's time.
						saveRecallNotice(entity.getUuid(), xmlResult);
					}

					@Override
					public void onError(int errorCode, String xmlResult) {
						mHandler.sendEmptyMessage(1);
						Message msg = new Message();
						msg.what = 2;
						// Codes 1 and 2 become toasts; any other code shows the server text
						// through buiderShow.
						if (errorCode == 1) {
							msg.obj = "网络连接错误！";
						} else if (errorCode == 2) {
							msg.obj = "请求超时！";
						} else {
							msg.what = 3;
							msg.obj = xmlResult;
						}
						mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * 1 closes the loading dialog, 2 shows msg.obj as a toast, 3 shows it in a dialog.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
					loadingDialog.dismiss();
				}
				break;
			case 2:
				String reslt = "" + msg.obj;
				showToast(reslt);
				break;
			case 3:
				String reslt2 = "" + msg.obj;
				buiderShow(reslt2);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Replaces the recalled message with a local notice row, reloads the list and stops the send
	 * thread for that UUID. The loading dialog is closed in finally, even on failure.
	 */
	private void saveRecallNotice(String msgId, String chatTime) {
		try {
			ChatEntity msgEntity = new ChatEntity();

			((MessageManager) messageStore).deleteDetailByMsgID(msgId, LoginUtil.getMemberID());
			// The notice row gets a UUID of memberId_uuid, Protrait 5 and Reserve1 "200", which
			// keep it apart from the deleted message.
			msgEntity.setUuid(LoginUtil.getMemberID() + "_" + msgId);
			msgEntity.setChatTime(chatTime);
			msgEntity.setTvInfoTime(chatTime);
			msgEntity.setIsComeMsg("false");
			msgEntity.setListId(listId);
			msgEntity.setNameId(LoginUtil.getMemberID());
			msgEntity.setContent("");
			msgEntity.setName(LoginUtil.getLNName());
			msgEntity.setLoginNum(LoginUtil.getMemberID());
			msgEntity.setProtrait(5);
			msgEntity.setState("true");
			msgEntity.setReserve1("200");
			msgEntity.setReserve3("0");
			int id = ((MessageManager) messageStore).saveDetailInfos(msgEntity);
			msgEntity.setId(id);
			// Reloads as many rows as before, so the list length stays the same after the swap.
			chatEntities = ((MessageManager) messageStore).getDetailInfos(listId, currentNum, 1, chatEntities.size());

			// Stops any send still running for the recalled UUID.
			ChatOp.getInstance(ctx).stopOneThread(msgId);

			refreshChatList(true);

		} catch (Exception error) {
			error.printStackTrace();
		} finally {
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 更新列表中对应消息的发送状态：1上传完成后发送，2发送失败，3上传进度
	 */
	/** The send-status entry the written-out upload callback (FileUploadCallback) calls. */
	static void updateSendStatus(BaseIMActivity activity, int status, ChatEntity entity, String value) {
		// Static entry for callers holding the activity; it forwards to onSendStatus.
		activity.onSendStatus(status, entity, value);
	}

	/**
	 * Moves the status update onto the UI thread, because uploads report from worker threads.
	 */
	private void onSendStatus(final int status, final ChatEntity entity, final String value) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				applySendStatus(status, entity, value);
			}
		});
	}

	private void applySendStatus(int status, ChatEntity entity, String value) {
		// Runs on the UI thread. Status 1 sends the message with the returned URL, status
		// 2 marks it failed, status 3 records upload progress. Only the first list entry equal to
		// entity is handled.
		for (int index = 0; index < chatAdapter.chatList.size(); index++) {
			if (!chatAdapter.chatList.get(index).equals(entity)) {
				continue;
			}
			ChatEntity item = chatAdapter.chatList.get(index);
			if (item != null) {
				if (status == 1) {
					// The returned URL is stored on the entity and kept in the application's send
					// info under its UUID, so a resend can reuse it.
					entity.setUpdateUrl(value);
					sendEntity(entity, 0, false);
					VWeChatApplication.getInstance().addSendInfo(entity.getUuid(), value);
				} else if (status == 2) {
					item.setReserve1("false");
					if (messageStore instanceof MessageManager) {
						updateListInfo();
						((MessageManager) messageStore).updateMsgStatusAndLength(entity);
					}
					uploadStates.remove(Integer.valueOf(entity.getId()));
					refreshChatList(false);
				} else if (status == 3) {
					item.setProgress(value);
					// value must be a whole-number string here, or Integer.valueOf throws.
					uploadStates.put(entity.getId(), Integer.valueOf(value));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Restores the list position after the redraw, so progress updates do
							// not move the list.
							int position = messageList.currentPosition;
							chatAdapter.notifyDataSetChanged();
							messageList.setSelection(position);
						}
					});
				}
			}
			break;
		}
	}

	/**
	 * Uploads on a new thread only when the file at Content exists and no upload is running for
	 * this id. An UpdateUrl of null or "0" means no upload yet; otherwise that URL is reused
	 * without uploading.
	 */
	public void uploadEntity(final ChatEntity ent) {
		final File file = new File(ent.getContent());
		// The id is entered with 0% before the thread starts, so a second tap cannot start a
		// parallel upload.
		if (file.exists() && !uploadStates.containsKey(ent.getId())) {
			uploadStates.put(ent.getId(), 0);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String onlineUrl;
					// ShowImage goes into the voiceLength header field; for video it holds the
					// file length, for an original picture "0".
					if (ent.getUpdateUrl() == null || "0".equals(ent.getUpdateUrl())) {
						onlineUrl = uploadFile(file, ent.getChatTime(), ent.getReserve3(), ent.getShowImage(),
								ent.getId(), false, ent.getUuid());
					} else {
						onlineUrl = ent.getUpdateUrl();
					}
					// An empty reply means failure (status 2); a non-empty one is the URL used for
					// sending (status 1).
					if (StringUtils.isEmpty(onlineUrl)) {
						onSendStatus(2, ent, "");
					} else {
						onSendStatus(1, ent, onlineUrl);
					}
				}
			}).start();
		}
	}

	/**
	 * Type 0 inserts the name as given; any other type prefixes '@'. Both append a space and move
	 * the cursor to the end.
	 */
	public void insertMention(final String name, final int type) {
		String aString;
		if (type == 0) {
			aString = name + " ";
		} else {
			aString = "@" + name + " ";
		}
		insertAtCursor(msgEditText, aString);
		msgEditText.setSelection(msgEditText.getText().length());
	}

	/**
	 * Only type 1 fills content and consumes atMembers. The fields are set before prepareEntity,
	 * so the special mode still becomes Protrait.
	 */
	public void sendTypedMessage(int type, String content, String at) {
		ChatEntity chatEntity = new ChatEntity();
		if (type == 1) {
			chatEntity.setContent(content);
			chatEntity.setAudioInfo(atMembers);
			atMembers = "";
			chatEntity.setShowImage("");
			msgEditText.setText("");
		}
		chatEntity.setName(taskName);
		chatEntity.setNameId(LoginUtil.getMemberID(ctx));
		chatEntity.setListId(listId);
		chatEntity.setState("true");
		chatEntity.setLoginNum(LoginUtil.getMemberID(ctx));
		chatEntity.setReserve1("sending");
		chatEntity.setReserve3("" + type);
		chatEntity.setIsComeMsg("false");
		// Returns when a burn mode is busy; nothing has been saved or added yet.
		chatEntity = prepareEntity(chatEntity);
		if (chatEntity == null)
			return;
		chatEntity.setUuid(UUID.randomUUID().toString());
		chatTime = "" + System.currentTimeMillis();
		chatEntity.setChatTime(chatTime);
		if (chatEntities.size() > 0) {
			chatEntity.setTvInfoTime("" + (1L + new Long(chatEntities.get(chatEntities.size() - 1).getTvInfoTime())));
		} else {
			chatEntity.setTvInfoTime("" + 0);
		}
		int msgId = -1;
		if (messageStore instanceof MessageManager) {
			updateListInfo();
			msgId = ((MessageManager) messageStore).saveDetailInfos(chatEntity);
		}
		chatEntity.setId(msgId);
		chatEntities.add(chatEntity);
		messageList.onRefreshComplete();
		refreshChatList(true);
		sendEntity(chatEntity, 0, false);
		LogFileUtil.getInstance().writeMsgLog("sendMsg2_UUID" + chatEntity.getUuid());
	}

	/**
	 * An original picture gets ShowImage "0" and is uploaded; a compressed one sends the Base64
	 * thumbnail in AudioInfo straight to sendEntity.
	 */
	protected void sendPictureMessage(final String thumbPath, final String thumbAsString, Boolean isOriginal) {
		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setContent(thumbPath);
		chatEntity.setAudioInfo(thumbAsString);
		// "0" is the marker resendMessage tests (non-empty ShowImage) and uploadEntity passes as
		// voiceLength.
		if (isOriginal) {
			chatEntity.setShowImage("0");
		} else {
			chatEntity.setShowImage("");
		}

		chatEntity.setName(taskName);
		chatEntity.setNameId(LoginUtil.getMemberID(ctx));
		chatEntity.setListId(listId);
		chatEntity.setState("true");
		chatEntity.setLoginNum(LoginUtil.getMemberID(ctx));
		chatEntity.setReserve1("sending");
		chatEntity.setReserve3("2");
		chatEntity.setIsComeMsg("false");
		chatEntity = prepareEntity(chatEntity);
		if (chatEntity == null)
			return;
		chatEntity.setUuid(UUID.randomUUID().toString());
		chatTime = "" + System.currentTimeMillis();
		chatEntity.setChatTime(chatTime);
		if (chatEntities.size() > 0) {
			chatEntity.setTvInfoTime("" + (1L + new Long(chatEntities.get(chatEntities.size() - 1).getTvInfoTime())));
		} else {
			chatEntity.setTvInfoTime("" + 0);
		}
		int msgId = -1;
		if (messageStore instanceof MessageManager) {
			updateListInfo();
			msgId = ((MessageManager) messageStore).saveDetailInfos(chatEntity);
		}
		chatEntity.setId(msgId);
		chatEntities.add(chatEntity);
		messageList.onRefreshComplete();
		refreshChatList(true);

		// The original uses the file path in Content, so uploadEntity only starts if that file
		// still exists.
		if (isOriginal) {
			uploadEntity(chatEntity);
		} else {
			sendEntity(chatEntity, 0, false);
		}

	}

	/**
	 * Sends an emotion as a type 1 message whose TvInfoDes carries the "num,id" tag and whose
	 * Content is the text given.
	 */
	public void sendTextWithTag(String tag, String content) {
		ChatEntity chatEntity = prepareEntity(new ChatEntity());
		if (chatEntity == null)
			return;
		chatEntity.setAudioInfo("");
		chatEntity.setShowImage("");
		fireEditText.setText("");
		chatEntity.setContent(content);
		fireEditText.setText("");
		chatEntity.setName(taskName);
		chatEntity.setNameId(LoginUtil.getMemberID(ctx));
		chatEntity.setListId(listId);
		chatEntity.setState("true");
		chatEntity.setLoginNum(LoginUtil.getMemberID(ctx));
		// The tag is how this message differs from plain text; Reserve3 stays "1".
		chatEntity.setTvInfoDes(tag);
		if (sendNow) {
			chatEntity.setReserve1("sending");
		} else {
			chatEntity.setReserve1("false");
		}
		chatEntity.setReserve3("1");
		chatEntity.setIsComeMsg("false");
		chatEntity.setUuid(UUID.randomUUID().toString());
		chatTime = "" + System.currentTimeMillis();
		chatEntity.setChatTime(chatTime);
		if (chatEntities.size() > 0) {
			chatEntity.setTvInfoTime("" + (1L + new Long(chatEntities.get(chatEntities.size() - 1).getTvInfoTime())));
		} else {
			chatEntity.setTvInfoTime("" + 0);
		}
		int msgId = -1;
		if (messageStore instanceof MessageManager) {
			updateListInfo();
			msgId = ((MessageManager) messageStore).saveDetailInfos(chatEntity);
		}
		chatEntity.setId(msgId);
		chatEntities.add(chatEntity);
		messageList.onRefreshComplete();
		refreshChatList(true);

		if (sendNow) {
			sendEntity(chatEntity, 0, false);
		}
	}

	/**
	 * Confirming sets sendMode 3 for a single message, which prepareEntity copies into Protrait.
	 */
	void showSafeSmsConfirm() {
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(BaseIMActivity.this);
		builder.setMessage("确认发送安全短信？").setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The label "安全短信" is stored as ShowImage.
				sendMode = 3;
				sendMessage(1, "安全短信");
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/** 发送消息 */
	private void sendTextMessage() {
		// The draft is dropped before sending, so a sent text is not restored on return.
		mCache.remove(LoginUtil.getMemberID() + "_im_content_" + listId);
		dismissPopups();
		if (!msgEditText.getText().toString().trim().equals("")) {
			// In safe-send mode, person-to-person chats ask for confirmation first; other chats
			// send straight away as a receipt message.
			if (safeSend) {
				// 发送安全短信确认
				if ("1".equals(chatType)) {
					showSafeSmsConfirm();
				} else {
					sendMessage(1, "消息回执");
				}
			} else {
				sendMessage(1, "");
			}
		}
	}

	/**
	 * With the emoji panel closed, hides the keyboard and opens it. Otherwise it opens the
	 * keyboard on whichever bar is showing and closes the panel.
	 */
	public void switchToInput() {
		functionLayout.setVisibility(View.GONE);
		functionShown = false;
		if (expressButton.getTag() == null) {
			inputMethodManager.hideSoftInputFromWindow(msgEditText.getWindowToken(), 0);
			inputMethodManager.hideSoftInputFromWindow(fireEditText.getWindowToken(), 0);
			showExpressionPanel();
		} else {
			// The normal bar is visible unless fire mode is on; the keyboard goes to the matching
			// input.
			if (bottomLayout.getVisibility() == View.VISIBLE) {
				inputMethodManager.showSoftInput(msgEditText, 0);
			} else {
				inputMethodManager.showSoftInput(fireEditText, 0);
			}
			hideFunctionPanels();
		}
	}

	/**
	 * Safe to call when either popup was never created.
	 */
	protected void dismissPopups() {
		if (detailPopup != null && detailPopup.isShowing()) {
			detailPopup.dismiss();
		}
		if (safePopup != null && safePopup.isShowing()) {
			safePopup.dismiss();
		}
	}

	/**
	 * Builds the send-type popup and centres it above the anchor view, highlighting the current
	 * mode. Example: anchor at (500,1800) width 100 and popup 300×200 give x = 500 − 150 + 50 =
	 * 400 and y = 1600.
	 */
	public void showSafePopuWindows(View view) {
		safePopupLayout = (LinearLayout) View.inflate(this, R.layout.im_msg_send_popup, null);
		safePopup = new PopupWindow(safePopupLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int[] location = new int[2];

		safePopup.setFocusable(false);
		safePopup.setOutsideTouchable(true);
		safePopup.setAnimationStyle(R.style.AnimationPreview_fade);
		safePopup.update();
		safePopupLayout.setFocusableInTouchMode(true);

		sendType1Layout = (LinearLayout) safePopupLayout.findViewById(R.id.ll_sendtype1);
		sendType2Layout = (LinearLayout) safePopupLayout.findViewById(R.id.ll_sendtype2);
		sendType1Icon = (ImageView) safePopupLayout.findViewById(R.id.iv_sendtype1);
		sendType2Icon = (ImageView) safePopupLayout.findViewById(R.id.iv_sendtype2);
		sendType1Text = (TextView) safePopupLayout.findViewById(R.id.tv_sendtype1);
		sendType2Text = (TextView) safePopupLayout.findViewById(R.id.tv_sendtype2);

		// 更改安全短信状体
		if ("1".equals(chatType)) {
			sendType1Text.setText("安全发送");
			sendType1Text.setTag(true);
		} else {
			sendType1Text.setText("消息回执");
			sendType1Text.setTag(false);
		}
		if (safeSend) {
			sendType1Icon.setBackgroundResource(R.drawable.send_type1);
			sendType1Text.setTextColor(Color.parseColor("#81bb00"));
			sendType2Icon.setBackgroundResource(R.drawable.send_type2_normal);
			sendType2Text.setTextColor(Color.parseColor("#000000"));
		} else {
			sendType1Icon.setBackgroundResource(R.drawable.send_type1_normal);
			sendType1Text.setTextColor(Color.parseColor("#000000"));
			sendType2Icon.setBackgroundResource(R.drawable.send_type2);
			sendType2Text.setTextColor(Color.parseColor("#81bb00"));
		}

		sendType1Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 安全发送 模式
				Boolean mIsSMS = (Boolean) sendType1Text.getTag();
				// The tag is false in chats other than "1", where receipt mode uses sendMode 2.
				// prepareEntity then clears safeSend after one message. In "1" chats only the
				// button style changes and safeSend stays on.
				if (mIsSMS != null && !mIsSMS) {
					sendMode = 2;
				} else {
					submitButton.setBackgroundResource(R.drawable.safe_msg_submit_xml_bg);
				}
				safeSend = true;
				safePopup.dismiss();
			}
		});

		// Returns to normal sending and restores the plain submit background.
		sendType2Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 消息回执 模式
				submitButton.setBackgroundResource(R.drawable.item_im_fasong);
				safeSend = false;
				sendMode = 1;
				safePopup.dismiss();
			}
		});

		// Measures with unspecified constraints so the size is known before the popup is placed.
		safePopupLayout.measure(0, 0);
		int popupWith = safePopupLayout.getMeasuredWidth();
		int popHeight = safePopupLayout.getMeasuredHeight();

		view.getLocationOnScreen(location);
		int locationx = location[0];
		int locationy = location[1];
		// Horizontal centre of the popup aligned with the anchor's centre; the top sits one popup
		// height above the anchor.
		int x = locationx - popupWith / 2 + view.getWidth() / 2;
		int y = locationy - popHeight;
		safePopup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
	}

	/**
	 * Reflects the last choice made through the popup or setSafeSend.
	 */
	public boolean isSafeSendMode() {
		return safeSend;
	}

	/**
	 * Same rules as the popup: "1" chats only restyle the button, other chats set sendMode 2.
	 * Turning it off restores normal mode.
	 */
	public void setSafeSend(boolean safeSend) {
		if (safeSend) {
			// 安全发送模式
			if ("1".equals(chatType)) {
				submitButton.setBackgroundResource(R.drawable.safe_msg_submit_xml_bg);
			} else {
				sendMode = 2;
			}
			this.safeSend = true;
		} else {
			// 消息回执模式
			submitButton.setBackgroundResource(R.drawable.item_im_fasong);
			this.safeSend = false;
			this.sendMode = 1;
		}
	}

}
