/*
 * Shows the current selection as avatar icons, with preselected members placed first. Preselected
 * icons are not clickable. Any later icon reports a tap to the deleted listener, and this adapter
 * never removes the item itself. getSelectedIds leaves out preselected ids, while getItemIds
 * returns every id.
 */
package com.bramero.vwechat.ui.contactwithgeneral.view.impl;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contactwithgeneral.view.IGeneralMemberDeletedListener;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GeneralSelectedAdapter extends RecyclerView.Adapter {

	private List<WeixinInfo> selectedItems = new ArrayList<WeixinInfo>();

	private List<WeixinInfo> preselectedItems = new ArrayList<WeixinInfo>();

	private IGeneralMemberDeletedListener deletedListener;

	public void replaceItems(List<WeixinInfo> infoList) {

		List<WeixinInfo> temp = new ArrayList<WeixinInfo>();
		// For example, infoList [P, A] with preselected [P] becomes [P, A]; one equal element is
		// removed from temp per preselected item.
		temp.addAll(infoList);
		selectedItems.clear();
		for (WeixinInfo item:preselectedItems){
			temp.remove(item);
		}
		if (!Nulls.isEmpty(preselectedItems)) {
			selectedItems.addAll(preselectedItems);
		}
		selectedItems.addAll(temp);

		notifyDataSetChanged();
	}

	/**
	 * Removes the first occurrence of each preselected id; selection [P, A] gives ["A"].
	 */
	public ArrayList<String> getSelectedIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (WeixinInfo info : selectedItems) {
			ids.add(info.getId());
		}
		for (WeixinInfo info:preselectedItems){
			ids.remove(info.getId());
		}
		return ids;
	}

	@Override
	public int getItemCount() {
		return selectedItems == null ? 0 : selectedItems.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
		ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.bind(selectedItems.get(i));
		// Positions below the preselected count hold the preselected members, since they are
		// placed first. The listener is cleared explicitly because a recycled holder may still
		// carry one from enableClick.
		if (i >= preselectedItems.size()) {
			viewHolder.enableClick();
		} else {
			viewHolder.icon.setOnClickListener(null);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
													  int i) {
		return new ViewHolder(LayoutInflater
				.from(viewGroup.getContext())
				.inflate(R.layout.group_member_icon, null));
	}

	public void setDeletedListener(
			IGeneralMemberDeletedListener deletedListener) {
		this.deletedListener = deletedListener;
	}

	public List<WeixinInfo> getItems() {
		return selectedItems;
	}

	/**
	 * Keeps a reference to the caller's list, clearing the previous list object if it differs. Its
	 * members are appended after any current selection.
	 */
	public void setPreselected(List<WeixinInfo> preselected) {
		if (preselectedItems != preselected) {
			preselectedItems.clear();
		}
		preselectedItems = preselected;
		if (!Nulls.isEmpty(preselectedItems)) {
			selectedItems.addAll(preselectedItems);
		}
		notifyDataSetChanged();
	}

	public ArrayList<String> getItemIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (WeixinInfo info : selectedItems) {
			ids.add(info.getId());
		}
		return ids;
	}

	@NBSInstrumented
	private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private WeixinInfo item;

		private ImageView icon;

		public ViewHolder(View view) {
			super(view);
			icon = (ImageView) view.findViewById(R.id.member_icon);
		}

		void enableClick() {
			icon.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			NBSActionInstrumentation.onClickEventEnter(view, this);
			// The listener decides what happens; selectedItems is not changed here.
			if (deletedListener != null) {
				deletedListener.onMemberDeleted(item);
			}
			NBSActionInstrumentation.onClickEventExit();
		}

		void bind(WeixinInfo info) {
			item = info;
			// The default head is set first, then replaced by the avatar when a URL exists.
			DefaultHeadUtil.getInstance().setDefaultHead(info.getTelNum(),
					info.getMemberName(),icon);
			if (StringUtils.isNotEmpty(info.getAvatar())) {
				HeadIconLoader.getInstance().load(info.getAvatar(), icon);
			}

		}
	}
}
