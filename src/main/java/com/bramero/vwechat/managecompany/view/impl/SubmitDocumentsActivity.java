/*
 * Screen where the user views a document image, ticks an agreement box and triggers the document
 * actions, acting as the view for SubmitDocumentsPresenter. onCreate binds the widgets and creates
 * the presenter with the activity as both context and view, and clicks and activity results are
 * then forwarded to it. The presenter calls back through startLoading, stopLoading and Toast,
 * which hop to the UI thread. It reads the checkbox through isSubmitEnabled and sets the image
 * through showDocumentImage or setDocumentPath. Lifecycle overrides wrap the framework calls in
 * tracing instrumentation calls.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.presenter.ISubmitDocumentsPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.SubmitDocumentsPresenter;
import com.bramero.vwechat.managecompany.view.ISubmitDocumentsView;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.BaseActivity;

/**
 * <p>提交资料</p>
 */
@NBSInstrumented
public class SubmitDocumentsActivity extends BaseActivity implements ISubmitDocumentsView, View.OnClickListener {
    
    /**
     * Created at the end of onCreate; onClick and onActivityResult dereference it, so they rely on
     * onCreate having run first.
     */
    private ISubmitDocumentsPresenter presenter;
    
    /**
     * Both widgets are bound in onCreate and stay null until then; letterView is the single target
     * for both image-setting methods.
     */
    private CheckBox agreeBox;
    private ImageView letterView;
    
    @Override
    public void startLoading() {
        // Posted to the UI thread so the presenter may call this from a worker thread;
        // runOnUiThread runs it at once when already on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });
    }
    
    @Override
    public void stopLoading() {
        // Same UI-thread hop as startLoading, so a show and a hide requested from any thread reach
        // the dialog in order on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }
    
    @Override
    public boolean isSubmitEnabled() {
        // The presenter's gate for submitting: true only while the agreement checkbox is ticked.
        return agreeBox.isChecked();
    }
    
    @Override
    public void Toast(final CharSequence message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }
    
    @Override
    public void showDocumentImage(Uri uri) {
        // A null uri leaves whatever image is currently shown untouched.
        if (uri != null) {
            try {
                letterView.setImageURI(uri);
            } catch (Exception e) {
                // A failure to load the uri into the view is written to the log file instead of
                // propagating to the caller.
                LogFileUtil.getInstance().onException(e);
            }
        }
    }
    
    @Override
    public void setDocumentPath(String path) {
        // Unlike showDocumentImage, this goes through the shared ImageLoader instance and takes a
        // path string rather than a Uri.
        ImageLoader.getInstance().displayImage(path, letterView);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is handed to the presenter, which decides what
        // to do with it.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and is closed by activityCreateEndIns at the end,
        // so the whole setup is measured.
        NBSTraceEngine.startTracing(SubmitDocumentsActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_documents);
        
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        // INVISIBLE hides the top bar's update area but keeps its space in the layout, unlike
        // GONE.
        findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.a_topbar_title_text)).setText(R.string.upload_documents);
        
        agreeBox = (CheckBox) findViewById(R.id.agree_convention);
        letterView = (ImageView) findViewById(R.id.letter);
        findViewById(R.id.read_convention).setOnClickListener(this);
        findViewById(R.id.photo).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        // Created last, after every widget is bound, because the presenter may call back into view
        // methods that use them.
        presenter = new SubmitDocumentsPresenter(this, this);
        NBSAppInstrumentation.activityCreateEndIns();
    }
    
    /**
     * The documents string travels as the "documents" extra, and the result comes back to the
     * caller's onActivityResult under requestCode.
     */
    public static void launch(Activity activity, String documents, int requestCode) {
        Intent intent = new Intent(activity, SubmitDocumentsActivity.class);
        intent.putExtra("documents", documents);
        activity.startActivityForResult(intent, requestCode);
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        // The back button closes the screen, read_convention calls uploadDocuments, photo calls
        // pickImage and save calls previewDocuments; any other id does nothing.
        switch (v.getId()) {
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;
            case R.id.read_convention:
                presenter.uploadDocuments();
                break;
            case R.id.photo:
                presenter.pickImage();
                break;
            case R.id.save:
                presenter.previewDocuments();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRestart() {
        // Each lifecycle override brackets its super call with matching begin and end
        // instrumentation calls; onStart and onStop report to the application state monitor
        // instead.
        NBSAppInstrumentation.activityRestartBeginIns(SubmitDocumentsActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SubmitDocumentsActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SubmitDocumentsActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SubmitDocumentsActivity.class.getName());
        super.onStop();
    }
}
