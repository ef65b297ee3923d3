/*
 * Checks that SqlcipherUtil keeps its encryption flag per company, with the company chosen by the
 * cached ENTERPRISE_INFO key. It also checks that the key is 32 characters long and that the app
 * returns one shared SQLCipher database, stored in a file named after the current user's number.
 */
package com.bramero.vwechat.sqlcipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqlcipherUtilTest {

    @Test
    public void encryptionFlagIsKeptPerCompanyAndTheUsersDatabaseOpens() {
        VWeChatApplication app = VWeChatApplication.getInstance();
        ACache.get().put("CURRENT_USER", "13900000000");
        LoginUtil.parseEnterpriseInfo(JSON.parseArray("[{\"corpId\":\"c1\",\"memberID\":\"m1\"},{\"corpId\":\"c2\",\"memberID\":\"m2\"}]"));

        // A company with no flag stored reads as "false".
        assertEquals("false", SqlcipherUtil.getHasEncry());
        SqlcipherUtil.setHasEncry("true");
        assertEquals("true", SqlcipherUtil.getHasEncry());
        // Switching to company c2 shows that c1's "true" does not carry over to it.
        ACache.get().put("ENTERPRISE_INFO", "c2");
        assertEquals("false", SqlcipherUtil.getHasEncry());
        assertEquals(32, SqlcipherUtil.getKey(app).length());

        SQLiteDatabase db = app.getSqliteInstance();
        // A second call hands back the same open database rather than opening another one.
        assertSame(db, app.getSqliteInstance());
        assertTrue(app.getDatabasePath("vwt_13900000000_db").exists());
    }
}
