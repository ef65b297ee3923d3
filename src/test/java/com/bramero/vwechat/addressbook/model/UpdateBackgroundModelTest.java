package com.bramero.vwechat.addressbook.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The address-book settings (C10): a silent update runs only for a pending count within the
 * limit, and only a positive limit is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateBackgroundModelTest {

    @Test
    public void silentUpdateOnlyWithinTheLimit() {
        UpdateBackgroundModel model = UpdateBackgroundModel.getInstance();
        assertTrue(model.isBackgroundEnabled());
        assertEquals(500, model.getSilentLimit());

        model.setUpdateCount(0);
        assertFalse(model.isSilentUpdateAllowed());
        model.setUpdateCount(500);
        assertTrue(model.isSilentUpdateAllowed());
        model.setUpdateCount(501);
        assertFalse(model.isSilentUpdateAllowed());

        model.setSilentLimit(0);
        assertEquals(500, model.getSilentLimit());
        model.setSilentLimit(1000);
        assertTrue(model.isSilentUpdateAllowed());
    }
}
