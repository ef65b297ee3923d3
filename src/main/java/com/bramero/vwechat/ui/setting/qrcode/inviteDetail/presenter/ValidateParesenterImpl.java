/*
 * Runs the invite check for InviteDetailActivity: it shows the loading state, passes the operating
 * member, QR creator and group ids to ValidateModelImpl, and then uses the listener's reply to
 * either toast the failure or tell the screen the invite succeeded.
 */
package com.bramero.vwechat.ui.setting.qrcode.inviteDetail.presenter;

import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.setting.qrcode.inviteDetail.model.ValidateModel;
import com.bramero.vwechat.ui.setting.qrcode.inviteDetail.model.ValidateModelImpl;
import com.bramero.vwechat.ui.setting.qrcode.inviteDetail.view.InviteDetailActivity;

public class ValidateParesenterImpl implements ValidatePresenter {
	private InviteDetailActivity view;
	private ValidateModel model;

	public ValidateParesenterImpl(InviteDetailActivity view) {
		this.view = view;
		model = new ValidateModelImpl();
	}

	@Override
	public void validate(String operationMemberId, String qrcodeCreaterId,
			long groupId) {
		view.startLoading();
		model.validate(operationMemberId, qrcodeCreaterId, groupId,
				new IRequestListener() {

					@Override
					public void onFailed(Object o) {
						// String.valueOf turns whatever failure object arrives into toast text,
						// giving "null" for a null object.
						view.Toast(String.valueOf(o));
						view.stopLoading();
					}

					@Override
					public void onSuccess(Object o) {
						view.stopLoading();
						view.onInviteSuccess();
					}
				});
	}

}
