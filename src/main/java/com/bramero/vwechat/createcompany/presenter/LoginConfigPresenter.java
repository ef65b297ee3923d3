/*
 * Finishes a login by writing the current user into the ACache and the application object,
 * removing any cached password, and opening the home tab screen. The first time each user logs in,
 * it also passes the current Activity's Intent extras to the home screen.
 */
package com.bramero.vwechat.createcompany.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.model.ICorpReserveFieldModel;
import com.bramero.vwechat.createcompany.model.impl.CorpReserveFieldModel;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LoginConfig;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.rennodor.utils.StringUtils;

public class LoginConfigPresenter implements ILoginConfigPresenter {

	private LoginConfig loginConfig;
	private Context context;
	private RequestView view;
	private ACache cache;
	private ICorpReserveFieldModel corpReserveFieldModel;
	public LoginConfigPresenter(RequestView view,Context context) {
		this.context = context;
		this.view = view;
		this.cache = ACache.get(context);
		this.corpReserveFieldModel = new CorpReserveFieldModel();
	}
	
	/*******
	 * 登录之后 跳转之前保存的数据 包括 userName ... (密码不落盘)
	 **/
	@Override
	public void loginWithConfig(LoginConfig loginConfig) {
		this.loginConfig = loginConfig;
		// A null config shows a failure toast, stops loading and never navigates.
		if (this.loginConfig == null) {
			view.Toast("登陆失败！");
			view.stopLoading();
			return;
		}
		// 保存当前登陆用户的信息到缓存
		saveUserSession();
		// 判断是否设置过手势密码标记
		String gestures = cache.getAsString(loginConfig.getInputUser()+"_ISUSEGESTURES");
		Intent intent = new Intent();
		// The flag is kept per user, for example "u1_ISUSEGESTURES". If it is missing or "false",
		// it is set to "true" and the extras are copied; later logins start the home screen with
		// an empty Intent.
		if (StringUtils.isEmpty(gestures) || "false".equals(gestures)) {
			// 第一次时记录标记, 并传递当前页面的参数
			cache.put(loginConfig.getInputUser() + "_ISUSEGESTURES", "true");
			// Requires the context given to the constructor to be an Activity.
			intent.putExtras(((Activity) context).getIntent());
		}

		LoginUtil.saveParam1(false);
		intent.setClass(context, HomeTabHostAcitivity.class);
		context.startActivity(intent);
	}

	/**
	 * Both CURRENT_USER and userName hold the input user, and numberLimit goes under needCountStr.
	 * The password is never written.
	 */
	void saveUserSession(){
		cache.put("CURRENT_USER", loginConfig.getInputUser());
		cache.put("needCountStr", loginConfig.getNumberLimit());
		cache.put(loginConfig.getInputUser() + ".SQLITE","1");
		cache.put("userName", loginConfig.getInputUser());
		cache.remove("passWord");
		VWeChatApplication.getInstance().setUserName(loginConfig.getInputUser());
		VWeChatApplication.getInstance().setGoBack(false);
	}
}
