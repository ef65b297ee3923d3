/*
 * Tests the local group store through the code that fills and reads it. GroupSyncModel.syncGroup
 * writes a server TaskGroup under role id r1. GroupMemberModel joins a group's member ids with
 * member_info. GroupEmailInfoModel builds the group e-mail's member list. The @Before method gives
 * every test the same three people in 研发部. Syncing finishes on another thread, so the sync helper
 * polls the store until the expected state appears.
 */
package com.bramero.vwechat.contact.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.common.model.GroupMemberModel;
import com.bramero.vwechat.chatgroup.common.model.GroupSyncModel;
import com.bramero.vwechat.chatgroup.email.bean.EmailMemBean;
import com.bramero.vwechat.chatgroup.email.model.GroupEmailInfoModel;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.netty.model.TaskGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The local "my groups" store: groups synced from the server's TaskGroup, their members read
 * with the address book, and the group e-mail's member list built from them.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDataBaseTest {

    @Before
    public void addressBook() {
        // Bob is the one Latin name. The e-mail test relies on it to show that such names are
        // placed after the Chinese ones.
        String[][] members = {{"m1", "张三", "13800000001", "z@x.cn"}, {"m2", "李四", "13800000002", "l@x.cn"},
                {"m3", "Bob", "13800000003", "b@x.cn"}};
        for (String[] m : members) {
            // INSERT OR REPLACE lets this setup run before each test without a duplicate-key
            // failure if the rows already exist.
            VWeChatApplication.getInstance().getSqliteInstance().execSQL(
                    "INSERT OR REPLACE INTO member_info (id, memberName, telNum, email, partName) VALUES (?,?,?,?,?)",
                    new Object[]{m[0], m[1], m[2], m[3], "研发部"});
        }
    }

    /**
     * Only id, name and members are set. That is all the sync tests depend on.
     */
    private static TaskGroup task(long id, String name, String members) {
        TaskGroup task = new TaskGroup();
        task.setTaskId(id);
        task.setTaskName(name);
        task.setTaskMembers(members);
        return task;
    }

    /** Runs a sync and waits for its worker thread to leave the wanted state behind. */
    private static GroupBean sync(TaskGroup task, long time, String wantName) throws InterruptedException {
        // Uses the same role id r1 that getGroup reads with below.
        GroupSyncModel.syncGroup(task, "r1", time);
        GroupBean group = null;
        // Polls up to 100 times, 20 ms apart, about two seconds in all. A null wantName waits for
        // the row to disappear. A name waits for a row carrying that name.
        for (int i = 0; i < 100; i++) {
            group = GroupDataBase.getGroup("r1", String.valueOf(task.getTaskId()));
            if (wantName == null ? group == null : group != null && wantName.equals(group.getGroupName())) {
                break;
            }
            Thread.sleep(20);
        }
        // If the state never appears, the last read is returned, and the caller's assertion fails
        // on it.
        return group;
    }

    @Test
    public void syncedGroupIsStoredUpdatedAndDroppedWhenMembersShrink() throws Exception {
        // Times rise 100, 200, 300, so each later sync is newer than the stored one.
        GroupBean group = sync(task(7, "项目组", "m1,m2,m3"), 100, "项目组");
        assertNotNull(group);
        assertEquals("m1,m2,m3", group.getGroupMembers());
        assertEquals(GroupBean.TYPE_GROUP, group.getType());

        // A later time with the same members renames in place.
        assertEquals("新名字", sync(task(7, "新名字", "m1,m2,m3"), 200, "新名字").getGroupName());

        // A later time with only two members removes the group.
        assertNull(sync(task(7, "新名字", "m1,m2"), 300, null));
    }

    @Test
    public void membersComeInGroupOrderWithAddressBookDetails() {
        GroupBean group = new GroupBean(GroupBean.TYPE_GROUP, "g");
        group.setGroupId("9");
        group.setRoleId("r1");
        group.setGroupMembers("m3,unknown,m1");
        GroupDataBase.insertGroup(group);

        // Members come back in the group's own order, m3 before m1, with details joined from
        // member_info. For example, m3 gives Bob.
        List<GroupMemberInfoBean> members = new GroupMemberModel().getGroupMembers("9", "r1");
        // The member the address book lacks is left out.
        assertEquals(2, members.size());
        assertEquals("m3", members.get(0).getMemberId());
        assertEquals("Bob", members.get(0).getMemberName());
        // The second member is m1, so its address-book e-mail and part name appear.
        assertEquals("z@x.cn", members.get(1).getEmailAddress());
        assertEquals("研发部", members.get(1).getDept());

        GroupDataBase.deleteGroupById("9", "r1");
        // Once the group row is deleted under the same id and role, no members are returned for
        // it.
        assertEquals(0, new GroupMemberModel().getGroupMembers("9", "r1").size());
    }

    @Test
    public void groupEmailListSortsByPinyinWithLatinNamesLast() {
        // The e-mail screen reads the group of the logged-in member; nobody is logged in here.
        GroupBean group = new GroupBean(GroupBean.TYPE_GROUP, "g");
        group.setGroupId("11");
        // The empty role id matches the logged-in member id when nobody is logged in, as the
        // comment above says.
        group.setRoleId("");
        group.setGroupMembers("m3,m1,m2");
        GroupDataBase.insertGroup(group);

        List<EmailMemBean> list = new GroupEmailInfoModel().loadEmailMembers("11");
        assertEquals(3, list.size());
        // The list is sorted by initial letter: 李四 (L), then 张三 (Z), then Bob under "#" at the
        // end, although B comes before L. The stored order m3,m1,m2 plays no part.
        assertEquals("李四", list.get(0).getMemberName());
        assertEquals("L", list.get(0).getShotPinyin());
        assertEquals("张三", list.get(1).getMemberName());
        assertEquals("Bob", list.get(2).getMemberName());
        assertEquals("#", list.get(2).getShotPinyin());
        assertEquals("b@x.cn", list.get(2).getEmailAddress());
    }
}
