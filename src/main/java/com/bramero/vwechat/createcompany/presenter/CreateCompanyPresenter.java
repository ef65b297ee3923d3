/*
 * Validates the user-name, city and company-name fields and sends a create request through
 * CompanyModel. When creation succeeds, it logs in with the phone number and password from the
 * launching Intent by means of an AutoLoginPresenter. The city list from the Intent backs both the
 * picker and selection by position.
 */
package com.bramero.vwechat.createcompany.presenter;

import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.bean.Company;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.createcompany.model.ICompanyModel;
import com.bramero.vwechat.createcompany.model.impl.CompanyModel;
import com.bramero.vwechat.createcompany.view.ICreateCompanyView;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.view.OnShowValidateDlg;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class CreateCompanyPresenter implements ICreateCompanyPresenter {

	private ICreateCompanyView view;

	private ICompanyModel companyModel;

	private String telNum;

	private String password;

	private List<String> cities;

	private boolean nameSuggested;

	private IAutoLoginPresenter autoLoginPresenter;

	private IRequestListener createListener = new IRequestListener() {

		@Override
		public void onSuccess(Object response) {

			view.Toast("企业创建成功!");
			view.stopLoading();
			// Loading stops here, and startLogin then starts it again for the login step.
			loginWithNewAccount();
		}

		// Shows the server's description for any failure. Code -1053 also sends the user to the
		// login screen.
		@Override
		public void onFailed(Object failedObj) {

			HttpResponse errResponse = (HttpResponse) failedObj;
			view.Toast(errResponse.getResponseDesc());
			view.stopLoading();
			if ("-1053".equals(errResponse.getResponseCode())) {
				view.navigateToLogin();
			}

		}
	};

	public CreateCompanyPresenter(ICreateCompanyView view,OnShowValidateDlg oView,Intent intent,Context context) {
		this.view = view;
		this.companyModel = new CompanyModel(createListener);
		this.autoLoginPresenter = new AutoLoginPresenter(view, oView, context);
		this.telNum = intent.getStringExtra("phone_num");
		this.password = intent.getStringExtra("password");
		this.cities = intent.getStringArrayListExtra("cities");

	}

	@Override
	public void createCompany() {

		String userName = view.getUserName();
		String city = view.getCity();
		// A fixed suffix is always appended; for example, the field "Acme" becomes "Acme体验集团".
		String companyName = new StringBuilder().append(view.getCompanyName()).append("体验集团").toString();


		Company company = new Company();
		company.setTelNum(telNum);
		company.setCorpName(companyName);
		company.setMemberName(userName);
		company.setRegionName(city);
		company.setSessionId(VWeChatApplication.getInstance().getSessionId());

		companyModel.createCompany(company);
	}

	@Override
	public void showCities() {

		view.showCityChoices(cities);
	}

	/*******
	 * 企业创建好之后 使用新的账号密码登陆
	 *
	 */
	public void loginWithNewAccount() {
		// The constructor always stores an AutoLoginPresenter, so this cast holds. Type 2 means no
		// verify code is sent.
		AutoLoginPresenter autoPresenter = (AutoLoginPresenter) autoLoginPresenter;
		autoPresenter.setPassword(password);
		autoPresenter.setTelNum(telNum);
		autoPresenter.startLogin(2);
	}

	@Override
	public void validateInput(Context context) {

		String userName = view.getUserName();

		if (StringUtils.isEmpty(userName)) {
			view.Toast("请输入用户名");
			return;
		}

		String city = view.getCity();

		if (StringUtils.isEmpty(city)) {

			view.Toast("请选择所在城市");
			return;
		}

		String companyName = view.getCompanyName();

		if (StringUtils.isEmpty(companyName)) {

			view.Toast("请输入集团名称");
			return;
		}
		// Starts loading and hands off to the view's sensitive-word check under the "username"
		// tag; this method never calls createCompany itself.
		view.startLoading();
		view.checkSensitive(userName, "您注册的用户名含有敏感词，请修改后重新提交", "username");

	}

	@Override
	public void suggestCorpName() {

		String userName = view.getUserName();

		// Fires at most once per presenter. It fills "name的" only while the company field is
		// empty, so the user "Li" later yields "Li的体验集团".
		if (StringUtils.isEmpty(view.getCompanyName()) && !nameSuggested) {

			nameSuggested = true;
			view.setCompanyName(userName + "的");
		}
	}

	@Override
	public void selectCity(int position) {

		// A null list or a position at or past its size is ignored.
		if (cities != null && cities.size() > position) {

			view.setCity(cities.get(position));
		}
	}

}
