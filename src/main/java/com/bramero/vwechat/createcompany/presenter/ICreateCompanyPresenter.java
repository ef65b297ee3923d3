package com.bramero.vwechat.createcompany.presenter;

import android.content.Context;

/**
 * Company-creation screen actions: showing and choosing cities, validating input before a
 * sensitive-word check, suggesting a corporate name, and sending the creation request.
 */
public interface ICreateCompanyPresenter {

	/*******
	 * 显示城市选择框
	 * 
	 * **/
	void showCities();

	/*******
	 * 创建企业
	 * 
	 * **/
	void createCompany();

	/*******
	 * 验证输入框的信息,若合格,就检查用户名是否含有敏感词
	 * 
	 * **/
	void validateInput(Context context);

	/*******
	 * 用户名输入之后,及时给出企业名称建议
	 * 
	 * **/
	void suggestCorpName();

	/*******
	 * 选择城市后的操作
	 * 
	 * **/
	void selectCity(int position);
}
