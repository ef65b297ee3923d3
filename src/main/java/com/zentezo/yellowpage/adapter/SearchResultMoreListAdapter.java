/*
 * Backs the results list of further entries, where each row shows one NumberEntity's name and
 * first phone number beside a dial button. All rows use one layout, recycled through a ViewHolder
 * stored as the view's tag. The constructor reads the screen width once and builds the image
 * display options. The dial listener receives the phone string when the row is bound, so a tap
 * dials exactly the number the row shows.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

/**
 * 搜索结果“更多”列表适配器
 */
public class SearchResultMoreListAdapter extends BaseAdapter{
	
	Context context;
	private ArrayList<NumberEntity> entities;
	private YellowPageSharePreferences preferences;
	/**
	 * Taken from preferences once; above 500, names may be 12 characters long before cutting,
	 * otherwise 10.
	 */
	private int screenWidth;
	
	 
    
    public SearchResultMoreListAdapter(Context context,ArrayList<NumberEntity> entities){
    	this.context = context;
    	this.entities = entities;
    	
    	 //屏幕适配
        preferences = YellowPageSharePreferences.getInstance(context);
        screenWidth = preferences.getWidth();
        
        imageLoader = ImageLoader.getInstance();
	    imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
	    builder.showImageOnLoading(R.drawable.asp_yp_detail_svc_icon)
	        .showImageForEmptyUri(R.drawable.asp_yp_detail_svc_icon)
	        .showImageOnFail(R.drawable.asp_yp_detail_svc_icon)
	        .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
	        .imageScaleType(ImageScaleType.EXACTLY)// 设置图片的缩放类型，该方法可以有效减少内存的占用
	        .cacheInMemory(true).cacheOnDisk(false);
	    displayOptions = builder.build();
    }
    
    /**
     * Swaps the backing list reference and asks the ListView to re-query the count and redraw
     * rows.
     */
    public void setEntities(ArrayList<NumberEntity> entities) {
		this.entities = entities;
		this.notifyDataSetChanged();
	}




	@Override
	public int getCount() {
    	return entities.size();
    }


    @Override
    public Object getItem(int i) {
    	return entities.get(i);
    }


    @Override
    public long getItemId(int i) {
    	return 0;
    }
    
	ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
    	View view = null;
		ViewHolder viewHolder;
		// The tag set on a freshly inflated row is what makes the cast in the reuse branch valid.
		if(convertView == null){
    		viewHolder = new ViewHolder();
    		view = LayoutInflater.from(context).inflate(R.layout.asp_yp_search_result_more_list_item, null);
    		viewHolder.contentLayout = (RelativeLayout)view.findViewById(R.id.rl_svc_content);
    		viewHolder.nameText = (TextView)view.findViewById(R.id.tv_name);
        	viewHolder.dialImage = (ImageView)view.findViewById(R.id.iv_dial);
        	viewHolder.numberText = (TextView)view.findViewById(R.id.tv_number);
        	viewHolder.lineView=view.findViewById(R.id.v_line);
        	viewHolder.lineView=view.findViewById(R.id.v_vertical_line);
        	view.setTag(viewHolder);
    	}else{
    		view = convertView;
    		viewHolder = (ViewHolder)view.getTag();
    	}  
		
        NumberEntity number = entities.get(position);
        
        String name = number.getName();
        // Each entity must have a non-null name and at least one phone. Otherwise the get(0) call
        // or the length check below throws.
        String phone = number.getPhones().get(0).getPhone();
        
    	// For example, a 14-character name becomes its first 10 characters plus "..." when the
    	// width is 500 or less, and stays whole when the width is over 500.
    	if(screenWidth>500){
    		if(name.length()>12)
    			name=name.substring(0,12)+"...";
    	}else{
    		if(name.length()>10)
    			name=name.substring(0,10)+"...";
    	}
    	viewHolder.nameText.setText(name);
    	viewHolder.numberText.setText(phone);
        
    	// A new listener per bind keeps a reused row from dialing the number of its previous
    	// position.
    	viewHolder.dialImage.setOnClickListener(new DialClickListener(this, phone));
        
		return view;
    }
    
    class ViewHolder{
    	RelativeLayout contentLayout;
    	View lineView;
    	ImageView dialImage;
    	TextView nameText,numberText;
    }

	/**
	 * Captures the phone shown at bind time, so later changes to the list do not affect what it
	 * dials.
	 */
	@NBSInstrumented
	static class DialClickListener implements View.OnClickListener {

		final SearchResultMoreListAdapter adapter;
		final String phone;

		DialClickListener(SearchResultMoreListAdapter adapter, String phone){
			this.adapter = adapter;
			this.phone = phone;
		}

		@Override
		public void onClick(View view) {
			// The enter and exit hooks bracket the dial call.
			NBSActionInstrumentation.onClickEventEnter(view, this);
			ApplicationUtils.openDialer(adapter.context, phone);
			NBSActionInstrumentation.onClickEventExit();
		}
	}
}
