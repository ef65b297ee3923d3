/*
 * Drives WeixinService's write and read paths on freshly created address-book tables. Departments
 * are written as lists of SQL value strings through inOrUpOrgInfoDel, and members through
 * inOrUpMemberInfoByValueDel, each call tagged with a company id. The rows are read back as
 * child-department lists, person lists, the ancestor path and single department rows. Failures
 * arrive through one shared progress callback that other test classes also use, together with the
 * member row builder.
 */
package com.bramero.vwechat.ui.address.weixin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactPersonBean;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.db.IProgressUpdate;
import com.bramero.vwechat.ui.address.weixin.db.AddressBookTables;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The local address book (C1, C11, C15): rows written as the update messages deliver them
 * (5002 departments, 5003 members) are read back as the company tree.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookDbTest {

    /**
     * Static, so it outlives test instances; openDatabase clears it before every test so codes
     * from one test cannot leak into the next.
     */
    static final List<Integer> failures = new ArrayList<>();

    /**
     * Shared callback whose only effect is appending failure codes to failures.
     */
    static final IProgressUpdate PROGRESS = new IProgressUpdate() {
        @Override
        public void onProgressForward() {
        }

        @Override
        public void setProgress(int count) {
        }

        @Override
        public void onFailed(int code) {
            failures.add(code);
        }
    };

    /** One member_info row as 5003 delivers it (30 SQL values; the T9 keys are added locally). */
    public static String member(String id, String dept, String deptName, String tel, String name, String spell, String first) {
        // Arguments go between single quotes exactly as given, so none may contain a quote. The
        // fixed tail of empty fields and the final values, including company id 'c1', are the same
        // for every call, whatever department is passed.
        StringBuilder sb = new StringBuilder();
        sb.append("'").append(id).append("','").append(dept).append("','").append(deptName).append("','")
                .append(tel).append("','").append(name).append("','','").append(spell).append("','")
                .append(first).append("','1','','','','','','',1");
        for (int i = 0; i < 10; i++) {
            sb.append(",''");
        }
        sb.append(",0,0,'c1',1");
        return sb.toString();
    }

    /**
     * Second field is the parent id: the company row hangs under "1" and the department under c1,
     * which getAllSuperDept follows in the first test.
     */
    static final List<String> DEPTS = Arrays.asList(
            "'c1','1','Acme','Acme',1,'c1',1,'2'",
            "'d1','c1','Sales','Acme/Sales',1,'c1',2,'1'");

    @Before
    public void openDatabase() {
        // Cleared here because the list is static and shared by every test of the class.
        failures.clear();
        VWeChatApplication app = VWeChatApplication.getInstance();
        ACache.get(app).put("CURRENT_USER", "13800000000");
        app.setSqliteInstance();
        AddressBookTables.create(app.getSqliteInstance());
    }

    @Test
    public void writtenCompanyReadsBackAsTree() throws Exception {
        WeixinService service = new WeixinService();
        service.inOrUpOrgInfoDel(PROGRESS, DEPTS, "c1");
        service.inOrUpMemberInfoByValueDel(PROGRESS, Arrays.asList(
                member("m1", "d1", "Sales", "13800000001", "张三", "zhangsan", "zs")), "c1");
        assertTrue(failures.isEmpty());

        // Only the direct child department d1 comes back, not the company row itself.
        List<BaseContactBean> depts = service.getContactDeptList("c1");
        assertEquals(1, depts.size());
        assertEquals("d1", depts.get(0).getId());
        assertEquals("Sales", depts.get(0).getName());

        List<BaseContactBean> people = service.getContactPersonList("d1");
        assertEquals(1, people.size());
        ContactPersonBean person = (ContactPersonBean) people.get(0);
        assertEquals("张三", person.getName());
        assertEquals("13800000001", person.getPhoneNum());
        assertEquals("d1", person.getDept());

        // Root first: the path runs from the company down to the department asked for, itself
        // included.
        List<BaseContactBean> path = service.getAllSuperDept("d1");
        assertEquals(Arrays.asList("c1", "d1"), Arrays.asList(path.get(0).getId(), path.get(1).getId()));

        WeixinInfo dept = service.getDeptById("d1", false);
        assertNotNull(dept);
        assertEquals("Sales", dept.getMemberName());
        assertEquals("c1", dept.getParentId());
    }

    @Test
    public void fullDownloadReplacesTheCompany() throws Exception {
        WeixinService service = new WeixinService();
        service.inOrUpOrgInfoDel(PROGRESS, DEPTS, "c1");
        // A full download for c1 drops rows the new data no longer holds.
        service.inOrUpOrgInfoDel(PROGRESS, Arrays.asList("'c1','1','Acme','Acme',1,'c1',1,'2'"), "c1");
        assertNull(service.getDeptById("d1", false));
        // An incremental write ("0") keeps what is there.
        service.inOrUpOrgInfoDel(PROGRESS, Arrays.asList("'d2','c1','Ops','Acme/Ops',1,'c1',3,'0'"), "0");
        assertNotNull(service.getDeptById("c1", false));
        assertNotNull(service.getDeptById("d2", false));
    }

    @Test
    public void badRowReportsDatabaseFailure() throws Exception {
        // A row of two values instead of eight is reported as exactly one failure code, 512,
        // through the callback, and the call returns normally.
        new WeixinService().inOrUpOrgInfoDel(PROGRESS, Arrays.asList("'x','broken'"), "c1");
        assertEquals(Arrays.asList(512), failures);
    }

    @Test
    public void memberWithoutSpellingIsWrittenWithTheOthers() throws Exception {
        WeixinService service = new WeixinService();
        service.inOrUpOrgInfoDel(PROGRESS, DEPTS, "c1");
        // The second member has empty spelling and first-letter fields, yet both rows are written
        // and no failure is reported.
        service.inOrUpMemberInfoByValueDel(PROGRESS, Arrays.asList(
                member("m1", "d1", "Sales", "13800000001", "张三", "zhangsan", "zs"),
                member("m2", "d1", "Sales", "13800000002", "Ann", "", "")), "c1");
        assertTrue(failures.isEmpty());
        assertEquals(2, service.getContactPersonList("d1").size());
    }
}
