/*
 * Lets the user pick a font size with a custom seek bar and previews it on three sample texts and
 * the user's avatar. Each seek bar touch applies the size at once and saves it through the
 * font-size cache, while currentFontSize keeps the value the screen opened with. When the user
 * leaves by the back arrow or the back key, the saved size is compared with that opening value. If
 * it differs, font-size observers are notified and RESULT_OK is set for the caller.
 */
package com.bramero.vwechat.ui.theother;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.font.observable.FontSizeObservable;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.util.fontsize.FontSizeCacheUtil;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.bramero.vwechat.view.customSeekbar.CustomSeekbar;
import com.bramero.vwechat.view.customSeekbar.ResponseOnTouch;
import com.rennodor.utils.StringUtils;

@NBSInstrumented
public class FontSizeSetActivity extends BaseActivity {

    private TextView content0Text;
    private TextView content1Text;
    private TextView content2Text;
    private ImageView avatarView;
    /**
     * Overwritten in initView with the cached size. It is the baseline that exitWithResult
     * compares against, not the live selection.
     */
    private int currentFontSize = 1;

    private void exitWithResult() {
        int fontSize = FontSizeCacheUtil.getFontSize();
        // Example: opened at 1 and slid to 3, the saved size differs and observers are told. Slid
        // from 1 to 3 and back to 1, nothing is sent and no result is set, so the caller gets the
        // default canceled result.
        if (fontSize != currentFontSize) {
            FontSizeObservable.getInstance().notifyObservers(null);
            setResult(RESULT_OK);
        }
        finish();
    }

    private void applyFontSize(int size) {
        FontSizeCacheUtil.applyFontScale(this, size);
        // Setting the same 16sp again makes each preview TextView recompute its pixel size from
        // the context's current display metrics. This lets a scale change made by the line above
        // take effect on them.
        content0Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        content1Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        content2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
    }

    private void initData() {
        String headUri = LoginUtil.getUserAvatar();
        // The default head is drawn first, so the avatar shows something even when no avatar URI
        // exists or loading has not finished.
        DefaultHeadUtil.getInstance().showDefaultHead(LoginUtil.getMemberID(), avatarView);
        if (StringUtils.isNotEmpty(headUri)) {
            HeadIconLoader.getInstance().loadHeadIcon(headUri, avatarView);
        }
    }

    private void initView() {
        content0Text = (TextView) findViewById(R.id.tv_content_0);
        content1Text = (TextView) findViewById(R.id.tv_content_1);
        content2Text = (TextView) findViewById(R.id.tv_content_2);

        avatarView = (ImageView) findViewById(R.id.iv_avt_0);
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.ll_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                exitWithResult();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        CustomSeekbar customSeekbar = (CustomSeekbar) findViewById(R.id.custom_seek_bar);
        int fontSize = FontSizeCacheUtil.getFontSize();
        currentFontSize = fontSize;
        // The seek bar and previews start from the cached size, so the screen shows the current
        // setting before any touch.
        customSeekbar.setProgress(fontSize);
        applyFontSize(fontSize);
        customSeekbar.setResponseOnTouch(new ResponseOnTouch() {
            @Override
            public void onTouchResponse(int fontSize) {
                applyFontSize(fontSize);
                // Saving on every touch is what lets exitWithResult detect a change later by
                // reading the cache.
                FontSizeCacheUtil.saveFontSize(fontSize);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing spans super.onCreate, layout inflation, view setup and avatar loading.
        NBSTraceEngine.startTracing(FontSizeSetActivity.class.getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_font_size);
        // initView must run before initData, because initData draws into avatarView, which
        // initView looks up.
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithResult();
            // Returning true consumes the back key, so the superclass's own back handling does not
            // also run after exitWithResult.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // The remaining overrides only report lifecycle events to the tracing agent around the
        // superclass calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(FontSizeSetActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();

    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(FontSizeSetActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(FontSizeSetActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(FontSizeSetActivity.class.getName());
        super.onStop();
    }

}
