/*
 * Builds a title bar, a phone-number field and a query button in code. The button trims the input,
 * and an empty value gets a centered toast and goes no further. Otherwise it passes the title, the
 * number and a check type to FeiXinCheckActivity and closes this screen.
 */
package com.zentezo.yellowpage.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.view.CenterToast;
import com.zentezo.yellowpage.view.CustomActionBar;

/**
 * Asks for the mobile number to check, then opens FeiXinCheckActivity with it: a data check
 * ("llcx") when the service title names data (流量), else a balance check ("yecx").
 */
public class StartFeiXinCheckActivity extends Activity {
	EditText phoneInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// final so the click listener can read the title when the button is pressed.
		final String title = getIntent().getStringExtra("title");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		CustomActionBar bar = new CustomActionBar(this);
		bar.setTextTitle(title);
		root.addView(bar);
		phoneInput = new EditText(this);
		phoneInput.setHint("请输入手机号码");
		// The phone input type only picks the keyboard. It checks neither format nor length, so
		// any non-empty text is sent on.
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		root.addView(phoneInput);
		Button query = new Button(this);
		query.setText("查询");
		query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming first means input made only of spaces counts as empty.
				String phone = phoneInput.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					CenterToast.getInstance(StartFeiXinCheckActivity.this).showToast("请输入手机号码");
					return;
				}
				Intent intent = new Intent(StartFeiXinCheckActivity.this, FeiXinCheckActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("phoneNumber", phone);
				// A null title, or one without 流量, gives "yecx". A title containing 流量 gives
				// "llcx".
				intent.putExtra("type", title != null && title.contains("流量") ? "llcx" : "yecx");
				startActivity(intent);
				// finish removes this screen, so Back from the check screen returns to whatever
				// opened this one.
				finish();
			}
		});
		root.addView(query);
		setContentView(root);
	}
}
