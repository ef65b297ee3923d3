package com.zentezo.strangecallssdk;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.controller.UserActionController;
import com.zentezo.strangecallssdk.utils.FileLogUtils;

/**
 * Submits a user-action log for the number with the flag "1" off the calling thread, the same as
 * $6.
 */
class StrangeCallsManager$9 implements Runnable {

    StrangeCallsManager manager;

    private MarkNumber markNumber;
    private String phoneNumber;


    StrangeCallsManager$9(StrangeCallsManager manager, MarkNumber mark, String s)
    {
        this.manager = manager;
        markNumber = mark;
        phoneNumber = s;
    }

    public void run()
    {
        UserActionController controller = new UserActionController(manager.context);
        controller.submitLog(markNumber, FileLogUtils.logTag, "1", phoneNumber);
    }
}
