/*
 * Screen for renaming a group chat: it shows the current name in an edit field, lets the user
 * clear or edit it, and returns the new name to the caller through the activity result. Clicks go
 * to GroupRenamePresenter, which validates the name and calls back into this class through
 * IGroupRenameView to toggle the loading dialog and finish with RESULT_OK. A text watcher makes
 * the confirm button clickable only while the field holds at least two characters, and the back
 * button or back key finish with RESULT_CANCELED. The lifecycle overrides wrap their superclass
 * calls in tracing hooks.
 */
package com.bramero.vwechat.chatgroup.rename.view;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.rename.presenter.GroupRenamePresenter;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;

@NBSInstrumented
public class GroupRenameActivity extends BaseActivity implements IGroupRenameView,
    View.OnClickListener {

  private GroupRenamePresenter presenter;
  private ACache mCache;
  private LinearLayout okLayout;
  private EditText groupNameEditText;
  private ImageView clearImageView;
  private TextView updateTextView;
  private RelativeLayout editLayout;

  @Override
  public void onCreate(Bundle bundle) {
    NBSTraceEngine.startTracing(GroupRenameActivity.class.getName());
    super.onCreate(bundle);
    setContentView(R.layout.change_group_name);
    mCache = ACache.get(this);
    initView();
    initListener();
    // Created after initView and initListener because its constructor fills the field via
    // setGroupName; that setText fires the text watcher, so the confirm state matches the loaded
    // name from the start.
    presenter = new GroupRenamePresenter(this, this, getIntent().getStringExtra("groupId"));
    NBSAppInstrumentation.activityCreateEndIns();
  }

  @Override
  public void onClick(View view) {
    NBSActionInstrumentation.onClickEventEnter(view, this);
    switch (view.getId()) {
      case R.id.ok:
        presenter.renameGroup();
        break;
      case R.id.iv_change_group_name_at_delete:
        groupNameEditText.setText("");
        break;
      case R.id.rl_change_group_name_at_edit:
        groupNameEditText.requestFocus();
        InputMethodManager imm =
            (InputMethodManager) groupNameEditText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard after focusing the field, so tapping the edit area opens or
        // closes it.
        imm.toggleSoftInput(0,
            InputMethodManager.HIDE_NOT_ALWAYS);
        break;
      case R.id.back:
        finishWithCancel();
        break;
      default:
        break;
    }
    NBSActionInstrumentation.onClickEventExit();
  }

  /**
   * Blocks clicks on the confirm layout and greys its label; enableConfirm reverses both.
   */
  public void disableConfirm() {
    okLayout.setClickable(false);
    updateTextView.setTextColor(getResources().getColor(R.color.color_bad6ef));
  }

  public void enableConfirm() {
    okLayout.setClickable(true);
    updateTextView.setTextColor(getResources().getColor(R.color.color_white));
  }

  public void finishWithCancel() {
    // Hides the keyboard tied to the name field's window before reporting a cancel.
    InputMethodManager imm =
        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(groupNameEditText.getWindowToken(), 0);
    setResult(RESULT_CANCELED, new Intent());
    finish();
    overridePendingTransition(R.anim.push_in, R.anim.push_out);
  }

  @Override
  public void finishWithResult() {
    stopLoading();
    // Reads the field again at finish time, so the returned name is the text as it stands when the
    // success callback arrives.
    String groupName = getGroupName();
    Intent data = new Intent();
    data.putExtra("groupName", groupName);
    setResult(RESULT_OK, data);
    finish();
    overridePendingTransition(R.anim.push_in, R.anim.push_out);
  }

  @Override
  public String getGroupName() {
    return groupNameEditText.getText().toString();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // A first back press cancels like the back button but without hiding the keyboard; repeated
    // key events and other keys return false, leaving them unconsumed.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      setResult(RESULT_CANCELED, new Intent());
      finish();
      overridePendingTransition(R.anim.push_in, R.anim.push_out);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void setGroupName(String groupName) {
    groupNameEditText.setText(groupName);
  }

  @Override
  public void startLoading() {
    showLoadingDialog();
  }

  @Override
  public void stopLoading() {
    dismissLoadingDialog();
  }

  private void initListener() {
    okLayout.setOnClickListener(this);

    groupNameEditText.addTextChangedListener(textWatcher);
    // Caps typing at 32 characters, the same limit the presenter's validation enforces.
    groupNameEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(32)});
    clearImageView.setOnClickListener(this);
    editLayout.setOnClickListener(this);
    findViewById(R.id.back).setOnClickListener(this);
  }

  private void initView() {
    okLayout = (LinearLayout) findViewById(R.id.ok);
    groupNameEditText = (EditText) findViewById(R.id.groupNameEditText);
    updateTextView = (TextView) findViewById(R.id.ll_upadte_tv);
    clearImageView = (ImageView) findViewById(R.id.iv_change_group_name_at_delete);
    editLayout = (RelativeLayout) findViewById(R.id.rl_change_group_name_at_edit);
  }

  public static void start(Context context, String groupId, int requestCode) {
    Intent i = new Intent(context, GroupRenameActivity.class);
    i.putExtra("groupId", groupId);
    // The cast requires an Activity context, since the result comes back to its onActivityResult
    // with requestCode; any other context throws here and a launch error toast is shown instead.
    try {
      ((Activity) context).startActivityForResult(i, requestCode);
    } catch (Exception e1) {
      Toast.makeText(context, "启动出错", Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onRestart() {
    NBSAppInstrumentation.activityRestartBeginIns(GroupRenameActivity.class.getName());
    super.onRestart();
    NBSAppInstrumentation.activityRestartEndIns();
  }

  @Override
  public void onResume() {
    NBSAppInstrumentation.activityResumeBeginIns(GroupRenameActivity.class.getName());
    super.onResume();
    NBSAppInstrumentation.activityResumeEndIns();
  }

  @Override
  public void onStart() {
    NBSApplicationStateMonitor.getInstance().activityStarted(GroupRenameActivity.class.getName());
    super.onStart();
    NBSAppInstrumentation.activityStartEndIns();
  }

  @Override
  public void onStop() {
    NBSApplicationStateMonitor.getInstance().activityStopped(GroupRenameActivity.class.getName());
    super.onStop();
  }

  private TextWatcher textWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Reads the whole field rather than s; for example "A" disables confirm and "AB" enables it,
      // while "  " also enables it but is rejected by the presenter after trimming.
      if (groupNameEditText.getText().toString().length() < 2) {
        disableConfirm();
      } else {
        enableConfirm();
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }
  };
}
