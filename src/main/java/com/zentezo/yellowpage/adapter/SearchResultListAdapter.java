/*
 * Backs a search-result ListView whose rows come in four view types, chosen by each NumberEntity's
 * dataFrom value. getView asks getItemViewType for the row's type, then either reuses the recycled
 * row through its tag holder or inflates a fresh layout. Types 0 and 3 bind name, logo and detail
 * text, while types 1 and 2 are fixed layouts inflated anew on each call. Logos load through the
 * shared ImageLoader with options built once in the constructor, and the screen width read there
 * sets how long names may be. Tapping the dial icon on a type-0 row dials that entity's first
 * phone.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

/**
 * 
 * 功能：Listview适配器。<br>
 */
public class SearchResultListAdapter extends BaseAdapter{
	
	Context context;
	/**
	 * The caller's list object itself is kept, so later changes the caller makes to it appear on
	 * the next getView.
	 */
	ArrayList<NumberEntity> entities;
	private YellowPageSharePreferences preferences;
	/**
	 * Read once in the constructor; a width above 500 allows longer names and addresses before
	 * they are cut.
	 */
	private int screenWidth;
	/**
	 * Holds the phone last set by getView.
	 */
	String phone = null;
	
	private String source;
	 
    
    public SearchResultListAdapter(Context context,ArrayList<NumberEntity> entities){
    	this.context = context;
    	this.entities = entities;
    	
    	 //屏幕适配
        preferences = YellowPageSharePreferences.getInstance(context);
        screenWidth = preferences.getWidth();
        
        imageLoader = ImageLoader.getInstance();
	    // ImageLoader.getInstance returns one process-wide loader, so every adapter built here
	    // shares the same instance and its caches.
	    imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	    // The same icon shows while loading, for an empty URI and on failure. RGB_565 uses 2 bytes
	    // per pixel instead of 4, and images are held only in the memory cache, with corners
	    // rounded by 18.
	    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
	    builder.showImageOnLoading(R.drawable.asp_yp_detail_svc_icon)
	        .showImageForEmptyUri(R.drawable.asp_yp_detail_svc_icon)
	        .showImageOnFail(R.drawable.asp_yp_detail_svc_icon)
	        .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
	        .imageScaleType(ImageScaleType.EXACTLY)// 设置图片的缩放类型，该方法可以有效减少内存的占用
	        .displayer(new RoundedBitmapDisplayer(18))// 设置成圆角图片
	        .cacheInMemory(true).cacheOnDisk(false);
	    displayOptions = builder.build();
    }
    
    /**
     * Runs the full base setup first, then records the caller-supplied origin in source.
     */
    public SearchResultListAdapter(Context context,ArrayList<NumberEntity> entities, String from){
    	this(context, entities);
    	this.source = from;
    }
    
    
    /**
     * notifyDataSetChanged makes the ListView call getCount and getView again, so rows redraw from
     * the new list.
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


    /**
     * Every position reports id 0; rows are told apart by position only.
     */
    @Override
    public long getItemId(int i) {
    	return 0;
    }
    
    /**
     * ListView needs every getItemViewType result to lie in 0 to getViewTypeCount()-1. The types
     * used are 0 to 3, so this value must stay at least 4.
     */
    @Override
    public int getViewTypeCount() {
    	return 4;
    }
    
    /**
     * The literal goes first in each equals, so a null dataFrom matches nothing and falls through
     * to type 0. For example "more" gives 1 and "dadiantitle" gives 2, while "platform", null and
     * any unknown value all give 0.
     */
    @Override
    public int getItemViewType(int position) {
    	String dataFrom = entities.get(position).getDataFrom();
    	if("more".equals(dataFrom)){
    		return 1;
    	}
    	if("dianping".equals(dataFrom)){
    		return 3;
    	}
    	
        if("dadiantitle".equals(dataFrom)){
    		    return 2; 
    	   }else if("platform".equals(dataFrom)){
    		    return 0; 
    	 }
    	
    	return 0;
    }
    
	ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
    	
		View view = null;
		
