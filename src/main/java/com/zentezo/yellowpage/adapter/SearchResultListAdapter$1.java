package com.zentezo.yellowpage.adapter;

import android.text.TextUtils;
import android.view.View;

import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class SearchResultListAdapter$1 implements View.OnClickListener {

	final SearchResultListAdapter adapter;
	final int position;
	
	SearchResultListAdapter$1(SearchResultListAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
	}

	/**
	 * Dials the first phone of the row at the captured position. Any exception, such as a missing
	 * or empty phone list, is printed and the click ends without dialing.
	 */
	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		String phone;
		
		try{
			phone = ((PhonesEntity)((NumberEntity)adapter.entities.get(this.position)).getPhones().get(0)).getPhone();
			
			// The guard tests the phone read just above, which is also the number dialed.
			if(!TextUtils.isEmpty(phone)){
				ApplicationUtils.openDialer(adapter.context, phone);
			}
			
		}catch(Exception e){
			e.printStackTrace();
			NBSActionInstrumentation.onClickEventExit();
			// The exit call is made here as well, so every enter is matched even on failure.
			return;
		}
		NBSActionInstrumentation.onClickEventExit();
	}
}
