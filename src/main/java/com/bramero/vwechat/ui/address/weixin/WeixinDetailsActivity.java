/*
 * Shows the profile of one directory member and the actions a viewer may take on it: calling,
 * texting, copying values, sending the member as a card, opening a chat, saving to device
 * contacts, SMS invitations, adding a general contact and asking for the member's deletion.
 * onCreate loads the member in initView, which also builds the popup menu and then shows or hides
 * rows by the member's rule type, activation and relation to the viewer; only after that may
 * bindClickListeners run, because its listeners use the views initView looks up. The fields
 * memberInfo and ruleType are shared by every listener, the popup menu and sendSms. Custom fields
 * are read as JSON from preferences per company and drawn by the inner list adapter, which looks
 * up each value through getReserveFieldValue.
 */
package com.bramero.vwechat.ui.address.weixin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.utils.Handler;
import com.bramero.vwechat.managecompany.utils.HelpHandler;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.IMUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.netty.util.PinYinUtils;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.model.ReserveField;
import com.bramero.vwechat.ui.address.selector.AddressMainSelectorActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.util.MyListView;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.CallVoipDiloag;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for one member, chosen by the "memberId" extra of the launching intent; without a
 * loadable member it finishes at once.
 */
@NBSInstrumented
public class WeixinDetailsActivity extends BaseActivity {

	private ImageView avatarView;
    private MyListView customListView;
    private ImageButton longMsgButton;
    private TextView dutyView;
    /**
     * Made again for each add-general-contact request in onPreExecute and dismissed in
     * onPostExecute.
     */
    LoadingDialog loadingDialog;
    /**
     * Source of the member record loaded in initView.
     */
    WeixinService weixinService = new WeixinService();


    private ImageButton longPhoneButton;
    private ImageButton shortPhoneButton;
    private TextView emailView;
	private LinearLayout editButton;
    /**
     * Custom field definitions for the member's company, parsed in initView; an empty list hides
     * the custom list's closing divider.
     */
    List<ReserveField> reserveFields = new ArrayList<ReserveField>();
    /**
     * Head of a two-step help chain built at the end of onCreate; the VoIP click listener triggers
     * it until the first step has been marked as seen.
     */
    private Handler voipHelpHandler;
    private ImageView voipIconView;
    private TextView nameView;
    private TextView phoneView;
	private TextView jobNumView;
	private TextView shortNumView;
	/**
	 * Null until initView runs; every listener and helper below reads it without a null check, so
	 * they are bound only after initView has confirmed it is set.
	 */
	private WeixinInfo memberInfo;
	private View deptView;
	private TextView titleView;
	/**
	 * Visibility rule from LoginUtil.getRuleInfo; in this class 0 shows all numbers, 1 hides the
	 * long phone number, 2 hides phone, job number, short number, email and custom fields, and 3
	 * closes the screen unless viewers look at themselves. Viewing oneself forces it to 0.
	 */
	int ruleType = 0;
	private ImageButton shortMsgButton;
	private View sendSmsView;
	/**
	 * Built in initPopupWindow and toggled by the "more" button; onKeyDown closes it before the
	 * back key can finish the screen.
	 */
	PopupWindow popupWindow;
	/**
	 * Popup root plus its four action rows: row 1 sends an SMS invitation, row 2 saves to device
	 * contacts, row 3 opens error correction and row 4 asks for deletion.
	 */
	LinearLayout popupLayout ;
	LinearLayout functionLayout1;
	LinearLayout functionLayout2;
	LinearLayout functionLayout3;
	LinearLayout functionLayout4;
	/**
	 * Popup row that adds the member to the viewer's general contacts on the server.
	 */
	LinearLayout addContactLayout;

	LinearLayout sendCarteLayout;
	LinearLayout sendMessageLayout;
	LinearLayout sendSmsLayout;

	LinearLayout phoneLayout;
	LinearLayout shortNumLayout;
	LinearLayout jobNumLayout;
	LinearLayout dutyLayout;
	LinearLayout emailLayout;
	private View lastLineView;
	/**
	 * Read in onCreate before the popup exists and inserted into the row-1 invitation text.
	 */
	String shareUrl = "";

