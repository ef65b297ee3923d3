/*
 * Shows the device's local contacts with an alphabet index bar, acting as the view half of an MVP
 * pair. onCreateView inflates and caches the root view once, wiring the list, hint text, index bar
 * and ContactAdapter before creating LocalContactPresenter with this fragment. The presenter
 * pushes data back through showContactLocations, showNumbers, showMessage and removeContact.
 * Choosing a letter on the bar goes to presenter.search, and cancelling hides the hint. Tapping a
 * row opens LocalContactDetailActivity for that contact, and lifecycle methods also report to the
 * NBS tracing agent.
 */
package com.bramero.vwechat.ui.voip.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.ContactLocationBean;
import com.bramero.vwechat.managecompany.model.IQuickListener;
import com.bramero.vwechat.managecompany.presenter.ILocalContactPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.LocalContactPresenter;
import com.bramero.vwechat.managecompany.view.ILocalContactView;
import com.bramero.vwechat.managecompany.view.impl.ContactAdapter;
import com.bramero.vwechat.managecompany.view.impl.LocalContactDetailActivity;
import com.bramero.vwechat.managecompany.view.impl.QuickAlphabeticBar;

import java.util.List;

/**
 * 本地通讯录
 */
@NBSInstrumented
public class LocalContactFragment extends Fragment implements ILocalContactView,View.OnClickListener
	,IQuickListener,AdapterView.OnItemClickListener {

	private View rootView;
    private String tag = LocalContactFragment.class.getSimpleName();
	private ListView contactListView;
	private QuickAlphabeticBar quickAlphabeticBar;
	private TextView alphaHintText;
	private ContactAdapter contactAdapter;

	/**
	 * Created in initPresenter and kept for as long as the cached root view is reused.
	 */
	private ILocalContactPresenter presenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(LocalContactFragment.class.getName(),
				"com.bramero.vwechat.ui.voip.fragment.LocalContactFragment", container);
		// Views and presenter are built only on the first call; later calls reuse them, and a root
		// view still attached elsewhere is detached first because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.fragment_local_contact, null);
			initViews();
			initPresenter();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		View view = rootView;
		NBSFragmentSession.fragmentOnCreateViewEnd(LocalContactFragment.class.getName(),
				"com.bramero.vwechat.ui.voip.fragment.LocalContactFragment");
		return view;
	}

	/**
	 * Must run after initViews, because it registers the item listener on contactListView, which
	 * initViews looks up.
	 */
	private void initPresenter() {
		presenter = new LocalContactPresenter(this);
		contactListView.setOnItemClickListener(this);
	}

	private void initViews() {

		contactListView = (ListView) rootView
				.findViewById(R.id.contact_list);
		alphaHintText = (TextView) rootView.findViewById(R.id.alpha);
		quickAlphabeticBar = (QuickAlphabeticBar) rootView
				.findViewById(R.id.quick_alpha);

		// Rows come from showContactLocations, which passes the list to this adapter.
		contactAdapter = new ContactAdapter();
		contactListView.setAdapter(contactAdapter);

	}

	/**
	 * INVISIBLE keeps the hint's space in the layout, unlike GONE.
	 */
	public void hideAlphaHint() {
		alphaHintText.setVisibility(View.INVISIBLE);
	}

	@Override
	public void removeContact(int position) {
		// Only scrolls the list so the given position is selected; no row is taken out here.
		contactListView.setSelection(position);
	}

	@Override
	public void showContactLocations(List<ContactLocationBean> contacts) {
		contactAdapter.setContacts(contacts);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onCancel() {
		hideAlphaHint();
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		v.getId();
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// The item comes from the list's adapter, which holds ContactLocationBean objects; its id,
		// name and photo URL, plus the type "voip", go to the detail screen as extras.
		ContactLocationBean contact = (ContactLocationBean)parent.getItemAtPosition(position);
		Intent intent = new Intent(getContext(), LocalContactDetailActivity.class);
		intent.putExtra("id",contact.getId());
		intent.putExtra("name",contact.getName());
		intent.putExtra("type","voip");
		intent.putExtra("photoUrl",contact.getPhoto_url());
		startActivity(intent);
		NBSActionInstrumentation.onItemClickExit();
	}

	@Override
	public void showMessage(String msg) {
		// Makes the hint visible only if it is not already, then shows the message; hideAlphaHint
		// reverses this.
		if (alphaHintText.getVisibility() != View.VISIBLE) {
			alphaHintText.setVisibility(View.VISIBLE);
		}
		alphaHintText.setText(msg);
	}

	@Override
	public void onSelected(String letter) {
		// Called by the index bar set up in showNumbers; the chosen letter goes straight to the
		// presenter's search.
		presenter.search(letter);
	}

	@Override
	public void showNumbers(String[] numberArray) {
		// Registers this fragment as the bar's IQuickListener, so onSelected and onCancel receive
		// its events.
		quickAlphabeticBar.setup(this, numberArray);
	}

	@Override
	public ContactLocationBean getContactLocation(int position) {
		// Returns the adapter's item at that position, taken from the list last set through
		// showContactLocations.
		return contactAdapter.getItem(position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(LocalContactFragment.class.getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(LocalContactFragment.class.getName());
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(LocalContactFragment.class.getName(), isVisible());
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(LocalContactFragment.class.getName(),
				"com.bramero.vwechat.ui.voip.fragment.LocalContactFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(LocalContactFragment.class.getName(),
				"com.bramero.vwechat.ui.voip.fragment.LocalContactFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance()
				.fragmentSessionStarted(LocalContactFragment.class.getName(),
				"com.bramero.vwechat.ui.voip.fragment.LocalContactFragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(LocalContactFragment.class.getName(),
				"com.bramero.vwechat.ui.voip.fragment.LocalContactFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, LocalContactFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
