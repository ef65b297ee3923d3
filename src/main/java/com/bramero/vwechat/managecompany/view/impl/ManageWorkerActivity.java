/*
 * Provides the shared form screen for entering a company member and leaves the presenter and any
 * extra buttons to subclasses. onCreate sets the layout, initView looks up the fields, and
 * bindListeners wires the clicks and the name watcher and then asks the subclass for a presenter
 * through createPresenter, so presenter is null until onCreate finishes. The presenter fills the
 * form through the view setters; the setters, loading, Toast and goBack calls wrap their work in
 * runOnUiThread, so they may be called from background work. Back, clear and dept clicks are
 * handled here, and every other id goes to handleOtherClick.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.presenter.IManageWorkerPresenter;
import com.bramero.vwechat.managecompany.view.IManageWorkerView;
import com.bramero.vwechat.ui.BaseActivity;

@NBSInstrumented
public abstract class ManageWorkerActivity extends BaseActivity implements View.OnClickListener, TextWatcher, IManageWorkerView {

    private EditText userNameEdit;
    /**
     * phoneEdit and presenter are package-private, so classes in this package, such as subclasses
     * here, can use them directly.
     */
    EditText phoneEdit;
    private EditText jobEdit;
    IManageWorkerPresenter presenter;
    private TextView deptText;
    private View clearButton;

    /**
     * Must run after initView, because it dereferences deptText, clearButton and userNameEdit,
     * which initView assigns.
     */
    private void bindListeners() {
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.ll_upadte_tv).setOnClickListener(this);
        findViewById(R.id.corp_contacts).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        deptText.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        userNameEdit.addTextChangedListener(this);
        // createPresenter runs here, inside onCreate, so a subclass's presenter cannot depend on
        // subclass fields that are set later in the subclass's own onCreate.
        presenter = createPresenter();
    }

    public void hideClearButton() {
        clearButton.setVisibility(View.INVISIBLE);
    }

    public void showClearButton() {
        clearButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void Toast(final CharSequence s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(s);
            }
        });
    }

    /**
     * Only userNameEdit has this watcher, so the clear button follows that field: shown once it
     * holds any character, hidden when it is emptied or null.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s != null && s.length() > 0) {
            showClearButton();
        } else {
            hideClearButton();
        }
    }

    /**
     * Required by TextWatcher; left empty because only afterTextChanged is used.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void setWorkerName(final String name) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                phoneEdit.setText(name);
            }
        });
    }

    @Override
    public void setWorkerPhone(final String userName) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                jobEdit.setText(userName);
            }
        });
    }

    /**
     * Getters read the field text directly, without runOnUiThread, and return the current value at
     * once.
     */
    @Override
    public String getWorkerPhone() {
        return userNameEdit.getText().toString();
    }

    @Override
    public void setWorkerPosition(final String job) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                userNameEdit.setText(job);
            }
        });
    }


    @Override
    public void goBack() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public String getWorkerName() {
        return jobEdit.getText().toString();
    }

    /**
     * The fields are private, so a subclass that overrides this must call super, or bindListeners
     * will dereference null views right after it.
     */
    protected void initView() {
        ((TextView) findViewById(R.id.ll_upadte_tv)).setText(R.string.finish);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText(R.string.add_worker);
        userNameEdit = (EditText) findViewById(R.id.user_name);
        phoneEdit = (EditText) findViewById(R.id.phone_num);
        jobEdit = (EditText) findViewById(R.id.job);
        deptText = (TextView) findViewById(R.id.dept);
        clearButton = findViewById(R.id.clear_user_name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
    	NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            // The clear button asks the presenter to clear the inputs instead of emptying a field
            // itself.
            case R.id.clear_user_name:
                presenter.clearInputs();
                break;
            case R.id.a_topbar_left_btn:
                goBack();
                break;
            case R.id.dept:
                presenter.saveWorker();
                break;
            default:
                // Ids not matched above, including save, corp_contacts and the header button wired
                // in bindListeners, go to the subclass.
                handleOtherClick(v.getId());
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Receives every clicked view id that onClick does not handle itself.
     */
    protected abstract void handleOtherClick(int viewId);

    /**
     * Called once from bindListeners during onCreate; the result is stored and used for clicks and
     * activity results.
     */
    protected abstract IManageWorkerPresenter createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: layout first, then the view lookup, then the listeners and presenter
        // that use those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_add_worker);
        initView();
        bindListeners();
    }

    @Override
    public void startLoading() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showLoadingDialog();
            }
        });

    }

    @Override
    public void stopLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void setWorkerDept(final String dept) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deptText.setText(dept);
            }
        });
    }


    @Override
    public String getWorkerPosition() {
        return phoneEdit.getText().toString();
    }

}
