package com.zentezo.yellowpage.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Press feedback and navigation for the nearby "more" row.
 */
class MainFragment$3 implements View.OnTouchListener {
    final MainFragment fragment;

    MainFragment$3(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 0 is ACTION_DOWN and 1 is ACTION_UP, so the page opens on release. Returning false
        // leaves the event to other handlers.
        if (event.getAction() == 0) {
            this.fragment.setPressAlpha((ViewGroup) v, true);
        } else if (event.getAction() == 1) {
            this.fragment.setPressAlpha((ViewGroup) v, false);
            this.fragment.intent = new Intent(this.fragment.context, MoreSvcTableActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("lastPage", "firstpage");
            bundle.putString("serviceType", "near");
            this.fragment.intent.putExtras(bundle);
            this.fragment.startActivity(this.fragment.intent);
        }
        return false;
    }
}
