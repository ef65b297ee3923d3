/*
 * Lets the user edit a saved business card or, when a picture path comes with the launching
 * Intent, submit a new card read from that picture. initData takes a CardModel from the Intent and
 * fills the form: name, company, department, title, five phone rows, two email rows, address and
 * post code. The add and delete controls show and hide the phone and email rows and shift text
 * upward to close gaps. The submit and delete-card actions each run a request on a background
 * thread. Each posts the raw JSON reply to a Handler, which parses it with Gson on the main thread
 * and either shows the error or sets RESULT_OK and finishes.
 */
package com.bramero.wechat.library_cardholder.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bramero.wechat.library_cardholder.R;
import com.bramero.wechat.library_cardholder.model.CardCacheDataMgr;
import com.bramero.wechat.library_cardholder.model.Common;
import com.bramero.wechat.library_cardholder.model.InterfaceService;
import com.bramero.wechat.library_cardholder.model.ModelInterface;
import com.bramero.wechat.library_cardholder.model.to.req.DelBusiCardReqBody;
import com.bramero.wechat.library_cardholder.model.to.req.UpdBusiCardReqBody;
import com.bramero.wechat.library_cardholder.model.to.resp.AddBusiCardResp;
import com.bramero.wechat.library_cardholder.model.to.resp.AddBusiCardRespBody;
import com.bramero.wechat.library_cardholder.model.to.resp.DelBusiCardResp;
import com.bramero.wechat.library_cardholder.model.to.resp.UpdBusiCardResp;
import com.bramero.wechat.library_cardholder.model.to.resp.UpdBusiCardRespBody;
import com.bramero.wechat.library_cardholder.ui.view.AutoAdjustHeightImageView;
import com.bramero.wechat.library_cardholder.ui.view.CustomLoadingDialog;
import com.bramero.wechat.library_cardholder.ui.view.DelCardDialog;
import com.bramero.wechat.library_cardholder.ui.view.SpinnerView;
import com.bramero.wechat.library_cardholder.ui.view.Toaster;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;
import com.bramero.wechat.library_cardholder.util.PicFileUtil;
import com.bramero.wechat.library_cardholder.util.TitleBarUtil;

import java.util.List;

/**
 * The form has fixed slots: phone rows 0 to 4, each with a layout, a delete button, a type spinner
 * and a text field, and email rows 0 and 1. The add and delete handlers treat the visible rows as
 * a run starting from row 0 and toggle each layout between VISIBLE and GONE.
 */
@NBSInstrumented
public class EditCardActivity extends Activity{
	
	/**
	 * Trace handle for the instrumentation calls used in the lifecycle methods; nothing in this
	 * class reads or assigns it.
	 */
	public NBSTraceUnit _nbs_trace;
	
	private ImageButton backIbtn;
	private TextView titleTxt;
	/**
	 * Submit button; its click handler requires a non-blank name before updateData runs.
	 */
	private Button okBtn;
	/** 姓名 */
	private EditText nameEdt;
	/** 单位 */
	private EditText orgEdt;
	/** 部门 */
	private EditText deptEdt;
	/** 职位 */
	private EditText posiEdt;
	
	/** 联系人0布局 */
	private RelativeLayout phone0Layout;
	/** 联系人0删除按钮 */
	private ImageButton delPhone0Ibtn;
	/** 联系人类型0 */
	private SpinnerView phone0Sp;
	/** 联系人号码0 */
	private EditText phone0Edt;
	/** 联系人1布局 */
	private RelativeLayout phone1Layout;
	/** 联系人1删除按钮 */
	private ImageButton delPhone1Ibtn;
	/** 联系人类型1 */
	private SpinnerView phone1Sp;
	/** 联系人号码1 */
	private EditText phone1Edt;
	/** 联系人2布局 */
	private RelativeLayout phone2Layout;
	/** 联系人2删除按钮 */
	private ImageButton delPhone2Ibtn;
	/** 联系人类型2 */
	private SpinnerView phone2Sp;
	/** 联系人号码2 */
	private EditText phone2Edt;
	/** 联系人3布局 */
	private RelativeLayout phone3Layout;
	/** 联系人3删除按钮 */
	private ImageButton delPhone3Ibtn;
	/** 联系人类型3 */
	private SpinnerView phone3Sp;
	/** 联系人号码3 */
	private EditText phone3Edt;
	/** 联系人4布局 */
	private RelativeLayout phone4Layout;
	/** 联系人4删除按钮 */
	private ImageButton delPhone4Ibtn;
	/** 联系人类型4 */
	private SpinnerView phone4Sp;
	/** 联系人号码4 */
	private EditText phone4Edt;
	
	/** 添加默认phone按钮 */
	private TextView addPhoneTxt;
	
	/** Email0布局 */
	private RelativeLayout email0Layout;
	/** Email0删除按钮 */
	private ImageButton delEmail0Ibtn;
	/** Email0 */
	private EditText email0Edt;
	/** Email1布局 */
	private RelativeLayout email1Layout;
	/** Email1删除按钮 */
	private ImageButton delEmail1Ibtn;
	/** Email1 */
	private EditText email1Edt;
	/** 添加默认Email按钮 */
	private TextView addEmailTxt;
	
