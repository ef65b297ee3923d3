/*
 * Android screen where the user names a new group, forwarding edits and clicks to
 * CreateGroupPresenter and acting as its ICreateGroupView. onCreate sets the layout and then calls
 * initViews, which must find the widgets before building the presenter, because its constructor
 * immediately calls back into the clear and Next button methods. Toast and the loading methods are
 * posted through runOnUiThread, so they still work when the presenter calls them from its request
 * listener. The lifecycle overrides wrap their super calls in NBS tracing hooks.
 */
package com.bramero.vwechat.chatgroup.create.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.create.presenter.CreateGroupPresenter;
import com.bramero.vwechat.chatgroup.create.presenter.ICreateGroupPresenter;
import com.bramero.vwechat.ui.BaseActivity;

@NBSInstrumented
public class CreateGroupActivity extends BaseActivity implements ICreateGroupView, View.OnClickListener, TextWatcher{

	private ImageView clearButton;
	private EditText nameEditText;
	private Button nextButton;
	private ICreateGroupPresenter presenter;

	private void initViews() {
		nameEditText = (EditText)findViewById(R.id.group_name);
		clearButton = (ImageView)findViewById(R.id.clear);
		nextButton = (Button)findViewById(R.id.next_step);
		
		nextButton.setOnClickListener(this);
		nameEditText.addTextChangedListener(this);
		// Caps the name at 32 characters; the presenter needs at least 2 to enable Next.
		nameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
		
		findViewById(R.id.toolbar_left).setOnClickListener(this);
		((TextView)findViewById(R.id.toolbar_title)).setText(getString(R.string.group_create_group));
		
		// Must come after the findViewById calls: the constructor calls onNameChanged(""), which
		// touches clearButton and nextButton.
		presenter = new CreateGroupPresenter(this, this);

		clearButton.setOnClickListener(this);
		// Tapping the row around the field focuses it and toggles the soft keyboard.
		findViewById(R.id.rl_change_group_name_at_edit).setOnClickListener(this);
	}

	public static void start(Activity context){
		Intent intent = new Intent(context, CreateGroupActivity.class);
		// Started for a result with request code 0, so the caller gets onActivityResult when the
		// presenter finishes this screen.
		context.startActivityForResult(intent, 0);
	}

	@Override
	public void hideClearButton() {
		clearButton.setVisibility(View.GONE);
	}

	@Override
	public void showClearButton() {
		clearButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void enableNextButton() {
		nextButton.setEnabled(true);
	}

	@Override
	public void disableNextButton() {
		nextButton.setEnabled(false);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void Toast(final CharSequence msg) {
		
		// Posted to the main thread so a toast can be requested from any thread.
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Toast.makeText(CreateGroupActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs on every edit, including setName("") from clearName, so the button states always
		// follow the current text.
		presenter.onNameChanged(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public String getName() {
		return nameEditText.getText().toString();
	}

	@Override
	public void onClick(View v) {
		// The enter and exit hooks bracket the whole switch, so every click is traced, including
		// ids with no case.
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.next_step:
			presenter.selectMembers();
			break;

		case R.id.toolbar_left:
			this.finish();
			break;

		case R.id.clear:
			presenter.clearName();
			break;
		case R.id.rl_change_group_name_at_edit:
			nameEditText.requestFocus();
			InputMethodManager imm = (InputMethodManager)nameEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;

		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate and its end mark follows initViews, so the whole
		// setup is measured.
		NBSTraceEngine.startTracing(CreateGroupActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_create);
		initViews();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void setName(String name) {
		// setText fires afterTextChanged, so clearing the name also hides the clear button and
		// disables Next.
		nameEditText.setText(name);
	}

	@Override
	public void startLoading() {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				showLoadingDialog();
			}});
	
	}

	@Override
	public void stopLoading() {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				dismissLoadingDialog();
			}});
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(CreateGroupActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(CreateGroupActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(CreateGroupActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(CreateGroupActivity.class.getName());
		super.onStop();
	}

}
