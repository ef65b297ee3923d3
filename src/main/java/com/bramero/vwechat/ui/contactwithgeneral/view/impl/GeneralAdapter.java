/*
 * Lists contacts with checkboxes and keeps a selection list that puts preselected contacts first.
 * Contacts registered through addPreselected get their ids stored, and rows with those ids show a
 * checked, disabled box. A row tap or checkbox tap deselects directly, but selecting needs
 * approval from contactsBuilder.callback.onPick. Each change is reported to the member-change
 * listener. In one-select mode, row taps go to the one-select listener instead. In email mode,
 * only contacts with an email address get a usable checkbox.
 */
package com.bramero.vwechat.ui.contactwithgeneral.view.impl;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressPartSharedPre;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.HighlightTextView;
import com.bramero.vwechat.ui.contactwithgeneral.view.IGeneralMemberChangeListener;
import com.bramero.vwechat.ui.contactwithgeneral.view.IOneSelectListener;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GeneralAdapter extends RecyclerView.Adapter {
	private List<WeixinInfo> items = new ArrayList<WeixinInfo>();

	/**
	 * Holds the list object last passed to replaceItems; on the next call with a different list,
	 * that earlier caller-owned list is cleared.
	 */
	private List<WeixinInfo> previousItems = new ArrayList<WeixinInfo>();

	/**
	 * Returned as-is by getSelectedItems, so callers and this adapter share one list.
	 */
	private List<WeixinInfo> selectedItems = new ArrayList<WeixinInfo>();

	private List<WeixinInfo> preselectedItems = new ArrayList<WeixinInfo>();

	private IGeneralMemberChangeListener memberChangeListener;

	private boolean oneSelectMode = false;

	private IOneSelectListener oneSelectListener;

	/**
	 * Only the presence of a key is tested, and values are always true. Entries are added by
	 * addPreselected and never removed.
	 */
	private HashMap<String, Boolean> preselectedIds = new HashMap<String, Boolean>();

	public AddressPartSharedPre partSharedPre = new AddressPartSharedPre(VWeChatApplication.getApplication());

	ContactsBuilder contactsBuilder;

	boolean emailMode = false;

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The type is read from the item, but onCreateViewHolder ignores it and always builds the
		// same holder.
		return items.get(position).getType();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only creates GeneralContactViewHolder.
		final WeixinInfo item = items.get(position);
		((BaseViewHolder) holder).bind(item);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
													  int viewType) {
		View view;
		RecyclerView.ViewHolder holder;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		view = inflater.inflate(R.layout.weixin_address_person_item5, parent,
				false);
		holder = new GeneralContactViewHolder(view);
		return holder;
	}

	public void setGeneralMemberChanged(IGeneralMemberChangeListener listener) {
		this.memberChangeListener = listener;
	}

	public void setOneSelectListener(IOneSelectListener listener) {
		this.oneSelectListener = listener;
	}

	public void replaceItems(List<WeixinInfo> infoList) {
		items.clear();
		// Skipping the clear when the same list is passed again keeps infoList from being emptied
		// before the addAll below.
		if (previousItems != infoList) {
			previousItems.clear();
		}

		previousItems = infoList;
		items.addAll(infoList);

		// Moves preselected entries to the front. For example, selected [B, P, C] with preselected
		// [P] gives temp [B, C], and the result is [P, B, C]; remove takes out one equal element
		// per preselected item.
		List<WeixinInfo> temp = new ArrayList<WeixinInfo>();
		temp.addAll(selectedItems);
		if (!Nulls.isEmpty(preselectedItems)) {
			for (WeixinInfo item : preselectedItems) {
				temp.remove(item);
			}
		}
		selectedItems.clear();
		selectedItems.addAll(preselectedItems);
		selectedItems.addAll(temp);
		temp.clear();

		notifyDataSetChanged();
	}

	/**
	 * Replaces the selection with list, keeping preselected entries first; list [A, P] with
	 * preselected [P] becomes [P, A].
	 */
	public void resetSelected(List<WeixinInfo> list) {
		List<WeixinInfo> temp = new ArrayList<WeixinInfo>();
		temp.addAll(list);
		if (!Nulls.isEmpty(preselectedItems)) {
			for (WeixinInfo item : preselectedItems) {
				temp.remove(item);
			}
		}
		selectedItems.clear();
		selectedItems.addAll(preselectedItems);
		selectedItems.addAll(temp);
		notifyDataSetChanged();
	}

	public void addPreselected(List<WeixinInfo> items) {
		preselectedItems.clear();
		preselectedItems.addAll(items);
		for (WeixinInfo info : preselectedItems) {
			preselectedIds.put(info.getId(), true);
		}
		// The new entries are appended at the end of the selection; they move to the front only on
		// the next replaceItems or resetSelected.
		selectedItems.addAll(items);
		notifyDataSetChanged();
	}

	public List<WeixinInfo> getSelectedItems() {
		return selectedItems;
	}

	public void removeSelected(WeixinInfo item) {
		selectedItems.remove(item);
		notifyDataSetChanged();
		if (memberChangeListener != null) {
			memberChangeListener.onMemberChanged();
		}
	}

	public void setEmailMode(boolean b) {
		emailMode = b;
	}

	public void setContactsBuilder(ContactsBuilder builder) {
		this.contactsBuilder = builder;
	}

	public void setOneSelectMode(boolean b) {
		oneSelectMode = b;
	}

	/**
	 * The empty bind lets onBindViewHolder call bind without knowing the concrete holder.
	 */
	private abstract class BaseViewHolder extends RecyclerView.ViewHolder {
		public BaseViewHolder(View view) {
			super(view);
		}

		protected void bind(WeixinInfo info) {

		}
	}

	@NBSInstrumented
	private class GeneralContactViewHolder extends BaseViewHolder implements View.OnClickListener {

		protected WeixinInfo item;

		protected CheckBox checkBox;

		protected ImageView avatar;

		protected HighlightTextView nameText;

		protected HighlightTextView partNameText;

		protected ImageView emailIcon;

		GeneralContactViewHolder(View view) {
			super(view);
			checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			avatar = (ImageView) view.findViewById(R.id.personal_image);
			nameText = (HighlightTextView) view.findViewById(R.id.personal_name);
			partNameText = (HighlightTextView) view.findViewById(R.id.part_name);
			emailIcon = (ImageView) view.findViewById(R.id.email_icon);

			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NBSActionInstrumentation.onClickEventEnter(view, this);

					// By the time this runs, the checkbox has already toggled, so unchecked means
					// the user just cleared it.
					if (!checkBox.isChecked()) {
						checkBox.setChecked(false);
						selectedItems.remove(item);
						if (memberChangeListener != null) {
							memberChangeListener.onMemberChanged();
						}
					} else if (contactsBuilder.callback.onPick(item,
							selectedItems)) {
						checkBox.setChecked(true);
						selectedItems.add(item);
						if (memberChangeListener != null) {
							memberChangeListener.onMemberChanged();
						}
					} else {
						checkBox.setChecked(false);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});

			view.setOnClickListener(this);
		}

		@Override
		protected void bind(WeixinInfo info) {
			super.bind(info);
			item = info;
			nameText.setText(info.getMemberName());
			// Stored part info is looked up by org number. If it is empty, the item's own part
			// name is shown. Otherwise text without a slash is shown whole, and text with one
			// shows its second segment; for example, "Sales/East" shows "East".
			String partInfo = partSharedPre.getPartInfo(info.getOrgNum());
			if (StringUtils.isEmpty(partInfo)) {
				partNameText.setText(info.getPartName());
			} else {
				String[] split = partInfo.split("/");
				if (split.length == 1) {
					partNameText.setText(partInfo);
				} else {
					partNameText.setText(split[1]);
				}
			}
			// The default head is set first and then replaced by the avatar image when a URL
			// exists.
			DefaultHeadUtil.getInstance().setDefaultHead(info.getTelNum(),
					info.getMemberName(), avatar);
			if (StringUtils.isNotEmpty(info.getAvatar())) {
				HeadIconLoader.getInstance().load(info.getAvatar(), avatar);
			}
			// A preselected contact gets a checked, disabled box; any other starts unchecked and
			// enabled. The loop below then re-checks it if a selected item has the same id.
			checkBox.setChecked(preselectedIds.get(info.getId()) != null);
			checkBox.setEnabled(preselectedIds.get(info.getId()) == null);

			for (WeixinInfo temp : selectedItems) {
				if (info.getId().equals(temp.getId())) {
					checkBox.setChecked(true);

				}

			}

			if (emailMode) {
				emailIcon.setVisibility(View.VISIBLE);
				partNameText.setVisibility(View.INVISIBLE);
				// A contact without an email gets a hidden, disabled box, which also makes onClick
				// ignore taps on the row.
				if(info.getEmail()==null || info.getEmail().isEmpty()){
					checkBox.setEnabled(false);
					checkBox.setVisibility(View.INVISIBLE);
					emailIcon.setVisibility(View.INVISIBLE);
				}else{
					checkBox.setEnabled(true);
					checkBox.setVisibility(View.VISIBLE);
					emailIcon.setVisibility(View.VISIBLE);
					emailIcon.setImageResource(R.drawable.groupemail_x_icon);

				}
			}

			if(oneSelectMode){
				checkBox.setVisibility(View.INVISIBLE);
				// Clears the adapter's own listener field, so no member-change notices are sent
				// until setGeneralMemberChanged is called again.
				memberChangeListener=null;
			}
		}

		@Override
		public void onClick(View view) {
			NBSActionInstrumentation.onClickEventEnter(view, this);
			// Rows with disabled boxes, which are preselected or email-less contacts, ignore taps.
			if (checkBox.isEnabled()) {
				if(contactsBuilder==null){
					NBSActionInstrumentation.onClickEventExit();
					return;
				}
				if (!oneSelectMode) {
					// Here the box has not toggled yet, so checked means the tap deselects, the
					// opposite reading of the checkbox listener.
					if (checkBox.isChecked()) {
						checkBox.setChecked(false);
						selectedItems.remove(item);
						if (memberChangeListener != null) {
							memberChangeListener.onMemberChanged();
						}
					} else if (contactsBuilder.callback.onPick(item,
							selectedItems)) {
						checkBox.setChecked(true);
						selectedItems.add(item);
						if (memberChangeListener != null) {
							memberChangeListener.onMemberChanged();
						}
					}
				} else {
					// oneSelectListener must be set before rows are tapped in one-select mode.
					oneSelectListener.onOneSelected(item);
				}
			}
			NBSActionInstrumentation.onClickEventExit();
		}

	}
}
