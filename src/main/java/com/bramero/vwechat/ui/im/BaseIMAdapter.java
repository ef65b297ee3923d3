/*
 * Turns a conversation's ChatEntity records into list rows. Each row uses a left (incoming) or
 * right (outgoing) layout and shows one content block, picked from reserve3 (message type) and
 * protrait (subtype), with click and long-click actions attached. getView fills a ChatHolder
 * cached in each row's tag, and resetItemVisibility hides every block before the chosen one is
 * shown. Long presses build a semicolon-separated menu string; showMenuDialog filters it and
 * handleMenuAction runs the picked label. State is shared with the host BaseIMActivity
 * (chatEntities, upload and check states, serviceNoId, atMembers), alongside this adapter's own
 * chatList, rich text cache, time-header ids and one MediaPlayer for voice playback.
 */
package com.bramero.vwechat.ui.im;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bramero.emotionpage.bean.Emoji;
import com.bramero.emotionpage.emdata.EmDataUtils;
import com.bramero.emotionpage.emhttp.Callback;
import com.bramero.emotionpage.empresenter.Empresenter;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.chatdetial.view.GroupChatDetailActivity;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.netty.model.NewsItem;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.IMUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.ChatOp;
import com.bramero.vwechat.ui.common.MyURLSpan;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.message.MessageRelatedActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.ChatType;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.operate.AsyncDownFileLoader;
import com.bramero.vwechat.ui.im.operate.IMFilePreviewActivity;
import com.bramero.vwechat.ui.im.operate.IMShowImageActivity;
import com.bramero.vwechat.ui.im.operate.IMShowVideoActivity;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.util.FileIconUtils;
import com.bramero.vwechat.ui.setting.GetMemberGoActivateUtil;
import com.bramero.vwechat.ui.setting.qrcode.inviteDetail.view.InviteDetailActivity;
import com.bramero.vwechat.util.DownImgUtil;
import com.bramero.vwechat.util.ExpressionUtil;
import com.bramero.vwechat.util.LinkUrlMethod;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.image.ShadeLayout;
import com.bramero.vwechat.view.HeadIconLoader;
import com.bramero.vwechat.work.beach.model.WorkBeachModelImpl;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseIMAdapter extends BaseAdapter {

	protected AsyncDownFileLoader fileLoader;// 文件加载器
	/**
	 * One player serves every voice row: playVoice releases the previous instance before creating
	 * a new one, and a voice long-press stops it.
	 */
	protected MediaPlayer mediaPlayer;// 音频播放器
	protected MessageManager messageManager;// 数据Dao
	protected AudioManager audioManager;// 音频控制器
	/**
	 * Host screen; the adapter reads its public fields (checkStates, uploadStates, chatEntities,
	 * serviceNoId, msgSharedPre, messageList) and calls its resend, recall, upload and mention
	 * methods.
	 */
	protected BaseIMActivity activity = null;
	protected AnimationDrawable voiceAnim;// 音频动画
	protected WeixinService weixinService;// 通讯录业务类
	/**
	 * The list object is never replaced, only cleared and refilled by updateChatList; the delete
	 * action removes the same index here and from activity.chatEntities, so both lists must stay
	 * index-aligned.
	 */
	public List<ChatEntity> chatList = new ArrayList<>();// 会话列表
	protected LayoutInflater inflater = null;
	/**
	 * True from a successful start in playVoice until completion or a stop; while it is true, a
	 * tap that reaches playVoice stops playback instead of starting another clip.
	 */
	public boolean isVoicePlaying = false;// 音频播放状态
	protected String appName = "";
	/**
	 * Joined with accountId and the message id into the "choice_info" extra as
	 * groupId#accountId#id, and decoded by IMGroupUtil and IMServiceNoUtil for invite notices and
	 * service-number visits.
	 */
	String groupId = "0";// 群组Id
	protected String accountId = "";// 公众号ID
	int deletePosition = 0;// 删除下标
	private boolean allowRecall; // 为 true 时菜单中不显示撤回
	/**
	 * Keyed by a message's plain text; setRichText reads it and hands it to
	 * ExpressionUtil.parseExpression, so a repeated text can reuse an already built builder.
	 */
	Map<String, SpannableStringBuilder> richTextCache = new HashMap<>();// 缓存SpannableStringBuilder
	/**
	 * Ids of rows that must keep a time header; row 0 adds its id on each bind, so a message that
	 * was once first keeps its header after older messages are inserted above it.
	 */
	List<Integer> showTimeIds = new ArrayList<>();
	/**
	 * Renders date and minute-precision time separated by three spaces; SimpleDateFormat is not
	 * thread-safe, and here it is used from getView on the UI thread.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
	/**
	 * Constructor argument costType; forwarded as "req_type" to the service-number browser and to
	 * the visit upload.
	 */
	String source;
	ACache normalCache;
	/**
	 * Bitmap flavour of ACache; the two service-number binders fetch their title images through
	 * ACache.get(activity, true) directly.
	 */
	ACache bitmapCache;
	private Empresenter presenter ;
	private String appType; // 应用类型，微应用会用到
	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            Activity
	 * @param list
	 *            会话列表
	 * @param s
	 *            MessageList
	 */
	public BaseIMAdapter(BaseIMActivity activity, List<ChatEntity> list,
			ListView s, String appName, String groupId, String accountId,
			String costType, String appType) {
		this.inflater = LayoutInflater.from(activity);
		this.weixinService = new WeixinService();
		this.activity = activity;
		// updateChatList deduplicates and sorts the caller's list in place before copying it, so
		// the list passed in is modified too.
		updateChatList(list);
		this.appName = appName;
		this.groupId = groupId;
		this.accountId = accountId;
		this.source = costType;
		this.appType = appType;
		normalCache = ACache.get(activity);
		bitmapCache = ACache.get(activity, true);
		presenter = new Empresenter();
		// Must run last: messageManager and fileLoader are created here, and getView's click
		// handlers depend on messageManager.
		initManagers();
	}

	private boolean fileExists(String filePath) {
		File f = new File(filePath);
		return f.exists();
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test. Appending the separator stops a sibling such as ".voice2" from matching ".voice". If
	 * canonicalisation throws, the result is false and the caller writes nothing.
	 */
	private boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public int getCount() {
		return (chatList == null) ? 0 : chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return (chatList == null) ? null : chatList.get(position);
	}
	@Override
	public int getViewTypeCount() {
		// Two view types match the two layouts inflated in getView: 0 for incoming (left) and 1
		// for outgoing (right). The ListView only recycles a convertView of the same type, so the
		// layout chosen at inflation stays correct.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the exact string "true" counts as incoming; "false" or any other value maps to the
		// outgoing layout, and a null value throws.
		if (chatList.get(position).getIsComeMsg().equals("true")) {
			return 0;
		}
		return 1;
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds a row in a fixed order: time header, sender label, send status, avatar, the content
	 * block for the message type, and finally the long-click listeners. Rows are recycled, so
	 * every branch sets visibility explicitly instead of relying on layout defaults.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatHolder viewHolder = null;
		if (chatList == null)
			return null;
		final ChatEntity entity = chatList.get(position);
		View view = convertView;
		// Inflation and the findViewById lookups happen only for a new row; a recycled row gets
		// its views back from the ChatHolder stored in its tag.
		if (convertView == null) {
			viewHolder = new ChatHolder();
			
			if (chatList.get(position).getIsComeMsg().equals("true")) {
				view = inflater.inflate(R.layout.im_chat_left_item, null);
			} else {
				view = inflater.inflate(R.layout.im_chat_right_item, null);
			}
			viewHolder.itemLayout = (LinearLayout) view
					.findViewById(R.id.im_chat_item_layout);
			viewHolder.remindLayout = (LinearLayout) view
					.findViewById(R.id.ll_remind_info);
			viewHolder.descText = (TextView) view
					.findViewById(R.id.tv_desc_something);
			viewHolder.seeInfoText = (TextView) view
					.findViewById(R.id.tv_see_info);

			viewHolder.serviceNoLayout = (LinearLayout) view.findViewById(R.id.ll_serviceno);
			viewHolder.titleInfoLayout = (FrameLayout) view.findViewById(R.id.ri_title_info);
			viewHolder.titleImage = (ImageView) view.findViewById(R.id.title_image);
			viewHolder.titleDesc = (TextView) view.findViewById(R.id.title_des);
			viewHolder.childInfoLayout = (LinearLayout) view.findViewById(R.id.ll_child_info);
			
			viewHolder.allContentView =	view.findViewById(R.id.all_content_view) ;
			
			viewHolder.senderText = (TextView) view
					.findViewById(R.id.txt_sender);
			viewHolder.timeText = (TextView) view.findViewById(R.id.tv_time);
			viewHolder.textLayout = (LinearLayout) view
					.findViewById(R.id.ll_tv_content);
			viewHolder.contentText = (TextView) view
					.findViewById(R.id.tv_content);
			viewHolder.avatar = (ImageView) view.findViewById(R.id.iv_touxiang);
			viewHolder.contentLayout = (RelativeLayout) view
					.findViewById(R.id.ll_content);
			viewHolder.contentImage = (ImageView) view
					.findViewById(R.id.iv_content);
			
			viewHolder.emojiImage=(ImageView)view.findViewById(R.id.emoji_content);
			viewHolder.emojiLoading=(ImageView)view.findViewById(R.id.emoji_loading);
			
			viewHolder.picShade = (ShadeLayout) view
					.findViewById(R.id.sl_view_pic);
			viewHolder.videoShade = (ShadeLayout) view
					.findViewById(R.id.sl_view_video);
			viewHolder.fileShade = (ShadeLayout) view
					.findViewById(R.id.sl_view_file);
			viewHolder.voiceLayout = (LinearLayout) view
					.findViewById(R.id.ll_yuyin);
			viewHolder.audioAnim = (ImageView) view
					.findViewById(R.id.iv_audio_anim);
			viewHolder.voiceDuration = (TextView) view
					.findViewById(R.id.tv_yuyin_howlong);
			viewHolder.loadingLayout = (LinearLayout) view
					.findViewById(R.id.ll_Loading);
			viewHolder.loadingIcon = (ImageView) view
					.findViewById(R.id.welcomeLoading);
			viewHolder.sendFailIcon = (ImageView) view
					.findViewById(R.id.nosend);
			viewHolder.mapLayout = (FrameLayout) view.findViewById(R.id.ll_map);
			viewHolder.mapImage = (ImageView) view.findViewById(R.id.iv_map);
			viewHolder.mapText = (TextView) view.findViewById(R.id.tv_map);
			viewHolder.videoLayout = (RelativeLayout) view
					.findViewById(R.id.ll_vedio);
			viewHolder.videoPic = (ImageView) view
					.findViewById(R.id.ll_vedio_pic);
			viewHolder.videoIcon = (ImageView) view.findViewById(R.id.iv_vedio);
			// The sending spinner is the loading icon's background animation. It is started once
			// when the row is created and then shown or hidden by visibility alone.
			viewHolder.loadingAnim = (AnimationDrawable) viewHolder.loadingIcon
					.getBackground();
			viewHolder.loadingAnim.start();

			viewHolder.fileLayout = (RelativeLayout) view
					.findViewById(R.id.ll_file);
			viewHolder.fileIcon = (ImageView) view
					.findViewById(R.id.iv_file_icon);
			viewHolder.fileName = (TextView) view
					.findViewById(R.id.tv_file_name);
			viewHolder.fileSize = (TextView) view
					.findViewById(R.id.tv_file_size);
			viewHolder.fileState = (TextView) view
					.findViewById(R.id.tv_file_state);

			viewHolder.carteLayout = (LinearLayout) view
					.findViewById(R.id.ll_carte);
			// Card and web-link blocks start hidden; carteNum is hidden here and never shown
			// elsewhere in this adapter.
			viewHolder.carteLayout.setVisibility(View.GONE);
			viewHolder.carteHeadImg = (ImageView) view
					.findViewById(R.id.carte_headimg);
			viewHolder.carteName = (TextView) view.findViewById(R.id.carte_name);
			viewHolder.carteNum = (TextView) view.findViewById(R.id.carte_num);
			viewHolder.carteNum.setVisibility(View.GONE);

			viewHolder.weblinkLayout = (LinearLayout) view
					.findViewById(R.id.ll_weblink);
			viewHolder.weblinkLayout.setVisibility(View.GONE);
			viewHolder.weblinkImage = (ImageView) view
					.findViewById(R.id.weblink_headimg);
			viewHolder.weblinkTitle = (TextView) view
					.findViewById(R.id.weblink_title);
			viewHolder.weblinkName = (TextView) view
					.findViewById(R.id.weblink_name);

			viewHolder.msgState = (TextView) view
					.findViewById(R.id.tv_msg_state);

			viewHolder.fireLayout=	(LinearLayout)view.findViewById(R.id.ll_tv_content_fire);
			viewHolder.fireSign = (ImageView) view
					.findViewById(R.id.iv_fire_sign);
			
			viewHolder.fireContent =(TextView)view.findViewById(R.id.tv_content_fire);
			
			view.setTag(viewHolder);
	
		} else {
			viewHolder = (ChatHolder) convertView.getTag();
		}
		// A previous bind of an unknown type may have set the row to GONE, so visibility is
		// restored before anything else.
		view.setVisibility(View.VISIBLE);
		boolean isComeMsg = entity.getIsComeMsg().equals("true") ? true : false;
		if (position > 0) {
			// A time header is shown when this message's TvInfoTime is at least one minute after
			// the previous row's, or when the id was already recorded in showTimeIds. Both values
			// must parse as long, or Long.parseLong throws.
			if (isOverOneMinute(Long.parseLong(chatList.get(position - 1).getTvInfoTime()), Long.parseLong(entity.getTvInfoTime()))
					||this.showTimeIds.contains(entity.getId())) {
				viewHolder.timeText.setVisibility(View.VISIBLE);

				// Incoming messages whose reserve2 is not "6" label the header with TvInfoTime;
				// outgoing and reserve2 "6" messages use ChatTime. The position 0 branch below
				// makes the same choice.
				if (isComeMsg && !"6".equals(entity.getReserve2())) {
                    viewHolder.timeText.setText(timeFormat.format(new Date(
                            Long.parseLong(entity.getTvInfoTime()))));
                } else {
                    viewHolder.timeText.setText(timeFormat.format(new Date(
                            Long.parseLong(entity.getChatTime()))));
                }
			} else {
				viewHolder.timeText.setVisibility(View.GONE);
			}
		} else {
			// The first row always shows a header and records its id; the id is appended on every
			// bind of row 0, so showTimeIds can hold duplicates.
			this.showTimeIds.add(entity.getId());
			viewHolder.timeText.setVisibility(View.VISIBLE);
			if (isComeMsg && !"6".equals(entity.getReserve2())) {
                viewHolder.timeText.setText(timeFormat.format(new Date(
                        Long.parseLong(entity.getTvInfoTime()))));
            } else {
                viewHolder.timeText.setText(timeFormat.format(new Date(
                        Long.parseLong(entity.getChatTime()))));
            }
		}
		if (isComeMsg) {
			viewHolder.senderText.setVisibility(View.VISIBLE);
			String name = entity.getName();
			String menberId = entity.getNameId();
			String member;
			// Name fallback order: the entity's own name, then a contact lookup by nameId, then
			// the placeholder "佚名" (anonymous).
			if (StringUtils.isEmpty(entity.getName())) {
				name = weixinService.getWeixinMenberNameByID(menberId,
						this.activity);
			}

			if (StringUtils.isEmpty(name)) {
				name = "佚名";
			}
			member = name;
			viewHolder.senderText.setText(member);
			// Tapping the avatar opens the member's detail page, except for reserve2 "6" rows,
			// which also hide the sender label below.
			viewHolder.avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!"6".equals(entity.getReserve2())) {
						PersonalDetailActivity.launch(activity, entity.getNameId());
					}
				}
			});
			if("6".equals(entity.getReserve2())){
				viewHolder.senderText.setVisibility(View.GONE);
			}
		} else {
			// Outgoing rows show a sender line only for TEXT messages with protrait 3; its text is
			// set only when reserve1 is "200".
			if (ChatType.TEXT.getValue().equals(entity.getReserve3())
					&& entity.getProtrait() == 3) {
				viewHolder.senderText.setVisibility(View.VISIBLE);
				if (entity.getReserve1().equals("200")) {
					viewHolder.senderText.setText("已成功发送安全短信");
				}
			} else {
				viewHolder.senderText.setVisibility(View.GONE);
			}
		}
		// Status views are reset on every bind; the progress shades are shown again only in the
		// "sending" branch below.
		viewHolder.msgState.setVisibility(View.GONE);
		viewHolder.picShade.setVisibility(View.GONE);
		viewHolder.fileShade.setVisibility(View.GONE);
		viewHolder.videoShade.setVisibility(View.GONE);
		viewHolder.avatar.setVisibility(View.VISIBLE);
		String menberId = entity.getNameId();
		String type = entity.getReserve3();
		String sendcode = entity.getReserve1();
		// reserve1 carries send state: "200" sent, "sending" in progress, and any other value is
		// treated as failed.
		if (sendcode.equals("200")) {// 已发送
			viewHolder.loadingLayout.setVisibility(View.INVISIBLE);
			if (!isComeMsg) {
				// Outgoing protrait 2 messages show an unread counter read from msgSharedPre by
				// uuid. Tapping it opens MessageRelatedActivity with the screen title, groupId and
				// the message uuid.
				if (entity.getProtrait() == 2) {
					viewHolder.loadingLayout.setVisibility(View.VISIBLE);
					viewHolder.loadingIcon.setVisibility(View.GONE);
					viewHolder.sendFailIcon.setVisibility(View.GONE);
					viewHolder.msgState.setVisibility(View.VISIBLE);
					viewHolder.msgState.setText(activity.msgSharedPre.getUnReadCount(entity.getUuid()));
					viewHolder.msgState.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity,
									MessageRelatedActivity.class);
							intent.putExtra(
									"group_name",
									StringUtils.defaultIfEmpty(activity.senderText.getText()
											.toString()));
							intent.putExtra("group_id", groupId);
							intent.putExtra("msg_id", entity.getUuid());
							activity.startActivity(intent);
						}
					});
				}
			}
		} else if (sendcode.equals("sending")) {// 发送中状态
			// While checkStates holds this uuid, the spinner and picture shade are hidden.
			// Otherwise the spinner shows and, for media, a progress shade replaces it.
			if (activity.checkStates.get(entity.getUuid()) == null) {
				viewHolder.loadingLayout.setVisibility(View.VISIBLE);
				viewHolder.loadingIcon.setVisibility(View.VISIBLE);
				viewHolder.sendFailIcon.setVisibility(View.GONE);
				// An image counts as uploadable only when showImage is non-empty; video and file
				// messages always qualify.
				boolean isImage = ChatType.IMAGE.getValue().equals(type)
						&& (!StringUtils.isEmpty(entity.getShowImage()));
				if (isImage || ChatType.VIDEO.getValue().equals(type)
						|| ChatType.FILE.getValue().equals(type)) {
					ShadeLayout shade = null;
					if (isImage) {
						shade = viewHolder.picShade;
					} else if (ChatType.VIDEO.getValue().equals(type)) {
						shade = viewHolder.videoShade;
					} else if (ChatType.FILE.getValue().equals(type)) {
						shade = viewHolder.fileShade;
					}
					if (shade != null) {
						shade.setVisibility(View.VISIBLE);
						viewHolder.loadingIcon.setVisibility(View.GONE);

						String content = entity.getProgress();
						// Progress is used only when it is all digits: "45" gives setProgress(45).
						// A null value or "45%" falls through to the upload-state lookup.
						String regEx = "^\\d+$";
						Pattern pat = Pattern.compile(regEx);

						if (entity.getProgress() != null
								&& pat.matcher(content).matches()) {
							shade.setProgress(Integer.valueOf(entity
									.getProgress()));
						} else {
							if (!activity.uploadStates.containsKey(entity.getId()))// 如果当前进度不存在就重新上传开启上传并将设为0
							{
								// If the application's sendInfo map already tracks this uuid, the
								// shade is hidden and no new upload starts. Otherwise uploadEntity
								// starts one and the shade shows 0.
								if (VWeChatApplication.getInstance()
										.getSendInfo() != null
										&& VWeChatApplication.getInstance()
												.getSendInfo()
												.containsKey(entity.getUuid())) {
									shade.setVisibility(View.GONE);
								} else {
									activity.uploadEntity(entity);
									shade.setProgress(0);
								}
							} else
								shade.setProgress(activity.uploadStates.get(entity
										.getId()));
						}
					}
				}
			} else {
				viewHolder.picShade.setVisibility(View.GONE);
				viewHolder.loadingLayout.setVisibility(View.INVISIBLE);
			}
		} else {// 发送失败
			// Failed state: the fail icon replaces the spinner, and on outgoing rows a tap on it
			// resends through the host activity.
			viewHolder.loadingLayout.setVisibility(View.VISIBLE);
			viewHolder.loadingIcon.setVisibility(View.GONE);
			viewHolder.sendFailIcon.setVisibility(View.VISIBLE);
			if (!isComeMsg) {
				viewHolder.sendFailIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.resendMessage(entity);

					}
				});
			}
		}
		// reserve2 "6" rows are app or service-number messages. GRAPHIC content replaces the
		// bubble with the service block. Other types show the app icon with a default picked by
		// appType: "H5" uses work_default_2, "APK" uses work_default_1, anything else
		// work_default_3.
		if ("6".equals(entity.getReserve2())) {

			if (ChatType.GRAPHIC.getValue().equals(type)) {
				viewHolder.serviceNoLayout.setVisibility(View.VISIBLE);
				viewHolder.allContentView.setVisibility(View.GONE);
			} else {
				viewHolder.allContentView.setVisibility(View.VISIBLE);
				viewHolder.serviceNoLayout.setVisibility(View.GONE);
				int defaultId = R.drawable.work_default_3;
				if("H5".equals(appType)){
					defaultId = R.drawable.work_default_2;
				}else if("APK".equals(appType)){
					defaultId = R.drawable.work_default_1;
				}
				HeadIconLoader.getInstance().loadDefaultIcon(defaultId, activity.appIconUrl, viewHolder.avatar);
			}
		} else {
			viewHolder.allContentView.setVisibility(View.VISIBLE);
			viewHolder.serviceNoLayout.setVisibility(View.GONE);
			// Ordinary rows load the member avatar from the path LoginUtil stores for nameId.
			String rawPath = LoginUtil.getUserAvatar(menberId);
			HeadIconLoader.getInstance().loadAvatar(menberId, rawPath, viewHolder.avatar);
		}
		if (ChatType.OTHER.getValue().equals(type)) {
			bindNotifyMsg(viewHolder, entity);

		} else if (ChatType.TEXT.getValue().equals(type)) {

			// A TEXT message with TvInfoDes is a sticker whose TvInfoDes is "packageId,emojiId".
			// Both parts are passed to getEmjioInfoById, so a value without a comma throws on
			// ids[1].
			if (StringUtils.isNotEmpty(entity.getTvInfoDes())) {
				resetItemVisibility(viewHolder, viewHolder.contentLayout, false);
				viewHolder.contentLayout.setVisibility(View.GONE);
				final ImageView emojiView= viewHolder.emojiImage;
				final ImageView emojiLoadingView=viewHolder.emojiLoading;
				viewHolder.emojiImage.setVisibility(View.VISIBLE);
				String emoji = entity.getContent()+"时间戳"+entity.getTvInfoDes();
				String[] ids = entity.getTvInfoDes().split(",");
				
				if(presenter == null) {
					presenter = new Empresenter();
				}
				emojiLoadingView.setVisibility(View.VISIBLE);
				// The callback may arrive off the UI thread, so each branch first checks
				// isFinishing and then posts to runOnUiThread. On failure the loading image stays
				// visible. On success the URL in obj is loaded into the sticker view, and the
				// loading image is hidden once the resource is ready.
				presenter.getEmjioInfoById(ids[0],ids[1],new Callback() {
					
					@Override
					public void onFailure(Object obj) {
						try{
						if(activity.isFinishing()){
                			return;
                		}
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
							

			 			Glide.with(activity)
								.load(R.drawable.emojiloading)
								.override(300, 300)
								.diskCacheStrategy(
										DiskCacheStrategy.RESULT)
								.into(emojiLoadingView);
							}
						});
						}catch(Exception e){
						}
					}
					
					@Override
					public void onSucceed(final Object obj) {
						try{
				        	if(activity.isFinishing()){
	                			return;
	                		}
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
						Glide.with(activity)
			 					.load(R.drawable.emojiloading)
			 					.diskCacheStrategy(
			 							DiskCacheStrategy.RESULT).into(emojiLoadingView);
						   
						 Glide.with(activity)
						   .load((String) obj)
						   .centerCrop()
						   .diskCacheStrategy(
     								DiskCacheStrategy.SOURCE)
     								.listener(new RequestListener<String, GlideDrawable>() {

     									@Override
     									public boolean onException(Exception e,
     											String model,
     											Target<GlideDrawable> target,
     											boolean isFirstResource) {
     										// Returning false from both listener methods lets
     										// Glide apply the result or error to the target
     										// itself.
     										return false;
     									}

     									@Override
     									public boolean onResourceReady(
     											GlideDrawable resource,
     											String model,
     											Target<GlideDrawable> target,
     											boolean isFirstResource,
     											boolean isFromMemoryCache) {
     										emojiLoadingView.setVisibility(View.GONE);
     										return false;
     									}
     								}).override(300, 300).into(emojiView);
							}
						});
					}catch(Exception e) {
					}
					}
				});
				
			}else if(entity.getProtrait()==9){
				// Protrait 9 is a burn-after-reading text that has already been opened and is
				// drawn as rich text. Protrait 16 is an unopened one that shows the grey "点击查看"
				// (tap to view) prompt.
				resetItemVisibility(viewHolder, viewHolder.fireLayout, false);
				viewHolder.fireSign.setVisibility(View.GONE);
				viewHolder.fireContent.setTextColor(activity.getResources()
                        .getColor(R.color.chat_txt_color));
				setRichText(viewHolder.fireContent, entity.getContent());
			}else if (entity.getProtrait()==16){
				resetItemVisibility(viewHolder, viewHolder.fireLayout, false);
				viewHolder.fireSign.setVisibility(View.VISIBLE);
				viewHolder.fireContent.setText("点击查看");
				viewHolder.fireContent.setTextColor(Color.parseColor("#989898"));
				viewHolder.fireLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Disabling transcript mode keeps the refresh below from scrolling the
						// list to the end. The entity and the database both switch to 9 before
						// ChatOp starts the timed deletion by list id and uuid.
						activity.messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						entity.setProtrait(9);
						messageManager.updateProtrait(9,entity.getId());
						notifyDataSetChanged();
						ChatOp.getInstance(activity).startFireMsgDel(entity.getListId(),entity.getUuid());
					}
				});
			}
			else {
				resetItemVisibility(viewHolder, viewHolder.textLayout, false);
				String content = entity.getContent();
				setRichText(viewHolder.contentText, content);
			}

		} else if (ChatType.IMAGE.getValue().equals(type)) {// 图片消息
			// For images, audioInfo holds a file path when showImage is "old" and Base64 data
			// otherwise; an empty value shows the failure picture.
			resetItemVisibility(viewHolder, viewHolder.contentLayout, false);
			String content = entity.getAudioInfo();
			if (StringUtils.isNotEmpty(content)) {
				if ("old".equals(entity.getShowImage())) {
					bindImageMsg(viewHolder, content, entity);
				} else {
					// Flag 2 is Base64.NO_WRAP. Malformed data throws IllegalArgumentException
					// here, which is not caught in this branch.
					byte[] bt = Base64.decode(content, 2);
					bindImageBytes(viewHolder, bt, entity);
				}
			} else {
				viewHolder.contentImage.setImageResource(R.drawable.im_pic_fail);
			}

		} else if (ChatType.VOICE.getValue().equals(type)) {// 语音消息
			resetItemVisibility(viewHolder, viewHolder.voiceLayout, false);
			// The voice file lives under filePath()/.voice/, named by audioInfo. If it is missing,
			// the Base64 content is decoded and written there, but only when the canonical target
			// stays inside that directory. Decode and write errors are swallowed and the row still
			// binds.
			String voicePath = Constant.filePath() + ".voice/"
					+ entity.getAudioInfo();
			if (!fileExists(voicePath)) {
				try {
					byte[] bt = Base64.decode(entity.getContent(), 2);
					File voiceFile = new File(voicePath);
					if (bt != null && isInsideDir(new File(Constant.filePath() + ".voice/"), voiceFile)) {
						FileUtils.writeByteArrayToFile(voiceFile, bt);
					}
				} catch (IllegalArgumentException e) {

				} catch (IOException e) {
				}

			}

			bindVoiceMsg(viewHolder, voicePath, entity);
		} else if (ChatType.LOCATION.getValue().equals(type)) {// 位置消息
			resetItemVisibility(viewHolder, viewHolder.mapLayout, false);
			// Location content is "latitude#longitude#place"; the map thumbnail is Base64 in
			// showImage. With fewer than three parts the label reads "未知" (unknown).
			String location[] = entity.getContent().split("#");
			if (StringUtils.isNotEmpty(entity.getShowImage())) {
				byte[] bt = null;
				try {
					bt = Base64.decode(entity.getShowImage(), 2);
				} catch (IllegalArgumentException e) {
				}
				if (bt != null) {
					viewHolder.mapImage.setImageBitmap(ImageUtils.getBitmap(bt,
							0, Constant.ImageValue.getMaxSize()));
				}
			}
			if (location.length > 2) {
				viewHolder.mapText.setText(entity.getContent().split("#")[2]);
			} else {
				viewHolder.mapText.setText("未知");
			}

		} else if (ChatType.VIDEO.getValue().equals(type)) {// 视频消息
			resetItemVisibility(viewHolder, viewHolder.videoLayout, false);
			String content = this.chatList.get(position).getAudioInfo();
			if (StringUtils.isNotEmpty(content)) {
				// Video thumbnails follow the image rule but use TvInfoDes as the "old" marker:
				// "old" means audioInfo is a file path, otherwise it is Base64 bytes, and an empty
				// decode leaves the picture unchanged.
				if ("old".equals(entity.getTvInfoDes())) {
					try {
						Bitmap bitmap = ImageUtils.getBitmap(content,
								Constant.ImageValue.getMaxSize());
						viewHolder.videoPic.setImageBitmap(bitmap);
					} catch (Exception e) {
					}

				} else {
					byte[] bytes = Base64.decode(content, 2);
					if ((null == bytes) || (bytes.length == 0)) {

					} else {
						viewHolder.videoPic.setImageBitmap(ImageUtils.getBitmap(
								bytes, 0, Constant.ImageValue.getMaxSize()));
					}
				}

			} else {
				viewHolder.videoPic.setImageResource(R.drawable.im_pic_fail);
			}
			bindVideoMsg(viewHolder, entity, isComeMsg);

		} else if (ChatType.FILE.getValue().equals(type)) {// 文件消息
			bindFileMsg(viewHolder, entity);
		} else if (ChatType.CARD.getValue().equals(type)) {// 名片消息

			resetItemVisibility(viewHolder, viewHolder.carteLayout, false);
			// Card content holds the shared member's id. The label comes from TvInfoDes and the
			// avatar from the looked-up contact; when the lookup returns null, neither is set.
			final WeixinInfo memberInfo = weixinService.getMemberInfo(
					entity.getContent(), activity);
			if (memberInfo != null) {
				viewHolder.carteName.setText(entity.getTvInfoDes());
				HeadIconLoader.getInstance().loadMemberAvatar(memberInfo.getTelNum(),
						memberInfo.getMemberName(), memberInfo.getAvatar(),
						viewHolder.carteHeadImg);

				viewHolder.carteLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (memberInfo == null) {
							activity.showToast("该用户不存在或已删除，请检查通讯录！");
						} else {
							PersonalDetailActivity.launch(activity, memberInfo.getId());
						}
					}
				});
			}
		} else if (ChatType.SHARE.getValue().equals(type)) {// 微连接消息
			// Web-link rows use TvInfoDes as title and content as site name. audioInfo is either
			// an existing image file or, for incoming rows, Base64 bytes drawn with 12px rounded
			// corners. A tap opens the in-app browser on the URL kept in showImage.
			resetItemVisibility(viewHolder, viewHolder.weblinkLayout, false);
			viewHolder.weblinkTitle.setText(entity.getTvInfoDes());
			viewHolder.weblinkName.setText(entity.getContent());
			String content = entity.getAudioInfo();

			if (content != null && fileExists(content)) {
				Bitmap bitmap = ImageUtils.getBitmap(content,
						Constant.ImageValue.getMaxSize());
				viewHolder.weblinkImage.setImageBitmap(bitmap);
			} else {
				if (isComeMsg) {
					viewHolder.loadingLayout.setVisibility(View.INVISIBLE);
					if (content != null && !content.equals("")) {
						try {
							byte[] bytes = Base64.decode(content, 2);
							if ((null == bytes) || (bytes.length == 0)) {

							} else {
								viewHolder.weblinkImage
										.setImageBitmap(ImageUtils
												.toRoundCorner(
														ImageUtils.getBitmap(
																bytes, 0,
																Constant.ImageValue
																		.getMaxSize()),
														12.0F));
							}
						} catch (Exception e) {
						}
					}
				}
			}
			viewHolder.weblinkLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity,
							ServiceBrowserActivity.class);
					intent.putExtra("url", entity.getShowImage());
					intent.putExtra("app_id", "-1");
					intent.putExtra("personalize", "2,3,4,5,6,7,8");
					activity.startActivity(intent);
				}
			});
		} else if(ChatType.GRAPHIC.getValue().equals(type)) {
			// GRAPHIC rows show no bubble (null visible view). JSON containing "mainTitle" goes to
			// the org.json binder; anything else is parsed by fastjson as a NewsItem array.
			resetItemVisibility(viewHolder, (View) null, false);
			if(entity.getContent().contains("mainTitle")){
				bindServiceNoItems(viewHolder, view, entity.getContent(), source);
			}else{
				bindNewsItems(viewHolder,view, entity.getContent(), source);
			}

		}else{
			// A type outside the known ChatType values keeps its slot in getCount but is hidden.
			view.setVisibility(View.GONE);
		}
		// 绑定点击与长按事件
		bindLongClickListeners(viewHolder, position, entity);
		return view;
	}

	/**
	 * 服务号图文消息绑定（JSON 数组，type 为 mainTitle 的是主标题，其余为子条目）
	 */
	private void bindServiceNoItems(ChatHolder holder, View view, String jsonStr, final String source) {
		List<JSONObject> childList = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(jsonStr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// Non-header items are kept in array order and passed to showJsonNewsItems after
				// the loop. Each "mainTitle" item overwrites the header text and listener, so the
				// last one wins.
				if (!"mainTitle".equals(item.getString("type"))) {
					childList.add(array.getJSONObject(i));
					continue;
				}
				String newsId = "";
				// "id" is optional and defaults to "". A missing titlePicUrl, titleDesc or
				// clickUrl throws JSONException, which ends the whole method, so no children are
				// drawn either.
				try {
					newsId = item.getString("id");
				} catch (Exception e) {
				}
				final String titlePic = item.getString("titlePicUrl");
				final String titleText = LoginUtil.getTranscoding(item.getString("titleDesc"));
				final String clickUrl = item.getString("clickUrl");
				final String id = newsId;

				holder.titleInfoLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = clickUrl;
						// The query suffix is appended straight to clickUrl: function groups get
						// base parameters, and other groups get service parameters only when the
						// host's serviceNoId is not "0".
						if(WorkBeachModelImpl.isFunction(groupId)){
							url+=ServiceNoUtil.buildBaseUrlParams(activity,url);
						}else{
							if(!activity.serviceNoId.equals("0")) {
								url += ServiceNoUtil.getServiceParams(activity,activity.serviceNoId,url,groupId);
							}
						}

						Intent intent = new Intent(activity,
								ServiceBrowserActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("app_id", groupId);
						intent.putExtra("app_name", appName);
						intent.putExtra("req_type", source);
						intent.putExtra("newsID",id);
						intent.putExtra("hideRight", true);
						intent.putExtra("hideFunction2", true);
						activity.startActivity(intent);
						// After the browser starts, the visit is reported asynchronously with the
						// member id, the service label, code "4", the source and the decoded group
						// id.
						checkUpAddressUtil.uploadCheckInfoAsync(LoginUtil.getMemberID(activity), "服务号", "4",
								source, IMServiceNoUtil.decode(groupId));
					}
				});
				holder.titleDesc.setText(titleText);

				final Bitmap bitmap = ACache.get(activity, true).getAsBitmap(titlePic);

				// A non-empty URL with no cached bitmap shows the empty_photo placeholder, and
				// DownImgUtil loads the picture into R.id.title_image inside this row. An empty
				// URL ends up setting the null cached bitmap.
				if (!StringUtils.isEmpty(titlePic) && bitmap == null) {
					Drawable d = activity.getResources().getDrawable(R.drawable.empty_photo);
					Bitmap emptyPic = ((BitmapDrawable) d).getBitmap();
					holder.titleImage.setImageBitmap(emptyPic);
					// 异步下载多媒体文件
					synchronized (this) {
						new DownImgUtil(activity, view, R.id.title_image).execute(titlePic);
					}
				} else {
					holder.titleImage.setImageBitmap(bitmap);
				}
			}
			ServiceNoUtil.showJsonNewsItems(activity, childList, holder.childInfoLayout,
					groupId, source, appName);
		} catch (JSONException e) {
		}
	}

	/**
	 * When set to true, showMenuDialog strips recall from every menu it shows.
	 */
	public void setAllowRecall(boolean allowRecall) {
		this.allowRecall = allowRecall;
	}
	/**
	 * Called from the constructor, so a subclass override runs before the subclass's own field
	 * initialisers.
	 */
	protected void initManagers() {
		messageManager = MessageManager.getInstance(activity);
		fileLoader = new AsyncDownFileLoader(activity);
	}
	/**
	 * Duplicates are dropped through a HashSet, so equality comes from ChatEntity's equals and
	 * hashCode. The set loses order, and the sort restores it using ChatEntity's natural ordering.
	 */
	public void updateChatList(List<ChatEntity> list) {

		// 排除掉相同的消息
		Set<ChatEntity> set = new HashSet<>();
		set.addAll(list);
		list.clear();
		list.addAll(set);

		// 排序
		try {
			// If the comparison throws ArrayIndexOutOfBoundsException, the list keeps the set's
			// iteration order.
			Collections.sort(list);
		} catch (ArrayIndexOutOfBoundsException e) {

		}
		chatList.clear();
		this.chatList.addAll(list);
	}

	/**
	 * 将文本中的网址转换为可点击的链接
	 */
	protected void linkifyWebUrls(TextView tv) {
		Linkify.addLinks(tv,
				Patterns.WEB_URL,
				String.format("%s/?%s=", "linkclick://com.bramero.vwechat_message_private_url", "uid"));
	}

	/**
	 * 重置视图显示
	 * 
	 * @param holder
	 * @param visibleView
	 * @param visibleAvatar
	 */
	protected void resetItemVisibility(ChatHolder holder, View visibleView,
			boolean visibleAvatar) {
		// Called at the start of every content branch so a recycled row never keeps the previous
		// message's block. With visibleAvatar true (notices only), the bubble container and sender
		// label are hidden as well.
		holder.remindLayout.setVisibility(View.GONE);
		holder.contentLayout.setVisibility(View.GONE);
		holder.textLayout.setVisibility(View.GONE);
		holder.voiceLayout.setVisibility(View.GONE);
		holder.mapLayout.setVisibility(View.GONE);
		holder.videoLayout.setVisibility(View.GONE);
		holder.fileLayout.setVisibility(View.GONE);
		holder.carteLayout.setVisibility(View.GONE);
		holder.weblinkLayout.setVisibility(View.GONE);
		holder.fireLayout.setVisibility(View.GONE);
		holder.emojiImage.setVisibility(View.GONE);
		if (visibleView != null)
			visibleView.setVisibility(View.VISIBLE);
		if (visibleAvatar){
			holder.allContentView.setVisibility(View.GONE);
			holder.senderText.setVisibility(View.GONE);
		}
	}

	/**
	 * 文件消息内容绑定
	 * 
	 * @param viewHolder
	 * @param entity
	 */
	private void bindFileMsg(ChatHolder viewHolder, final ChatEntity entity) {
		String loadedPath = entity.getAudioInfo();
		final String content = entity.getTvInfoDes();
		final String state = entity.getReserve1();
		String message = "";
		resetItemVisibility(viewHolder,
				viewHolder.fileLayout, false);
		// Own files show "已发送" (sent) only when reserve1 is "200", otherwise nothing. Incoming
		// files show "已下载" (downloaded) when audioInfo holds a local path and "未下载" (not
		// downloaded) when it does not.
		boolean isOwnMsg = entity.getIsComeMsg().equals("false");
		if (isOwnMsg) {
			message = (state.equals("200")) ? "已发送"
					: "";
		} else {
			message = (loadedPath != null && !"".equals(loadedPath)) ? "已下载"
					: "未下载";
		}
		viewHolder.fileIcon
				.setBackgroundResource(FileIconUtils.getIconRes(content));
		viewHolder.fileName.setText(content);
		// showImage holds the size in bytes as decimal digits. An empty value becomes "0", which
		// shows a zero size and attaches no click listener; non-numeric text throws
		// NumberFormatException.
		String fileSize = entity.getShowImage();// 文件大小
		if (StringUtils.isEmpty(fileSize)) {
			fileSize = "0";
		}
		viewHolder.fileSize.setText(FileUtils
				.byteCountToDisplaySize(Long.parseLong(fileSize)));
		viewHolder.fileState.setText(message);
		if (Long.parseLong(fileSize) > 0)
			viewHolder.fileLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							IMFilePreviewActivity.class);
					intent.putExtra("activityName", activity.getClass()
							.getName());
					intent.putExtra("choice_info", groupId + "#"
							+ accountId + "#" + entity.getId());
					// The preview is opened for result with request code 19999, the same code used
					// for video downloads in bindVideoMsg.
					activity.startActivityForResult(intent, 19999);
				}
			});
	}

	/**
	 * 换为android富文本处理
	 * 
	 * @param titleDes
	 * @param textContent
	 */
    private void setRichText(TextView titleDes, String textContent) {
        // Any "<...>" fragment sends the text through Html.fromHtml. Its URLSpans are collected,
        // every span is cleared, and each link is added back as MyURLSpan at the same offsets; for
        // example "<a href='u'>go</a>" becomes "go" with a MyURLSpan over 0..2. The cache is
        // looked up by the tag-free text, and a hit is used as it is. Plain text is cached by its
        // raw string and uses LinkUrlMethod. Exceptions are printed and the view keeps its old
        // text.
        Pattern p = Pattern.compile("<([^>]*)>");
        Matcher m = p.matcher(textContent);
        if (m.find()) {
            try {
                Spannable spannable = (Spannable) Html.fromHtml(textContent);
                URLSpan[] urls = spannable.getSpans(0, spannable.length(),
                        URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(
                        spannable);
                // Clearing removes the HTML-generated spans so only the MyURLSpan copies and
                // expression spans remain; the offsets still come from the untouched spannable.
                style.clearSpans();// should clear old spans
                SpannableStringBuilder spanned = richTextCache.get(style
                        .toString());

                if (spanned == null) {
                    for (URLSpan url : urls) {

                        MyURLSpan myURLSpan = new MyURLSpan(activity,
                                url.getURL());
                        style.setSpan(myURLSpan, spannable.getSpanStart(url),
                                spannable.getSpanEnd(url),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    ExpressionUtil.parseExpression(style, richTextCache);
                    spanned = style;
                }
                titleDes.setText(spanned);
                titleDes.setMovementMethod(LinkMovementMethod.getInstance());
                linkifyWebUrls(titleDes);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                SpannableStringBuilder spanned = richTextCache.get(textContent);
                if (spanned == null) {
                    spanned = new SpannableStringBuilder(textContent);
                    ExpressionUtil.parseExpression(spanned, richTextCache);
                }
                titleDes.setText(spanned);
                linkifyWebUrls(titleDes);
                titleDes.setMovementMethod(LinkUrlMethod
                        .getInstance(activity));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	/**
	 * 图片加载并绑定数据
	 * 
	 * @param viewHolder
	 * @param entity
	 */
	private void bindImageMsg(ChatHolder viewHolder, String content,
			final ChatEntity entity) {
		// Decodes the file at the path, capped at the configured max size; any failure clears the
		// image. A tap opens the viewer with choice_info such as "12##42" for groupId "12", empty
		// accountId and message id 42.
		try {
			Bitmap bitmap = ImageUtils.getBitmap(content,
					Constant.ImageValue.getMaxSize());
			viewHolder.contentImage.setImageBitmap(bitmap);
		} catch (Exception e) {
			viewHolder.contentImage.setImageBitmap(null);
		}

		viewHolder.contentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, IMShowImageActivity.class);
				intent.putExtra("activityName", activity.getClass().getName());
				intent.putExtra("choice_info", groupId + "#" + accountId + "#"
						+ entity.getId());
				activity.startActivity(intent);
			}
		});

	}

	private String getVoicePath(String voiceName) {
		// Resolves a bare voice file name against the same .voice directory getView writes into,
		// so the two paths name the same file.
		File file = new File(Constant.filePath() + ".voice/", voiceName);

		return file.getAbsolutePath();
	}

	protected void showMessageMenu(int position, ChatEntity entity) {
		String state = entity.getReserve1();
		// reserve1 "false" (send failed) keeps resend in the menu. Recall is added only for outgoing messages
		// whose protrait is not 2.
		String menu = "重发;转发;删除";
		boolean next = state.equals("false");
		if (next) {
			if (!entity.getIsComeMsg().equals("true") && 2 != entity.getProtrait()) {
                menu = "重发;转发;撤回;删除";
            }
		} else {
			if (entity.getIsComeMsg().equals("true")) {
				if (ChatType.TEXT.getValue().equals(entity.getReserve3())
						&& StringUtils.isNotEmpty(entity.getTvInfoDes())) {
					String[] ids = entity.getTvInfoDes().split(",");
					Emoji emj = new Emoji();
					emj.setEmId(ids[1]);
					emj.setEmPkgId(ids[0]);
					boolean isCol = EmDataUtils.getInstance().isSaveColEmjoi(
							emj);
					if (!isCol) {
						menu = "转发;删除;收藏";
					} else {
                        menu = "转发;删除";
                    }
				} else {
					menu = "转发;删除";
				}
			} else {
				if (2 == entity.getProtrait()) {
					menu = "转发;删除";
				} else {
					if (ChatType.TEXT.getValue().equals(
							entity.getReserve3())
							&& StringUtils.isNotEmpty(entity.getTvInfoDes())) {
						String[] ids = entity.getTvInfoDes().split(",");
						Emoji emj = new Emoji();
						emj.setEmId(ids[1]);
						emj.setEmPkgId(ids[0]);
						boolean isCol = EmDataUtils.getInstance()
								.isSaveColEmjoi(emj);
						if (!isCol) {
                            menu = "转发;撤回;删除;收藏";
                        } else {
                            menu = "转发;撤回;删除";
                        }
					} else {
						menu = "转发;撤回;删除";
					}
				}

			}
		}
		showMenuDialog(menu, entity, position);
	}

	private void bindNewsItems(ChatHolder holder, View view, String jsonStr, final String source) {
		// The first NewsItem is the header and the rest become children. An empty array sets
		// nothing, so the header views keep their previous contents. Unlike the service binder,
		// the title is used without transcoding.
		List<NewsItem> lst = JSON.parseArray(jsonStr, NewsItem.class);
		List<NewsItem> childList = new ArrayList<>();
		if (lst.size() > 0) {
			NewsItem mainItem = lst.get(0);

			final String titlePic = mainItem.getPicUrl();
			final String titleText = (mainItem.getTitle());
			final String clickUrl = mainItem.getUrl();
			final String id = mainItem.getId()+"";

			holder.titleInfoLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = clickUrl;
					if(WorkBeachModelImpl.isFunction(groupId)){
						url+=ServiceNoUtil.buildBaseUrlParams(activity,url);
					}else{
						if(!activity.serviceNoId.equals("0")) {
							url += ServiceNoUtil.getServiceParams(activity,activity.serviceNoId,url,groupId);
						}
					}
					
					Intent intent = new Intent(activity,
							ServiceBrowserActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("app_id", groupId);
					intent.putExtra("app_name", appName);
					intent.putExtra("req_type", source);
					intent.putExtra("newsID",id);
					intent.putExtra("hideRight", true);
					intent.putExtra("hideFunction2", true);
					activity.startActivity(intent);
					checkUpAddressUtil.uploadCheckInfoAsync(LoginUtil.getMemberID(activity), "服务号", "4",
							source, IMServiceNoUtil.decode(groupId));
					
					
				}
			});
			holder.titleDesc.setText(titleText);
		
			final Bitmap bitmap = ACache.get(activity, true).getAsBitmap(titlePic);

			// With an empty URL or a cache hit the cached bitmap, possibly null, is set; otherwise
			// the placeholder shows while DownImgUtil fetches the picture.
			if (StringUtils.isEmpty(titlePic) || bitmap != null){
				holder.titleImage.setImageBitmap(bitmap);
			} else {
				Drawable d = activity.getResources().getDrawable(R.drawable.empty_photo);
				Bitmap emptyPic = ((BitmapDrawable) d).getBitmap();
				holder.titleImage.setImageBitmap(emptyPic);
				// 异步下载多媒体文件
				synchronized (this) {
					new DownImgUtil(activity, view, R.id.title_image).execute(titlePic);
				}
			}

			// The header is removed from the parsed list so only the remaining items are passed on
			// as children.
			lst.remove(0);
			childList.addAll(lst);
			ServiceNoUtil.showNewsItems(activity, childList, holder.childInfoLayout,
					groupId, source, appName);
		}
	}

	private void showMenuDialog(String pattern, final ChatEntity entity,
			final int position) {
		// Recall is removed when allowRecall is set, when the message is not sent ("200"), or for
		// reserve2 "6" rows. For example "复制;转发;撤回;删除" on a "sending" row becomes "复制;转发;删除". The
		// dialog index maps back into the same array, so the label passed on is the one shown.
		String modifyState = (allowRecall || !entity.getReserve1().equals("200")
				|| "6".equals(entity.getReserve2()))
				? pattern.replace("撤回;", "") : pattern;
		final String menu[] = modifyState.split(";");

		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
		builder.setOutsideCancelable(true);
		builder.setItems(menu, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handleMenuAction(menu[which], entity, position);
			}
		});
		builder.create().show();
	}

	void bindNotifyMsg(ChatHolder viewHolder, final ChatEntity entity) {
		// Notices hide the bubble and sender label and show only the remind block; protrait picks
		// the text. Values not handled below leave descText as the previous bind set it.
		resetItemVisibility(viewHolder, viewHolder.remindLayout, true);
		switch (entity.getProtrait()) {

			// Protrait 2 hides the text, the detail link and even the time header, leaving an
			// empty remind row.
			case 2: {
				viewHolder.descText.setVisibility(View.GONE);
				viewHolder.seeInfoText.setVisibility(View.GONE);
				viewHolder.timeText.setVisibility(View.GONE);
			}

				break;
			case 21: {
			    // 群邀请已确认
				viewHolder.seeInfoText.setVisibility(View.GONE);
				viewHolder.descText.setVisibility(View.VISIBLE);
				viewHolder.descText.setCompoundDrawables(null, null, null, null);
				String operateName = entity.getName();
				String operateId = entity.getNameId();
				// The confirmed-invite notice names the joiner from audioInfo, or "你" (you) when
				// it is the logged-in member. The last three characters, "已确认" (confirmed), are
				// coloured through a span; the tap itself is handled by the TextView's listener,
				// which opens InviteDetailActivity with is_confirmed true.
				final long groupId = IMGroupUtil.decodeGroupId(this.groupId);
				String confirmText = "";
				final int msgId = entity.getId();
				String joinerId = entity.getAudioInfo();
				if (joinerId.equals(LoginUtil.getMemberID())) {

					confirmText = "“你”邀请1位朋友加入群组 已确认";
				} else {
					String name = weixinService.getWeixinMenberNameByID(
							joinerId, activity);
					if (name == null || (name != null && name.length() == 0)) {
						name = "佚名";
					}
					confirmText = "“" + name + "”邀请1位朋友加入群组 已确认";
				}
				viewHolder.descText.setText(" " + confirmText);// 在TextView内容前加空格，以便图标的显示。
				viewHolder.descText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								InviteDetailActivity.class);
						intent.putExtra("operation_member_id",
								entity.getTvInfoDes());
						intent.putExtra("qrcode_creater_id", entity.getAudioInfo());
						intent.putExtra("group_id_", groupId);
						intent.putExtra("is_confirmed", true);
						intent.putExtra(
								"chat_id",
								msgId);
						activity.startActivity(intent);

					}
				});
				// The span covers the final three UTF-16 units, which for this text is exactly
				// "已确认". Its ClickableSpan is empty and the underline is switched off, so only the
				// colour marks it.
				int start = confirmText.length() - 3;
				int end = confirmText.length();
				SpannableString ss = new SpannableString(confirmText);
				ClickableSpan clickSpan = new ClickableSpan() {
					@Override
					public void onClick(View v) {
					}
				};
				ss.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new UnderlineSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(false); // set to false to remove
						// underline
					}
				}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(
						new ForegroundColorSpan(activity.getResources().getColor(R.color.certifice_step)),
						start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.descText.setText(ss);
				viewHolder.descText.setMovementMethod(LinkMovementMethod
						.getInstance());
			}
				break;

			case 20: {
		         // 去确认群邀请
				viewHolder.seeInfoText.setVisibility(View.GONE);
				viewHolder.descText.setVisibility(View.VISIBLE);
				final long groupId = IMGroupUtil.decodeGroupId(this.groupId);
				final int msgId = entity.getId();
				// When loginNum equals audioInfo the logged-in member is the inviter. If the
				// notice's nameId differs from audioInfo, a waiting-for-owner text is shown and
				// the method returns before any icon, listener or span is added. Otherwise the
				// text ends in "去确认" (go confirm) and gets the head icon, the detail listener and
				// a coloured span over those three characters.
				boolean isLoginUser = entity.getLoginNum().equals(entity.getAudioInfo());
				String defaultName = "佚名";
				String remindInfo;
				boolean needConfirm;
				if (isLoginUser) {
					if (!entity.getNameId().equals(entity.getAudioInfo())) {
						String memberName = weixinService.getWeixinMenberNameByID(
								entity.getTvInfoDes(), activity);
						remindInfo = "“" + (memberName != null && memberName.length() != 0
								? memberName : defaultName)
								+ "”进入群组的邀请已经发送给群主，请等待群主确认";
						needConfirm = false;
					} else {
						remindInfo = "“你”邀请1位朋友加入群组 去确认";
						needConfirm = true;
					}
				} else {
					String memberName = weixinService.getWeixinMenberNameByID(
							entity.getAudioInfo(), activity);
					remindInfo = "“" + (memberName != null && memberName.length() != 0
							? memberName : defaultName)
							+ "”想邀请1位朋友加入群组 去确认";
					needConfirm = true;
				}

				viewHolder.descText.setText(" " + remindInfo);
				if (!needConfirm) {
					return;
				}
				Drawable drawable;
				drawable = activity.getResources().getDrawable(
						R.drawable.head_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());

				viewHolder.descText.setCompoundDrawables(drawable, null, null, null);
				viewHolder.descText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								InviteDetailActivity.class);
						intent.putExtra("operation_member_id",
								entity.getTvInfoDes());
						intent.putExtra("qrcode_creater_id", entity.getAudioInfo());
						intent.putExtra("group_id_", groupId);
						intent.putExtra("is_confirmed", false);
						intent.putExtra(
								"chat_id",
								msgId);
						activity.startActivity(intent);

					}
				});

				int start = remindInfo.length() - 3;
				int end = remindInfo.length();
				SpannableString ss = new SpannableString(remindInfo);
				ClickableSpan clickSpan = new ClickableSpan() {
					@Override
					public void onClick(View v) {
					}
				};
				ss.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new UnderlineSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(false); // set to false to remove
						// underline
					}
				}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(
						new ForegroundColorSpan(activity.getResources().getColor(R.color.certifice_step)),
						start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.descText.setText(ss);
				viewHolder.descText.setMovementMethod(LinkMovementMethod
						.getInstance());
			}
				break;
			case 17: {
				viewHolder.seeInfoText.setVisibility(View.GONE);
				String content = entity.getContent();
				// The last four characters of the content become a link that opens the group
				// detail screen with request code 345. Content shorter than four characters makes
				// setSpan throw.
				int start = content.length() - 4;
				int end = content.length();
				SpannableString ss = new SpannableString(content);
				ClickableSpan clickSpan = new ClickableSpan() {
					@Override
					public void onClick(View v) {
						GroupChatDetailActivity.start(activity, entity
								.getListId(), 345);
					}
				};
				ss.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new UnderlineSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(false); // set to false to remove
						// underline
					}
				}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(
						new ForegroundColorSpan(activity.getResources().getColor(R.color.certifice_step)),
						start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				viewHolder.descText.setText(ss);
				viewHolder.descText.setMovementMethod(LinkMovementMethod
						.getInstance());
			}
				break;
			case 5: {
				// 撤回提醒
				viewHolder.seeInfoText.setVisibility(View.GONE);
				// Recall notice: "你撤回了一条消息" (you recalled a message) when the logged-in member
				// recalled it, otherwise the sender's name followed by the same phrase.
				if (entity.getNameId().equals(LoginUtil.getMemberID())) {
					viewHolder.descText.setText("你撤回了一条消息");
				} else {
					viewHolder.descText.setText(entity.getName() + "撤回了一条消息");
				}

			}
				break;
			case 8: {
				// 对方在吗
				viewHolder.seeInfoText.setVisibility(View.GONE);
				viewHolder.descText.setCompoundDrawables(null, null, null, null);
				// The content is appended to "您" (you) for the logged-in member or to the sender's
				// name.
				if (entity.getNameId().equals(LoginUtil.getMemberID()))
					viewHolder.descText.setText("您" + entity.getContent());
				else {
					viewHolder.descText
							.setText(entity.getName() + entity.getContent());
				}
			}
				break;
			case 18: {// 未激活提醒
				viewHolder.seeInfoText.setVisibility(View.GONE);
				viewHolder.descText.setVisibility(View.GONE);
				String memberIds = entity.getContent();
				// Content is a comma-separated list of member ids. Members whose rule check
				// returns 0 are collected and the loop stops at three. One or two names are
				// listed; three lists two names plus "等" (and others). The final four characters,
				// "立即邀请" (invite now), start activation for every id in the content, not just the
				// collected ones.
				final String[] ls = memberIds.split(",");
				if (ls == null || ls.length <= 0)
					return;
				List<WeixinInfo> infos = new ArrayList<>();
				for (String str : ls) {
					WeixinInfo info = weixinService.getMemberInfoDetail(str,
							activity);
					if (info != null) {
						int ruleInfo = LoginUtil.getRuleInfo(
								(info.getCorpId()), info.getRoleAuth(),
								info.getVisitAuth(), info);
						if (ruleInfo == 0) {
							infos.add(info);
						}
					}
					if (infos.size() > 2) {
						break;
					}
				}
				if (infos.size() == 0)
					return;
				String text = "";
				if (infos.size() == 1) {
					text = "您的同事" + infos.get(0).getMemberName() + "还未激活"
							+ VWeChatApplication.getApplication().getString(R.string.app_name) + "，邀请他/她一起加入吧！还有好礼赠送哦！立即邀请";
				} else if (infos.size() == 2) {
					text = "您的同事" + infos.get(0).getMemberName() + "，"
							+ infos.get(1).getMemberName() + "还未激活"
							+ VWeChatApplication.getApplication().getString(R.string.app_name) + "，邀请他/她一起加入吧！还有好礼赠送哦！立即邀请";
				} else if (infos.size() == 3) {
					text = "您的同事" + infos.get(0).getMemberName() + "，"
							+ infos.get(1).getMemberName() + "等还未激活"
							+ VWeChatApplication.getApplication().getString(R.string.app_name) + "，邀请他/她一起加入吧！还有好礼赠送哦！立即邀请";
				}
				viewHolder.descText.setVisibility(View.VISIBLE);
				int start = text.length() - 4;
				int end = text.length();
				SpannableString ss = new SpannableString(text);
				ClickableSpan clickSpan = new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						GetMemberGoActivateUtil.getInstant().startWorkOne(ls,
								entity.getListId(), activity);
					}
				};
				ss.setSpan(clickSpan, start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new UnderlineSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(false); // set to false to remove
						// underline
					}
				}, start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(
						new ForegroundColorSpan(activity.getResources().getColor(R.color.certifice_step)), start,
						end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				viewHolder.descText.setText(ss);
				viewHolder.descText.setMovementMethod(LinkMovementMethod
						.getInstance());

			}
				break;
		}
	}
	
	void bindVideoMsg(ChatHolder holder, final ChatEntity entity, boolean toMe) {

		// Incoming videos are expected under filePath()/.Video/ with the content's file name;
		// outgoing ones use the content path itself.
		final String loadedVedioPath = toMe ? Constant.filePath()
				+ ".Video/"
				+ new File(entity.getContent()).getName()
				: entity.getContent();
		holder.videoIcon.setImageBitmap(null);
		if (entity.getContent().equals("temp") ||
				!isFileOrDirExists(loadedVedioPath)) {
			holder.videoIcon
					.setImageResource(R.drawable.scan_detail_movie_icon_xml_d);
			holder.videoLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							IMShowVideoActivity.class);
					intent.putExtra("activityName", activity.getClass()
							.getName());
					intent.putExtra("choice_info", groupId + "#" + accountId
							+ "#" + entity.getId());
					activity.startActivityForResult(intent, 19999);

				}
			});
		} else {
			holder.videoIcon
					.setImageResource(R.drawable.scan_detail_movie_icon_xml);
			holder.videoLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.fromFile(new File(loadedVedioPath)),
							"video/*");
					activity.startActivity(intent);
				}
			});
		}
	}

	/**
	 * 图片数据绑定
	 * 
	 * @param viewHolder
	 * @param titleBytes
	 * @param entity
	 */
	void bindImageBytes(ChatHolder viewHolder, byte[] titleBytes,
			final ChatEntity entity) {
		try {
			// Same binding as bindImageMsg, but decoding from the byte array at offset 0.
			viewHolder.contentImage.setImageBitmap(ImageUtils.getBitmap(
					titleBytes, 0, Constant.ImageValue.getMaxSize()));
		} catch (Exception e) {
			viewHolder.contentImage.setImageBitmap(null);
		}
		viewHolder.contentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, IMShowImageActivity.class);
				intent.putExtra("activityName", activity.getClass().getName());
				intent.putExtra("choice_info", groupId + "#" + accountId + "#"
						+ entity.getId());
				activity.startActivity(intent);
			}
		});
	}
	/**
	 * 语音消息绑定
	 * 
	 * @param viewHolder
	 * @param voicePath
	 * @param entity
	 */
	void bindVoiceMsg(final ChatHolder viewHolder, String voicePath,
			final ChatEntity entity) {
		viewHolder.contentLayout.setVisibility(View.GONE);
		viewHolder.textLayout.setVisibility(View.GONE);
		viewHolder.voiceLayout.setVisibility(View.VISIBLE);
		viewHolder.mapLayout.setVisibility(View.GONE);
		viewHolder.videoLayout.setVisibility(View.GONE);
		viewHolder.fileLayout.setVisibility(View.GONE);
		// showImage holds the duration in whole seconds as digits; it is shown as text and parsed
		// for the bubble width, and non-numeric text throws NumberFormatException.
		viewHolder.voiceDuration.setText(entity.getShowImage());
		if (entity.getIsComeMsg().equals("true")) {
			viewHolder.audioAnim
					.setBackgroundResource(R.drawable.ic_chat_audio_playing2);
		} else {
			viewHolder.audioAnim
					.setBackgroundResource(R.drawable.ic_chat_audio_playing2_1);
		}
		int duration = new Integer(entity.getShowImage());
		LinearLayout.LayoutParams voiceParams = (LinearLayout.LayoutParams) viewHolder.voiceLayout
				.getLayoutParams();
		voiceParams.width = getVoiceBubbleWidth(duration);
		viewHolder.voiceLayout.setLayoutParams(voiceParams);
		viewHolder.voiceLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// A tap swaps the idle icon for an animation drawable and takes that
				// AnimationDrawable from the view's background. It then plays the file named by
				// audioInfo, resolved through getVoicePath.
				if (entity.getIsComeMsg().equals("true")) {
					v.findViewById(R.id.iv_audio_anim).setBackgroundResource(
							R.drawable.anim_message_audio_playing);
				} else {
					v.findViewById(R.id.iv_audio_anim).setBackgroundResource(
							R.drawable.anim_message_audio_playing_1);
				}
				final String voicePath = entity.getAudioInfo();
				voiceAnim = (AnimationDrawable) v.findViewById(
						R.id.iv_audio_anim).getBackground();
				playVoice(voicePath, voiceAnim, entity, v);
			}
		});
	}

	/**
	 * 文本消息长按菜单
	 * 
	 * @param position
	 * @param entity
	 */
	protected void showTextMenu(int position, ChatEntity entity) {
		// Groups are lists of type "2"; the list info must exist or this throws. A member who
		// cannot be found scores rule 3, which withholds "私聊" (private chat). A failed message
		// (reserve1 "false") always passes showMenuDialog with recall stripped, because its state
		// is not "200". For example "复制;重发;转发;撤回;删除" is shown as "复制;重发;转发;删除".
		ChatListInfo listInfo = messageManager.getListInfoByListId(entity.getListId(), accountId);
		WeixinInfo memberInfo = new WeixinService().getMemberInfo(entity.getNameId(), activity);
		boolean isGroup = listInfo.getType().equals("2");
		String menu = "复制;重发;转发;撤回;删除";
		String failMenu = "复制;重发;转发;删除";
		String sentMenu = "复制;转发;删除";
		if (isGroup) {
			if (entity.getReserve1().equals("false")) {
				if (entity.getIsComeMsg().equals("true")) {
					int ruleInfo = memberInfo == null ? 3
							: LoginUtil.getRuleInfo(LoginUtil.getCorpID(), memberInfo.getRoleAuth(),
									memberInfo.getVisitAuth(), memberInfo);
					if (ruleInfo != 3) {
						menu = "复制;重发;转发;私聊;删除";
					} else {
						menu = "复制;重发;转发;删除";
					}
				} else if (2 != entity.getProtrait()) {
					// Burn-after-reading texts (protrait 9 or 16) offer no copy or forward, only
					// resend, recall and delete.
					if (9 == entity.getProtrait() || 16 == entity.getProtrait()) {
						menu = "重发;撤回;删除";
					}
				} else {
					menu = "复制;重发;转发;删除";
				}
				showMenuDialog(menu, entity, position);
			} else {
				if (!entity.getIsComeMsg().equals("true") && 2 != entity.getProtrait()) {
					if (9 != entity.getProtrait() && 16 != entity.getProtrait()) {
						sentMenu = "复制;转发;撤回;删除";
					} else {
						sentMenu = "撤回;删除";
					}
				}
				showMenuDialog(sentMenu, entity, position);
			}
		} else if (entity.getReserve1().equals("false")) {
			// Outside groups a failed outgoing message gets the full or burn-after-reading menu;
			// incoming or protrait 2 messages get failMenu.
			showMenuDialog(!entity.getIsComeMsg().equals("true") && 2 != entity.getProtrait()
					? 9 != entity.getProtrait() && 16 != entity.getProtrait()
							? "复制;重发;转发;撤回;删除"
							: "重发;撤回;删除"
					: failMenu, entity, position);
		} else {
			if (!entity.getIsComeMsg().equals("true") && 2 != entity.getProtrait()) {
				if (9 != entity.getProtrait() && 16 != entity.getProtrait()) {
					sentMenu = "复制;转发;撤回;删除";
				} else {
					sentMenu = "撤回;删除";
				}
			}
			showMenuDialog(sentMenu, entity, position);
		}
	}

	/**
	 * 长按事件绑定
	 * 
	 * @param holder
	 */
	protected void bindLongClickListeners(ChatHolder holder, final int position,
			final ChatEntity entity) {
		// Every listener returns false, so the long press is not consumed and the view's click
		// listener can still fire when the finger lifts.
		holder.textLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showTextMenu(position, entity);
				return false;
			}
		});
		holder.fireLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showTextMenu(position, entity);
				return false;
			}
		});
		// The avatar menu appears only in group lists whose isType is not "6", for incoming
		// messages that did not fail. It offers "@ Ta" alone when the member's rule is 3,
		// otherwise "私聊" as well.
		holder.avatar.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ChatListInfo listInfo = messageManager.getListInfoByListId(entity.getListId(),
						accountId);
				WeixinInfo memberInfo = new WeixinService().getMemberInfo(entity.getNameId(), activity);
				if (!"6".equals(listInfo.getIsType()) && listInfo.getType().equals("2")
						&& entity.getIsComeMsg().equals("true") && !entity.getReserve1().equals("false")) {
					int ruleInfo = memberInfo == null ? 3
							: LoginUtil.getRuleInfo(LoginUtil.getCorpID(), memberInfo.getRoleAuth(),
									memberInfo.getVisitAuth(), memberInfo);
					String menu = ruleInfo == 3 ? "@ Ta" : "私聊;@ Ta";
					showMenuDialog(menu, entity, position);
				}
				return false;
			}
		});
		holder.mapLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs location permission and at least three "#" parts; the first two are parsed
				// as latitude and longitude, and non-numeric text throws NumberFormatException.
				// Otherwise the toast "位置信息错误" (location error) is shown.
				if (PhoneRightsUtils.hasLocationRights(activity) && entity.getContent().split("#").length >= 3) {
					Intent intent = new Intent(activity, IMLocation2Activity.class);
					intent.putExtra("latitude", new Double(entity.getContent().split("#")[0]));
					intent.putExtra("longitude", new Double(entity.getContent().split("#")[1]));
					intent.putExtra("dest", entity.getContent().split("#")[2]);
					activity.startActivity(intent);
				} else {
					Toast.makeText(activity, "位置信息错误！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		holder.mapLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMessageMenu(position, entity);
				return false;
			}
		});
		holder.contentLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMessageMenu(position, entity);
				return false;
			}
		});
		holder.emojiImage.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMessageMenu(position, entity);
				return false;
			}
		});
		holder.voiceLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Any playing clip is stopped and the list refreshed before the menu opens, so the
				// voice icons return to their idle state.
				MediaPlayer player = mediaPlayer;
				if (player != null && player.isPlaying()) {
					mediaPlayer.stop();
					isVoicePlaying = false;
				} else {
					isVoicePlaying = false;
				}
				notifyDataSetChanged();
				showMessageMenu(position, entity);
				return false;
			}
		});
		holder.videoLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMessageMenu(position, entity);
				return false;
			}
		});
		holder.fileLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMessageMenu(position, entity);
				return false;
			}
		});
		holder.carteLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMessageMenu(position, entity);
				return false;
			}
		});
		holder.weblinkLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMessageMenu(position, entity);
				return false;
			}
		});
	}

	private int getVoiceBubbleWidth(int duration) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		float scale = activity.getResources().getConfiguration().fontScale;
		// Up to 3 s the bubble is a fixed 80dp, with no font scaling. From 4 to 60 s it grows 7dp
		// per whole 3 seconds: 10 s gives (80 + 3*7) = 101dp and 60 s gives 220dp, both times the
		// font scale. Above 60 s it stays at 220dp times the scale.
		if (duration <= 3) {
			return DensityUtils.dp2px(activity, 80.0F);
		} else if (duration > 3 && duration <= 60) {
			return DensityUtils.dp2px(activity, (80 + (duration / 3) * 7)
					* scale);
		} else {// >60
			return DensityUtils.dp2px(activity, 220 * scale);
		}
	}

	/**
	 * 播放语音
	 * 
	 * @param voicePath
	 */
	private void playVoice(final String voicePath, final AnimationDrawable ad,
			final ChatEntity entity, final View view) {
		// Starting: the old player is released, a new one is prepared synchronously and started
		// with the animation, and the view is made unclickable until completion restores its idle
		// icon and clickability. If any step throws, the player is released and set to null.
		if (!isVoicePlaying) {

			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			audioManager = (AudioManager) activity
					.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			try {
				String path = getVoicePath(voicePath);
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				ad.start();
				mediaPlayer.start();
				view.setClickable(false);
				isVoicePlaying = true;

				mediaPlayer
						.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (isVoicePlaying) {
									isVoicePlaying = false;
									ad.stop();
									view.setClickable(true);
									if (entity.getIsComeMsg().equals("true")) {
										view.findViewById(R.id.iv_audio_anim)
												.setBackgroundResource(
														R.drawable.ic_chat_audio_playing2);
									} else {
										view.findViewById(R.id.iv_audio_anim)
												.setBackgroundResource(
														R.drawable.ic_chat_audio_playing2_1);
									}
									audioManager
											.setMode(AudioManager.MODE_NORMAL);
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} else {
			// Stopping: the clip is halted and the refresh rebinds every row, which resets all
			// voice icons.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				isVoicePlaying = false;
			} else {
				isVoicePlaying = false;
			}
			this.notifyDataSetChanged();
		}

	}

	/**
	 * @param path
	 *            路径
	 * @return 文件夹是否存在 自定义方法
	 */
	boolean isFileOrDirExists(String path) {
		// An empty path counts as absent; otherwise any existing file or directory counts as
		// present.
		if (path.equals("")) {
			return false;
		}
		File dir = new File(path);
		return dir.exists() || dir.isDirectory();
	}

	/**
	 * 处理菜单动作事件
	 * 
	 * @param action
	 * @param entity
	 */
	private void handleMenuAction(String action, final ChatEntity entity,
			final int position) {
		// The labels must match the strings built by the menu methods; an unknown label does
		// nothing, and "安全短信" is accepted but has no action.
		if ("复制".equals(action)) {
			ClipboardManager cmb = (ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(entity.getContent());
		} else if ("重发".equals(action)) {// 重发
			activity.resendMessage(entity);
		} else if ("删除".equals(action)) {// 删除
			// Delete removes the database row by groupId, accountId and message id. It then
			// removes the same position from the host's list and from chatList and stops any
			// ChatOp worker for the uuid before refreshing.
			deletePosition = position;
			messageManager.deleteDetailListInfos(groupId,
					accountId, entity.getId());
			activity.chatEntities.remove(position);

			chatList.remove(position);
			ChatOp.getInstance(activity).stopOneThread(entity.getUuid());

			notifyDataSetChanged();

		} else if ("@ Ta".equals(action)) {
			String tIds = entity.getNameId();
			// The member id plus a trailing comma is appended to the host's pending mention list;
			// for example "a1," then "a1,b2,".
			activity.atMembers += tIds + ",";
			activity.insertMention(entity.getName(), 1);
		} else if ("私聊".equals(action)) {
			Intent intent = new Intent(activity, MsgDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			String phone = entity.getNameId();
			// Private chat converts the sender id with IMUtil.toTaskId and opens the detail screen
			// with CLEAR_TOP, then finishes the current screen and plays the push transition.
			phone = IMUtil.toTaskId(phone);
			intent.putExtra("taskId", phone);
			intent.putExtra("taskName", entity.getName());
			intent.putExtra("taskPhone", entity.getNameId());
			intent.putExtra("type", "1");
			activity.startActivity(intent);
			activity.finish();
			activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
		} else if ("安全短信".equals(action)) {

		} else if ("撤回".equals(action)) {
			activity.recallMessage(entity);
		} else if ("转发".equals(action)) {// 转发
			// Forwarding passes the whole entity as an extra to the member picker in mode 500 and
			// expects a result on request code 123.
			Intent queen = new Intent(activity, CallMemPickAndStartActivity.class);
			queen.putExtra("forwardContent", entity);
			queen.putExtra("mode", 500);
			activity.startActivityForResult(queen, 123);
		} else if ("收藏".equals(action)) {
			// TvInfoDes must be "packageId,emojiId". The saved name strips square brackets from
			// the content, so "[smile]" is stored as "smile", and the thumbnail path comes from
			// EmDataUtils.
			String content = entity.getTvInfoDes();
			String[] ids = content.split(",");
			Emoji emoji = new Emoji();
			emoji.setEmPkgId(ids[0]);
			emoji.setEmId(ids[1]);
			emoji.setEmName(entity.getContent().replace("]", "")
					.replace("[", ""));
			emoji.setEmThn(EmDataUtils.getInstance().getEmThnPath(ids[0],
					ids[1]));
			EmDataUtils.getInstance().saveOneColEmjoi(emoji);
			activity.showToast("收藏成功");

		}
	}

	/**
	 * 判断是否超过一分钟
	 * 
	 * @param pre
	 *            传入毫秒级别前时间
	 * @param now
	 *            传入毫秒级别当前时间
	 * @return
	 */
	public boolean isOverOneMinute(long pre, long now) {
		// The threshold is 60000 ms and inclusive: pre 1000 and now 61000 gives true. A negative
		// gap, such as a row older than the one above it, gives false.
		return (now - pre) >= 1 * 1000 * 60;
		
	}

	/**
	 * One holder per inflated row, stored in the row's tag; its fields point into the left or
	 * right layout, and each bind shows only the views its message type needs.
	 */
	protected static final class ChatHolder {
		private LinearLayout itemLayout;// 大布局
		private  LinearLayout remindLayout;
		private TextView descText;// 提醒内容
		private TextView seeInfoText;// 查看详情
		private TextView timeText;
		private RelativeLayout contentLayout;// 图片 Layout
		private LinearLayout voiceLayout;// 语音 Layout
		private ImageView avatar;// 头像
		private LinearLayout textLayout;// 文本 Layout
		private TextView contentText;// 文本内容
		private ImageView contentImage;// 图片内容 ImageView
		public ImageView emojiImage;	// emoji 图片
		public ImageView emojiLoading;	// emoji 图片加载
		/**
		 * The three shades are progress overlays for image, video and file uploads, shown only
		 * while a message is "sending".
		 */
		private ShadeLayout picShade;// 阴影 ShadeLayout
		private ShadeLayout videoShade;
		private ShadeLayout fileShade;
		private TextView senderText;// 消息发送者
		private ImageView audioAnim;// 音频动画
		private TextView voiceDuration;// 语音长度
		LinearLayout loadingLayout;// 消息发送加载 Layout
		public ImageView loadingIcon;// 消息发送动画
		public ImageView sendFailIcon;// 消息发送失败 Image
		
		AnimationDrawable loadingAnim;
		public FrameLayout mapLayout;// 地理位置view
		public ImageView mapImage;
		public TextView mapText;
		public RelativeLayout videoLayout;// 视频view
		public ImageView videoPic;
		public ImageView videoIcon;
		public RelativeLayout fileLayout;// 文件view
		public ImageView fileIcon;
		public TextView fileName;
		public TextView fileSize;
		public TextView fileState;

		public LinearLayout carteLayout;// 名片view
		public ImageView carteHeadImg;
		public TextView carteName;
		public TextView carteNum;

		public LinearLayout weblinkLayout;// 网页链接view
		public ImageView weblinkImage;
		public TextView weblinkTitle;
		public TextView weblinkName;
		private TextView msgState;

		public LinearLayout fireLayout;// 阅后即焚view
		public ImageView fireSign;
		public TextView fireContent;

		/**
		 * Shown instead of allContentView for reserve2 "6" GRAPHIC messages; its title and child
		 * views are filled by the two news binders.
		 */
		public LinearLayout serviceNoLayout;
		FrameLayout titleInfoLayout;
		public ImageView titleImage;
		public TextView titleDesc;
		public LinearLayout childInfoLayout;
		
		/**
		 * The normal bubble container; getView shows it for ordinary rows, and resetItemVisibility
		 * hides it for notices.
		 */
		public View allContentView;

	}

}
