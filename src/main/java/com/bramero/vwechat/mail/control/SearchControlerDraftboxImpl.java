/*
 * Searches the local draft table for the current account and shows the matches in a draft list;
 * tapping a result opens the mail editor for that draft's uid. bindActivity creates the adapter,
 * and updateResults and item clicks both depend on it.
 */
package com.bramero.vwechat.mail.control;

import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.bramero.vwechat.mail.MailEditActivity;
import com.bramero.vwechat.mail.adapter.EmailDraftboxAdapter;
import com.bramero.vwechat.mail.bean.EmailBaseBean;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.db.DraftboxModel;
import com.bramero.vwechat.mail.db.DraftboxModel_Table;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.network.view.IActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchControlerDraftboxImpl extends SearchControlerBaseImpl {

	private EmailDraftboxAdapter adapter;

	public SearchControlerDraftboxImpl() {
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
		// Wraps the keyword for a SQL LIKE contains-match, so "inv" becomes "%inv%"; a % or _
		// typed by the user also acts as a wildcard.
		keyword = "%" + keyword + "%";

		// mails of the current account whose subject, sender or receivers match the keyword
		List<DraftboxModel> results = new Select()
				.from(DraftboxModel.class)
				.where(DraftboxModel_Table.addr.is(MailConfigModel.getUserName()))
				.and(OperatorGroup.clause().orAll(DraftboxModel_Table.subject.like(keyword),
						DraftboxModel_Table.from_addr.like(keyword),
						DraftboxModel_Table.to_addrs.like(keyword))).queryList();

		// Each row becomes an EmailBean through InboxModel's address converters. sendTime and uid
		// become decimal strings, so the uid later handed to the editor is the row's uid as text.
		for (DraftboxModel emailModel : results) {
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
			// Expects the ArrayList of EmailBean that search returns. A failed cast, or a null
			// adapter before bindActivity, is printed rather than thrown, and the adapter keeps
			// its old data.
			adapter.setData((ArrayList<EmailBean>) resultList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds a controller holding only the search-enabled flag; bindActivity must be called
	 * again before it is used.
	 */
	public final static Creator<SearchControlerDraftboxImpl> CREATOR = new Creator<SearchControlerDraftboxImpl>() {
		@Override
		public SearchControlerDraftboxImpl createFromParcel(Parcel source) {
			return new SearchControlerDraftboxImpl(source);
		}

		@Override
		public SearchControlerDraftboxImpl[] newArray(int size) {
			return new SearchControlerDraftboxImpl[size];
		}
	};

	protected SearchControlerDraftboxImpl(Parcel in) {
		super(in);
	}

	@Override
	public void bindActivity(IActivity activity) {
		super.bindActivity(activity);
		adapter = new EmailDraftboxAdapter(activity.getActivity());
		// Shares the base class highlight helper, so the adapter highlights the keyword that
		// search last set.
		adapter.setHighLightUtil(super.highlightUtil);
	}

	@Override
	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EmailBaseBean emailBean = adapter.getItem(position);

				MailEditActivity.launch(activity.getActivity(),
						1, emailBean.getUid(), 0);
			}
		};
	}

	@Override
	public String getTitle() {
		return "草稿箱";
	}
}
