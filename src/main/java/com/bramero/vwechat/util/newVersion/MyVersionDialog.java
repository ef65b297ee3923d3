/*
 * Shows the new-version prompt built from an UpdateInfo, in either a forced or an optional form.
 * The constructor taking a listener loads the layout and stores the context, cache, listener, flag
 * and info, then calls initViews and bindListeners; initViews reads forceUpdate and updateInfo, so
 * both must be set before it runs. The confirm button hands off to the listener. The other button
 * either ends the app (forced) or records today's dismissal in ACache and may start a background
 * download. Every dismiss sets the application's need-dialog flag back to true, so a later check
 * may show a prompt again.
 */
package com.bramero.vwechat.util.newVersion;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.util.newVersion.bean.UpdateInfo;
import com.rennodor.utils.StringUtils;

import java.util.Calendar;

public class MyVersionDialog extends Dialog implements DialogInterface {
	TextView updateDescView;

	/**
	 * Set by the listener constructor before the views are built; it picks the layout texts in
	 * initViews and the cancel button's action.
	 */
	boolean forceUpdate = false;

	LinearLayout okButton;

	LinearLayout cancelButton;
	TextView updateInfoLabel;
	private UpdateInfo updateInfo;
	ACache cache;

	public MyVersionDialog(Context context, int theme) {
		super(context, theme);
		// With this set, the back key and outside touches do not close the prompt; only the two
		// buttons lead to dismiss.
		setCancelable(false);
	}

	Context context;

	private void initViews() {
		okButton = (LinearLayout) findViewById(R.id.ll_button_ok);
		cancelButton = (LinearLayout) findViewById(R.id.ll_button_cancel);
		updateDescView = (TextView) findViewById(R.id.soft_update_des);
		updateDescView.setMovementMethod(ScrollingMovementMethod.getInstance());
		updateInfoLabel = (TextView) findViewById(R.id.soft_update_info);
		// The forced path calls logoutConnection while the dialog is still being constructed,
		// before show is called.
		if (forceUpdate) {
			LoginUtil.logoutConnection(context);
			((TextView) findViewById(R.id.soft_update_later)).setText("退出");
			cancelButton.setVisibility(View.GONE);
			((TextView) findViewById(R.id.soft_update_updatebtn)).setText("立即更新");
			updateInfoLabel.setVisibility(View.VISIBLE);
			updateDescView.setVisibility(View.VISIBLE);
			updateInfoLabel.setText("更新内容如下：");
			updateDescView.setText(updateInfo.getDescs());
		} else {
			// When there is no description, the label and the text area are both hidden, so only
			// the title remains.
			if (StringUtils.isEmpty(updateInfo.getDescs())) {
				updateInfoLabel.setVisibility(View.GONE);
				updateDescView.setVisibility(View.GONE);
			} else {
				updateDescView.setVisibility(View.VISIBLE);
				updateInfoLabel.setText("更新内容如下：");
				updateDescView.setText(updateInfo.getDescs());
			}
		}
		((TextView) findViewById(R.id.soft_update_title)).setText("发现新版本" + updateInfo.getVer());
	}

	private void startDownload() {
		// Writes the key "<version>_temp_<date>", which VersionCheck.hasDismissedToday reads, so
		// no automatic prompt for this version appears again today.
		cache.put(updateInfo.getVer() + "_temp_" + getTodayDate(), "true");
		// A background download is only considered when silent download is enabled and the network
		// type is exactly "WIFI"; in every other case this just records the dismissal and closes.
		if (VersionInfoUtils.getInstance().isSilenceDownload() && "WIFI".equals(LoginUtil.GetNetworkType())) {
			// If a download is already running, no second task is built.
			if (DownloadDialog.downloading) {
				dismiss();
				return;
			}
			DownloadAppTask downloadTask = new DownloadAppTask(updateInfo.getUrl(), "", context);
			downloadTask.setVersionTag(updateInfo.getVer());
		}
		dismiss();
	}

	@Override
	public void dismiss() {
		// Resets the flag that VersionCheck.showUpdateDialog clears before showing, so the next
		// check can show a dialog again.
		VWeChatApplication.getInstance().setNeedDialog(true);
		super.dismiss();
	}

	private String getTodayDate() {
		Calendar cal = Calendar.getInstance();// 当前日期
		int year = cal.get(Calendar.YEAR);// 获取年份
		int month = cal.get(Calendar.MONTH);// 获取月份
		int day = cal.get(Calendar.DATE);// 获取日
		// Calendar.MONTH counts from 0, hence the +1; month and day are not zero-padded, and this
		// format must stay identical to VersionCheck.getTodayDate or the dismissal keys will not
		// match.
		return year + "-" + (month + 1) + "-" + day;

	}

	private void bindListeners() {
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// The listener must be non-null; it runs before the dialog closes.
				listener.onConfirm();
				dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// In forced mode, dismissing is not an option: the user is logged out, every
				// activity is finished and the process is killed.
				if (forceUpdate) {
					dismiss();
					LoginUtil.logout("no");
					ActivityManager.finishAllActivities();
					android.os.Process.killProcess(android.os.Process.myPid());

				} else {
					startDownload();
				}
				NBSActionInstrumentation.onClickEventExit();

			}
		});

	}

	private PriorityListener listener;

	public MyVersionDialog(Context context, PriorityListener listener, boolean forceflag, UpdateInfo updateInfo) {
		this(context, R.style.dialogNeed);
		// The layout must be set before initViews, because findViewById resolves against it.
		setContentView(R.layout.new_a_version_selector);
		this.context = context;
		cache = ACache.get(context);
		this.listener = listener;
		this.forceUpdate = forceflag;
		this.updateInfo = updateInfo;
		initViews();
		bindListeners();

	}

	public interface PriorityListener {
		public void onConfirm();
	}

}