	/** 地址 */
	private EditText addrEdt;
	/** 邮编 */
	private EditText postEdt;
	
	/** 删除按钮 */
	private Button delCardBtn;
	/** 等待dialog */
	private CustomLoadingDialog loadingDialog;
	/** 上下文 */
	private Context ctx;
	/** 图片预览 */
	private AutoAdjustHeightImageView preImg;
	/** 好友信息 */
	private CardModel sortModel;
	/** 名片图片路径 */
	private String picFilePath;
	
	/**
	 * 返回
	 */
	private void back(){
		// No result is set here, so the launching activity receives RESULT_CANCELED, unlike the
		// handler paths, which set RESULT_OK.
		finish();
	}
	
	/**
	 * Receives the delete reply posted by delCard's worker thread. The Handler is created during
	 * field initialisation on the thread that builds the activity, so this callback runs there and
	 * may touch views.
	 */
	private Handler delHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The worker puts the raw response string in obj; it may be null or empty when the
			// request produced nothing.
			String respInfo = (String) msg.obj;
			// Dismissed before any branch so the loading dialog goes away on every outcome;
			// delCard assigned loadingDialog before it started the thread.
			loadingDialog.dismiss();
			if( respInfo == null || (respInfo != null && respInfo.length() == 0) ){
				Toaster.show(ctx, "删除失败");
				return false;
			}
			// Parse errors are caught and logged, which leaves resp null and leads to the same
			// failure toast as an empty reply.
			Gson gson = new GsonBuilder().create();
			DelBusiCardResp resp = null;
			try {
				resp = NBSGsonInstrumentation.fromJson(gson, respInfo, DelBusiCardResp.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if( resp == null ){
				Toaster.show(ctx, "删除失败");
				return false;
			}
			// Only "0000" counts as success; any other code shows the server's own description and
			// keeps the screen open.
			if(!resp.getResponse_code().equals("0000")){
				Toaster.show(ctx, resp.getResponse_desc());
				return false;
			}
			// The caller reads delCardSuccess=true to tell a deletion apart from an update, which
			// returns the same key set to false.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("delCardSuccess", true);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			return false;
		}
	});
	
	/**
	 * 点击删除
	 */
	private void delCard(){
		// Each call creates a fresh dialog and stores it in the shared field; the handler
		// dismisses whichever dialog was stored last.
		loadingDialog = new CustomLoadingDialog(ctx, R.style.dialogNeed, "正在删除数据...");
		loadingDialog.show();
		// The worker only builds the request, makes the call and forwards the string; all UI work
		// stays in delHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String respInfo;
				DelBusiCardReqBody reqbody = new DelBusiCardReqBody();
				// Uses the id of the card that initData read from the Intent extra "sortModel".
				reqbody.setBusiCardId(sortModel.getBusiCardId());
				reqbody.setServiceNum(Common.userPhoneNum);
				respInfo = InterfaceService.getListener().deleteBusiCard("10013", reqbody);
				Message msg = new Message();
				msg.obj = respInfo;
				delHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 联系人0删除按钮，数据左移
	 */
	private void delPhone0IbtnClick(){
		// Nothing changes until the user confirms. The highest visible row is taken as the last
		// filled one, each later row's type and text move down one slot, and that last row is
		// reset and hidden. Example: rows 0 to 2 visible; deleting row 0 copies row 1 into row 0
		// and row 2 into row 1, then clears and hides row 2.
		InterfaceService.getListener().showAlertDlg(ctx, "确定删除？", " 确定", new ModelInterface.AlertDlgOkBtnOnClickListener() {
			@Override
			public void onClick() {
				// The checks run from row 4 down so that the first visible row found decides how
				// far the shift goes.
				if( phone4Layout.getVisibility() == View.VISIBLE ){
					phone0Sp.setSelection(phone1Sp.getSelectedItemPosition());
					phone0Edt.setText(phone1Edt.getText());
					phone1Sp.setSelection(phone2Sp.getSelectedItemPosition());
					phone1Edt.setText(phone2Edt.getText());
					phone2Sp.setSelection(phone3Sp.getSelectedItemPosition());
					phone2Edt.setText(phone3Edt.getText());
					phone3Sp.setSelection(phone4Sp.getSelectedItemPosition());
					phone3Edt.setText(phone4Edt.getText());
					// Resetting the spinner to position 0 means a row shown again later by the add
					// link starts with the first type.
					phone4Sp.setSelection(0);
					phone4Edt.setText("");
					phone4Layout.setVisibility(View.GONE);
				}else if( phone3Layout.getVisibility() == View.VISIBLE ){
					phone0Sp.setSelection(phone1Sp.getSelectedItemPosition());
					phone0Edt.setText(phone1Edt.getText());
					phone1Sp.setSelection(phone2Sp.getSelectedItemPosition());
					phone1Edt.setText(phone2Edt.getText());
					phone2Sp.setSelection(phone3Sp.getSelectedItemPosition());
					phone2Edt.setText(phone3Edt.getText());
					phone3Sp.setSelection(0);
					phone3Edt.setText("");
					phone3Layout.setVisibility(View.GONE);
				}else if( phone2Layout.getVisibility() == View.VISIBLE ){
					phone0Sp.setSelection(phone1Sp.getSelectedItemPosition());
					phone0Edt.setText(phone1Edt.getText());
					phone1Sp.setSelection(phone2Sp.getSelectedItemPosition());
					phone1Edt.setText(phone2Edt.getText());
					phone2Sp.setSelection(0);
					phone2Edt.setText("");
					phone2Layout.setVisibility(View.GONE);
				}else if( phone1Layout.getVisibility() == View.VISIBLE ){
					phone0Sp.setSelection(phone1Sp.getSelectedItemPosition());
					phone0Edt.setText(phone1Edt.getText());
					phone1Sp.setSelection(0);
					phone1Edt.setText("");
					phone1Layout.setVisibility(View.GONE);
				}else{
					// Row 0 was the only visible row, so it is just cleared and hidden.
					phone0Sp.setSelection(0);
					phone0Edt.setText("");
					phone0Layout.setVisibility(View.GONE);
				}
				// A row was just hidden, so at least one slot is free and the add link must be
				// available again.
				addPhoneTxt.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * 联系人1删除按钮
	 */
	private void delPhone1IbtnClick(){
		// Same shift as for row 0, starting at row 1; row 0 is left untouched.
		InterfaceService.getListener().showAlertDlg(ctx, "确定删除？", " 确定", new ModelInterface.AlertDlgOkBtnOnClickListener() {
			@Override
			public void onClick() {
				if( phone4Layout.getVisibility() == View.VISIBLE ){
					phone1Sp.setSelection(phone2Sp.getSelectedItemPosition());
					phone1Edt.setText(phone2Edt.getText());
					phone2Sp.setSelection(phone3Sp.getSelectedItemPosition());
					phone2Edt.setText(phone3Edt.getText());
					phone3Sp.setSelection(phone4Sp.getSelectedItemPosition());
					phone3Edt.setText(phone4Edt.getText());
					phone4Sp.setSelection(0);
					phone4Edt.setText("");
					phone4Layout.setVisibility(View.GONE);
				}else if( phone3Layout.getVisibility() == View.VISIBLE ){
					phone1Sp.setSelection(phone2Sp.getSelectedItemPosition());
					phone1Edt.setText(phone2Edt.getText());
					phone2Sp.setSelection(phone3Sp.getSelectedItemPosition());
					phone2Edt.setText(phone3Edt.getText());
					phone3Sp.setSelection(0);
					phone3Edt.setText("");
					phone3Layout.setVisibility(View.GONE);
				}else if( phone2Layout.getVisibility() == View.VISIBLE ){
					phone1Sp.setSelection(phone2Sp.getSelectedItemPosition());
					phone1Edt.setText(phone2Edt.getText());
					phone2Sp.setSelection(0);
					phone2Edt.setText("");
					phone2Layout.setVisibility(View.GONE);
				}else{
					phone1Sp.setSelection(0);
					phone1Edt.setText("");
					phone1Layout.setVisibility(View.GONE);
				}
				addPhoneTxt.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * 联系人2删除按钮
	 */
	private void delPhone2IbtnClick(){
		// Same shift starting at row 2: rows 3 and 4 move down if they are visible.
		InterfaceService.getListener().showAlertDlg(ctx, "确定删除？", " 确定", new ModelInterface.AlertDlgOkBtnOnClickListener() {
			@Override
			public void onClick() {
				if( phone4Layout.getVisibility() == View.VISIBLE ){
					phone2Sp.setSelection(phone3Sp.getSelectedItemPosition());
					phone2Edt.setText(phone3Edt.getText());
					phone3Sp.setSelection(phone4Sp.getSelectedItemPosition());
					phone3Edt.setText(phone4Edt.getText());
					phone4Sp.setSelection(0);
					phone4Edt.setText("");
					phone4Layout.setVisibility(View.GONE);
				}else if( phone3Layout.getVisibility() == View.VISIBLE ){
					phone2Sp.setSelection(phone3Sp.getSelectedItemPosition());
					phone2Edt.setText(phone3Edt.getText());
					phone3Sp.setSelection(0);
					phone3Edt.setText("");
					phone3Layout.setVisibility(View.GONE);
				}else{
					phone2Sp.setSelection(0);
					phone2Edt.setText("");
					phone2Layout.setVisibility(View.GONE);
				}
				addPhoneTxt.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * 联系人3删除按钮
	 */
	private void delPhone3IbtnClick(){
		// Only row 4 can move into row 3; otherwise row 3 itself is cleared.
		InterfaceService.getListener().showAlertDlg(ctx, "确定删除？", " 确定", new ModelInterface.AlertDlgOkBtnOnClickListener() {
			@Override
			public void onClick() {
				if( phone4Layout.getVisibility() == View.VISIBLE ){
					phone3Sp.setSelection(phone4Sp.getSelectedItemPosition());
					phone3Edt.setText(phone4Edt.getText());
					phone4Sp.setSelection(0);
					phone4Edt.setText("");
					phone4Layout.setVisibility(View.GONE);
				}else{
					phone3Sp.setSelection(0);
					phone3Edt.setText("");
					phone3Layout.setVisibility(View.GONE);
				}
				addPhoneTxt.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * 联系人4删除按钮
	 */
	private void delPhone4IbtnClick(){
		// Row 4 is the last slot, so deleting it needs no shift.
		InterfaceService.getListener().showAlertDlg(ctx, "确定删除？", " 确定", new ModelInterface.AlertDlgOkBtnOnClickListener() {
			@Override
			public void onClick() {
				phone4Sp.setSelection(0);
				phone4Edt.setText("");
				phone4Layout.setVisibility(View.GONE);
				addPhoneTxt.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Email0删除按钮
	 */
	private void delEmail0IbtnClick(){
		// The same pattern with two slots: if email row 1 is visible, its text moves into row 0
		// and row 1 is hidden; otherwise row 0 is cleared and hidden.
		InterfaceService.getListener().showAlertDlg(ctx, "确定删除？", " 确定", new ModelInterface.AlertDlgOkBtnOnClickListener() {
			@Override
			public void onClick() {
				if( email1Layout.getVisibility() == View.VISIBLE ){
					email0Edt.setText(email1Edt.getText());
					email1Edt.setText("");
					email1Layout.setVisibility(View.GONE);
				}else{
					email0Edt.setText("");
					email0Layout.setVisibility(View.GONE);
				}
				addEmailTxt.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Email1删除按钮
	 */
	private void delEmail1IbtnClick(){
		// Row 1 is the last email slot, so it is cleared and hidden with no shift.
		InterfaceService.getListener().showAlertDlg(ctx, "确定删除？", " 确定", new ModelInterface.AlertDlgOkBtnOnClickListener() {
			@Override
			public void onClick() {
				email1Edt.setText("");
				email1Layout.setVisibility(View.GONE);
				addEmailTxt.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * 导航到名片详情
	 */
	private void gotoIdCard(){
		// Looks up the typed name in the cached card list. An empty result, or no exact name match
		// among the results, shows a toast and stays on this screen.
		String name = nameEdt.getText().toString();
		List<CardModel> contactSearchedList = CardCacheDataMgr.getInstance().searchCardList(ctx, name);
		if( contactSearchedList == null || (contactSearchedList != null && contactSearchedList.size() == 0) ){
			Toaster.show(ctx, "联系人不存在");
			return;
		}
		CardModel targetContact = null;
		// The loop does not stop at the first match, so when several cards have the same name the
		// last one in the list is opened.
		for( CardModel model : contactSearchedList ){
			if( model.getName().equals(name)){
				targetContact = model;
			}
		}
		if( targetContact == null ){
			Toaster.show(ctx, "联系人不存在");
			return;
		}else{
			// Passes the matched card under "sortModel", the same extra key that initData reads.
			Intent intent = new Intent(ctx, CardDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("sortModel", targetContact);
			intent.putExtras(bundle);
			startActivity(intent);
			return;
		}
	}
	/**
	 * Handles the reply to updateBusiCard, sent when no picture path was given. Its flow matches
	 * delHandler, plus a special case that offers to open the existing card.
	 */
	private Handler updCardHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String respInfo = (String) msg.obj;
			loadingDialog.dismiss();
			if( respInfo == null || (respInfo != null && respInfo.length() == 0) ){
				Toaster.show(ctx, "加载失败");
				return false;
			}
			Gson gson = new GsonBuilder().create();
			UpdBusiCardResp resp = null;
			try {
				resp = NBSGsonInstrumentation.fromJson(gson, respInfo, UpdBusiCardResp.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if( resp == null ){
				Toaster.show(ctx, "加载失败");
				return false;
			}
			// For this code the screen stays open and the dialog's button runs gotoIdCard, which
			// searches by the name currently in the form.
			if ( resp.getResponse_code().equals("-1004")) {// 该名片已经在名片夹中
				InterfaceService.getListener().showAlertDlg(ctx, "该名片已经在名片夹中，点击查看", "查看", new ModelInterface.AlertDlgOkBtnOnClickListener() {
					@Override
					public void onClick() {
						gotoIdCard();
					}
				});
				return false;
			}else if(!resp.getResponse_code().equals("0000")){
				Toaster.show(ctx, resp.getResponse_desc());
				return false;
			}
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("delCardSuccess", false);
			// The response body is parsed a second time into UpdBusiCardRespBody and returned with
			// delCardSuccess=false so the caller can refresh its copy of the card.
			bundle.putSerializable("updBusiCardRespBody", NBSGsonInstrumentation.fromJson(gson, resp.getResponse_body(), UpdBusiCardRespBody.class));
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			return false;
		}
	});
	/**
	 * Handles the reply to addBusiCard, sent when a picture path was given. The duplicate-card
	 * code is checked before the general success check so it gets the open-card dialog instead of
	 * a toast.
	 */
	private Handler addCardHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String respInfo = (String) msg.obj;
			loadingDialog.dismiss();
			if( respInfo == null || (respInfo != null && respInfo.length() == 0) ){
				Toaster.show(ctx, "加载失败");
				return false;
			}
			Gson gson = new GsonBuilder().create();
			AddBusiCardResp resp = null;
			try {
				resp = NBSGsonInstrumentation.fromJson(gson, respInfo, AddBusiCardResp.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if( resp == null ){
				Toaster.show(ctx, "加载失败");
				return false;
			}
			if ( resp.getResponse_code().equals("-1004")) {// 该名片已经在名片夹中
				InterfaceService.getListener().showAlertDlg(ctx, "该名片已经在名片夹中，点击查看", "查看", new ModelInterface.AlertDlgOkBtnOnClickListener() {
					@Override
					public void onClick() {
						gotoIdCard();
					}
				});
				return false;
			}
			if(!resp.getResponse_code().equals("0000")){
				Toaster.show(ctx, resp.getResponse_desc());
				return false;
			}
			
			AddBusiCardRespBody respBody = NBSGsonInstrumentation.fromJson(gson, resp.getResponse_body(), AddBusiCardRespBody.class);
			// The result Intent carries no extras, so the caller learns only that the add
			// succeeded.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			return false;
		}
	});
	
	/**
	 * 确定更新数据
	 */
	private void updateData(){
		// The request body holds every field, including hidden phone and email rows. A row cleared
		// by a delete handler sends empty text and type "1", because its spinner was reset to
		// position 0.
		loadingDialog = new CustomLoadingDialog(ctx, R.style.dialogNeed, "正在刷新数据...");
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				UpdBusiCardReqBody reqbody = new UpdBusiCardReqBody();
				reqbody.setServiceNum(Common.userPhoneNum);
				reqbody.setBusiCardId(sortModel.getBusiCardId());
				reqbody.setName(nameEdt.getText().toString());
				reqbody.setCompany(orgEdt.getText().toString());
				reqbody.setDepartment(deptEdt.getText().toString());
				reqbody.setTitle(posiEdt.getText().toString());
				// 联系人1
				String telNum = phone0Edt.getText().toString();
				// Spinner positions are 0-based and the stored types are 1-based. This +1 mirrors
				// the -1 in initContactDataInfo, so a stored type "3" shows as position 2 and is
				// sent back as "3".
				String telType = (phone0Sp.getSelectedItemPosition() + 1 ) + "";
				reqbody.setTelNum1(telNum);
				reqbody.setTelType1(telType);
				// 联系人2
				telNum = phone1Edt.getText().toString();
				telType = (phone1Sp.getSelectedItemPosition() + 1) + "";
				reqbody.setTelNum2(telNum);
				reqbody.setTelType2(telType);
				// 联系人3
				telNum = phone2Edt.getText().toString();
				telType = (phone2Sp.getSelectedItemPosition() + 1) + "";
				reqbody.setTelNum3(telNum);
				reqbody.setTelType3(telType);
				// 联系人4
				telNum = phone3Edt.getText().toString();
				telType = (phone3Sp.getSelectedItemPosition() + 1) + "";
				reqbody.setTelNum4(telNum);
				reqbody.setTelType4(telType);
				// 联系人5
				telNum = phone4Edt.getText().toString();
				telType = (phone4Sp.getSelectedItemPosition() + 1) + "";
				reqbody.setTelNum5(telNum);
				reqbody.setTelType5(telType);
				
				// 地址
				reqbody.setAddr(addrEdt.getText().toString());
				reqbody.setPostCode(postEdt.getText().toString());
				// email
				reqbody.setEmail1(email0Edt.getText().toString());
				reqbody.setEmail2(email1Edt.getText().toString());
				
				Message msg = new Message();
				// picFilePath picks both the call and the handler. Null means an existing card, so
				// updateBusiCard replies to updCardHandler; non-null means a new card from a
				// picture, so addBusiCard replies to addCardHandler. Both calls use the same body.
				if( picFilePath == null ){
					msg.obj = InterfaceService.getListener().updateBusiCard("10014", reqbody);
					updCardHandler.sendMessage(msg);
				}else {
					msg.obj = InterfaceService.getListener().addBusiCard("10014", reqbody);
					addCardHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 初始化基本信息
	 */
	private void initBaseDataInfo(){
		// Copies the card's text fields straight into the form with no trimming or checks.
		nameEdt.setText(sortModel.getName());
		orgEdt.setText(sortModel.getCompany());
		deptEdt.setText(sortModel.getDepartment());
		posiEdt.setText(sortModel.getTitle());
	}
	
	/**
	 * 初始化显示，数据上移
	 */
	private void initContactDataInfo(){
		// 原始
		int telType0 = 0;
		// Each stored type is parsed and shifted to a 0-based spinner position; a missing or
		// non-numeric value throws, is logged, and leaves position 0.
		try {
			telType0 = Integer.parseInt(sortModel.getTelType1()) - 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		String telNum0 = sortModel.getTelNum1();
		
		int telType1 = 0;
		try {
			telType1 = Integer.parseInt(sortModel.getTelType2()) - 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		String telNum1 = sortModel.getTelNum2();
		
		int telType2 = 0;
		try {
			telType2 = Integer.parseInt(sortModel.getTelType3()) - 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		String telNum2 = sortModel.getTelNum3();
		
		int telType3 = 0;
		try {
			telType3 = Integer.parseInt(sortModel.getTelType4()) - 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		String telNum3 = sortModel.getTelNum4();
		
		int telType4 = 0;
		try {
			telType4 = Integer.parseInt(sortModel.getTelType5()) - 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		String telNum4 = sortModel.getTelNum5();
		
		// 联系人号码0
		String phoneNum0 = telNum0;
		int phoneType0 = telType0;
		// 联系人号码1
		String phoneNum1 = telNum1;
		int phoneType1 = telType1;
		// 联系人号码2
		String phoneNum2 = telNum2;
		int phoneType2 = telType2;
		// 联系人号码3
		String phoneNum3 = telNum3;
		int phoneType3 = telType3;
		// 联系人号码4
		String phoneNum4 = telNum4;
		int phoneType4 = telType4;
		// Only the first empty slot among 0 to 3 is closed: every later slot moves up one and slot
		// 4 is blanked. A null number does not count as empty, and later gaps remain. Example: "",
		// "A", "", "B", "C" becomes "A", "", "B", "C", "", so rows 0, 2 and 3 are shown.
		if( phoneNum0 != null && phoneNum0.length() == 0 ){
			// 联系人号码0
			phoneNum0 = phoneNum1;
			phoneType0 = phoneType1;
			// 联系人号码1
			phoneNum1 = phoneNum2;
			phoneType1 = phoneType2;
			// 联系人号码2
			phoneNum2 = phoneNum3;
			phoneType2 = phoneType3;
			// 联系人号码3
			phoneNum3 = phoneNum4;
			phoneType3 = phoneType4;
			// 联系人号码4
			phoneNum4 = "";
			phoneType4 = 0;
		}else if( phoneNum1 != null && phoneNum1.length() == 0 ){
			// 联系人号码1
			phoneNum1 = phoneNum2;
			phoneType1 = phoneType2;
			// 联系人号码2
			phoneNum2 = phoneNum3;
			phoneType2 = phoneType3;
			// 联系人号码3
			phoneNum3 = phoneNum4;
			phoneType3 = phoneType4;
			// 联系人号码4
			phoneNum4 = "";
			phoneType4 = 0;
		}else if( phoneNum2 != null && phoneNum2.length() == 0 ){
			// 联系人号码2
			phoneNum2 = phoneNum3;
			phoneType2 = phoneType3;
			// 联系人号码3
			phoneNum3 = phoneNum4;
			phoneType3 = phoneType4;
			// 联系人号码4
			phoneNum4 = "";
			phoneType4 = 0;
		}else if( phoneNum3 != null && phoneNum3.length() == 0 ){
			// 联系人号码3
			phoneNum3 = phoneNum4;
			phoneType3 = phoneType4;
			// 联系人号码4
			phoneNum4 = "";
			phoneType4 = 0;
		}// 否则不偏移
		// A row is shown only when its number is non-empty. Rows that are hidden keep whatever
		// spinner position and text the layout gave them.
		if( phoneNum0 != null && phoneNum0.length() > 0 ){
			phone0Sp.setSelection(phoneType0);
			phone0Edt.setText(phoneNum0);
			phone0Layout.setVisibility(View.VISIBLE);
		}else{
			phone0Layout.setVisibility(View.GONE);
		}
		if( phoneNum1 != null && phoneNum1.length() > 0 ){
			phone1Sp.setSelection(phoneType1);
			phone1Edt.setText(phoneNum1);
			phone1Layout.setVisibility(View.VISIBLE);
		}else{
			phone1Layout.setVisibility(View.GONE);
		}
		if( phoneNum2 != null && phoneNum2.length() > 0 ){
			phone2Sp.setSelection(phoneType2);
			phone2Edt.setText(phoneNum2);
			phone2Layout.setVisibility(View.VISIBLE);
		}else{
			phone2Layout.setVisibility(View.GONE);
		}
		if( phoneNum3 != null && phoneNum3.length() > 0 ){
			phone3Sp.setSelection(phoneType3);
			phone3Edt.setText(phoneNum3);
			phone3Layout.setVisibility(View.VISIBLE);
		}else{
			phone3Layout.setVisibility(View.GONE);
		}
		if( phoneNum4 != null && phoneNum4.length() > 0 ){
			phone4Sp.setSelection(phoneType4);
			phone4Edt.setText(phoneNum4);
			phone4Layout.setVisibility(View.VISIBLE);
		}else{
			phone4Layout.setVisibility(View.GONE);
		}
		// 控制添加元素显示
		if( !(phoneNum0 != null && phoneNum0.length() > 0
				&& phoneNum1 != null && phoneNum1.length() > 0
				&& phoneNum2 != null && phoneNum2.length() > 0
				&& phoneNum3 != null && phoneNum3.length() > 0
				&& phoneNum4 != null && phoneNum4.length() > 0 ) ){
			// The add link is hidden only when all five numbers are non-empty, meaning no slot is
			// free.
			addPhoneTxt.setVisibility(View.VISIBLE);
		}else{
			addPhoneTxt.setVisibility(View.GONE);
		}
		
	}
	/**
	 * 初始化邮箱显示，数据左移
	 */
	private void initEmailDataInfo(){
		// Emails get the same single shift: an empty first email with a second one present moves
		// the second into slot 0.
		String email0 = sortModel.getEmail1();
		String email1 = sortModel.getEmail2();
		if( email0 != null && email0.length() == 0 ){
			email0 = email1;
			email1 = "";
		}
		// Unlike the phone rows, a non-empty email only sets the text and leaves the row's
		// visibility as the layout defines it.
		if( email0 != null && email0.length() > 0 ){
			email0Edt.setText(email0);
		}else{
			email0Layout.setVisibility(View.GONE);
		}
		if( email1 != null && email1.length() > 0 ){
			email1Edt.setText(email1);
		}else{
			email1Layout.setVisibility(View.GONE);
		}
		// 控制添加元素显示
		if( !(email0 != null && email0.length() > 0
				&& email1 != null && email1.length() > 0 ) ){
			// The add link stays visible unless both email slots hold text.
			addEmailTxt.setVisibility(View.VISIBLE);
		}else{
			addEmailTxt.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Address and post code are copied directly, with no shifting or visibility changes.
	 */
	private void initAddrDataInfo(){
		addrEdt.setText(sortModel.getAddr());
		String post = sortModel.getPostCode();
		postEdt.setText(post);
	}
	
	/**
	 * 初始化组件显示
	 */
	private void initView() {
		// Only colours the title bar and binds views and listeners. It must run before initData,
		// which writes into the views found here.
		new TitleBarUtil().getTitleBarColor(this, R.color.color_5da8de);
		findView();
		setListener();
		titleTxt.setText("编辑名片");
		okBtn.setText("完成");
	}
	
	/**
	 * 获得控件
	 */
	private void findView() {
		backIbtn  = (ImageButton) findViewById(R.id.ib_topbar_back);
		titleTxt = (TextView) findViewById(R.id.tv_topbar_title);
		okBtn = (Button) findViewById(R.id.btn_edit);
		
		nameEdt = (EditText) findViewById(R.id.et_name);
		orgEdt = (EditText) findViewById(R.id.et_org);
		deptEdt = (EditText) findViewById(R.id.et_dept);
		posiEdt = (EditText) findViewById(R.id.et_posi);
		//手机号码0
		phone0Layout = (RelativeLayout) findViewById(R.id.rl_phone0);
		delPhone0Ibtn = (ImageButton) findViewById(R.id.ib_phone0_del);
		phone0Sp = (SpinnerView) findViewById(R.id.sp_phone0_type);
		phone0Edt = (EditText) findViewById(R.id.et_phone0_num);
		//手机号码1
		phone1Layout = (RelativeLayout) findViewById(R.id.rl_phone1);
		delPhone1Ibtn = (ImageButton) findViewById(R.id.ib_phone1_del);
		phone1Sp = (SpinnerView) findViewById(R.id.sp_phone1_type);
		phone1Edt = (EditText) findViewById(R.id.et_phone1_num);
		//手机号码2
		phone2Layout = (RelativeLayout) findViewById(R.id.rl_phone2);
		delPhone2Ibtn = (ImageButton) findViewById(R.id.ib_phone2_del);
		phone2Sp = (SpinnerView) findViewById(R.id.sp_phone2_type);
		phone2Edt = (EditText) findViewById(R.id.et_phone2_num);
		//手机号码3
		phone3Layout = (RelativeLayout) findViewById(R.id.rl_phone3);
		delPhone3Ibtn = (ImageButton) findViewById(R.id.ib_phone3_del);
		phone3Sp = (SpinnerView) findViewById(R.id.sp_phone3_type);
		phone3Edt = (EditText) findViewById(R.id.et_phone3_num);
		//手机号码4
		phone4Layout = (RelativeLayout) findViewById(R.id.rl_phone4);
		delPhone4Ibtn = (ImageButton) findViewById(R.id.ib_phone4_del);
		phone4Sp = (SpinnerView) findViewById(R.id.sp_phone4_type);
		phone4Edt = (EditText) findViewById(R.id.et_phone4_num);
		
		addPhoneTxt = (TextView) findViewById(R.id.tv_add_phone);
		// 邮箱0
		email0Layout = (RelativeLayout) findViewById(R.id.rl_email0);
		delEmail0Ibtn = (ImageButton) findViewById(R.id.ib_emial0_del);
		email0Edt = (EditText) findViewById(R.id.et_emial0_num);
		// 邮箱1
		email1Layout = (RelativeLayout) findViewById(R.id.rl_email1);
		delEmail1Ibtn = (ImageButton) findViewById(R.id.ib_emial1_del);
		email1Edt = (EditText) findViewById(R.id.et_emial1_num);
		addEmailTxt = (TextView) findViewById(R.id.tv_add_email);
		
		addrEdt = (EditText) findViewById(R.id.et_addr);
		postEdt = (EditText) findViewById(R.id.et_post);
		delCardBtn = (Button) findViewById(R.id.btn_del_card);
		preImg = (AutoAdjustHeightImageView) findViewById(R.id.iv_card);
	}
	
	/**
	 * 设置点击监听器
	 */
	private void setListener() {
		// Each click listener wraps its work between the instrumentation enter and exit calls.
		backIbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				back();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Only space characters are stripped before the length check, so a name made only
				// of spaces is rejected. The early return calls the exit hook itself so every
				// enter call is matched.
				if( nameEdt.getText().toString().replace(" ", "").length() == 0 ){
					Toaster.show(ctx, "用户名必填");
					NBSActionInstrumentation.onClickEventExit();
					return;
				}
				updateData();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		delPhone0Ibtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				delPhone0IbtnClick();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		delPhone1Ibtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				delPhone1IbtnClick();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		delPhone2Ibtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				delPhone2IbtnClick();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		delPhone3Ibtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				delPhone3IbtnClick();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		delPhone4Ibtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				delPhone4IbtnClick();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// email
		delEmail0Ibtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				delEmail0IbtnClick();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		delEmail1Ibtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				delEmail1IbtnClick();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		
		addPhoneTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Shows the first hidden phone row, from 0 up to 4. The link hides itself only
				// when row 4 appears, because no slot is then left; the shown row keeps any text
				// and type it already holds.
				if( phone0Layout.getVisibility() == View.GONE ){
					phone0Layout.setVisibility(View.VISIBLE);
				}else if( phone1Layout.getVisibility() == View.GONE ){
					phone1Layout.setVisibility(View.VISIBLE);
				}else if( phone2Layout.getVisibility() == View.GONE ){
					phone2Layout.setVisibility(View.VISIBLE);
				}else if( phone3Layout.getVisibility() == View.GONE ){
					phone3Layout.setVisibility(View.VISIBLE);
				}else if( phone4Layout.getVisibility() == View.GONE ){
					phone4Layout.setVisibility(View.VISIBLE);
					addPhoneTxt.setVisibility(View.GONE);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// email
		addEmailTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Same rule for the two email rows: showing row 1 uses the last slot, so the link
				// hides itself.
				if( email0Layout.getVisibility() == View.GONE ){
					email0Layout.setVisibility(View.VISIBLE);
				}else if( email1Layout.getVisibility() == View.GONE ){
					email1Layout.setVisibility(View.VISIBLE);
					addEmailTxt.setVisibility(View.GONE);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		delCardBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// The deletion runs only from the dialog's clear-button callback, which dismisses
				// the dialog before starting delCard.
				final DelCardDialog removeDialog = DelCardDialog.getInstance(EditCardActivity.this);
				removeDialog.buildDlg("是否删除该名片？", "删除");
				removeDialog.show();
				removeDialog.setClearButtonClickListener(new DelCardDialog.ClearButtonClickListener() {
					public void onClearClick() {
						removeDialog.dismiss();
						delCard();
					}
				});
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}
	
	
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		Intent intent = getIntent();
		// Without a "sortModel" extra the method returns at once, leaving the form as inflated
		// with nothing filled and the preview not handled.
		sortModel = (CardModel) intent.getSerializableExtra("sortModel");
		if(sortModel == null){
			return;
		}
		
		// 如果新增，图片存在
		if( intent.hasExtra("picFilePath") ){
			// A picture path marks a new card; it later sends updateData down the addBusiCard
			// path.
			picFilePath = intent.getStringExtra("picFilePath");
		}
		if( picFilePath != null ){
			Bitmap bitmap1 = PicFileUtil.getLoacalBitmap(picFilePath);
			preImg.setImageBitmap(bitmap1);
			// The delete button is hidden in this case, so only cards opened without a picture
			// path can be deleted here.
			delCardBtn.setVisibility(View.GONE);
			// The width is raised to at least the screen width and the height is fixed at 3/5 of
			// it, so the ratio is always 5/3 whatever the bitmap size. Example: a bitmap 720 wide
			// on a 1080 screen gives width 1080, height 648, ratio about 1.667.
			double width = bitmap1.getWidth();
			WindowManager wm = this.getWindowManager();
			int w = wm.getDefaultDisplay().getWidth();
			if( width < w ){
				width = w;
			}
			
			double height = (width *3) / 5.0;
			Log.i("screenW--->", "" + w);
			Log.i("width--->", "" + width);
			Log.i("height--->", "" + height);
			preImg.setAspectRatio(width / height);
		}else {
			// No picture path means an existing card, so the preview area is hidden.
			preImg.setVisibility(View.GONE);
		}
		
		initBaseDataInfo();
		initContactDataInfo();
		initEmailDataInfo();
		initAddrDataInfo();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate, and activityCreateEndIns closes it once the views
		// are set up and filled.
		NBSTraceEngine.startTracing(EditCardActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_edit);
		// Set before initView and initData because the listeners, handlers, toasts and dialogs all
		// use ctx.
		ctx = EditCardActivity.this;
		
		// The order matters: initView binds the view fields that initData then fills from the
		// card.
		initView();
		initData();
		NBSAppInstrumentation
				.activityCreateEndIns();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes through back() and still passes the event to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onRestart() {
		// Brackets super.onRestart with the instrumentation calls; there is no app logic.
		NBSAppInstrumentation
				.activityRestartBeginIns(EditCardActivity.class
						.getName());
		super.onRestart();

		NBSAppInstrumentation
				.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		// Brackets super.onResume with the instrumentation calls; there is no app logic.
		NBSAppInstrumentation
				.activityResumeBeginIns(EditCardActivity.class
						.getName());
		super.onResume();
		NBSAppInstrumentation
				.activityResumeEndIns();
	}
	@Override
	public void onStart() {
		// Reports the start to the state monitor before super.onStart, then closes the start
		// trace.
		NBSApplicationStateMonitor.getInstance().activityStarted(
				EditCardActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}
	@Override
	public void  onStop() {
		// Reports the stop to the state monitor before super.onStop; there is no app logic.
		NBSApplicationStateMonitor.getInstance().activityStopped(
				EditCardActivity.class.getName());
		super.onStop();
	}

	
}
