/*
 * Binds a list of CollectionAppDTO search results into rows. Each row shows a circular icon, a
 * name, a description and an action button whose label depends on the item's type and state. Rows
 * are recycled through a ViewHolder kept in each view's tag, and both click listeners are bound
 * again on every getView call. Set the item and button listeners through their setters before the
 * user taps, because the click handlers call them without a null check. When a
 * TextViewHighLightUtil has been set, the name text is highlighted after it is bound.
 */
package com.bramero.vwechat.ui.im.workplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.glide.GlideCircleTransform;
import com.bramero.vwechat.common.search.HighlighterResult;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.AppUtils;

import java.io.File;
import java.util.List;

public class AppSearchListAdapter extends BaseAdapter implements HighlighterResult {

	private Context context;
	private LayoutInflater inflater;
	private List<CollectionAppDTO> items;
	private OnItemClick itemClickListener;
	private OnBtnClick btnClickListener;
	private TextViewHighLightUtil highlightUtil;

	public AppSearchListAdapter(Context context, List<CollectionAppDTO> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		CollectionAppDTO item = items.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_list_app_search, null);
			holder.container = (LinearLayout) convertView.findViewById(R.id.ll_apps_container);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_app);
			holder.name = (TextView) convertView.findViewById(R.id.tv_app_name);
			holder.details = (TextView) convertView.findViewById(R.id.tv_details);
			holder.button = (Button) convertView.findViewById(R.id.btn_opera);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may have shown another position, so new listeners are attached here that
		// capture the current final position.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				itemClickListener.onItemClick(position);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				btnClickListener.onBtnClick(position);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		holder.name.setText(item.getName());
		String url;
		holder.details.setText(item.getDescription());
		// defaultIcon stays 0 when the type is not 1, 2 or 3.
		int defaultIcon = 0;
		// The URL is the base that URLConnect.getWorkNewFileUrl returns for the logo, followed by
		// the logo value itself.
		url = URLConnect.getWorkNewFileUrl(context, item.getLogo()) + item.getLogo();
		if(item.getType() == 1) {
			defaultIcon = R.drawable.work_default_1;
		}else if(item.getType() == 2){
			defaultIcon = R.drawable.work_default_2;
		}else if(item.getType() == 3){
			defaultIcon = R.drawable.work_default_3;
		}
		Glide.with(context)
				.load(url)
				.placeholder(defaultIcon)
				.error(defaultIcon)
				.crossFade()
				.transform(new GlideCircleTransform(context))
				.into(holder.icon);

		// For type 1 the label is "打开" if the package is installed, otherwise "安装" if a preset
		// archive yields a package name, otherwise "下载". Types 2 and 3 choose between "打开" and
		// "关注" from the isAttend flag. The default case leaves the button's text and visibility as
		// the recycled row had them.
		switch (item.getType()) {
			case 1:
				if(AppUtils.isInstalled(context, item.getPackageName())) {
					holder.button.setText("打开");
					holder.button.setTextColor(context.getResources().getColor(R.color.color_5da8de));
				}
				else if(getPresetArchiveName(item) != null) {
					holder.button.setText("安装");
					holder.button.setTextColor(context.getResources().getColor(R.color.color_5da8de));
				}
				else {
					holder.button.setText("下载");
					holder.button.setTextColor(context.getResources().getColor(R.color.color_5da8de));
				}
				holder.button.setVisibility(View.VISIBLE);
				break;
			case 2:
				if(item.getIsAttend() == 1){//关注
					holder.button.setText("打开");
					holder.button.setTextColor(context.getResources().getColor(R.color.color_5da8de));
				}else{//没有关注
					holder.button.setText("关注");
					holder.button.setTextColor(context.getResources().getColor(R.color.color_5da8de));
				}
				//预设且不可取消关注的应用隐藏按钮
				if((item.getPreset() == 1 && item.getIsCancelAttention() == 0)||(item.getIsSystemApp() == 2 && item.getPreset() == 1)) {
					holder.button.setVisibility(View.GONE);
				}else {
					holder.button.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				if(item.getIsAttend() == 1){
					holder.button.setText("打开");
					holder.button.setTextColor(context.getResources().getColor(R.color.color_5da8de));
				}else{
					holder.button.setText("关注");
					holder.button.setTextColor(context.getResources().getColor(R.color.color_5da8de));
				}
				//预设且不可取消关注的应用隐藏按钮
				if((item.getPreset() == 1 && item.getIsCancelAttention() == 0)||(item.getIsSystemApp() == 2 && item.getPreset() == 1)) {
					holder.button.setVisibility(View.GONE);
				}else {
					holder.button.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}
		// Highlighting runs after setText, so it acts on the name that was just bound.
		if(highlightUtil != null){
			highlightUtil.highlight(holder.name);
		}
		return convertView;
	}

	public void setHighlightUtil(TextViewHighLightUtil highlightUtil) {
		this.highlightUtil = highlightUtil;
	}

	public interface OnItemClick {
		void onItemClick(int position);
	}

	public interface OnBtnClick {
		void onBtnClick(int position);
	}

	public void setOnBtnClickListener(OnBtnClick listener) {
		this.btnClickListener = listener;
	}

	public void setOnItemClickListener(OnItemClick listener) {
		this.itemClickListener = listener;
	}

	private class ViewHolder {
		private TextView name;
		private ImageView icon;
		private TextView details;
		private Button button;
		private LinearLayout container;

	}

	/**
	 * Creates the ApplicationPreset directory if it is missing, and returns null if that fails.
	 * Otherwise it takes the last path segment of ftpUrl, so "a/b/x.apk" becomes "x.apk". It then
	 * asks AppUtils for the package name of that file inside the directory. A null ftpUrl is
	 * concatenated as the text "null". getView calls this for every type-1 row whose package is
	 * not installed, so those rows touch the disk while binding.
	 */
	private String getPresetArchiveName(CollectionAppDTO bean) {
		// 获取文件存放路径
		String filePath = Constant.myApplicationPath + "ApplicationPreset";
		File fileDir = new File(filePath);
		if (!fileDir.exists()) {
			if (!fileDir.mkdirs()) {
				return null;
			}
		}
		String ftpUrl = "";
		if (bean != null) {
			ftpUrl = bean.getFtpUrl();
			if (ftpUrl != null && ftpUrl.contains("/")) {
				ftpUrl = ftpUrl.substring(ftpUrl.lastIndexOf("/") + 1);
			}
		}
		File preset = new File(fileDir.getAbsolutePath() + "/" + ftpUrl);
		return AppUtils.getPackageNameArchive(context, preset.getPath());
	}
}
