package com.zentezo.yellowpage.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.main.H5Activity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class SvcGridViewAdapter$1 implements View.OnClickListener {
	
	final SvcGridViewAdapter adapter;
	final ServiceEntity service;
	
	SvcGridViewAdapter$1(SvcGridViewAdapter adapter, ServiceEntity service){
		this.adapter = adapter;
		this.service = service;
	}

	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		// Opens the service page with its name as "title" and path as "url", plus "urltype" 0,
		// "lastPage" "secondpage" and "serviceId". No FLAG_ACTIVITY_NEW_TASK is set, so the
		// adapter's context should be an Activity.
		Intent intent = new Intent(adapter.context, H5Activity.class);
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
