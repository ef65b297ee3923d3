/*
 * Fragment that shows selectable call participants in two lists: enterprise members grouped by
 * EnterpriseInfo in an ExpandableListView, and general members in a RecyclerView. A
 * VoipGroupFragPresenter, created with this fragment as its IGroupFragView, fills both through
 * showEnterpriseMembers and showGeneralMembers, which post to the UI thread. The expandable list
 * is given its full content height by setListViewHeightBasedOnChildren, rerun after every expand
 * or collapse. A ContactsBuilder made in initViews carries the pick rules (member cap, self,
 * permission, duplicate phone number) and goes both to the enterprise adapter and to the
 * group-entrance launch. The VoipSelectModel singleton holds the current selection; a listener set
 * in onCreateView and cleared in onDestroyView refreshes the general list.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.select.view.SelectChatOrGroupActivity;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.contactwithgeneral.view.ItemExplandListener;
import com.bramero.vwechat.ui.voip.voipselect.bean.VoipMemBean;
import com.bramero.vwechat.ui.voip.voipselect.fragment.adapter.VoipEnterpriseListAdapter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.adapter.VoipGeneralAdapter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.IGroupFragPresenter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.impl.VoipGroupFragPresenter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.view.IGroupFragView;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@NBSInstrumented
public class VoipGroupFragment extends Fragment implements IGroupFragView {

    private ExpandableListView expandableListView;
    private VoipEnterpriseListAdapter enterpriseAdapter;
    private IGroupFragPresenter presenter;
    private Context context;
    private RecyclerView generalList;
    private VoipGeneralAdapter generalAdapter;
    private TextView groupEntrance;
    private ContactsBuilder contactsBuilder;
    /**
     * Handed to the enterprise adapter at construction; because header taps are consumed in
     * bindListeners, this is the path that opens or closes a group. The height is recomputed after
     * each change because the flattened row count now includes or drops that group's children.
     */
    private ItemExplandListener expandListener = new ItemExplandListener() {
        @Override
        public void onItemExpand(boolean explandStatus, int position) {
            if (explandStatus) {
                expandableListView.expandGroup(position);
                VoipGroupFragment.setListViewHeightBasedOnChildren(expandableListView);
                enterpriseAdapter.notifyDataSetChanged();

            } else {
                expandableListView.collapseGroup(position);
                VoipGroupFragment.setListViewHeightBasedOnChildren(expandableListView);
                enterpriseAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment( VoipGroupFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd( VoipGroupFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin( VoipGroupFragment.class.getName(), "com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipGroupFragment",container );
        // Precondition: container must be non-null, as it is dereferenced directly; the
        // application context is kept for toasts and the layout manager.
        context = container.getContext().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_voip_group, container, false);
        initViews(view);
        bindListeners();
        presenter = new VoipGroupFragPresenter(this);
        // Keeps the general list in step with the model's selection; onDestroyView sets this back
        // to null.
        VoipSelectModel.getInstance().setSelectGListener(new VoipSelectModel.iSelectGDatalistener() {
            @Override
            public void onChanged() {
                generalAdapter.refresh();
            }
        });
        NBSFragmentSession.fragmentOnCreateViewEnd( VoipGroupFragment.class.getName(), "com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipGroupFragment" );
        return view;
    }

    private void bindListeners() {
        // Returning true consumes the header tap, so the default toggle never runs; groups open
        // only through expandListener or showEnterpriseMembers.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // Expanding or collapsing changes how many rows the flattened adapter reports, so the
        // fixed height is recomputed and the adapter notified.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                VoipGroupFragment.setListViewHeightBasedOnChildren(expandableListView);
                enterpriseAdapter.notifyDataSetChanged();
            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                VoipGroupFragment.setListViewHeightBasedOnChildren(expandableListView);
                enterpriseAdapter.notifyDataSetChanged();
            }
        });
        groupEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter( v, this);
                // Opens SelectChatOrGroupActivity with the model's currently selected IDs and the
                // builder whose callback holds the pick rules below.
                SelectChatOrGroupActivity.start(getActivity(), 1, VoipSelectModel.getInstance().getSelectedIds(), contactsBuilder);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void initViews(View view) {
        groupEntrance = (TextView) view.findViewById(R.id.group_entrance);
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandablelistview);
        generalList = (RecyclerView) view.findViewById(R.id.general_members);
        // A RecyclerView lays out nothing without a layout manager, so one is set before the
        // adapter.
        generalList.setLayoutManager(new LinearLayoutManager(context));
        // Not focusable and without nested scrolling, so this list neither takes focus nor runs
        // its own nested scroll.
        generalList.setFocusable(false);
        generalList.setNestedScrollingEnabled(false);
        // Both adapters are kept across view recreation; only generalAdapter has initData rerun
        // each time.
        if (enterpriseAdapter == null) {
            enterpriseAdapter = new VoipEnterpriseListAdapter(expandListener, getActivity());
        }
        if (generalAdapter == null) {
            generalAdapter = new VoipGeneralAdapter();
        }
        generalAdapter.initData();
        expandableListView.setAdapter(enterpriseAdapter);
        generalList.setAdapter(generalAdapter);
        // Runs after setAdapter; before that, getAdapter returns null and the method would return
        // without sizing anything.
        setListViewHeightBasedOnChildren(expandableListView);
        // The flag values, placeholder and extras pass through as written; mLimit 8 equals the
        // literal cap in onPick, and LoginUtil's corp ID becomes the search keyword.
        contactsBuilder = new ContactsBuilder().addFlags(2).addFlags(16).addFlags(4096).addFlags(64).addFlags(16384).addFlags(1024).addFlags(2048).addFlags(90112)
                .setPlaceholder("search_history_work").putExtra("mLimit", 8).putExtra("needGroup", true).setSearchKeyword(LoginUtil.getCorpID())
                .setCallback(new ContactCallback.ContactCallbackImpl() {
                    @Override
                    public boolean onPick(WeixinInfo weixinInfo, List<WeixinInfo> selectedItems) {
                        // Each check below can only clear picked, so their order does not change
                        // the result. The toast appears only for a null list or the cap. Example:
                        // 3 already selected plus 5 in selectedItems gives 8, which is at least 8, so
                        // the pick is rejected. At most 7 combined pass.
                        boolean picked = true;
                        if (selectedItems == null)
                            picked = false;
                        else {
                            if ((selectedItems.size() + VoipSelectModel.getInstance().countMembers()) >= 8)
                                picked = false;
                        }
                        if (!picked) {
                            Toast.makeText(context, "参会人数不能超过" + VoipSelectModel.getInstance().maxMembers + "人！", Toast.LENGTH_SHORT).show();
                        }
                        // Picking oneself is refused without a toast: the contact's ID is compared
                        // with the member ID LoginUtil returns for this context.
                        if (weixinInfo.getId().equals(LoginUtil.getMemberID(context))) {
                            picked = false;
                        }
                        // Any nonzero result from getRuleInfo rejects the pick; only 0 lets it
                        // through.
                        int mPermissionInfo = LoginUtil.getRuleInfo(weixinInfo.getCorpId(), weixinInfo.getRoleAuth(), weixinInfo.getVisitAuth(), weixinInfo);
                        if (mPermissionInfo != 0) {
                            picked = false;
                        }
                        // Duplicates are matched by phone number, not ID: if any selected member's
                        // number equals the contact's tel number the pick fails, so two contacts
                        // sharing a number block each other.
                        List<VoipMemBean> voipMemBeens = VoipSelectModel.getInstance().getSelectedMembers();
                        for (VoipMemBean voipMemBean : voipMemBeens) {
                            if (voipMemBean.getPhoneNum().equals(weixinInfo.getTelNum())) {
                                picked = false;
                            }
                        }
                        return picked;
                    }

                    @Override
                    public boolean onPickResult2(List<WeixinInfo> selectedContacts, CountDownLatch latch, Context context) {
                        // The latch is released first, before the IDs are gathered or the
                        // broadcast sent; a null latch is skipped.
                        if (latch != null)
                            latch.countDown();
                        // A null or empty selection still sends the broadcast, with an empty list.
                        ArrayList<String> ids = new ArrayList<>();
                        if (selectedContacts != null && !selectedContacts.isEmpty()) {
                            for (WeixinInfo weixinInfo : selectedContacts) {
                                ids.add(weixinInfo.getId());
                            }
                        }
                        // Results leave through a local broadcast on the application context under
                        // this action, with the IDs in the "selected" extra; a receiver must
                        // register for exactly this action string.
                        Intent intent = new Intent("com.bramero.vwechat.ui.contact.ContactsActivity.back");
                        intent.putStringArrayListExtra("selected", ids);
                        LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(intent);

                        return true;
                    }

                    @Override
                    public boolean onGroupClick() {
                        return true;
                    }
                })
                .setItemProvider(new ContactsItemProviderImpl() {
                    @Override
                    public ContactItem provideContactItem(WeixinInfo weixinInfo, PickMode pickMode) {
                        // Flags with setDisNeedSelf the same three cases onPick refuses (self,
                        // nonzero rule result, phone number already selected); the member cap is
                        // checked only in onPick, so keep the two sets of rules in step when
                        // changing either.
                        final ContactItem item = new ContactItem(weixinInfo, pickMode);
                        if (weixinInfo.getId().equals(LoginUtil.getMemberID(context))) {
                            item.setDisNeedSelf(true);
                        }
                        int mPermissionInfo = LoginUtil.getRuleInfo(weixinInfo.getCorpId(), weixinInfo.getRoleAuth(), weixinInfo.getVisitAuth(), weixinInfo);
                        if (mPermissionInfo != 0) {
                            item.setDisNeedSelf(true);
                        }
                        List<VoipMemBean> voipMemBeens = VoipSelectModel.getInstance().getSelectedMembers();
                        for (VoipMemBean voipMemBean : voipMemBeens) {
                            if (voipMemBean.getPhoneNum().equals(weixinInfo.getTelNum())) {
                                item.setDisNeedSelf(true);
                            }
                        }
                        return item;
                    }
                });
        // The enterprise adapter receives this same builder instance, callback and item provider
        // included.
        enterpriseAdapter.setContactsBuilder(contactsBuilder);

    }

    /**
     * Sets the list's layout height to the sum of all rows the adapter reports plus the dividers
     * between them, so every row shows at once and the list does not scroll itself. For an
     * ExpandableListView, getAdapter returns the flattened adapter, so children of expanded groups
     * count as rows. Example: 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304; with no
     * rows, max(0 − 1, 0) keeps the divider term at 0.
     */
    public static void setListViewHeightBasedOnChildren(ExpandableListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int height = 0;
        // Each row is built fresh (null convertView) and measured with 0, MeasureSpec UNSPECIFIED,
        // so it reports its unconstrained natural height.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            height += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }

    @Override
    public void showEnterpriseMembers(final Map<EnterpriseInfo, List<BaseContactBean>> enterpriseMembers) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the adapter's first group opens automatically, and only when the map is
                    // non-empty; expandGroup fires onGroupExpand, which resizes the list.
                    enterpriseAdapter.setData(enterpriseMembers);
                    if (enterpriseMembers.size() > 0)
                        expandableListView.expandGroup(0);
                }
            });
        }
    }

    @Override
    public void showGeneralMembers(final List<WeixinInfo> generalMembers) {
        // A detached fragment drops the update; otherwise it is posted to the UI thread so the
        // presenter may call from any thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    generalAdapter.setData(generalMembers);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so the model stops refreshing generalAdapter once this view is gone.
        VoipSelectModel.getInstance().setSelectGListener(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // These lifecycle overrides only wrap the superclass calls with NBS tracing calls and
        // change nothing else.
        NBSFragmentSession.getInstance().fragmentSessionPause( VoipGroupFragment.class.getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin( VoipGroupFragment.class.getName(), "com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipGroupFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd( VoipGroupFragment.class.getName(), "com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipGroupFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted( VoipGroupFragment.class.getName(), "com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipGroupFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd( VoipGroupFragment.class.getName(), "com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipGroupFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser , VoipGroupFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
