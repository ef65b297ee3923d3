/*
 * Passes view actions to the shared model and turns the model's status messages into view calls.
 * The constructor copies both model flags into the view's checkboxes at once, so the view's
 * widgets must exist before this object is built.
 */
package com.bramero.vwechat.ui.strangediscern.presenter.impl;

import android.os.Handler;
import android.os.Message;

import com.bramero.vwechat.ui.strangediscern.model.StrangeDiscernModel;
import com.bramero.vwechat.ui.strangediscern.presenter.IStrangeDiscernPresenter;
import com.bramero.vwechat.ui.strangediscern.view.IStrangeDiscernView;

public class StrangeDiscernPresenter implements  IStrangeDiscernPresenter {

	private IStrangeDiscernView view;

	// Update state codes sent by the model
	private Handler handler = new Handler(){
		// Each code is matched as an exact value, and codes not listed are ignored. Codes 32 and
		// 64 both close the loading dialog that 16 opened before they show their toast.
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
				case 512:
					view.showDataWarning();
					break;

				case 1024:
					view.ShowToast("网络连接失败，请检查网络。");
					break;


				case 32:
					view.hideLoading();
					view.ShowToast("更新成功");
					break;

				case 64:
					view.hideLoading();
					view.ShowToast("更新失败");
					break;

				case 128:
					view.ShowToast("号码库已是最新");
					break;

				case 16:
					view.showLoading();
					break;

				default:
					break;
			}
		}
	};

	public StrangeDiscernPresenter(IStrangeDiscernView view) {
		this.view = view;
		syncViewState();
	}

	@Override
	public void setDiscernEnabled(boolean discern) {
		StrangeDiscernModel.getInstance().setDiscernEnabled(discern);
	}

	@Override
	public void setAutoUpdate(boolean update) {
		StrangeDiscernModel.getInstance().setAutoUpdate(update);
	}

	private void syncViewState() {
		view.setDiscernChecked(StrangeDiscernModel.getInstance().isDiscernEnabled());
		view.setAutoUpdateChecked(StrangeDiscernModel.getInstance().isAutoUpdate());
	}

	@Override
	public void startUpdate(boolean forbidAutoUpdate) {
		// The flag is negated before it reaches the model. The activity's update link passes true,
		// so update receives false; confirming the data-usage prompt passes false, so update
		// receives true.
		StrangeDiscernModel.getInstance().update(handler, !forbidAutoUpdate);
	}

}
