/*
 * Searches the locally stored outbox of the current account and lists the matches in the outbox
 * adapter; a tap opens the mail viewer for the chosen uid. It uses the same query and mapping as
 * the draft and inbox controllers and differs in table, adapter, title and the arguments passed
 * when a result is opened.
 */
package com.bramero.vwechat.mail.control;

import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.bramero.vwechat.mail.MailContentActivity;
import com.bramero.vwechat.mail.adapter.EmailOutBookAdapter;
import com.bramero.vwechat.mail.bean.EmailBaseBean;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.OutboxModel;
import com.bramero.vwechat.mail.db.OutboxModel_Table;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.network.view.IActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchControlerOutBoxImpl extends SearchControlerBaseImpl {

	private EmailOutBookAdapter adapter;
	/**
	 * Fixed title; there is no setter, so getTitle always returns this value.
	 */
	private String title = "发件箱";

	public SearchControlerOutBoxImpl() {
		super();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public List search(String keyword) {
		super.search(keyword);
		List<EmailBean> list = new ArrayList<>();
		// Contains-match pattern for LIKE, e.g. "q3" becomes "%q3%"; results are limited to rows
		// whose addr equals the saved user name.
		keyword = "%" + keyword + "%";

		// mails of the current account whose subject, sender or receivers match the keyword
		List<OutboxModel> results = new Select()
				.from(OutboxModel.class)
				.where(OutboxModel_Table.addr.is(MailConfigModel.getUserName()))
				.and(OperatorGroup.clause().orAll(OutboxModel_Table.subject.like(keyword),
						OutboxModel_Table.from_addr.like(keyword),
						OutboxModel_Table.to_addrs.like(keyword))).queryList();

		// Converts each row with InboxModel's address helpers; sendTime and uid become strings
		// through String.valueOf.
		for (OutboxModel emailModel : results) {
			EmailBean emailBean = new EmailBean();
			emailBean.setFrom(InboxModel.EmailAddrToString(emailModel.fromAddr));
			emailBean.setTo(InboxModel.EmailAddrsToString(emailModel.toAddrs));
			emailBean.setCc(InboxModel.EmailAddrsToString(emailModel.ccAddrs));
			emailBean.setBcc(InboxModel.EmailAddrsToString(emailModel.bccAddrs));
			emailBean.setSentdata(String.valueOf(emailModel.sendTime));
			emailBean.setSize(emailModel.size);
			emailBean.setSubject(emailModel.subject);
			emailBean.setUid((String.valueOf(emailModel.uid)));
			list.add(emailBean);
		}
		return list;
	}

	@Override
	public void updateResults(List resultList) {

		try {
			// The cast matches what search builds; a failed cast, or a null adapter before
			// bindActivity, is printed and leaves the list as it was.
			adapter.setData((ArrayList<EmailBean>) resultList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void bindActivity(IActivity activity) {
		super.bindActivity(activity);
		adapter = new EmailOutBookAdapter(activity.getActivity());
		adapter.setHighLightUtil(super.highlightUtil);
	}

	/**
	 * Restores only the search-enabled flag, so the restored controller has no adapter until
	 * bindActivity runs.
	 */
	public final static Creator<SearchControlerOutBoxImpl> CREATOR = new Creator<SearchControlerOutBoxImpl>() {
		@Override
		public SearchControlerOutBoxImpl createFromParcel(Parcel source) {
			return new SearchControlerOutBoxImpl(source);
		}

		@Override
		public SearchControlerOutBoxImpl[] newArray(int size) {
			return new SearchControlerOutBoxImpl[size];
		}
	};

	protected SearchControlerOutBoxImpl(Parcel in) {
		super(in);
	}


	@Override
	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				EmailBaseBean emailBaseBean = adapter.getItem(position);
				// Differs from the inbox click only in the second argument to launch and does not
				// change any read state.
				MailContentActivity.launch(activity.getActivity(), 2, 3, emailBaseBean.getUid());
			}
		};
	}
}
