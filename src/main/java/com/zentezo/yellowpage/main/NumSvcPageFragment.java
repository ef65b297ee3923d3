/*
 * Shows a list of service and phone-number entries passed in through the fragment arguments.
 * Tapping a row opens a web page, a detail screen or a billing screen, and tapping its icon dials
 * the entry's first phone number. onCreateView reads the arguments and builds the list through
 * initListView, whose item listener picks the target activity by entry type and network state. The
 * icon listener stores the number in the shared phone field, which callPhone reads either at once
 * or after onRequestPermissionsResult grants CALL_PHONE. The lifecycle overrides report begin and
 * end points to the NBS instrumentation session.
 */
package com.zentezo.yellowpage.main;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zentezo.yellowpage.adapter.NumberSvcAdapter;
import com.zentezo.yellowpage.adapter.NumberSvcAdapter.OnItemIconClickListener;
import com.zentezo.yellowpage.database.CatalogDao;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.CommonConstants;
import com.zentezo.yellowpage.utils.TelephonyUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

@NBSInstrumented
public class NumSvcPageFragment extends Fragment {
	private ListView listView;
	Context context;
	private NumberSvcAdapter adapter;
	/**
	 * Replaced in onCreateView by the "svclist" argument; the adapter and both listeners index
	 * this same list by row position.
	 */
	ArrayList<SvcsEntity> svcList = new ArrayList<SvcsEntity>();
	Intent intent;
	/**
	 * Written by the item listener before each launch; the "telbill" branch does not set it, so
	 * that launch gets whatever value is already held.
	 */
	String title = "";
	/**
	 * The number entry's page id is appended to form the online page URL, so page id "123" gives
	 * baseUrl followed by "123".
	 */
	String baseUrl = CommonConstants.yellowPageUrl;
	private String catalogId;
	private int pageId;
	/**
	 * Written by the icon listener and read by callPhone, which may run later from
	 * onRequestPermissionsResult once the permission is granted.
	 */
	String phone;

 private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(NumSvcPageFragment.class.getName(), 
		"com.zentezo.yellowpage.main.NumSvcPageFragment", container);
		contentView = inflater.inflate(
				R.layout.asp_yp_numsvc_common_layout, container,
				false);
		// getArguments() must be non-null here; a missing "pageId" falls back to 0.
		pageId=getArguments().getInt("pageId", 0);
		catalogId=getArguments().getString("catalogId");
		svcList=(ArrayList<SvcsEntity>)getArguments().getSerializable("svclist");
		
		// Must follow the svcList assignment, because the adapter is built on whatever list the
		// field holds at that moment.
		initListView(contentView);
		
