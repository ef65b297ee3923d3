package com.android.contacts.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A stand-in for the phone's dialer, the activity that the yellow pages' ApplicationUtils.openDialer
 * starts by its class name, and a call or a dial of a tel: number: the start's phone has it (AppStart
 * registers it), so the intent has a screen to go to. It shows the number that the intent hands it
 * and calls no one.
 */
public class TwelveKeyDialer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView number = new TextView(this);
        number.setText(getIntent().getData() == null ? "" : getIntent().getData().getSchemeSpecificPart());
        setContentView(number);
    }
}
