package com.zentezo.strangecallssdk;

class StrangeCallsManager$7 implements Runnable {

    StrangeCallsManager manager;
    private String phoneNumber;


    StrangeCallsManager$7(StrangeCallsManager manager, String s)
    {
        this.manager = manager;
        phoneNumber = s;
    }

    public void run()
    {
        // Uses lookup type 1 with the manager's region, and the returned result is ignored here.
        manager.lookupNumber(phoneNumber, 1, manager.region);
    }
}
