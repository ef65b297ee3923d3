/*
 * Checks the lists WorkBeachModelImpl keeps and the red-dot flags of WorkRemindModel. The first
 * test saves two apps and one pre-app entry, then reads them back through the instance and the
 * static lookups. The second first clears the dot types that earlier tests may have marked, then
 * walks types "1" and "3" through mark, clear and remove.
 */
package com.bramero.vwechat.work.beach.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** The bench's kept app lists and its red dots. */
@RunWith(RobolectricTestRunner.class)
public class WorkBeachModelImplTest {

    @Test
    public void keptListsAnswerTheBenchAndTheOtherScreens() {
        WorkBeachModelImpl model = new WorkBeachModelImpl();
        assertTrue(model.getAppList().isEmpty());
        assertNull(WorkBeachModelImpl.getCustomManager());

        // The apps are given in reverse of their sort values; after Collections.sort the test
        // expects a1, with sort 1.0, first, so the order comes from the items' own comparison and
        // not from the input order.
        model.saveApps("[{\"id\":\"a2\",\"name\":\"报销\",\"type\":2,\"sort\":2.0},"
                + "{\"id\":\"a1\",\"name\":\"OA办公\",\"type\":2,\"sort\":1.0}]");
        model.savePreApps("[{\"id\":\"" + IMServiceNoUtil.encode("100004") + "\",\"name\":\"客户经理\",\"type\":3}]");

        List<CollectionAppDTO> apps = model.getAppList();
        assertEquals(2, apps.size());
        Collections.sort(apps);
        assertEquals("a1", apps.get(0).getId());
        // The JSON carries no paramFlag, so "0" is what a saved app holds without one.
        assertEquals("0", apps.get(0).getParamFlag());

        // Only the pre-app entry, whose id is the encoded service number, counts as a function,
        // and the same entry is what getCustomManager returns.
        assertTrue(WorkBeachModelImpl.isFunction(IMServiceNoUtil.encode("100004")));
        assertFalse(WorkBeachModelImpl.isFunction("a1"));
        assertEquals("客户经理", WorkBeachModelImpl.getCustomManager().getName());

        // A null list empties the kept apps instead of leaving the earlier ones in place.
        model.saveApps(null);
        assertTrue(model.getAppList().isEmpty());
    }

    @Test
    public void aPushMarksADotAndOpeningTheScreenClearsIt() {
        // the dots are static: pushes in earlier tests (announcements, service numbers) may have marked some
        for (String type : new String[]{"1", "2", "3", "5"}) {
            WorkRemindModel.clearRemind(type);
        }
        assertFalse(WorkRemindModel.hasNewRemind());

        WorkRemindModel.markNewRemind("3");
        WorkRemindModel.markNewRemind("1");
        assertTrue(WorkRemindModel.isReminded("3"));

        // clearRemind(context) clears only the type set by setRemindType, here "1"; "3" stays
        // marked, so isHasNew is still true until removeRemind("3").
        WorkRemindModel.setRemindType("1");
        WorkRemindModel.clearRemind(org.robolectric.RuntimeEnvironment.getApplication());
        assertFalse(WorkRemindModel.isReminded("1"));
        assertTrue(WorkRemindModel.isHasNew());

        WorkRemindModel.removeRemind("3");
        assertFalse(WorkRemindModel.hasNew());
    }
}
