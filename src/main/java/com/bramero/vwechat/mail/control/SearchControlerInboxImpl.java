/*
 * Searches the locally stored inbox of the current account and lists the matches. Tapping a result
 * marks it read when it is new, then opens the mail viewer for its uid. bindActivity must come
 * first, because it creates the adapter that results and clicks use.
 */
package com.bramero.vwechat.mail.control;

import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.bramero.vwechat.mail.MailContentActivity;
import com.bramero.vwechat.mail.adapter.EmailAdapter;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.db.DatabaseService;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.service.MailReceiverService;
import com.bramero.vwechat.network.view.IActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchControlerInboxImpl extends SearchControlerBaseImpl {
	private EmailAdapter adapter;


	public SearchControlerInboxImpl() {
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
		// Turns the keyword into a contains pattern, e.g. "bill" to "%bill%", matched with LIKE
		// against the subject, sender and receiver columns.
		keyword = "%" + keyword + "%";

		// mails of the current account whose subject, sender or receivers match the keyword
		List<InboxModel> results = new Select()
				.from(InboxModel.class)
				.where(InboxModel_Table.addr.is(MailConfigModel.getUserName()))
				.and(OperatorGroup.clause().orAll(InboxModel_Table.subject.like(keyword),
						InboxModel_Table.from_addr.like(keyword),
						InboxModel_Table.to_addrs.like(keyword))).queryList();

		// The mapped beans take no read flag from the row, so isNews on a tapped search result
		// reflects only EmailBean's own default.
		for (InboxModel emailModel : results) {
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
			// The cast matches the ArrayList that search builds; a cast failure, or a null adapter
			// before bindActivity, is only printed and leaves the displayed list unchanged.
			adapter.setData((ArrayList<EmailBean>) resultList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores only the search-enabled flag, so the new controller has no adapter or activity
	 * until bindActivity runs.
	 */
	public final static Creator<SearchControlerInboxImpl> CREATOR = new Creator<SearchControlerInboxImpl>() {
		@Override
		public SearchControlerInboxImpl createFromParcel(Parcel source) {
			return new SearchControlerInboxImpl(source);
		}

		@Override
		public SearchControlerInboxImpl[] newArray(int size) {
			return new SearchControlerInboxImpl[size];
		}
	};

	public SearchControlerInboxImpl(Parcel in) {
		super(in);
	}


	@Override
	public void bindActivity(IActivity activity) {
		super.bindActivity(activity);
		adapter = new EmailAdapter(activity.getActivity());
		adapter.setHighLightUtil(super.highlightUtil);
	}

	@Override
	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				EmailBean emailBean = adapter.getItem(position);

				// The flag and the local row are updated and the list redrawn before the server
				// call. The UI therefore shows the mail as read even if markAsRead later fails,
				// and that failure is only printed.
				if (emailBean.isNews()) {
					// mark as read locally, then on the server in the background
					emailBean.setNews(false);
					DatabaseService.getInstance().updateRead(MailConfigModel.getUserName(), emailBean);
					if (activity.getActivity() != null && adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// The uid is copied into a final local for the background thread, and each tap
					// on a new mail starts a thread of its own.
					final String uid = emailBean.getUid();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								MailReceiverService.getInstance().markAsRead(uid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}

				// Runs on every tap, new or not, right after the thread is started, without
				// waiting for the server call.
				MailContentActivity.launch(activity.getActivity(), 2, 2, emailBean.getUid());
			}
		};
	}

	@Override
	public String getTitle() {
		return "收件箱";
	}

}
