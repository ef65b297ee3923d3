/*
 * Shows one member's labelled fields as list rows and wires actions to each row. Labels are
 * matched by substring: phone-like labels get a call button, while mobile, short-number and email
 * labels get a message button whose icon and action depend on whether the label mentions email.
 * Tapping a value shows it in a dialog, and a long press copies it. The call button dials after a
 * runtime permission check. The message button opens SMS, the mail editor, or a prompt to set up
 * mail. The constructor copies the given list into the adapter's own, so later changes to the
 * caller's list are not shown.
 */
package com.bramero.vwechat.contact.personaldetail.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.personaldetail.bean.ReserveFieldforPerson;
import com.bramero.vwechat.mail.MailEditActivity;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.Toast;

import java.util.ArrayList;
import java.util.List;

public class PersonReListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	List<ReserveFieldforPerson> reserveFields = new ArrayList<ReserveFieldforPerson>();
	public WeixinInfo memberInfo;
	Context context;
	private Activity activity;

	public PersonReListAdapter(Context context,
			List<ReserveFieldforPerson> reserveFields, WeixinInfo info,
			Activity activity) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.reserveFields.clear();
		this.reserveFields.addAll(reserveFields);
		this.memberInfo = info;
		this.activity = activity;
	}

	/**
	 * Stored as the row view's tag so recycled rows reuse their looked-up views instead of calling
	 * findViewById again.
	 */
	private class ChatHolder {
		private TextView fieldName;
		private TextView valueText;
		private ImageButton callButton;
		private ImageView messageButton;
	}

	@Override
	public int getCount() {
		return reserveFields.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatHolder holder;
		if (convertView == null) {
			holder = new ChatHolder();
			convertView = inflater.inflate(
					R.layout.address_details_dynamic_item, null);
			holder.fieldName = (TextView) convertView.findViewById(R.id.tv_field);
			holder.valueText = (TextView) convertView.findViewById(R.id.tv_value);
			holder.callButton = (ImageButton) convertView.findViewById(R.id.changhao_phone);
			holder.messageButton = (ImageView) convertView.findViewById(R.id.msg_send_IB);
			convertView.setTag(holder);
		} else {
			holder = (ChatHolder) convertView.getTag();
		}

		// Visibility, icon, text and every listener are set again on each bind, because a recycled
		// row still holds another field's state.
		final ReserveFieldforPerson field = reserveFields.get(position);
		holder.fieldName.setText(field.getReserveName());
		if (field.getReserveName().equals("家庭住址")) {
		}

		// Substring matching means a label such as "办公电话" also gets the call button because it
		// contains "电话".
		if (field.getReserveName().contains("固话")
				|| field.getReserveName().contains("手机")
				|| field.getReserveName().contains("短号")
				|| field.getReserveName().contains("电话")) {
			holder.callButton.setVisibility(View.VISIBLE);
		} else {
			holder.callButton.setVisibility(View.GONE);
		}
		// "固话" and "电话" labels get only the call button. Mobile and short-number labels get both
		// buttons.
		if (field.getReserveName().contains("邮箱")
				|| field.getReserveName().contains("手机")
				|| field.getReserveName().contains("短号")) {
			holder.messageButton.setVisibility(View.VISIBLE);
		} else {
			holder.messageButton.setVisibility(View.GONE);
		}

		if (field.getReserveName().contains("邮箱")) {
			holder.messageButton.setImageResource(R.drawable.email_36_icon);
		} else {
			holder.messageButton.setImageResource(R.drawable.message_icon77);
		}

		final String value = field.getReserveDescribe();
		holder.valueText.setText(value);

		// Until the label has been laid out, getLineCount returns 0, so a freshly inflated row
		// takes the two-line branch.
		if (holder.fieldName.getLineCount() == 1) {
			holder.valueText.setMaxLines(1);
		} else {
			holder.valueText.setMaxLines(2);
		}

		// The dialog shows "label：value" with a single button that only closes it.
		holder.valueText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyAlertDialog.Builder builder = new MyAlertDialog.Builder(
						activity);
				builder.setMessage(field.getReserveName() + "："+ value);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				builder.create().show();
			}
		});

		holder.valueText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the click dialog does not also open.
				copyToClipboard(value);
				return true;
			}
		});
		holder.callButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Below Android M the call permission is granted at install time. On M and later,
				// a missing permission only triggers the request, and the user must tap again.
				if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !PhoneRightsUtils.hasCallPermission(activity)){
					PhoneRightsUtils.requestCallPermission(activity);
					return;
				}
				// ACTION_CALL dials at once, without the dialer's confirmation step. The raw value
				// becomes the tel: URI.
				Intent intent = new Intent(
						"android.intent.action.CALL", Uri.parse("tel:"
								+ value));
				try {
					activity.startActivity(intent);
				} catch (Exception e) {
					LogFileUtil.getInstance().onException(e);
				}
			}
		});
		holder.messageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The SMS branch is tested first, so a label containing both a phone word and "邮箱"
				// sends a text message.
				if (field.getReserveName().contains("手机")|| field.getReserveName().contains("短号")) {
					Uri uri = Uri.parse("smsto:" + value);
					Intent intentSmsAppItemClick = new Intent(
							Intent.ACTION_SENDTO);
					intentSmsAppItemClick.setData(uri);
					// Pre-fills the message body with a single space.
					intentSmsAppItemClick.putExtra("sms_body", " ");
					try {
						activity.startActivity(intentSmsAppItemClick);
					} catch (Exception e) {
						LogFileUtil.getInstance().onException(e);
					}
					
					
				} else if (field.getReserveName().contains("邮箱")) {
					// Opens the editor only when mail is configured, with this field's value as
					// the sole recipient. Otherwise a non-cancelable dialog offers to go to mail
					// login.
					if(MailConfigModel.isLoggedIn()){
						ArrayList<String> emailList = new ArrayList<String>();
						emailList.add(field.getReserveDescribe());
						startMailEdit(activity, 0, null, 0, null, emailList);
					}else{
						new MyAlertDialog.Builder(activity)
						.setTitle("提示")
						.setCancelable(false)
						.setMessage("您尚未进行邮箱设置，是否现在设置")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								MailLoginActivity.start(activity);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}
				}
			}
		});

		return convertView;
	}

	void copyToClipboard(String copyStr) {
		ClipboardManager clipboard = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(copyStr);
		Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 跳转到写邮件界面
	 */
	public static void startMailEdit(Context context, int typeFlag, String uid,
			int action, ArrayList<String> sendNameListFromGroup,
			ArrayList<String> sendEmailListFromGroup) {
		// Packs the arguments under these extra keys for MailEditActivity. The adapter passes
		// typeFlag 0, action 0, a null uid, null names and a one-address recipient list.
		Intent intent = new Intent(context, MailEditActivity.class);
		intent.putExtra("type_flag_email", typeFlag);
		intent.putExtra("type_flage_email_uid", uid);
		intent.putExtra("type_flag_action", action);
		intent.putExtra("sendNameListFromGroup", sendNameListFromGroup);
		intent.putExtra("sendEmailListFromGroup", sendEmailListFromGroup);
		context.startActivity(intent);
	}
}
