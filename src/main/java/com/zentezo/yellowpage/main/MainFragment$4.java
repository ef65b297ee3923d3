package com.zentezo.yellowpage.main;

import android.content.DialogInterface;

import com.zentezo.yellowpage.utils.ApplicationUtils;

/**
 * Positive button of the located-city prompt.
 */
class MainFragment$4 implements DialogInterface.OnClickListener {
    final MainFragment fragment;
    final String dialogCity;

    MainFragment$4(MainFragment fragment, String str) {
        this.fragment = fragment;
        this.dialogCity = str;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.cityName = ApplicationUtils.stripDistrictSuffix(this.dialogCity);
        String originCity = this.fragment.cityNameView.getText().toString();
        this.fragment.cityNameView.setText(this.fragment.cityName);
        this.fragment.prefs.setCity(this.fragment.cityName);
        // The province comes from the located province saved in prefs, not from the dialog.
        this.fragment.prefs.setProvince(this.fragment.prefs.getLocProvince());
        // Refreshes only when the name changed and no first load is pending; false keeps the
        // refreshContent path.
        if (!this.fragment.needRebind && null != this.fragment.cityName && !this.fragment.cityName.equals(originCity)) {
            this.fragment.needRebind = false;
            this.fragment.refreshLayout.autoRefresh();
        }
    }
}