		// ListView only passes back a convertView that was built for the same view type, so
		// casting its tag to ViewHolder here and to ViewHolder2 below matches.
		if( getItemViewType(position) == 0 ){
			ViewHolder viewHolder;
			if(convertView == null){
	    		viewHolder = new ViewHolder();
	    		view = LayoutInflater.from(context).inflate(R.layout.asp_yp_search_result_list_cy_item, null);
	    		viewHolder.contentLayout = (RelativeLayout)view.findViewById(R.id.rl_svc_content);
	    		viewHolder.logoImage = (ImageView)view.findViewById(R.id.iv_svc_item_logo);
	    		viewHolder.nameText = (TextView)view.findViewById(R.id.tv_name);
            	viewHolder.detailText = (TextView)view.findViewById(R.id.tv_detail);
            	viewHolder.arrowImage = (ImageView)view.findViewById(R.id.iv_into_arrow);
            	viewHolder.lineView=view.findViewById(R.id.v_line);
            	view.setTag(viewHolder);
	    	}else{
	    		view = convertView;
	    		viewHolder = (ViewHolder)view.getTag();
	    	}  
			
			// Both states are set because a recycled row may carry the other one. The divider is
			// hidden only on the first row.
			if(position==0){
				viewHolder.lineView.setVisibility(View.INVISIBLE);
            }else{
				viewHolder.lineView.setVisibility(View.VISIBLE);
            }
            NumberEntity number = entities.get(position);

            String name = number.getName();
            if(name!=null){
            	// With width 720, a 15-character name becomes its first 12 characters plus "...".
            	// With width 480 it becomes its first 10 plus "...". A null name leaves the
            	// recycled row's old text in place.
            	if(screenWidth>500){
            		if(name.length()>12)
            			name=name.substring(0,12)+"...";
            	}else{
            		if(name.length()>10)
            			name=name.substring(0,10)+"...";
            	}
            	viewHolder.nameText.setText(name);
            }
            
            imageLoader.displayImage(number.getLogo(), viewHolder.logoImage, displayOptions);

            // The first phone is shown, or an empty string when the list is null or empty, so the
            // text is always reset on a reused row.
            if(number.getPhones()!=null && number.getPhones().size()>0){
            	phone = number.getPhones().get(0).getPhone();
			}else{
				phone = null;
			}
            viewHolder.detailText.setText(phone!=null?phone:"");
            
            viewHolder.arrowImage.setImageResource(StytleConfig.dialIcon);
            // A new listener on each bind replaces the one left by the view's previous position.
            viewHolder.arrowImage.setOnClickListener(new DialClickListener(this, position));
			
		}else if(getItemViewType(position) == 3 ){
			
			// Type 3 uses the layout with a distance field and has no null checks. Name and
			// address must be non-null, because length() is called on both.
			ViewHolder2 viewHolder2;
			if(convertView == null){
				viewHolder2 = new ViewHolder2();
				view = LayoutInflater.from(context).inflate(R.layout.asp_yp_search_result_list_near_item,null);
				viewHolder2.contentLayout = (RelativeLayout)view.findViewById(R.id.rl_svc_content);
				viewHolder2.logoImage = (ImageView)view.findViewById(R.id.iv_svc_item_logo);
				viewHolder2.nameText = (TextView)view.findViewById(R.id.tv_name);
				viewHolder2.detailText = (TextView)view.findViewById(R.id.tv_detail);
				viewHolder2.distanceText = (TextView)view.findViewById(R.id.tv_near);
				viewHolder2.arrowImage = (ImageView)view.findViewById(R.id.iv_into_arrow);
				viewHolder2.lineView=view.findViewById(R.id.v_line);
            	view.setTag(viewHolder2);
			}else{
				view = convertView;
				viewHolder2 = (ViewHolder2)view.getTag();
			}
			
			NumberEntity number = entities.get(position);
			
			String name2 = number.getName();
	    	if(screenWidth>500){
	    		if(name2.length()>12)
	    			name2=name2.substring(0,12)+"...";
	    	}else{
	    		if(name2.length()>10)
	    			name2=name2.substring(0,10)+"...";
	    	}
			
			imageLoader.displayImage(number.getLogo(), viewHolder2.logoImage, displayOptions);
			
			viewHolder2.nameText.setText(name2);
			String jianjie = number.getAddress();
			
			// Addresses are allowed two more characters than names. For example, a 16-character
			// address becomes 14 characters plus "..." when the width is over 500, and 12 plus
			// "..." otherwise.
			if(screenWidth>500){
				if(jianjie.length()>14)
					jianjie=jianjie.substring(0,14)+"...";
			}else{
				if(jianjie.length()>12)
					jianjie=jianjie.substring(0,12)+"...";
			}
			
			viewHolder2.detailText.setText(jianjie);
			// The distance is joined with a metre suffix, so 350 is shown as "350m".
			viewHolder2.distanceText.setText(number.getDistance()+"m");
			
		}
		else{
			// These header and footer rows carry no data and no tag. A new view is inflated on
			// every call and convertView is not used.
			if(getItemViewType(position) == 2)
				view = LayoutInflater.from(context).inflate(R.layout.asp_yp_search_result_list_near_title_item,null);
			else
				view = LayoutInflater.from(context).inflate(R.layout.asp_yp_search_result_list_cy_more_item,null);
		}
		
		return view;
    }
    
    /**
     * Caches the type-0 row's child views so a recycled row skips findViewById.
     */
    class ViewHolder{
    	RelativeLayout contentLayout;
    	ImageView logoImage;
    	ImageView arrowImage;
    	TextView nameText;
    	TextView detailText;
    	View lineView;
    }
    
    /**
     * The type-3 counterpart of ViewHolder, with an extra distance text.
     */
    class ViewHolder2{
    	RelativeLayout contentLayout;
    	ImageView logoImage;
    	TextView nameText;
    	TextView detailText;
    	TextView distanceText;
    	ImageView arrowImage;
    	View lineView;
    }

	/**
	 * Stores the adapter and a position instead of a phone. The number is read at click time, so
	 * it comes from whatever list setEntities installed last.
	 */
	@NBSInstrumented
	static class DialClickListener implements View.OnClickListener {

		final SearchResultListAdapter adapter;
		final int position;

		DialClickListener(SearchResultListAdapter adapter, int position){
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			NBSActionInstrumentation.onClickEventEnter(view, this);
			String phone;

			// Any exception here ends the click without dialing. Causes include a null or empty
			// phone list, or a position beyond the current list.
			try{
				phone = adapter.entities.get(this.position).getPhones().get(0).getPhone();

				// The guard tests the phone read just above, which is also the number dialed.
				if(!TextUtils.isEmpty(phone)){
					ApplicationUtils.openDialer(adapter.context, phone);
				}

			}catch(Exception e){
				e.printStackTrace();
				// The exit hook is called on both the error path and the normal path, so it is
				// always paired with the enter hook.
				NBSActionInstrumentation.onClickEventExit();
				return;
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	}
}
