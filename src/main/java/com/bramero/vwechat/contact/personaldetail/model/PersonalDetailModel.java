/*
 * Loads one member's record, found by the hosting activity's "memberId" intent extra, and turns it
 * into labelled fields, share text, detail text and a contact-insert request. The constructor
 * fetches the record. If one is found, it fills allFields with four fixed fields followed by the
 * company's custom fields, then sets contactMode from LoginUtil's rule check. If no record is
 * found, it finishes the activity and memberInfo stays null, which most methods here dereference.
 * Network calls run in AsyncTasks or a plain thread and report through IRequestListener.
 */
package com.bramero.vwechat.contact.personaldetail.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.personaldetail.bean.ReserveFieldforPerson;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.address.model.ReserveField;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.VoipUseUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDetailModel implements IPersonalDetailModel {
	/**
	 * Holds the four fixed fields first, then the custom ones. collectFilledFields empties it, so
	 * reads after that call see an empty list.
	 */
	List<ReserveFieldforPerson> allFields = new ArrayList<ReserveFieldforPerson>();
	List<ReserveFieldforPerson> filledFields = new ArrayList<ReserveFieldforPerson>();
	private WeixinInfo memberInfo;
	private Activity activity;

	/**
	 * Chooses what addToContacts passes on: 0 sends mobile and short number, 1 sends the short
	 * number only, 2 sends the name only. Any other value inserts nothing. It stays 0 when no
	 * member is found.
	 */
	int contactMode = 0;
	WeixinService weixinService = new WeixinService();

	public PersonalDetailModel(Activity activity) {
		this.activity = activity;

		memberInfo = weixinService.getMemberInfoDetail(
				activity.getIntent().getStringExtra("memberId"),
				activity.getApplicationContext());

		if (null == memberInfo) {
			// finish does not stop construction, so the object is still returned, with empty field
			// lists and memberInfo null.
			activity.finish();
		} else {
			// Must run before anything reads allFields, because it loads both the fixed and the
			// custom fields.
			initDefaultFields();
			contactMode = LoginUtil.getRuleInfo(memberInfo.getCorpId(),
					memberInfo.getRoleAuth(), memberInfo.getVisitAuth(),
					memberInfo);
		}

	}

	@Override
	public void GetVoipPermission(final IRequestListener listener) {
		// Sends an empty parameter map under service code "2301" off the main thread.
		// onPostExecute runs on the main thread and calls onSuccess only when the JSON reply has
		// response_code "0000". A null or empty reply, any other code, or unparsable JSON
		// (including a missing response_code) goes to onFailed with the raw reply.
		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				return HttpUtil.getInstance().requestNormal(map, "2301");
			}

			@Override
			protected void onPostExecute(String result) {

				try {
					if (null == result || "".equals(result)) {
						listener.onFailed(result);
					} else {
						JSONObject obj = new JSONObject(result);
						if (obj.getString("response_code").equals("0000")) {
							listener.onSuccess(result);
						} else {
							listener.onFailed(result);
						}
					}
				} catch (JSONException e) {
					listener.onFailed(result);
				}

			}
		}.execute();
	}

	@Override
	public void IPCallAbout(final IRequestListener listener) {
		// Reports progress as integers through onSuccess. It sends 0 when already registered.
		// Otherwise it sends 1, starts registration, and a thread polls every 500 ms for up to
		// 8000 ms. The thread then sends 2, followed by 0 on success or onFailed(0) on timeout. An
		// unregistered start therefore yields 1, 2, then 0 or a failure, and the last two arrive
		// on the background thread.
		if (VoipUseUtil.isRegistered()) {
			listener.onSuccess(0);
		} else {
			listener.onSuccess(1);
			VoipUseUtil.setSuffix("_w");
			VoipUseUtil.setTimeout(6000);
			VoipUseUtil.setServerUrl("http://203.0.113.10:12020");
			VoipUseUtil.init(activity, LoginUtil.getLN());
			VoipUseUtil.register(activity, LoginUtil.getLN());

			// wait up to 8 seconds for the VoIP registration to complete
			new Thread(new Runnable() {
				@Override
				public void run() {
					long old = System.currentTimeMillis();
					while (System.currentTimeMillis() - old < 8000
							&& !VoipUseUtil.isRegistered()) {
						try {
							// An interruption is only printed and the loop goes on, so the wait
							// still ends only on registration or after the 8-second limit.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					listener.onSuccess(2);
					if (VoipUseUtil.isRegistered()) {
						listener.onSuccess(0);
					} else {
						listener.onFailed(0);
					}
				}
			}).start();
		}
	}

	@Override
	public List<ReserveFieldforPerson> collectFilledFields() {
		// Copies each field whose description is non-null and non-empty into a new object appended
		// to filledFields. For example, mobile "123" with email "" adds one entry.
		for (int i = 0; i < allFields.size(); i++) {
			if ((allFields.get(i).getReserveDescribe() != null)
					&& (!allFields.get(i).getReserveDescribe().isEmpty())) {
				filledFields.add(new ReserveFieldforPerson(allFields.get(i)
						.getReserveName(), allFields.get(i)
						.getReserveDescribe()));
			}
		}
		// After this, allFields is empty, so a second call finds nothing to copy and returns
		// filledFields as it already stands.
		allFields.clear();
		return filledFields;

	}

	@Override
	public void addToContacts() {

		String memberName = StringUtils.defaultIfEmpty(memberInfo
				.getMemberName());
		String mobile = StringUtils.defaultIfEmpty(memberInfo.getTelNum());
		String shortNum = StringUtils.defaultIfEmpty(memberInfo.getShortNum());

		// Empty strings from defaultIfEmpty are left out by insertContact, so a member without a
		// short number still gets a valid request in mode 0 or 1.
		if (contactMode == 0) {
			insertContact(mobile, shortNum, memberName);
		} else if (contactMode == 1) {
			insertContact("", shortNum, memberName);
		} else if (contactMode == 2) {
			insertContact("", "", memberName);
		}
	}

	public List<ReserveFieldforPerson> loadCustomFields() {
		List<ReserveField> fields = new ArrayList<ReserveField>();
		// Custom field definitions are kept per company as a JSON array in private preferences
		// "CUSTOM_FIELD", keyed by the member's corp id. A missing key gives "" and no custom
		// fields.
		String reserFieldsJson = activity.getSharedPreferences("CUSTOM_FIELD",
				Activity.MODE_PRIVATE).getString(memberInfo.getCorpId(), "");
		if (StringUtils.isNotEmpty(reserFieldsJson)) {
			try {
				// Parse errors are swallowed before addAll runs, so malformed JSON simply yields
				// no custom fields.
				fields.addAll(JSON.parseArray(reserFieldsJson,
						ReserveField.class));
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < fields.size(); i++) {
			// Each definition's inputName picks one of the member's ten reserve slots, and its
			// reserveName becomes the label. Labels thus come from company configuration, while
			// values come from the member.
			allFields.add(new ReserveFieldforPerson(fields.get(i)
					.getReserveName(), getReserveFieldValue(fields.get(i)
					.getInputName())));
		}
		return allFields;
	}

	public List<ReserveFieldforPerson> initDefaultFields() {
		String reserFieldsJson = activity.getSharedPreferences("CUSTOM_FIELD",
				Activity.MODE_PRIVATE).getString(memberInfo.getCorpId(), "");

		// Fixed order is mobile, short number, email, job number. buildDetailText and the list
		// adapter match rows by these label strings.
		allFields.add(new ReserveFieldforPerson("手机", StringUtils
				.defaultIfEmpty(memberInfo.getTelNum())));// 手机
		allFields.add(new ReserveFieldforPerson("短号", StringUtils
				.defaultIfEmpty(memberInfo.getShortNum())));
		allFields.add(new ReserveFieldforPerson("邮箱", StringUtils
				.defaultIfEmpty(memberInfo.getEmail())));
		allFields.add(new ReserveFieldforPerson("工号", StringUtils
				.defaultIfEmpty(memberInfo.getJobNum())));

		// Appends custom fields after the fixed ones. Calling initDefaultFields again would append
		// the whole set a second time.
		loadCustomFields();
		return allFields;
	}

	@Override
	public void saveNumToCommon(final IRequestListener listener) {
		// Posts the member id as "toUserId" under service code "5007" through requestAES.
		// onPostExecute passes the raw reply, unchecked, to onSuccess.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("toUserId", memberInfo.getId());
				return HttpUtil.getInstance().requestAES(map, "5007");
			}

			@Override
			protected void onPreExecute() {
				listener.onFailed("");
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				listener.onSuccess(result);
			}
		}.execute();
	}

	@Override
	public WeixinInfo getMemberInfo() {
		return memberInfo;
	}

	/**
	 * Maps "reserveField1" through "reserveField10" to the matching getter, so "reserveField3"
	 * returns getReserveField3(). Any other name, including null, returns "".
	 */
	String getReserveFieldValue(String fieldName) {
		if ("reserveField1".equals(fieldName)) {
			return memberInfo.getReserveField1();
		} else if ("reserveField2".equals(fieldName)) {
			return memberInfo.getReserveField2();
		} else if ("reserveField3".equals(fieldName)) {
			return memberInfo.getReserveField3();
		} else if ("reserveField4".equals(fieldName)) {
			return memberInfo.getReserveField4();
		} else if ("reserveField5".equals(fieldName)) {
			return memberInfo.getReserveField5();
		} else if ("reserveField6".equals(fieldName)) {
			return memberInfo.getReserveField6();
		} else if ("reserveField7".equals(fieldName)) {
			return memberInfo.getReserveField7();
		} else if ("reserveField8".equals(fieldName)) {
			return memberInfo.getReserveField8();
		} else if ("reserveField9".equals(fieldName)) {
			return memberInfo.getReserveField9();
		} else if ("reserveField10".equals(fieldName)) {
			return memberInfo.getReserveField10();
		}
		return "";
	}

	/**
	 * 将自定义的属性信息生成分享的信息字符串
	 */
	@Override
	public String buildShareText(List<ReserveFieldforPerson> list,
			String organization) {
		// Builds "label ：value" lines joined by \r\n in this order: name, duty, the given
		// organization, then each list entry with a non-empty description. For example, name "X",
		// empty duty and organization "Y" start the text with "姓名 ：X\r\n部门 ：Y\r\n".
		String shareText = "";
		String memberName = memberInfo.getMemberName();
		String duty = memberInfo.getDuty();

		if (!memberName.isEmpty()) {
			shareText = shareText + "姓名 ：" + memberName + "\r\n";
		}

		if (!duty.isEmpty()) {
			shareText = shareText + "职位 ：" + duty + "\r\n";
		}

		if (!organization.isEmpty()) {
			shareText = shareText + "部门 ：" + organization + "\r\n";
		}

		for (int i = 0; i < list.size(); i++) {
			if ((list.get(i).getReserveDescribe() != null)
					&& (!list.get(i).getReserveDescribe().isEmpty())) {
				shareText = shareText + list.get(i).getReserveName() + " ："
						+ list.get(i).getReserveDescribe() + "\r\n";
			}
		}
		return shareText;
	}

	private void insertContact(String mobile, String shortNum, String name) {

		// Opens the system contacts insert screen with the data prefilled instead of writing to
		// the provider directly. Empty numbers are omitted, so mode 2 gives a name-only form.
		Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(
				Uri.parse("content://com.android.contacts"), "contacts"));
		intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
		if (!StringUtils.isEmpty(mobile)) {
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);
			// The phone type is given as a label string rather than a ContactsContract type
			// constant.
			intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
					"手机");
		}
		if (!StringUtils.isEmpty(shortNum)) {
			intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE,
					shortNum);
			intent.putExtra(
					ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
					"短号");
		}
		// Failure to start the insert screen is only logged. The caller gets no signal.
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			LogFileUtil.getInstance().onException(e);
		}

	}

	@Override
	public String buildDetailText(List<ReserveFieldforPerson> list,
			String empty) {
		// Line order is name, the first "手机" entry, the first "邮箱" entry, company (the parameter
		// named empty), department from the member's part name, duty, then a download footer. Each
		// loop stops at the first entry with its label even when that entry's value is empty.
		String detailText = "";
		String memberName = memberInfo.getMemberName();
		String duty = memberInfo.getDuty();
		String organization = memberInfo.getPartName();

		if (!memberName.isEmpty()) {
			detailText = detailText + "姓名 ：" + memberName + "\r\n";
		}
		int i, j;
		for (i = 0; i < list.size(); i++) {
			if (list.get(i).getReserveName().equals("手机")) {
				if ((list.get(i).getReserveDescribe() != null)
						&& (!list.get(i).getReserveDescribe().isEmpty())) {
					detailText = detailText + list.get(i).getReserveName()
							+ " ：" + list.get(i).getReserveDescribe() + "\r\n";
				}
				break;
			}
		}

		for (j = 0; j < list.size(); j++) {
			if (list.get(j).getReserveName().equals("邮箱")) {
				if ((list.get(j).getReserveDescribe() != null)
						&& (!list.get(j).getReserveDescribe().isEmpty())) {
					detailText = detailText + list.get(j).getReserveName()
							+ " ：" + list.get(j).getReserveDescribe() + "\r\n";
				}
				break;
			}
		}

		if (!empty.isEmpty()) {
			detailText = detailText + "公司 ：" + empty + "\r\n";
		}

		if (!organization.isEmpty()) {
			detailText = detailText + "部门 ：" + organization + "\r\n";
		}
		if (!duty.isEmpty()) {
			detailText = detailText + "职位 ：" + duty + "\r\n";
		}

		// The footer carrying the app name is always appended, so the result is never empty.
		String appName = VWeChatApplication.getApplication().getString(
				R.string.app_name);

		detailText = detailText + "来自" + appName + "下载"
				+ " http://www.app.example/android.html";
		return detailText;
	}

}