		NBSFragmentSession.fragmentOnCreateViewEnd(NumSvcPageFragment.class.getName(), 
		"com.zentezo.yellowpage.main.NumSvcPageFragment");
		return contentView;
	}

	

	private void initListView(View view) {
		listView = (ListView) view.findViewById(R.id.lv_num_svc);
		// context was set in onCreate, which the fragment lifecycle runs before onCreateView.
		adapter = new NumberSvcAdapter(context, svcList);
		listView.setAdapter(adapter);
		adapter.setOnItemIconClickListener(new OnItemIconClickListener() {
			
			@Override
			public void onItemIconClick(View view, int position) {
				// Any lookup failure is swallowed and phone stays null. callPhone then
				// returns early if phone is still empty or null.
				phone = null;
				try {
					NumberEntity numberEntity = svcList.get(position)
							.getNumberEntity();
					phone = numberEntity.getPhones().get(0).getPhone();
				} catch (Exception e) {

				}
				// From Android 6.0 (M) on, CALL_PHONE must be granted at runtime; older versions
				// grant it at install, so the number is dialed directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int checkCallPhonePermission = ContextCompat
							.checkSelfPermission(context,
									permission.CALL_PHONE);
					if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
						// 没有权限，申请权限。
						String[] permissions = { permission.CALL_PHONE };

						// Request code 106 is matched in onRequestPermissionsResult, which dials
						// the phone value already stored above.
						requestPermissions(permissions, 106);
					} else {
						callPhone();
					}
				} else {
					callPhone();
				}
			
				
			
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);

				NumberEntity numberEntity;
				// Type 2 rows do nothing, type 0 rows are services, and any other type is handled
				// as a number entry.
				int type = svcList.get(position).getType();
				if (type == 2) {
					// Closes the instrumentation enter call before the early return so the enter
					// and exit calls stay paired.
					NBSActionInstrumentation.onItemClickExit();
					return;
				}
				if (type == 0) {
					ServiceEntity serviceEntity = svcList.get(position)
							.getServiceEntity();
					// The billing launch carries no url or entity extras, only the lastPage and
					// title added at the end.
					if ("telbill".equals(serviceEntity.getType())) {
						UsageLogger.logEvent("secondpage", "service", serviceEntity.getId());

						intent = new Intent(context, StartFeiXinCheckActivity.class);
					} else {
						UsageLogger.logEvent("secondpage", "service", serviceEntity.getId());

						intent = new Intent(context, H5Activity.class);
						title = serviceEntity.getName();
						intent.putExtra("entity", svcList.get(position)
								.getServiceEntity());
						String url = serviceEntity.getPath();
						
						intent.putExtra("url", url);
						intent.putExtra("urltype", 0);
					}
				} else {
					numberEntity = svcList.get(position).getNumberEntity();
					// Only the first catalog id is used to look up the category name that serves
					// as the page title.
					String catalogid = numberEntity.getCatalogIds()[0];
					CatalogEntity c = CatalogDao.getInstance(context)
							.findById(catalogid);
					title = c.getName();
					if (title == null || "".equals(title))
						title = "服务热线";
					String pageid=svcList.get(position).getNumberEntity().getPageId();
					// Online, the H5 page is loaded with urltype 2; offline, NumSvcDetailActivity
					// shows the locally held NumberEntity. Service rows use urltype 0.
					if(TelephonyUtils.isNetworkAvailable()){
						//有网络访问线上数据
						UsageLogger.logEvent("secondpage", "number_net",pageid );

						String url=baseUrl+pageid;
						intent=new Intent(context,H5Activity.class);
						intent.putExtra("urltype",2);
						intent.putExtra("url",url);
						intent.putExtra("pageId",pageid);
					}else{
						//没网络使用本地保存的数据
						UsageLogger.logEvent("secondpage", "number_local",pageid );

						intent = new Intent(context, NumSvcDetailActivity.class);

						intent.putExtra("entity", svcList.get(position)
								.getNumberEntity());
					}

				}

				// Applied to whichever intent the branch above built.
				intent.putExtra("lastPage", "secondpage");// 上个页面的名称
				intent.putExtra("title", title);
				startActivity(intent);
				NBSActionInstrumentation.onItemClickExit();
			}
		});

	}

	final void callPhone() {

		// Returns quietly when the icon lookup failed or the entry had no number.
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		ApplicationUtils.openDialer(context, phone);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(NumSvcPageFragment.class.getName());

		super.onCreate(savedInstanceState);
		context=getActivity();
		NBSFragmentSession.fragmentOnCreateEnd(NumSvcPageFragment.class.getName());

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NumSvcPageFragment.class.getName());

		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(NumSvcPageFragment.class.getName(), 
		"com.zentezo.yellowpage.main.NumSvcPageFragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(NumSvcPageFragment.class.getName(), 
		"com.zentezo.yellowpage.main.NumSvcPageFragment");
	}
	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(NumSvcPageFragment.class.getName(), isVisible());
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(NumSvcPageFragment.class.getName(), 
		"com.zentezo.yellowpage.main.NumSvcPageFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(NumSvcPageFragment.class.getName(), 
		"com.zentezo.yellowpage.main.NumSvcPageFragment");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Only a grant for request 106 dials; a denial or an empty result array does nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (requestCode == 106)
				callPhone();
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}
}
