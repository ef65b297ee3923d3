/*
 * Shows one local contact's details from intent extras: "id" selects the contact, "name" labels
 * it, "type" configures the number adapter and "photoUrl" supplies an avatar. initViews queries
 * the contacts provider for that contact's phone numbers, builds contactNumbers and the adapter,
 * and fills the header. onCreate then hides the number section when no number was found and hands
 * the list to the adapter. The header shows the last number read from the cursor. The avatar comes
 * from the URL when one is given, otherwise from the default-head helper using that number and the
 * name.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.glide.GlideCircleTransform;
import com.bramero.vwechat.managecompany.bean.ContactLocalNumBean;
import com.bramero.vwechat.managecompany.view.adpter.ContactNumAdapter;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.view.DefaultHeadUtil;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class LocalContactDetailActivity extends BaseActivity {

	private String phoneNumber;

	private ListView numberList;
	private ContactNumAdapter numberAdapter;
	/**
	 * Filled completely by initViews before it is given to the adapter in onCreate.
	 */
	private List<ContactLocalNumBean> contactNumbers = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(LocalContactDetailActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_contact_detail);
		initViews();
		// Runs after initViews, so both the list and numberAdapter exist; with zero numbers the
		// whole number section is hidden.
		if (contactNumbers.size() < 1) {
			findViewById(R.id.tel_layout).setVisibility(View.GONE);
		}
		numberAdapter.setContactNums(contactNumbers);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void initViews() {
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						NBSActionInstrumentation.onClickEventEnter(view, this);
						finish();
						NBSActionInstrumentation.onClickEventExit();
					}
				});
		// Selects phone rows whose contact_id equals the "id" extra, sorted by the localized sort
		// key; a missing extra becomes the text "null", which matches no numeric id and leaves the
		// list empty.
		Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				"contact_id=?", new String[] { String.valueOf(getIntent().getStringExtra("id")) },
				"sort_key COLLATE LOCALIZED asc");
		String type;
		while (phones.moveToNext()) {
			int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			// The numeric TYPE column is mapped to a label resource and then to a localized string
			// for display beside the number.
			type = getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(phones
					.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))));
			// Spaces and hyphens are stripped, e.g. "12 34-56" becomes "123456"; phoneNumber is
			// overwritten on each row, so after the loop it holds the last number read.
			phoneNumber = phones.getString(index).replaceAll(" ", "")
					.replace("-", "");
			ContactLocalNumBean number = new ContactLocalNumBean(phoneNumber,
					type);
			contactNumbers.add(number);
		}
		phones.close();
		((TextView) findViewById(R.id.a_topbar_title_text)).setText("个人详情");
		findViewById(R.id.a_topbar_right_btn).setVisibility(View.GONE);

		String name = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.name1)).setText(name == null ? "" : name);
		((TextView) findViewById(R.id.name2)).setText("手机：");
		// With no number, the caption is made invisible, which keeps its space in the layout, and
		// the number text is set blank.
		if (TextUtils.isEmpty(phoneNumber)) {
			((TextView) findViewById(R.id.name2)).setVisibility(View.INVISIBLE);
		}
		((TextView) findViewById(R.id.tel)).setText(phoneNumber == null ? ""
				: phoneNumber);

		numberList = (ListView) findViewById(R.id.localnum_lv);
		numberAdapter = new ContactNumAdapter();
		// The "type" extra and the name are handed to the adapter before it is attached to the
		// list.
		numberAdapter.setContextAndMode(this, getIntent().getStringExtra("type"));
		numberAdapter.setActivityAndAccount(this, name);
		numberList.setAdapter(numberAdapter);

		// A missing or empty URL falls back to the default head; Glide is bound to the application
		// context, so the load is not tied to this activity's lifecycle.
		if (null != getIntent().getStringExtra("photoUrl")
				&& !getIntent().getStringExtra("photoUrl").isEmpty()) {
			Glide.with(VWeChatApplication.getApplication())
					.load(getIntent().getStringExtra("photoUrl"))
					.crossFade()
					.transform(
							new BitmapTransformation[] { new GlideCircleTransform(
									VWeChatApplication.getApplication()) })
					.into((ImageView) findViewById(R.id.head_ico));
		} else {
			DefaultHeadUtil.getInstance().showDefaultHead(phoneNumber, name,
					(ImageView) findViewById(R.id.head_ico));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(LocalContactDetailActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(LocalContactDetailActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(LocalContactDetailActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(LocalContactDetailActivity.class.getName());
		super.onStop();
	}
}
