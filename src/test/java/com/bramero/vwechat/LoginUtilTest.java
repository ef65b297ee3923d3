package com.bramero.vwechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.netty.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilTest {

    private static final String COMPANIES = "[{\"corpId\":\"c2\",\"memberID\":\"m2\",\"shortName\":\"B\",\"activateTime\":\"20170102\"},"
            + "{\"corpId\":\"c1\",\"memberID\":\"m1\",\"shortName\":\"A\",\"activateTime\":\"20160101\"}]";

    @Test
    public void loginReplyGivesTheUserAndTheCompanyInUse() {
        VWeChatApplication app = VWeChatApplication.getInstance();
        ACache cache = ACache.get(app);
        assertFalse(LoginUtil.isWorkedUser(app));

        cache.put("CURRENT_USER", "13800000000");
        LoginUtil.parseEnterpriseInfo(JSON.parseArray(COMPANIES));

        assertTrue(LoginUtil.isWorkedUser(app));
        assertEquals("13800000000", LoginUtil.getLN());
        // The earliest joined company is taken first.
        assertEquals("c1", LoginUtil.getCorpID());
        assertEquals("m1", LoginUtil.getMemberID());
        assertEquals("c1", LoginUtil.getCurrentCorpId(cache));
        assertEquals("m2#m1", LoginUtil.getAllMemberID());
        assertEquals("c2,c1", LoginUtil.getAllCorpID());

        // A company chosen earlier stays in use after the next login reply.
        cache.put("ENTERPRISE_INFO", "c2");
        LoginUtil.parseEnterpriseInfo(JSON.parseArray(COMPANIES));
        assertEquals("m2", LoginUtil.getMemberID());
        assertEquals("B", LoginUtil.getLastEnterprise().getShortName());

        LoginUtil.logout("no");
        assertFalse(LoginUtil.isWorkedUser(app));
        assertEquals("", LoginUtil.getMemberID());
    }
}
