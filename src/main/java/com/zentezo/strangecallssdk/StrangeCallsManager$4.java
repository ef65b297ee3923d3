package com.zentezo.strangecallssdk;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.db.dao.CacheMarkNumberDao;
import com.zentezo.strangecallssdk.db.dao.MarkNumberDao;

/**
 * Saves one lookup result by the same rules as the batch version: marked numbers are stored once,
 * and others are cached.
 */
class StrangeCallsManager$4 implements Runnable {

    StrangeCallsManager manager;

    private MarkNumber markNumber;
    private String phoneNumber;

    StrangeCallsManager$4(StrangeCallsManager manager, String s, MarkNumber mark)
    {
        this.manager = manager;
        phoneNumber = s;
        markNumber = mark;
    }

    public void run()
    {
        if(markNumber.type == MarkNumber.TYPE_MARKED)
        {
            MarkNumberDao dao = new MarkNumberDao(manager.context);
            // The check uses the phoneNumber passed in, not markNumber.phoneNumber, so an existing
            // local mark stays.
            MarkNumber saved = dao.queryMarkNumber(phoneNumber);
            if(saved == null)
                manager.saveMarkNumber(phoneNumber, markNumber.markType, dao, MarkNumber.SOURCE_NETWORK);
        } else
        {
            (new CacheMarkNumberDao(manager.context)).saveMarkNumber(markNumber);
        }
    }
}
