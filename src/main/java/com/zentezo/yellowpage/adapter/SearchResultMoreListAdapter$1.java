package com.zentezo.yellowpage.adapter;

import android.view.View;

import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class SearchResultMoreListAdapter$1 implements View.OnClickListener {

	final SearchResultMoreListAdapter adapter;
	/**
	 * Fixed when the row is bound. The click passes it to openDialer with no check of its own.
	 */
	final String phone;
	
	SearchResultMoreListAdapter$1(SearchResultMoreListAdapter adapter, String phone){
		this.adapter = adapter;
		this.phone = phone;
	}

	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		ApplicationUtils.openDialer(adapter.context, phone);
		NBSActionInstrumentation.onClickEventExit();
	}
}
