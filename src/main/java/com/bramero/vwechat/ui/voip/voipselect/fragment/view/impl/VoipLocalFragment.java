/*
 * Fragment showing ContactLocationBean entries in a ListView through a VoipLocalAdapter. A
 * VoipLocalFragPresenter, created with this fragment as its ILocalGragView, delivers lists through
 * showLocalContacts, which loads them into the adapter on the UI thread. While the view exists, a
 * listener on the VoipSelectModel singleton refreshes the adapter whenever the shared selection
 * changes, and onDestroyView removes it. The other lifecycle overrides only wrap the superclass
 * calls with NBS tracing calls.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.ContactLocationBean;
import com.bramero.vwechat.ui.voip.voipselect.fragment.adapter.VoipLocalAdapter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.ILocalFragPresenter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.impl.VoipLocalFragPresenter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.view.ILocalGragView;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

import java.util.List;

@NBSInstrumented
public class VoipLocalFragment extends Fragment implements ILocalGragView {
    /**
     * Application context taken in onCreateView; nothing else in this class reads it.
     */
    private Context context;
    private ListView contactList;
    private ILocalFragPresenter presenter;
    private VoipLocalAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin( VoipLocalFragment.class.getName(), "com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipLocalFragment",container );
        // Precondition: container is dereferenced without a check, so the fragment must be added
        // into a parent view group.
        context = container.getContext().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_voip_local, container, false);
        contactList = (ListView) view.findViewById(R.id.contact_list);
        // The adapter field outlives the view, so a recreated view reuses it, while initData still
        // runs on every onCreateView.
        if (adapter == null) {
            adapter = new VoipLocalAdapter();
        }
        adapter.initData();
        contactList.setAdapter(adapter);
        // Created after the list has its adapter, so contacts the presenter delivers have a place
        // to go.
        presenter = new VoipLocalFragPresenter(this);
        // Registers with the model so a selection change reloads the adapter; onDestroyView sets
        // this back to null, and the next onCreateView registers again.
        VoipSelectModel.getInstance().setSelectLListener(new VoipSelectModel.iSelectLDatalistener() {
            @Override
            public void onChanged() {
                adapter.refresh();
            }
        });
        NBSFragmentSession.fragmentOnCreateViewEnd( VoipLocalFragment.class.getName(), "com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipLocalFragment" );
        return view;
    }

    @Override
    public void showLocalContacts(final List<ContactLocationBean> contacts) {
        // A detached fragment has no activity, so the contacts are dropped; otherwise they are
        // posted to the UI thread, letting the presenter call from any thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setData(contacts);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment( VoipLocalFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd( VoipLocalFragment.class.getName());
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view goes away so the model stops refreshing an adapter whose list is
        // gone.
        VoipSelectModel.getInstance().setSelectLListener(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause( VoipLocalFragment.class.getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin( VoipLocalFragment.class.getName(), "com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipLocalFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd( VoipLocalFragment.class.getName(), "com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipLocalFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted( VoipLocalFragment.class.getName(), "com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipLocalFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd( VoipLocalFragment.class.getName(), "com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipLocalFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser , VoipLocalFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
