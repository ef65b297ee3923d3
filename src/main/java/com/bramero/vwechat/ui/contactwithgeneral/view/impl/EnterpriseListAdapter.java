/*
 * Shows companies as expandable groups, with each company's contacts as its children, all read
 * from the map given to the constructor. Group order is fixed at construction by copying the map's
 * keys into a list: group positions index that list, and each group's children are fetched from
 * the map by its key. Tapping a child, or releasing a touch on a group row away from its left
 * edge, sets the shared ContactsBuilder's searchKeyword and calls launch with the view's added
 * ids. A release near the left edge instead asks the expand listener to toggle that group.
 */
package com.bramero.vwechat.ui.contactwithgeneral.view.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.model.CorpCustomModel;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.HighlightTextView;
import com.bramero.vwechat.ui.contactwithgeneral.view.IContactWGeneralView;
import com.bramero.vwechat.ui.contactwithgeneral.view.ItemExplandListener;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnterpriseListAdapter extends BaseExpandableListAdapter {

	/**
	 * Every company key must map to a non-null list, because getChild, getChildView and
	 * getChildrenCount call methods on the looked-up list directly.
	 */
	private Map<EnterpriseInfo, List<BaseContactBean>> contactsByCompany;

	private Context context;

	private ContactsBuilder contactsBuilder;

	/**
	 * Snapshot of the map's keys in key-set iteration order; index i is group position i.
	 */
	private ArrayList<EnterpriseInfo> companyList = null;

	private IContactWGeneralView contactView;

	/**
	 * X coordinate of the latest touch on any group row; one field shared by all group rows.
	 */
	float lastTouchX = 0.0f;

	private ItemExplandListener expandListener;

	public EnterpriseListAdapter(ItemExplandListener expandListener,
			Map<EnterpriseInfo, List<BaseContactBean>> contactsByCompany,
			Context context, IContactWGeneralView contactView,
			ContactsBuilder contactsBuilder) {
		this.expandListener = expandListener;
		this.context = context;
		this.contactsBuilder = contactsBuilder;
		this.contactView = contactView;
		this.contactsByCompany = contactsByCompany;
		Set<EnterpriseInfo> companySet = contactsByCompany.keySet();

		// Because the keys are copied, companies added to the map later do not appear as groups.
		companyList = new ArrayList<EnterpriseInfo>(companySet);
	}

	@Override
	public boolean hasStableIds() {
		// The ids returned by getGroupId and getChildId are just the positions.
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		EnterpriseInfo enterpriseInfo = companyList.get(groupPosition);
		return contactsByCompany.get(enterpriseInfo).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildViewholder holder = null;

		EnterpriseInfo info = companyList.get(groupPosition);

		// Throws NullPointerException if the company has no list in the map.
		final BaseContactBean contact = contactsByCompany.get(info).get(
				childPosition);

		// Inflates only when nothing is recycled; the holder is kept in the tag so a reused row
		// skips the findViewById lookups.
		if (convertView == null) {
			holder = new ChildViewholder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.weixin_address_person_item3,
					null);
			holder.nameText = (HighlightTextView) convertView
					.findViewById(R.id.personal_name);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.personal_image);
			holder.orgLine = (LinearLayout) convertView
					.findViewById(R.id.org_line);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewholder) convertView.getTag();
		}
		holder.nameText.setText(contact.getName());
		// Child rows never show an avatar.
		holder.iconView.setVisibility(View.GONE);

		// findViewById on a view whose own id matches returns that view, so this makes orgLine
		// itself visible.
		holder.orgLine.findViewById(R.id.org_line).setVisibility(
				View.VISIBLE);

		// A new listener is attached on every bind, so a recycled row launches for the contact it
		// shows now.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// searchKeyword must be set before launch, which receives the ids already added in
				// the contact view.
				contactsBuilder.searchKeyword = contact.getId();
				contactsBuilder
						.launch(context, contactView.getAddedIds());
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		EnterpriseInfo enterpriseInfo = companyList.get(groupPosition);
		return contactsByCompany.get(enterpriseInfo).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return companyList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return companyList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {

		ParentViewholder holder = null;
		if (convertView == null) {
			holder = new ParentViewholder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.weixin_address_person_item3,
					null);
			holder.nameText = (HighlightTextView) convertView
					.findViewById(R.id.personal_name);
			holder.itemClickArea = (LinearLayout) convertView
					.findViewById(R.id.ItemClickPoint);
			holder.arrowIcon = (ImageView) convertView
					.findViewById(R.id.arrow);
			holder.arrowClickArea = (LinearLayout) convertView
					.findViewById(R.id.arrowClickPoint);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.personal_image);
			holder.allLayout = (LinearLayout) convertView
					.findViewById(R.id.allLayout);
			convertView.setTag(holder);
		} else {
			holder = (ParentViewholder) convertView.getTag();
		}
		holder.nameText.setText(companyList.get(groupPosition).getCompanyName());
		// Starts with the up arrow and switches to the down arrow when the group is collapsed.
		holder.arrowIcon.setBackground(context.getResources().getDrawable(
				R.drawable.arrow_up));

		if (!isExpanded) {
			holder.arrowIcon.setBackground(context.getResources().getDrawable(
					R.drawable.arrow_down));
		}

		// Returning true consumes every touch, so the row is highlighted on down, restored on up
		// or cancel, and the action is chosen on up.
		holder.allLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Float.valueOf never returns null, so every event updates lastTouchX.
				if (Float.valueOf(event.getX()) != null)
					lastTouchX = event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.color.A_default);

					// A release near the left edge toggles the group; elsewhere it opens the company's contacts
					if (lastTouchX < 100) {
						// isExpanded is the state captured when the row was bound; a collapsed
						// group sends onItemExpand(true, pos), an expanded one sends false. For
						// example, a release at x = 60 toggles, while one at x = 250 goes to the
						// launch branch.
						if (!isExpanded) {
							expandListener.onItemExpand(true, groupPosition);
						} else {
							expandListener.onItemExpand(false, groupPosition);
						}
					} else {

						// Same launch path as a child tap, keyed by the company's corp id.
						contactsBuilder.searchKeyword = companyList.get(
								groupPosition).getCorpId();
						contactsBuilder.launch(context,
								contactView.getAddedIds());
					}

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.color.need_yellow);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.color.A_default);
				}
				return true;
			}
		});

		// Companies with no stored logo URL show the bundled company_icon; otherwise the loader
		// gets that drawable together with the URL.
		String defaultLogoUrl = CorpCustomModel.getInstance().getCorpUrl(
				companyList.get(groupPosition).getCorpId());
		if (Nulls.isEmpty(defaultLogoUrl)) {
			holder.iconView.setImageResource(R.drawable.company_icon);
		} else {
			HeadIconLoader.getInstance().load(R.drawable.company_icon,
					defaultLogoUrl, holder.iconView);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/**
	 * Group-row subviews found once and kept in the row's tag.
	 */
	private final class ParentViewholder {
		HighlightTextView nameText;
		LinearLayout itemClickArea;
		ImageView arrowIcon;
		LinearLayout arrowClickArea;
		ImageView iconView;
		LinearLayout allLayout;
	}

	/**
	 * Child-row subviews found once and kept in the row's tag.
	 */
	private final class ChildViewholder {
		HighlightTextView nameText;
		ImageView iconView;
		LinearLayout orgLine;
	}
}
