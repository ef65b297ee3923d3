/*
 * Shows a grid of image paths so the user can pick several and send them back. onCreate reads the
 * "data" paths and an "imageCount" cap, which defaults to 10, and hands both to ChildAdapter,
 * which tracks the selection in selectedPaths. The send view returns that selection under
 * "dataList" with RESULT_OK, but only when at least one image is picked, while the back button
 * closes without a result. sendView is kept in a static field and released in onDestroy.
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.ui.im.adapter.ChildAdapter;

import java.util.List;

/**
 * 选择多张图片时的界面
 *
 */
@NBSInstrumented
public class ShowMultiImageActivity extends Activity {

    /**
     * The cancel button is hidden in onCreate, so only the back button is shown.
     */
    Button backButton, cancelButton;
    /**
     * Static, reassigned on every onCreate and cleared when the owning activity is destroyed.
     */
    public static TextView sendView;
    private GridView gridView;
    private ChildAdapter adapter;
    private List<String> imagePaths;
    /**
     * Overwritten in onCreate by the "imageCount" extra, or by 10 when it is absent.
     */
    private int maxImageCount = -1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ShowMultiImageActivity.class.getName());
        super.onCreate(savedInstanceState);
        TitleBar bar = new TitleBar();
        bar.init(this);
        setContentView(R.layout.show_image_activity);
        gridView = (GridView) findViewById(R.id.child_grid);

        imagePaths = getIntent().getStringArrayListExtra("data");
        maxImageCount = getIntent().getIntExtra("imageCount", 10);
        // The adapter gets the grid itself as well as the path list and the cap.
        adapter = new ChildAdapter(this, imagePaths, gridView, maxImageCount);


        gridView.setAdapter(adapter);
        backButton = (Button) findViewById(R.id.btn_back);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setVisibility(View.GONE);
        // Stored in the static field, so the view outlives no more than its activity; onDestroy
        // handles the release.
        sendView = (TextView) findViewById(R.id.btn_send);

        bindClickListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // With nothing selected the tap does nothing and the screen stays open.
                if (adapter.selectedPaths.size() != 0) {
                    Intent intent2 = new Intent();
                    Bundle bundle = new Bundle();
                    // The list is passed under "dataList", a different key from the "data" extra
                    // that came in.
                    bundle.putStringArrayList("dataList", adapter.selectedPaths);

                    intent2.putExtras(bundle);
                    setResult(RESULT_OK, intent2);
                    finish();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ShowMultiImageActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ShowMultiImageActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ShowMultiImageActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ShowMultiImageActivity.class.getName());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The context check clears the field only if it still points at this activity's view, so a
        // newer instance that has already reassigned it keeps its own view.
        if (sendView != null && sendView.getContext() == this) {
            sendView = null;
        }
        super.onDestroy();
    }
}
