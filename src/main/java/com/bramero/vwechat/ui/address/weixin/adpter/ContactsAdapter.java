/*
 * Feeds a ListView of WeixinInfo rows, picking one of four row layouts from each item's type: 0
 * department or company, 1 person, 2 the top-contacts block, 3 the yellow-pages entry. getView
 * inflates a layout only when no recycled view is given, stores a typed holder in the view's tag
 * and calls that holder's bind. The holders read shared adapter state: the top contacts list, the
 * enterprise info set by loadEnterpriseInfo, the preferences wrapper and the context. setContacts
 * and setTopContacts only swap references, so rows change only after the caller calls
 * notifyDataSetChanged.
 */
package com.bramero.vwechat.ui.address.weixin.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.InitUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.view.impl.ManageEntranceActivity;
import com.bramero.vwechat.model.CorpCustomModel;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.bramero.vwechat.view.ScrollListviewDelete;
import com.rennodor.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 加载组织、人员列表数据的Adapter
 * 
 */
public class ContactsAdapter extends BaseAdapter {
	private List<WeixinInfo> topContacts = new ArrayList<WeixinInfo>();
	private List<WeixinInfo> contacts = new ArrayList<WeixinInfo>();
	private LayoutInflater inflater;
	private GeneralContactAdapter generalAdapter;
	private Context context;
	// 企业管理
	private EnterpriseInfo enterpriseInfo;
	private AddressSharedPre addressSharedPre;

