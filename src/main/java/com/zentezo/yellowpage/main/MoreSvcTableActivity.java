/*
 * Picks a service list from the serviceType extra, reads it from ServiceDao, and shows it in a
 * four-column grid under a titled bar, all built in code.
 */
package com.zentezo.yellowpage.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.adapter.SvcGridViewAdapter;
import com.zentezo.yellowpage.database.ServiceDao;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.view.CustomActionBar;

import java.util.ArrayList;

/**
 * All the home page's services of one kind in a grid: "serviceType" "near" lists the nearby
 * services, any other the quick services.
 */
public class MoreSvcTableActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calling equals on the literal keeps a missing extra from throwing. null or any value
		// other than "near" selects the showType "1" list.
		boolean near = "near".equals(getIntent().getStringExtra("serviceType"));
		ArrayList<ServiceEntity> services = near
				? ServiceDao.getInstance(this).getServicesByType("near")
				: ServiceDao.getInstance(this).getServicesByShowType("1");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		CustomActionBar bar = new CustomActionBar(this);
		bar.setTextTitle(near ? "周边服务" : "快捷服务");
		root.addView(bar);
		GridView grid = new GridView(this);
		grid.setNumColumns(4);
		// A null result from the DAO becomes an empty list, so the adapter always gets a list. The
		// near flag is also passed to the adapter.
		grid.setAdapter(new SvcGridViewAdapter(this, services == null ? new ArrayList<ServiceEntity>() : services, near));
		root.addView(grid);
		setContentView(root);
	}
}
