/*
 * Lets the user pick one of three card templates by swiping a pager, and saves that choice per
 * member in ACache. onCreate must get the cache and run initView before setupTemplates, because
 * setupTemplates reads the cache and uses the pager and the skinSelect marker that initView looks
 * up. The choice is saved as the page index in string form, under the key made of the member ID
 * plus "_TP_SKIN". setupTemplates restores it when the screen opens and the submit button writes
 * it back. The skinSelect marker shows only while the displayed page equals the saved index.
 */
package com.bramero.vwechat.ui.theother;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.adapter.ViewPagerAdapter;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.view.CirclePageIndicator;
import com.bramero.vwechat.view.JazzyViewPager;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ChoiceThemeActivity extends BaseActivity  {
	private LinearLayout backButton;
	private JazzyViewPager viewPager;
	private List<View> views = new ArrayList<View>();
	ImageView skinSelect;
	Button submitButton;
	ACache cache;
	/**
	 * Sizes the pager to the pixel width and height of the template_bg_1 bitmap as decoded for the
	 * device density, so each page matches the template background.
	 */
	private void adjustPagerSize(int index){
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
		Bitmap bg0 = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.template_bg_1);
		p.height = bg0.getHeight();
		p.width = bg0.getWidth();
		viewPager.setLayoutParams(p);
	}
	/**
	 * Both buttons finish the activity. Only submit first saves selectedIndex, which tracks the
	 * page last shown, so leaving by the back button drops any swipe.
	 */
	private void initListener(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Stores the index as a string. For example, member ID 42 on page 2 writes "2"
				// under "42_TP_SKIN", the same key that setupTemplates and onPageSelected read.
				cache.put(LoginUtil.getMemberID()+"_TP_SKIN", ""+selectedIndex);
				showToast("名片样式设置成功");
				finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}
	private void initView(){
		backButton = (LinearLayout)findViewById(R.id.more_back_btn);
		viewPager = (JazzyViewPager) findViewById(R.id.id_viewPager);
		skinSelect = (ImageView)findViewById(R.id.skin_select);
		submitButton = (Button)findViewById(R.id.btn_submit);
		adjustPagerSize(selectedIndex);
	}
	/**
	 * Builds the three template pages, whose order defines the saved indices 0 to 2, then restores
	 * the saved index before binding the indicator.
	 */
	public void setupTemplates() {
		views.add(new CommonLayout(this,R.layout.template0));
		views.add(new CommonLayout(this,R.layout.template1));
		views.add(new CommonLayout(this,R.layout.template2));
		final ViewPagerAdapter adapter = new ViewPagerAdapter(views,viewPager);
		viewPager.setAdapter(adapter);
		//这里需要设置当前应该选中的skin
		selectedSkin = cache.getAsString(LoginUtil.getMemberID()+"_TP_SKIN");
		// A missing or empty saved value falls back to the first template; otherwise the stored
		// digits are parsed, so "1" selects the second page.
		if(StringUtils.isEmpty(selectedSkin)){
			selectedIndex = 0;
		}else{
			selectedIndex = new Integer(selectedSkin);
		}
		// The marker starts visible because the pager is about to be moved to the saved page.
		skinSelect.setVisibility(View.VISIBLE);
		viewPager.setCurrentItem(selectedIndex);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		circlePageIndicator.setViewPager(viewPager);
		adapter.notifyDataSetChanged();
		circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				NBSActionInstrumentation.onPageSelectedEnter(position, this);
				// selectedIndex follows every swipe so that submit can save it. The marker instead
				// compares the page with the saved value re-read from the cache. With saved page
				// 1, swiping to page 2 hides it and swiping back shows it again.
				selectedIndex = position;
				selectedSkin = cache.getAsString(LoginUtil.getMemberID()+"_TP_SKIN");
				int skinPosition = StringUtils.isEmpty(selectedSkin)?0:new Integer(selectedSkin);
				if(position == skinPosition){
					skinSelect.setVisibility(View.VISIBLE);
				}else{
					skinSelect.setVisibility(View.GONE);
				}
				NBSActionInstrumentation.onPageSelectedExit();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	JazzyViewPager.TransitionEffect[] effects = { 
			JazzyViewPager.TransitionEffect.Standard, 
			JazzyViewPager.TransitionEffect.Tablet, 
			JazzyViewPager.TransitionEffect.CubeIn,
			JazzyViewPager.TransitionEffect.CubeOut,
			JazzyViewPager.TransitionEffect.FlipVertical, 
			JazzyViewPager.TransitionEffect.FlipHorizontal, 
			JazzyViewPager.TransitionEffect.Stack,
			JazzyViewPager.TransitionEffect.ZoomIn,
			JazzyViewPager.TransitionEffect.ZoomOut, 
			JazzyViewPager.TransitionEffect.RotateUp, 
			JazzyViewPager.TransitionEffect.RotateDown,
			JazzyViewPager.TransitionEffect.Accordion
	};
	/**
	 * Stays at the first template until setupTemplates reads the cache.
	 */
	int selectedIndex = 0;
	String selectedSkin = "0";
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    NBSTraceEngine.startTracing(ChoiceThemeActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tanping_select);
		cache = ACache.get(this);
		initView();
		initListener();
		setupTemplates();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * 获取按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * These lifecycle overrides only wrap the superclass call with the monitoring agent's begin
	 * and end hooks; onStop reports the stop before calling super.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(ChoiceThemeActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(ChoiceThemeActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(ChoiceThemeActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(ChoiceThemeActivity.class.getName());
		super.onStop();
	}
}
