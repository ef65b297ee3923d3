/*
 * Fragment for entering phone numbers by hand. The add button passes the edit text's contents to a
 * VoipCustomFragPresenter built with this fragment as its ICustomFragView, and the presenter can
 * reply through showPhoneNumbers or ShowToast. A ListView shows the numbers through a
 * VoipCustomAdapter. While the view exists, a listener on the VoipSelectModel singleton refreshes
 * that adapter whenever the shared selection changes, and onDestroyView removes the listener. The
 * other lifecycle overrides only wrap the superclass calls with NBS tracing calls.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.voip.voipselect.fragment.adapter.VoipCustomAdapter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.impl.VoipCustomFragPresenter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.view.ICustomFragView;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

import java.util.List;

@NBSInstrumented
public class VoipCustomFragment extends Fragment implements ICustomFragView, View.OnClickListener{
    /**
     * Application context taken in onCreateView; toasts and the input-method lookup use it rather
     * than the hosting activity.
     */
    private Context context;
    private ListView listView;
    private Button addButton;
    private EditText phoneNumEdit;
    private VoipCustomFragPresenter presenter;
    private VoipCustomAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin( VoipCustomFragment.class.getName(), "com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipCustomFragment",container );
        // Precondition: container is dereferenced without a check, so the fragment must be added
        // into a parent view group.
        context = container.getContext().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_voip_custom, container, false);
        initViews(view);
        bindListeners();
        presenter = new VoipCustomFragPresenter(this);
        // Registers with the model so a selection change reloads the adapter; onDestroyView sets
        // this back to null, and the next onCreateView registers a fresh one.
        VoipSelectModel.getInstance().setSelectCListener(new VoipSelectModel.iSelectCDatalistener() {
            @Override
            public void onChanged() {
                adapter.refresh();
            }
        });
        NBSFragmentSession.fragmentOnCreateViewEnd( VoipCustomFragment.class.getName(), "com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipCustomFragment" );
        return view;
    }

    /**
     * Hides the keyboard tied to phoneNumEdit's window, but only when the input method manager
     * reports itself active.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(phoneNumEdit.getWindowToken(), 2);
        }
    }

    @Override
    public void ShowToast(String string) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.custom_list);
        addButton = (Button) view.findViewById(R.id.CustomAddButton);
        phoneNumEdit = (EditText) view.findViewById(R.id.PhoneNumEdittext);
        // The adapter field outlives the view, so a recreated view reuses the same adapter, while
        // initData still runs on every onCreateView.
        if (adapter == null) {
            adapter = new VoipCustomAdapter();
        }
        adapter.initData();
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        addButton.setOnClickListener(this);
    }

    @Override
    public void showPhoneNumbers(final List<String> phoneNumbers) {
        // A detached fragment has no activity, so the update is dropped; otherwise it is posted to
        // the UI thread, which lets the presenter call this from any thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setData(phoneNumbers);
                    // After the list is updated, the input is emptied, unfocused and the keyboard
                    // hidden, ready for the next number.
                    phoneNumEdit.setText(null);
                    phoneNumEdit.clearFocus();
                    hideSoftInput();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter( v, this);
        if (v.getId() == R.id.CustomAddButton) {
            // The raw text goes to the presenter as typed; nothing here trims or checks it, even
            // when empty.
            presenter.addPhoneNumber(phoneNumEdit.getText().toString());
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment( VoipCustomFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd( VoipCustomFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause( VoipCustomFragment.class.getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view goes away so the model stops refreshing an adapter whose list is
        // gone.
        VoipSelectModel.getInstance().setSelectCListener(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin( VoipCustomFragment.class.getName(), "com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipCustomFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd( VoipCustomFragment.class.getName(), "com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipCustomFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted( VoipCustomFragment.class.getName(), "com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipCustomFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd( VoipCustomFragment.class.getName(), "com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipCustomFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser , VoipCustomFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