	/**
	 * 创建联系人页面显示adapter
	 */
	public ContactsAdapter(List<WeixinInfo> contacts,
			List<WeixinInfo> topContacts, Context context) {
		inflater = LayoutInflater.from(context);
		this.contacts = contacts;
		this.topContacts = topContacts;
		this.context = context;
		addressSharedPre = new AddressSharedPre(context);
	}

	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return contacts.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		// Item types serve as indexes in the list's view recycler, so getType must return a value
		// from 0 to 3.
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder holder = null;
		if (convertView == null) {
			switch (getItemViewType(position)) {
				case 0:
					convertView = inflater.inflate(R.layout.weixin_address_dept_item, null);
					holder = new DeptViewHolder(convertView);
					break;
				case 1:
					convertView = inflater.inflate(R.layout.weixin_address_person_item, null);
					holder = new PersonViewHolder(convertView);
					break;
				case 2:
					convertView = inflater.inflate(R.layout.weixin_address_top_contacts_item, null);
					holder = new TopContactaViewHolder(convertView);
					break;
				case 3:
					convertView = inflater.inflate(R.layout.weixin_address_yellow_page_item, null);
					holder = new YellowPageViewHolder(convertView);
					break;
			}
			if (convertView != null) {
				convertView.setTag(holder);
			}
		} else {
			// A recycled view comes from a row of the same type, so its tagged holder matches this
			// row's layout and is simply rebound to the new item.
			holder = (BaseViewHolder) convertView.getTag();
		}
		if (holder != null) {
			holder.bind(contacts.get(position));
		}
		return convertView;
	}

	public void setContacts(List<WeixinInfo> contacts) {
		this.contacts = contacts;
	}

	public void setTopContacts(List<WeixinInfo> topContacts) {
		this.topContacts = topContacts;
	}

	/**
	 * Must run before department rows bind for the manage button to ever show; until then
	 * canManage returns false.
	 */
	public void loadEnterpriseInfo() {
		enterpriseInfo = LoginUtil.getEnterpriseInfo();
	}

	/**
	 * Each holder keeps the looked-up child views of one row layout. bind runs on every getView,
	 * recycled rows included, so it has to set every view it changes.
	 */
	private abstract class BaseViewHolder {
		View itemView;

		BaseViewHolder(View v) {
			itemView = v;
		}

		abstract void bind(WeixinInfo weixinInfo);
	}

	private class DeptViewHolder extends BaseViewHolder {

		private ImageView icon;
		private TextView name;
		private View groupImage;
		private View manageButton;

		DeptViewHolder(View v) {
			super(v);
			icon = (ImageView) v.findViewById(R.id.img_icon);
			name = (TextView) v.findViewById(R.id.group_name);
			manageButton = v.findViewById(R.id.btn_management);
			groupImage = v.findViewById(R.id.group_image);
		}

		/**
		 * True only for a top-level entry (parent id "1") when the logged-in enterprise is flagged
		 * as internet manager and its corp id equals the entry's corp id.
		 */
		private boolean canManage(WeixinInfo weixinInfo) {
			if (enterpriseInfo == null || weixinInfo == null) {
				return false;
			}
			return "1".equals(weixinInfo.getParentId())
					&& enterpriseInfo.getInternetManager()
					&& enterpriseInfo.getCorpId().equals(weixinInfo.getCorpId());
		}

		@Override
		void bind(WeixinInfo weixinInfo) {
			String orgId = weixinInfo.getId();
			// Read before the branch but used only in the label of non-top-level departments.
			int memberCount = addressSharedPre.getCount(orgId);
			String nameStr;
			if (weixinInfo.getParentId().equals("1")) {
				// The default icon is set first so a recycled row never shows the previous row's
				// image; a configured custom image replaces it once loaded.
				icon.setImageResource(R.drawable.company_icon);
				String corpUrl = CorpCustomModel.getInstance().getCorpUrl(weixinInfo.getCorpId());
				if (StringUtils.isNotEmpty(corpUrl)) {
					HeadIconLoader.getInstance().loadHead(corpUrl, icon);
				}
				nameStr = weixinInfo.getMemberName();
			} else {
				icon.setImageResource(R.drawable.per_group_address);
				String deptUrl = CorpCustomModel.getInstance().getDeptUrl(weixinInfo.getCorpId());
				if (StringUtils.isNotEmpty(deptUrl)) {
					HeadIconLoader.getInstance().loadHead(deptUrl, icon);
				}
				if (VWeChatApplication.getInstance().oleFilter(context)) {
					nameStr = weixinInfo.getMemberName();
				} else {
					// For example, the name "Sales" with a count of 12 gives "Sales(12人)".
					nameStr = weixinInfo.getMemberName() + "(" + memberCount + "人)";
				}
			}
			name.setText(nameStr);
			if (canManage(weixinInfo)) {
				manageButton.setVisibility(View.VISIBLE);
				groupImage.setVisibility(View.GONE);
				manageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						ManageEntranceActivity.start(context);
						NBSActionInstrumentation.onClickEventExit();
					}
				});
			} else {
				// Rows are reused, so the listener left by an earlier manageable row is removed
				// along with the button.
				manageButton.setVisibility(View.GONE);
				manageButton.setOnClickListener(null);
				groupImage.setVisibility(View.VISIBLE);
			}
		}
	}

	private class PersonViewHolder extends BaseViewHolder {

		private ImageView avatar;
		private TextView name;
		private TextView number;
		private TextView partName;

		PersonViewHolder(View v) {
			super(v);
			avatar = (ImageView) v.findViewById(R.id.personal_image);
			name = (TextView) v.findViewById(R.id.personal_name);
			number = (TextView) v.findViewById(R.id.personal_number);
			partName = (TextView) v.findViewById(R.id.part_name);
		}

		@Override
		void bind(WeixinInfo weixinInfo) {
			String memberID = LoginUtil.getMemberID(context);
			if (memberID == null) {
				memberID = "";
			}
			// The user's own entry always shows the phone number; other entries show it only when
			// getRuleInfo returns 0. A null member id is turned into an empty string so that
			// equals can be called on it.
			if (memberID.equals(weixinInfo.getId())) {
				number.setText(weixinInfo.getTelNum());
			}else{
				int ruleInfo = LoginUtil.getRuleInfo(weixinInfo.getCorpId(), weixinInfo.getRoleAuth(), weixinInfo.getVisitAuth(), weixinInfo);
				if (ruleInfo == 0) {
					number.setText(weixinInfo.getTelNum());
				}else{
					// Cleared rather than left alone so a recycled row does not keep another
					// person's number.
					number.setText("");
				}
			}
			name.setText(weixinInfo.getMemberName());
			partName.setText(weixinInfo.getPartName());
			// The generated default head is drawn first and stays when the avatar URL is empty;
			// otherwise the loader replaces it.
			DefaultHeadUtil.getInstance().setDefaultHead(weixinInfo.getTelNum(), weixinInfo.getMemberName(), avatar);
			if (StringUtils.isNotEmpty(weixinInfo.getAvatar())) {
				HeadIconLoader.getInstance().loadHead(weixinInfo.getAvatar(), avatar);
			}
		}

	}

	private class TopContactaViewHolder extends BaseViewHolder {

		private LinearLayout contactsLayout;
		private LinearLayout titleLayout;
		private ScrollListviewDelete contactList;
		private ImageView arrowIcon;

		TopContactaViewHolder(View v) {
			super(v);
			contactList = (ScrollListviewDelete) v.findViewById(R.id.general_contact_list);
			contactsLayout = (LinearLayout) v.findViewById(R.id.contacts_layout);
			titleLayout = (LinearLayout) v.findViewById(R.id.contacts_title);
			arrowIcon = (ImageView) v.findViewById(R.id.icon_arrow);
		}

		@Override
		void bind(WeixinInfo weixinInfo) {
			// A new GeneralContactAdapter over the current topContacts list is built on every bind
			// and stored in generalAdapter, replacing the previous one.
			generalAdapter = new GeneralContactAdapter(topContacts, context);
			contactList.setAdapter(generalAdapter);
			contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					NBSActionInstrumentation.onItemClickEnter(view, position, this);
					// topContacts is read when the tap happens, so the position indexes whatever
					// list the field holds at that moment.
					PersonalDetailActivity.launch(context, topContacts.get(position).getId());
					NBSActionInstrumentation.onItemClickExit();
				}
			});
		}
	}

	@NBSInstrumented
	private class YellowPageViewHolder extends BaseViewHolder implements View.OnClickListener {
		private ImageView logo;
		private TextView name;
		private View newIcon;

		YellowPageViewHolder(View v) {
			super(v);
			logo = (ImageView) v.findViewById(R.id.logo);
			name = (TextView) v.findViewById(R.id.name);
			newIcon = v.findViewById(R.id.icon_new);
		}

		@Override
		void bind(WeixinInfo weixinInfo) {
			// The holder itself handles clicks on the whole row.
			itemView.setOnClickListener(this);
			try {
				String dateStr = "20161001";
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				Date commonDate = dateFormat.parse(dateStr);
				long commonTime = commonDate.getTime();
				// The new badge is hidden once the current time is past the fixed cutoff parsed
				// above; nothing here makes it visible again.
				if (System.currentTimeMillis() > commonTime) {
					newIcon.setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View view) {
			NBSActionInstrumentation.onClickEventEnter(view, this);
			InitUtil.openYellowPages(context);
			CommonReq.getInstance(context).reqLogIntf("8");
			NBSActionInstrumentation.onClickEventExit();
		}
	}
}
