/*
 * Screen that shows email notifications in a RecyclerView and passes scrolling, clicks, long
 * presses and toolbar taps to its presenter, which answers through IEmailNotifysView. A broadcast
 * whose from extra is "email" refreshes the list at once while the screen is visible. Otherwise it
 * records a pending refresh that onStart runs on the next start. Scrolling up to the first row
 * asks for the next page, and the right toolbar button opens the login screen. Lifecycle methods
 * wrap their super calls in the performance agent's begin and end calls.
 */
package com.bramero.vwechat.mail.emailnotify.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.MailSetupActivity;
import com.bramero.vwechat.mail.emailnotify.presenter.EmailNotifysPresenter;
import com.bramero.vwechat.mail.emailnotify.presenter.IEmailNotifysPresenter;
import com.bramero.vwechat.mail.emailnotify.presenter.OnItemClickListener;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.model.ChatEntity;

import java.util.List;

@NBSInstrumented
public class EmailNotifysActivity extends BaseActivity implements
		IEmailNotifysView, View.OnClickListener, OnItemClickListener {
	private EmailNotifysAdpter adapter = new EmailNotifysAdpter();
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private IEmailNotifysPresenter presenter;
	/**
	 * Set to true in onStart and to false in onStop; it decides whether a broadcast refreshes now
	 * or later.
	 */
	private boolean visible;
	private boolean needRefresh;
	private BroadcastReceiver emailReceiver= new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if("email".equals(intent.getStringExtra("from"))){
				if (visible) {
					presenter.refresh();
				}
				// Cleared when the refresh happens now, and set when the screen is hidden so that
				// onStart can catch up.
				needRefresh = !visible;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(EmailNotifysActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_notifys);
		TextView rightButton =  (TextView)findViewById(R.id.toolbar_right);
		findViewById(R.id.toolbar_left).setOnClickListener(this);
		rightButton.setOnClickListener(this);
		rightButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.enter_the_email_address_icon, 0);
		((TextView)findViewById(R.id.toolbar_title)).setText(getString(R.string.v_email_notify));
		recyclerView = (RecyclerView) findViewById(R.id.email_notifys);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(scrollListener);
		adapter.setItemClickListener(this);
		// Choosing the long-press dialog item deletes the entry through the presenter.
		adapter.setLongClickListener(longClickListener);
		// Created only after the adapter and list are wired, because its constructor refreshes and
		// calls showEntities at once.
		presenter = new EmailNotifysPresenter(this, this);
		// Registered after the presenter exists, so onReceive never sees a null presenter; the
		// receiver is unregistered in onDestroy.
		registerReceiver(emailReceiver, new IntentFilter("com.bramero.vwechat.V2"));
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private OnItemClickListener longClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(View view, Object entity) {
			presenter.deleteEntity((ChatEntity) entity);
		}
	};

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView view, int newState) {
			// Fires once scrolling stops with the top row visible; the presenter ignores it when
			// there is no more data.
			if (newState == RecyclerView.SCROLL_STATE_IDLE
					&& layoutManager.findFirstVisibleItemPosition() == 0)
				presenter.loadMore();
		}
	};

	@Override
	public void showEntities(List<ChatEntity> entities) {
		adapter.setEntities(entities);
		// Jumps to the last row after a full reload; the presenter calls this only with a
		// non-empty list.
		recyclerView.scrollToPosition(adapter.getItemCount() - 1);
	}

	@Override
	public void refreshAfterLoad(int startPosition) {
		adapter.notifyDataSetChanged();
		// startPosition is the number of rows just inserted at the front, which is the index of
		// the row that was on top before the load.
		recyclerView.scrollToPosition(startPosition);
	}

	@Override
	public void notifyAdapter() {
		// Used after a deletion: the adapter holds the presenter's list, so a redraw is all it
		// needs.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void showLoginError() {
		// Built with setCancelable(false), so it closes only through its two buttons; the positive
		// one opens mail setup.
		new MyAlertDialog.Builder(this).setTitle("账号安全验证").setCancelable(false)
				.setMessage(String.format("%s验证失败。请检查账号密码是否正确。", MailConfigModel.getUserName()))
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(
								EmailNotifysActivity.this,
								MailSetupActivity.class));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, EmailNotifysActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onItemClick(View view, Object entity) {
		presenter.onEntityClick((ChatEntity) entity);
	}

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(EmailNotifysActivity.class.getName());
		super.onStart();
		visible = true;
		// needRefresh stays set if refresh throws, so the next start tries again.
		if (needRefresh) {
			try {
				presenter.refresh();
				needRefresh = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(emailReceiver);
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(EmailNotifysActivity.class.getName());
		super.onStop();
		visible = false;
	}
	
	 @Override  
     public boolean onKeyDown(int keyCode, KeyEvent event) {  
     	return super.onKeyDown(keyCode, event);  
     }

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {	
		case R.id.toolbar_left:
			onBackPressed();
			break;
		case R.id.toolbar_right:

			// The right toolbar button opens the login screen, not mail setup.
			presenter.openLogin();

			break;		
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onRestart() {
		// The agent's begin and end calls wrap the super call.
		NBSAppInstrumentation.activityRestartBeginIns(EmailNotifysActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(EmailNotifysActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

}
