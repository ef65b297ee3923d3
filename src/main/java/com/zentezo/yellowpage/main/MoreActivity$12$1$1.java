package com.zentezo.yellowpage.main;

import com.zentezo.yellowpage.logging.UsageLogger;

/** The log upload job itself. */
class MoreActivity$12$1$1 implements Runnable {
    final MoreActivity$12$1 job;

    MoreActivity$12$1$1(MoreActivity$12$1 job) {
        this.job = job;
    }

    public void run() {
        UsageLogger.getInstance(App.getContext()).uploadLogs();
    }
}
