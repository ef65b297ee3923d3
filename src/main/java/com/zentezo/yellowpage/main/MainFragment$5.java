package com.zentezo.yellowpage.main;

import com.zentezo.yellowpage.utils.InitLocalData;

class MainFragment$5 implements Runnable {
    final MainFragment fragment;

    MainFragment$5(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Regions load before numbers. Message 1014 then starts the index fetch, which looks up
        // city and province ids.
        InitLocalData initLocalData = new InitLocalData(this.fragment.context);
        initLocalData.loadRegions();
        initLocalData.loadNumbers();
        this.fragment.handler.sendEmptyMessage(1014);
    }
}
