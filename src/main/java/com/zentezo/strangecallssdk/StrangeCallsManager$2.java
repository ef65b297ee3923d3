package com.zentezo.strangecallssdk;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.db.dao.CacheMarkNumberDao;
import com.zentezo.strangecallssdk.db.dao.MarkNumberDao;

import java.util.Iterator;
import java.util.List;

/**
 * Saves a batch of lookup results in list order. Marked numbers go to the mark table unless
 * already stored, and all others go to the cache.
 */
class StrangeCallsManager$2 implements Runnable {

    StrangeCallsManager manager;
    private List numbers;

    StrangeCallsManager$2(StrangeCallsManager manager, List list)
    {
        this.manager = manager;
        numbers = list;
    }

    public void run()
    {
        for(Iterator iterator = numbers.iterator(); iterator.hasNext();)
        {
            // Every element must be a MarkNumber; any other type throws ClassCastException, and
            // the rest of the batch is skipped.
            MarkNumber markNumber = (MarkNumber)iterator.next();
            if(markNumber.type == MarkNumber.TYPE_MARKED)
            {
                MarkNumberDao dao = new MarkNumberDao(manager.context);
                MarkNumber saved = dao.queryMarkNumber(markNumber.phoneNumber);
                if(saved == null)
                    manager.saveMarkNumber(markNumber.phoneNumber, markNumber.markType, dao, MarkNumber.SOURCE_NETWORK);
            } else
            {
                (new CacheMarkNumberDao(manager.context)).saveMarkNumber(markNumber);
            }
        }

    }
}