    /**
     * Splits the slash-separated path and shows its first two parts in one view and its last one
     * or two parts in the other. Example: "A/B/C" gives "A/B" and "C"; "A/B/C/D" gives "A/B" and
     * "C/D"; "A/B/C/D/E" gives "A/B" and "D/E", so middle parts are not shown. A path of one or
     * two parts goes whole into the first view and the second view is hidden.
     */
    private void setOrgPath(String partFullName){
        TextView orgFirstView = (TextView)findViewById(R.id.org_first);
        TextView orgEndView = (TextView)findViewById(R.id.org_end);
        String[] array = partFullName.split("/");
        if(array.length > 2){
            String firstPart = array[0] + "/" + array[1];
            orgFirstView.setText(firstPart);
            if(array.length == 3){
                orgEndView.setText(array[array.length-1]);
            }else {
                String endPart = array[array.length-2] + "/" + array[array.length-1];
                orgEndView.setText(endPart);
            }
        }else {
            orgFirstView.setText(partFullName);
            orgEndView.setVisibility(View.GONE);
        }
    }

	/**
	 * Hides the operation bar when the member belongs to a company other than the viewer's current
	 * one; it needs mCache, so it runs after onCreate has set it.
	 */
	private void hideOperationBarIfOtherCorp(){
		String currentCorpId = LoginUtil.getCurrentCorpId(mCache);
		if(!memberInfo.getCorpId().equals(currentCorpId)){
			findViewById(R.id.operation_bar).setVisibility(View.GONE);
		}
	}
    /**
     * Sends the deletion request for this member's id on a new thread, so the network call stays
     * off the UI thread.
     */
    private void submitDeleteRequest(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("user_id",memberInfo.getId());

                String response = HttpUtil.getInstance().requestAES(map,"130501");
                // Any response that is null, empty or lacks the substring "0000" anywhere counts
                // as a failure; the failure toast is posted back to the UI thread.
                if (response == null || response.isEmpty() || !response.contains("0000")) {
                    WeixinDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WeixinDetailsActivity.this,"删除失败，请稍后再试",Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    Toast.makeText(WeixinDetailsActivity.this,"请求已提交，请等待企业管理员审核",Toast.LENGTH_SHORT).show();
                }

            }
        }).start();
    }
	/**
	 * Binds every screen listener; it reads views that initView looked up, so calling it before
	 * initView would fail on null fields.
	 */
	@SuppressLint("ShowToast")
	private void bindClickListeners(){
		// The same button opens the popup below itself and closes it when it is already showing.
		findViewById(R.id.ll_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(null!=popupWindow&&popupWindow.isShowing()){
					popupWindow.dismiss();
				}else {
					popupWindow.showAsDropDown(arg0);
				}
			}
		});
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Until the preference flag for help step 1 (keyed by the login number) is set, a tap
		// shows the help chain and resets the icon to icon_ip; afterwards it starts a VoIP call
		// with the name, phone and department path on display.
		findViewById(R.id.voip_call_ll).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if( !getSharedPreferences(VWeChatApplication.getInstance().checkToOle(HelpHandler.class.getName()), 0)
						.getBoolean("TYPE_VOIPCALL_STEP_1"+LoginUtil.getLN(), false)) {
					voipIconView.setBackgroundResource(R.drawable.icon_ip);
					voipHelpHandler.handle();
				}else {
                    CallVoipDiloag.newInstance()
                            .setDisplayName(nameView.getText().toString())
                            .setPhone(phoneView.getText().toString())
                            .setDeptPath(memberInfo.getPartFullName())
                            .startCall(WeixinDetailsActivity.this,2);
                }
			}
		});
		// Sends a local broadcast of type 4 before leaving, then disables the row so a second tap
		// cannot open the chat twice while openMessageDetail finishes this screen.
		sendMessageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent("com.bramero.vwechat.V1");
				intent.putExtra("type",4);
				LocalBroadcastManager.getInstance(WeixinDetailsActivity.this).sendBroadcast(intent);
				sendMessageLayout.setEnabled(false);
				openMessageDetail();
			}
		});
		// Below API 23 calling needs no runtime permission; from 23 on, a missing permission only
		// triggers the request, and the user has to tap again once it is granted.
		longPhoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT < 23 || PhoneRightsUtils.hasCallPermission(WeixinDetailsActivity.this)) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneView.getText()));
                    try {
                        startActivity(intent);
                    } catch (Exception ex) {
                        LogFileUtil.getInstance().onException(ex);
                    }
                } else {
                    PhoneRightsUtils.requestCallPermission(WeixinDetailsActivity.this);
                }
			}
		});

		longMsgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Opens the SMS app addressed to the shown long number; a failure to start, such
				// as no app handling smsto, is logged and not shown.
				Uri uri = Uri.parse("smsto:"+phoneView.getText());  
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri); 
				try {
					startActivity(sendIntent);
				} catch (Exception ex) {
					LogFileUtil.getInstance().onException(ex);
				}
			}
		});
		
		// Same call flow as the long number, but it dials the short number; this button is hidden
		// in initView when the member has none.
		shortPhoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT < 23 || PhoneRightsUtils.hasCallPermission(WeixinDetailsActivity.this)) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shortNumView.getText()));
                    try {
                        startActivity(intent);
                    } catch (Exception ex) {
                        LogFileUtil.getInstance().onException(ex);
                    }
                } else {
                    PhoneRightsUtils.requestCallPermission(WeixinDetailsActivity.this);
                }
			}
		});
		
		shortMsgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Uri uri = Uri.parse("smsto:"+shortNumView.getText());  
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri); 
				try {
					startActivity(sendIntent);
				} catch (Exception ex) {
					LogFileUtil.getInstance().onException(ex);
				}
			}
		});
		
		// Long-click copies the shown text; returning false leaves the event unconsumed.
		jobNumView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				copyToClipboard(jobNumView.getText().toString());
				return false;
			}
		});
		phoneView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				copyToClipboard(phoneView.getText().toString());
				return false;
			}
		});
		
		shortNumView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				copyToClipboard(shortNumView.getText().toString());
				return false;
			}
		});

		// Copies the tag, which holds the whole stripped department path, not the shortened text
		// shown by setOrgPath.
		deptView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				copyToClipboard(deptView.getTag().toString());
				return false;
			}
		});

		dutyView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				copyToClipboard(dutyView.getText().toString());
				return false;
			}
		});

		emailView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				copyToClipboard(emailView.getText().toString());
				return false;
			}
		});
		// Opens the selector in card-sending mode with one preselected entry; sendNames packs the
		// member as "name#phone#id", and listID is forwarded from this screen's intent or sent as
		// an empty string.
		sendCarteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WeixinDetailsActivity.this,AddressMainSelectorActivity.class);
				intent.putExtra("initCount", 1);
				intent.putExtra("isSendCarte",true);
				String listID = WeixinDetailsActivity.this.getIntent().getStringExtra("listID");
				listID = StringUtils.isEmpty(listID)?"":listID;
				intent.putExtra("listID", listID);
				intent.putExtra("sendNames",memberInfo.getMemberName()+"#"+memberInfo.getTelNum()+"#"+memberInfo.getId());
				WeixinDetailsActivity.this.startActivityForResult(intent,123);
			}
		});
		// Shares the popup's invitation handler, which picks the message by the clicked view's id.
		sendSmsView.setOnClickListener(popupClickListener);
	}
	/**
	 * Registered in onCreate for "com.bramero.sendCarte" broadcasts; type 0 closes this screen,
	 * and any other value, or the missing extra read as -1, is ignored.
	 */
	public class Broad extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", -1);
			if (type == 0){
				WeixinDetailsActivity.this.finish();
			}
		}
	}
    /**
     * Created in onCreate before initView and used when comparing company ids.
     */
    ACache mCache;
	private Broad receiver;
	/**
	 * Loads the member, fills every row and applies the visibility rules; it must finish before
	 * bindClickListeners, and it calls initPopupWindow before the rule block because that block
	 * hides popup rows.
	 */
	private void initView() {
		// A null result finishes the screen and returns; onCreate checks memberInfo again so
		// nothing else runs for a missing member.
		memberInfo = weixinService.getMemberInfoDetail(getIntent().getStringExtra("memberId"),this);
        if (memberInfo == null) {
            finish();
            return;
        }
		ruleType = LoginUtil.getRuleInfo(memberInfo.getCorpId(), memberInfo.getRoleAuth(), memberInfo.getVisitAuth(), memberInfo);
		// Rule 3 hides other members: the viewer gets a toast and the screen is closed.
		if (ruleType == 3 && !memberInfo.getId().equals(LoginUtil.getMemberID(ctx))) {
			showToast("此成员已隐藏");
			finish();
		}

		// Custom field definitions are stored as a JSON array under the member's company id; parse
		// errors are swallowed, leaving the list empty and the custom section unfilled.
		String jsonDataStr = getSharedPreferences("CUSTOM_FIELD", MODE_PRIVATE).getString(memberInfo.getCorpId(), "");
		if(StringUtils.isNotEmpty(jsonDataStr)) {
			try {
				reserveFields.addAll(JSON.parseArray(jsonDataStr, ReserveField.class));
				if (reserveFields.size() > 0) {
					customListView = (MyListView) findViewById(R.id.list_custom);
					MyListViewAdapter myAdapter = new MyListViewAdapter(this, reserveFields);
					customListView.setAdapter(myAdapter);
					// Sets the list's height to fit every row, so the whole list shows inside the
					// page.
					adjustListViewHeight(customListView);
				}
			} catch (Exception e) {
			}
		}
		lastLineView = findViewById(R.id.v_last_line);

		if(reserveFields.size()>0)
			lastLineView.setVisibility(View.VISIBLE);
		else
			lastLineView.setVisibility(View.GONE);

		// Must run before the rule block below, which hides rows of the popup layout it creates.
		initPopupWindow();
		sendCarteLayout = (LinearLayout)findViewById(R.id.send_im_carte_ll);
		sendMessageLayout = (LinearLayout)findViewById(R.id.send_im_message_ll);
		sendSmsLayout = (LinearLayout)findViewById(R.id.send_SMS_ll);
		editButton = (LinearLayout) findViewById(R.id.btn_edit);
		titleView = (TextView) findViewById(R.id.detail_title);
		nameView = (TextView) findViewById(R.id.detail_name);
		deptView = findViewById(R.id.detail_bumen);
		dutyView = (TextView)findViewById(R.id.detail_zhiwu);
		emailView = (TextView)findViewById(R.id.detail_email);
		phoneView = (TextView) findViewById(R.id.detail_phone);
		jobNumView = (TextView) findViewById(R.id.detail_job_num);
		shortNumView = (TextView) findViewById(R.id.detail_short_num);
		sendSmsView = findViewById(R.id.send_SMS_ll);

		sendMessageLayout.setVisibility(View.VISIBLE);
		phoneLayout = (LinearLayout) findViewById(R.id.detail_linear_phone);
		shortNumLayout = (LinearLayout) findViewById(R.id.detail_linear_short_num);
		jobNumLayout = (LinearLayout) findViewById(R.id.detail_linear_job_num);
		dutyLayout = (LinearLayout) findViewById(R.id.detail_linear_zhiwu);
		emailLayout = (LinearLayout) findViewById(R.id.detail_linear_email);
		titleView.setText("个人信息");
		titleView.setVisibility(View.VISIBLE);
		nameView.setText(StringUtils.defaultIfEmpty(memberInfo.getMemberName()));
		dutyView.setText(StringUtils.defaultIfEmpty(memberInfo.getDuty()));

		longPhoneButton = (ImageButton) findViewById(R.id.changhao_phone);
		longMsgButton = (ImageButton) findViewById(R.id.changhao_msg);
		shortPhoneButton = (ImageButton) findViewById(R.id.duanhao_phone);
		shortMsgButton = (ImageButton) findViewById(R.id.duanhao_msg);

        // The stripped path is kept as the tag for copying and for error correction, while
        // setOrgPath shows a shortened form.
        String originOrgPartName = PinYinUtils.stripPrefixBeforeSlash(memberInfo.getPartFullName());
        deptView.setTag(originOrgPartName);
        setOrgPath(originOrgPartName);
		phoneView.setText(StringUtils.defaultIfEmpty(memberInfo.getTelNum()));
		jobNumView.setText(StringUtils.defaultIfEmpty(memberInfo.getJobNum()));
		shortNumView.setText(StringUtils.defaultIfEmpty(memberInfo.getShortNum()));
		emailView.setText(StringUtils.defaultIfEmpty(memberInfo.getEmail()));
		
		// Without a short number its call and SMS buttons are hidden, though the row itself stays.
		if(StringUtils.isEmpty(memberInfo.getShortNum())){
			shortPhoneButton.setVisibility(View.GONE);
			shortMsgButton.setVisibility(View.GONE);
		}

		// Viewers looking at themselves see all their own data (rule 0) but get no chat and no
		// invitation rows.
		if(memberInfo.getId().equals(LoginUtil.getMemberID(ctx))){//自己的详细信息默认不隐藏
			ruleType = 0;
			sendMessageLayout.setVisibility(View.GONE);
			functionLayout1.setVisibility(View.GONE);
			popupLayout.findViewById(R.id.line_1_2).setVisibility(View.GONE);
		}else if(ruleType==1) {
			phoneLayout.setVisibility(View.GONE);
			if(StringUtils.isEmpty(memberInfo.getShortNum())){
				functionLayout1.setVisibility(View.GONE);
				popupLayout.findViewById(R.id.line_1_2).setVisibility(View.GONE);
				functionLayout2.setVisibility(View.GONE);
				popupLayout.findViewById(R.id.line_2_3).setVisibility(View.GONE);
			}
		} else if(ruleType==2) {
			phoneLayout.setVisibility(View.GONE);
			jobNumLayout.setVisibility(View.GONE);
			shortNumLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.GONE);
			findViewById(R.id.list_custom).setVisibility(View.GONE);
			lastLineView.setVisibility(View.GONE);
			functionLayout1.setVisibility(View.GONE);
			popupLayout.findViewById(R.id.line_1_2).setVisibility(View.GONE);
			functionLayout2.setVisibility(View.GONE);
			popupLayout.findViewById(R.id.line_2_3).setVisibility(View.GONE);
		}

		// A default head from phone and name is set first so something shows while, or instead of,
		// the remote avatar loading.
		avatarView = (ImageView) findViewById(R.id.detail_touxiang_image);
		DefaultHeadUtil.getInstance().setDefaultHead(memberInfo.getTelNum(), memberInfo.getMemberName(), avatarView);
		if (StringUtils.isNotEmpty(memberInfo.getAvatar())) {
			HeadIconLoader.getInstance().loadHead(memberInfo.getAvatar(), avatarView);
		}

		voipIconView = (ImageView) findViewById(R.id.voip_call);
		// The VoIP row is hidden for a member without a phone number or whose number is the
		// viewer's own login number.
		if (StringUtils.defaultIfEmpty(memberInfo.getTelNum()).equals("")|| LoginUtil.getLN(ctx).equals(memberInfo.getTelNum())
			) {
			findViewById(R.id.voip_call_ll).setVisibility(View.GONE);
		}

		findViewById(R.id.voip_call_ll).setVisibility(View.GONE);

        // The icon shows icon_ip once help step 1 has been seen and icon_ip_new before that.
        if( getSharedPreferences(VWeChatApplication.getInstance().checkToOle(HelpHandler.class.getName()), 0)
				.getBoolean("TYPE_VOIPCALL_STEP_1"+LoginUtil.getLN(), false)) {
			voipIconView.setBackgroundResource(R.drawable.icon_ip);
		} else {
			voipIconView.setBackgroundResource(R.drawable.icon_ip_new);
		}

		EnterpriseInfo enterpriseInfo = LoginUtil.getEnterpriseInfo();
		//如果当前账号是非激活状态，消息不可见 短信可见
		if(enterpriseInfo != null && (StringUtils.isEmpty(memberInfo.getActivation())|| "0".equals(memberInfo.getActivation()))){
			sendMessageLayout.setVisibility(View.GONE);
			if(enterpriseInfo.getInternetManager()){
				sendSmsView.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Uses the text-only clipboard service, then confirms with a toast.
	 */
	void copyToClipboard(String content) {
		ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		c.setText(content);
		showToast("复制成功");
	}
	/**
	 * Maps a field key from the custom field JSON to one of ten member getters; a key outside
	 * "reserveField1" to "reserveField10" yields the empty string.
	 */
	String getReserveFieldValue(String key){
		String v = "";
		if("reserveField1".equals(key))
			return memberInfo.getReserveField1();
		if("reserveField2".equals(key))
			return memberInfo.getReserveField2();
		if("reserveField3".equals(key))
			return memberInfo.getReserveField3();
		if("reserveField4".equals(key))
			return memberInfo.getReserveField4();
		if("reserveField5".equals(key))
			return memberInfo.getReserveField5();
		if("reserveField6".equals(key))
			return memberInfo.getReserveField6();
		if("reserveField7".equals(key))
			return memberInfo.getReserveField7();
		if("reserveField8".equals(key))
			return memberInfo.getReserveField8();
		if("reserveField9".equals(key))
			return memberInfo.getReserveField9();
		if("reserveField10".equals(key))
			return memberInfo.getReserveField10();

		return v;
	}
	
	/**
	 * Rule 0 addresses the long number and rule 1 the short number; any other rule value sends
	 * nothing. The text is only prefilled in the SMS app, the user still sends it.
	 */
	public void sendSms(String content){
		if(ruleType == 0 || ruleType == 1){
			String number;
			if(ruleType == 0){
				number = memberInfo.getTelNum();
			}else{
				number = memberInfo.getShortNum();
			}
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
			smsIntent.setData(Uri.parse("smsto:"+number));
			smsIntent.putExtra("sms_body",content);
			try {
				startActivity(smsIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the popup and its row visibility; it reads memberInfo, so it runs from initView after
	 * the member is loaded.
	 */
	public void initPopupWindow(){
		popupLayout =(LinearLayout) View.inflate(this, R.layout.popuwindow_layout_address_detail, null);
		popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-focusable popup leaves key events with the activity, so onKeyDown can close it on
		// back.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupLayout.setFocusableInTouchMode(true);
		
		functionLayout1 = (LinearLayout) popupLayout.findViewById(R.id.ll_function_1);
		functionLayout2 = (LinearLayout) popupLayout.findViewById(R.id.ll_function_2);
		functionLayout3 = (LinearLayout) popupLayout.findViewById(R.id.ll_function_3);
		functionLayout4 = (LinearLayout) popupLayout.findViewById(R.id.ll_function_4);

		// The delete row and its divider show only when the logged-in member id equals this
		// member's phone number.
		if(LoginUtil.getMemberID().equals(memberInfo.getTelNum())){
			functionLayout4.setVisibility(View.VISIBLE);
			popupLayout.findViewById(R.id.line_4_4).setVisibility(View.VISIBLE);
		}else{
			functionLayout4.setVisibility(View.GONE);
			popupLayout.findViewById(R.id.line_4_4).setVisibility(View.GONE);
		}

		addContactLayout = (LinearLayout) popupLayout.findViewById(R.id.ll_function_add_general_contact);
		// Add-general-contact is hidden for another company's member, for oneself, for an inactive
		// member (empty or "0") and for a member already saved as a general contact.
		if(!LoginUtil.getCorpID().equals(memberInfo.getCorpId())
				||LoginUtil.getMemberID(this).equals(memberInfo.getId())||StringUtils.isEmpty(memberInfo.getActivation())
				||"0".equals(memberInfo.getActivation())||VWeChatApplication.getInstance().getSpUtil().isGeneralContact(memberInfo.getId())){
			addContactLayout.setVisibility(View.GONE);
			popupLayout.findViewById(R.id.line_3_4).setVisibility(View.GONE);
		}

		functionLayout1.setOnClickListener(popupClickListener);
		// Rule 0 saves both numbers, rule 1 only the short number; for any other rule nothing is
		// saved.
		functionLayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(null!=popupWindow&&popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				String nameStr = StringUtils.defaultIfEmpty(memberInfo.getMemberName());
				String telStr = StringUtils.defaultIfEmpty(memberInfo.getTelNum());
				String shortTelStr = StringUtils.defaultIfEmpty(memberInfo.getShortNum());
				if(ruleType == 0) {
					addToContacts(telStr,shortTelStr,nameStr);
				}else if(ruleType == 1){
					addToContacts("",shortTelStr,nameStr);
				}
			}
		});
		// Error correction receives the full department path from the tag, the shown name and
		// phone, and the member id.
		functionLayout3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(null!=popupWindow&&popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				Intent intent = new Intent(WeixinDetailsActivity.this,ErrorCorrectionActivity.class);
				intent.putExtra("department", deptView.getTag().toString());
				intent.putExtra("name", nameView.getText());
				intent.putExtra("telephone", phoneView.getText());
				intent.putExtra("memberId", memberInfo.getId());
				startActivity(intent);
			}
		});
		// Deletion goes through a confirmation dialog; only the positive button calls
		// submitDeleteRequest.
		functionLayout4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(null!=popupWindow&&popupWindow.isShowing()){
					popupWindow.dismiss();
				}
                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(WeixinDetailsActivity.this);
                builder.setMessage("确定要删除当前账户信息吗？提交后将由企业管理员审核后处理！").setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // 这里设置删除
                                dialog.dismiss();
                                submitDeleteRequest();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
			}
		});
		// Adds the member as a general contact on the server through an AsyncTask, with a loading
		// dialog during the request.
		addContactLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(null!=popupWindow&&popupWindow.isShowing()){
					popupWindow.dismiss();
				}

				new AsyncTask<String, Integer, String>() {
					@Override
					protected String doInBackground(String... strings) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("toUserId", memberInfo.getId());
						return HttpUtil.getInstance().requestAES(map, "5007");
					}

					@Override
					protected void onPreExecute() {
						loadingDialog = new LoadingDialog(WeixinDetailsActivity.this, R.style.dialogNeed, "正在添加...");
						loadingDialog.show();
						super.onPreExecute();
					}

					@Override
					protected void onPostExecute(String s) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						try {
							JSONObject obj = JSON.parseObject(s);
							if ("0000".equals(obj.getString("response_code"))) {
								showToast("添加成功");
								VWeChatApplication.getInstance().getSpUtil().addGeneralContact(memberInfo.getId());
							}else {
								showToast("添加失败");
							}
						}catch (Exception e){
							showToast("服务器响应异常");
						}

					}
				}.execute();

			}
		});
	}
	/**
	 * Opens the chat with this member and finishes this screen; CLEAR_TOP reuses a chat screen
	 * already on the stack. The member id is passed both to build the task id and as "taskPhone".
	 */
	void openMessageDetail() {
		Intent intent = new Intent(this, MsgDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("taskId", IMUtil.getTaskId(memberInfo.getId()));
		intent.putExtra("taskName", memberInfo.getMemberName());
		intent.putExtra("taskPhone", memberInfo.getId());
		intent.putExtra("type", "1");
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

    /**
     * Shared by popup row 1 and the SMS row; the id of the clicked view selects both the fee
     * notice and the invitation text.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener()  {
        @Override
        public void onClick(View view) {
            if(popupWindow !=null && popupWindow.isShowing())
                popupWindow.dismiss();
            final int viewID = view.getId();

            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(WeixinDetailsActivity.this);
            builder.setTitle("温馨提示");

            String body = "";
            if(viewID == R.id.ll_function_1){
                body = "本邀请短信按两条短信资费收取，请您确认是否发送？";
            }else if(viewID == R.id.send_SMS_ll){
                body = "本邀请短信按短信资费收取，请您确认是否发送？";
            }
            // The dialog cannot be cancelled, so the user has to answer yes or no.
            builder.setMessage(body).setCancelable(false).setPositiveButton("是",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // 这里设置发短信
                            WeixinService weixinService = new WeixinService();
                            String inviteBody = "";
                            if(viewID == R.id.ll_function_1){
                                inviteBody = "正在参加"+VWeChatApplication.getApplication().getString(R.string.app_name)+"邀请有礼活动，邀您一起注册"+VWeChatApplication.getApplication().getString(R.string.app_name)+"，分享链接 "+shareUrl+"4";
                            }else if(viewID == R.id.send_SMS_ll){
                                inviteBody = "在"+VWeChatApplication.getApplication().getString(R.string.app_name)+"上创建了一个体验团队，邀请您的加入。http://203.0.113.10:10016/v/";
                            }

                            // The sender's name is looked up from the viewer's member id and put
                            // in front of the invitation, which sendSms then prefills under the
                            // current rule.
                            String userName = LoginUtil.getMemberID(ctx);
                            String info = weixinService.getWeixinMenberNameByID(userName,ctx);
                            inviteBody = "您的好友【" + info + "】" + inviteBody;
                            sendSms(inviteBody);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    };

    /**
     * Order matters: the layout is set before any view lookup, mCache before company checks, and
     * the receiver is registered before initView so onDestroy can always unregister it.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_details_qy);
		shareUrl= URLConnect.getShareUrl(this);
		mCache = ACache.get(this);

		receiver = new Broad();
		IntentFilter filter = new IntentFilter("com.bramero.sendCarte");
		// Registered with the context, not the local manager, so onDestroy uses unregisterReceiver
		// to match.
		registerReceiver(receiver,filter);
		getSharedPreferences("OFFLINE_INFO",Context.MODE_PRIVATE);
		//传递过来的联系人详细信息
		initView();
        // initView has already finished the screen in this case, so no listeners or help handlers
        // are set up.
        if (memberInfo == null) {
            return;
        }
        bindClickListeners();
		hideOperationBarIfOtherCorp();

		// The VoIP help shows step 1 and then step 2 through the chained handler.
		voipHelpHandler = new HelpHandler("TYPE_VOIPCALL_STEP_1", R.layout.voipcall_help1, this);
		HelpHandler voipHelpHandler2 = new HelpHandler("TYPE_VOIPCALL_STEP_2", R.layout.voipcall_help2, this);
		voipHelpHandler.setNext(voipHelpHandler2);

	}

	/**
	 * Unregisters the receiver from onCreate; this also happens when the member failed to load,
	 * because registration came first.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * A first back press closes an open popup and leaves the screen open; without a popup it
	 * finishes. Repeated presses go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(null!=popupWindow&&popupWindow.isShowing()){
				popupWindow.dismiss();
				return false;
			}else{
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Opens the system insert-contact screen with the name; each number goes in with its label
	 * only when it is non-empty, so rule 1 saves only the short number.
	 */
	private void addToContacts(String phone,String secondaryPhone,String name)
	{
		
	  Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(
	  Uri.parse("content://com.android.contacts"),
	  "contacts"));
	  intent.putExtra("name", name);
	  
	  if(!StringUtils.isEmpty(phone)){
		  intent.putExtra("phone", phone);
		  intent.putExtra("phone_type", "手机");
	  }
	  if(!StringUtils.isEmpty(secondaryPhone)){
		  intent.putExtra("secondary_phone", secondaryPhone);
		  intent.putExtra("secondary_phone_type", "短号");
	  }
	  try {
		  startActivity(intent);
	  } catch (Exception e) {
		  LogFileUtil.getInstance().onException(e);
	  }
	}

	/**
	 * 设置ListView的高度
	 * @param listView
	 */
	public void adjustListViewHeight(ListView listView) {
		// initView calls this only when at least one custom field exists. Example: three rows
		// measuring 48 px each and a 1 px divider give 144 + 1 × 2 = 146 px.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);//计算子项View 的宽高
			listItem.measure(0, 0);    //计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		//listView.getDividerHeight()获取子项间分隔符占用的高度
		//params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Draws one row per custom field definition, holding its own copy of the list passed in.
	 */
	class MyListViewAdapter extends BaseAdapter{
        private LayoutInflater inflater=null;
        Context context;
		List<ReserveField> reserveFields = new ArrayList<ReserveField>();
        public MyListViewAdapter(Context context,List<ReserveField> r) {
            inflater = LayoutInflater.from(context);
            this.context = context;
			reserveFields.clear();
			reserveFields.addAll(r);
        }
		@Override
		public int getCount() {
			return reserveFields.size();
		}

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        /**
         * Reuses a recycled row through its holder, so every branch below sets visibility both
         * ways to clear values left by an earlier row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	final ChatHolder holder;
            View v = convertView;
            if (convertView == null) {
                holder = new ChatHolder();

                v = inflater.inflate(R.layout.address_details_item, null);
                holder.fieldNameView = (TextView) v.findViewById(R.id.tv_field);
                holder.valueView = (TextView) v.findViewById(R.id.tv_value);
                holder.callButton = (ImageButton) v.findViewById(R.id.changhao_phone);
                v.setTag(holder);
            } else {
                holder = (ChatHolder) v.getTag();
            }
            final ReserveField field = reserveFields.get(position);
            holder.fieldNameView.setText(field.getReserveName());
            if(field.getReserveName().equals("家庭住址")){
            }
            // Only fields whose name contains "固话" get a call button.
            if(field.getReserveName().contains("固话")){
            	holder.callButton.setVisibility(View.VISIBLE);
            }else{
            	holder.callButton.setVisibility(View.GONE);
            }

			final String value = getReserveFieldValue(field.getInputName());

            holder.valueView.setText(value);

            // Runs after layout, when the name view's line count is known: a one-line name limits
            // the value to one line, a wrapped name allows two.
            holder.fieldNameView.post(new Runnable() {
                @Override
                public void run() {
                    if(holder.fieldNameView.getLineCount()==1){
                    	holder.valueView.setMaxLines(1);
                    }else{
                    	holder.valueView.setMaxLines(2);
                    }
                }
            });

            // A tap shows the full, possibly cut-off value in a dialog.
            holder.valueView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyAlertDialog.Builder builder = new MyAlertDialog.Builder(WeixinDetailsActivity.this);
					builder.setMessage(field.getReserveName()+"："+value);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
						}
					});
					builder.create().show();
				}

			});
            
            // Unlike the fixed rows, this long-click returns true and consumes the event.
            holder.valueView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					copyToClipboard(value);
					return true;
				}
			});
            
            // Dials the field value with the same permission flow as the phone buttons.
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT < 23 || PhoneRightsUtils.hasCallPermission(WeixinDetailsActivity.this)) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + value));
                        try {
                            startActivity(intent);
                        } catch (Exception ex) {
                            LogFileUtil.getInstance().onException(ex);
                        }
                    } else {
                        PhoneRightsUtils.requestCallPermission(WeixinDetailsActivity.this);
                    }
                }
            });
            
            return v;
        }
        /**
         * Caches the row's views so recycled rows skip findViewById.
         */
        private class ChatHolder {
            private TextView fieldNameView,valueView;
            private ImageButton callButton;
        }
    }

	/**
	 * These lifecycle overrides only pass through to the superclass and add no behaviour of their
	 * own.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
