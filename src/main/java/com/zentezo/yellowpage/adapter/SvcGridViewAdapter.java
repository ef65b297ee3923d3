/*
 * Fills a grid of service icons, each labeled with a ServiceEntity's name. Tapping an icon opens
 * H5Activity with that service's title, path and id. getView reuses cells through a ViewHolder
 * tag, binds the label, attaches a click listener holding that service, and loads its logo through
 * the shared ImageLoader. The label form depends on nearbyOnly.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.main.H5Activity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

/**
 * 
 * 功能：服务网格图标Adapter。<br> 
 */
public class SvcGridViewAdapter extends BaseAdapter{
	
	Context context;
	private ArrayList<ServiceEntity> services;
	
	/**
	 * Read on each getView, so changing it takes effect for cells bound afterwards, for example
	 * after notifyDataSetChanged.
	 */
	public boolean nearbyOnly = false;
	
	/**<init imgloader >*/
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
 
    
    public SvcGridViewAdapter(Context context,ArrayList<ServiceEntity> categorys,boolean nearbyOnly){
    	this.context = context;
    	this.services = categorys;
    	this.nearbyOnly = nearbyOnly;
    	
    	imageLoader = ImageLoader.getInstance();
	    // Unlike the list adapters, these options cache logos on disk as well as in memory, and
	    // they set no decode type or corner rounding.
	    imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
	    builder.showImageOnLoading(R.drawable.asp_yp_quick_svc_default_icon)
	    .showImageForEmptyUri(R.drawable.asp_yp_quick_svc_default_icon)
	    .showImageOnFail(R.drawable.asp_yp_quick_svc_default_icon)
	    .imageScaleType(ImageScaleType.EXACTLY)
	    .cacheInMemory(true).cacheOnDisk(true);
	    displayOptions = builder.build();
    }


    @Override
    public int getCount() {
    	return this.services.size();
    }


    @Override
    public Object getItem(int i) {
    	return this.services.get(i);
    }


    @Override
    public long getItemId(int i) {
    	return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
    	View view = null;
		ViewHolder viewHolder;
		if(convertView == null){
    		viewHolder = new ViewHolder();
    		view = LayoutInflater.from(context).inflate(R.layout.asp_yp_svc_grid_view_item, null);
    		viewHolder.nameText = (TextView)view.findViewById(R.id.tv_name);
    		viewHolder.iconImage = (ImageView)view.findViewById(R.id.iv_icon);
    		view.setTag(viewHolder);
    	}else{
    		view = convertView;
    		viewHolder = (ViewHolder)view.getTag();
    	}  
		
		// Names must be non-null. With nearbyOnly set, every "附近" in the name is removed, so
		// "附近ATM" is shown as "ATM".
		ServiceEntity service = services.get(position);
		if(nearbyOnly)
			viewHolder.nameText.setText(service.getName().replace("附近", ""));
		else
			viewHolder.nameText.setText(service.getName());
		viewHolder.iconImage.setClickable(true);
		// Only the icon takes clicks, not the label. A new listener per bind means a reused cell
		// opens its current service.
		viewHolder.iconImage.setOnClickListener(new ServiceClickListener(this, service));
		imageLoader.displayImage(service.getLogo(), viewHolder.iconImage, displayOptions);
		
		return view;
    }
    
    class ViewHolder{
    	TextView nameText;
    	ImageView iconImage;
    }

	/**
	 * Keeps the bound service, so the tap launches exactly the entry the cell showed when bound.
	 */
	@NBSInstrumented
	static class ServiceClickListener implements View.OnClickListener {

		final SvcGridViewAdapter adapter;
		final ServiceEntity service;

		ServiceClickListener(SvcGridViewAdapter adapter, ServiceEntity service){
			this.adapter = adapter;
			this.service = service;
		}

		@Override
		public void onClick(View view) {
			NBSActionInstrumentation.onClickEventEnter(view, this);
			Intent intent = new Intent(adapter.context, H5Activity.class);
			// H5Activity receives the service name as "title" and its path as "url". It also gets
			// urltype 0, lastPage "secondpage" and the service id.
			Bundle bundle = new Bundle();
			bundle.putString("title", this.service.getName());
			bundle.putString("url", this.service.getPath());
			bundle.putInt("urltype", 0);
			bundle.putString("lastPage", "secondpage");
			bundle.putString("serviceId", this.service.getId());
			intent.putExtras(bundle);
			adapter.context.startActivity(intent);
			NBSActionInstrumentation.onClickEventExit();
		}
	}
}
