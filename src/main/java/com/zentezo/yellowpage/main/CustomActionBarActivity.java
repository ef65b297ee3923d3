/*
 * Gives every subclass screen a CustomActionBar above its own layout. setContentView(int) loads
 * the style config and stacks the bar and the inflated layout in a vertical LinearLayout. It then
 * installs that container and tints the status bar with the style's primary colour.
 * getCustomActionBar returns null until setContentView(int) has run.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.utils.StatusBarUtils;
import com.zentezo.yellowpage.view.CustomActionBar;

/**
 * ActionBar+content的Activity基类
 *  
 */
@SuppressLint("NewApi")
public class CustomActionBarActivity extends FragmentActivity {
	private LayoutInflater layoutInflater;
	private LinearLayout contentLayout;
	private View contentView;
	private CustomActionBar actionBar;
	private WindowManager.LayoutParams layoutParams;// CustomActionBar的布局参数

	/**
	 * 获取自定义ActionBar
	 */
	public CustomActionBar getCustomActionBar() {
		return actionBar;
	}

	@Override
	public void setContentView(int layoutResID) {

		// 加载主题风格
		StytleConfig.loadStyle();

		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// 加载CustomActionBar和自定义内容
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		actionBar = new CustomActionBar(this);
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		contentLayout.addView(actionBar, layoutParams);

		// Inflated without a parent, so the layout's root params are dropped; explicit
		// match-parent params are supplied when adding it.
		contentView = layoutInflater.inflate(layoutResID, null);
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		contentLayout.addView(contentView, contentLayoutParams);
		
		// 加载layout
		setContentView(contentLayout);
		// 设置状态栏颜色
		StatusBarUtils.setStatusBarColor2(this, StytleConfig.primaryColor);
	}
	
	
}
