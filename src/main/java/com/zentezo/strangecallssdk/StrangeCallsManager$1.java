package com.zentezo.strangecallssdk;

class StrangeCallsManager$1 implements Runnable {

    StrangeCallsManager manager;
    
    StrangeCallsManager$1(StrangeCallsManager manager)
    {
        this.manager = manager;
    }

    public void run()
    {
        // The database copy finishes before registration starts, and both run on this worker
        // thread.
        manager.copyDatabaseFromAssets();
        manager.registerOnce();
    }
}
