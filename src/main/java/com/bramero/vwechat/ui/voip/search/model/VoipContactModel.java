/*
 * Backs call-contact search with three sources. The first is a phone-contacts snapshot that is
 * loaded asynchronously when the model is built. The second is a recent-call list that refresh
 * rebuilds on a background thread. The third is organization members, queried from WeixinService
 * on every search. The two cached lists are filtered by substring in filterByKeyword, while
 * organization results are mapped straight into VoipContactSearchBean rows of type 3. The
 * constructor loads only local contacts, so refresh must run before recent-call matches can
 * appear. The recentCalls list is also the lock shared by the loader thread and searchRecentCalls.
 */
package com.bramero.vwechat.ui.voip.search.model;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.PhoneLookup;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.model.CallVoipRecordModel;
import com.bramero.vwechat.model.bean.VoipContactBean;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.voip.search.bean.VoipContactSearchBean;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class VoipContactModel implements IVoipContactModel {

    /**
     * Accumulates across refresh calls: the loader only appends or patches entries, so the list is
     * never emptied here.
     */
    private List<VoipContactSearchBean> recentCalls = new ArrayList<>();
    /**
     * Filled once by the phone-contacts query callback and empty until that query completes, so
     * early searches find no local matches.
     */
    private List<VoipContactSearchBean> localContacts = new ArrayList<>();
    private WeixinService weixinService;


    public VoipContactModel() {
        weixinService = new WeixinService();
        loadLocalContacts();
    }

    @Override
    public List<VoipContactSearchBean> searchOrganization(String content) {
        List<VoipContactSearchBean> results = new ArrayList<>();
        List<WeixinInfo> search = weixinService.getWeixinInfoBySearchByAll(content, 0, 0, null);
        if (search != null && !search.isEmpty()) {
            VoipContactSearchBean voipContactBean;
            for (WeixinInfo info : search) {
                voipContactBean = new VoipContactSearchBean();
                voipContactBean.setType(3);
                voipContactBean.setMemberId(info.getId());
                voipContactBean.setName(info.getMemberName());
                voipContactBean.setPhoneNum(info.getTelNum());
                voipContactBean.setIcon(info.getAvatar());
                voipContactBean.setSrcType(2);
                voipContactBean.setDept(info.getPartName());
                results.add(voipContactBean);
            }
        }

        return results;
    }

    @Override
    public List<VoipContactSearchBean> searchRecentCalls(String content) {
        // Holding the list's monitor makes this search wait while loadRecentCalls is still adding
        // entries or avatars.
        synchronized (recentCalls) {
            return filterByKeyword(recentCalls, content);
        }
    }

    @Override
    public List<VoipContactSearchBean> searchLocalContacts(String content) {
        // Returns null rather than an empty list when no contacts have loaded yet;
        // VoipSearchPresenter checks for that.
        return filterByKeyword(localContacts, content);
    }

    @Override
    public List<VoipContactSearchBean> searchOrganizationHidingPhones(String content) {
        List<VoipContactSearchBean> results = new ArrayList<>();
        List<WeixinInfo> search = weixinService.getWeixinInfoBySearchByAll(content, 0, 0, null);
        if (search != null && !search.isEmpty()) {
            VoipContactSearchBean voipContactBean;
            for (WeixinInfo info : search) {
                //对于组织架构部分 需做不可见情况处理 道理同构成员一致 不可见成员电话号码的显示
                hidePhoneIfRestricted(info);
                voipContactBean = new VoipContactSearchBean();
                voipContactBean.setType(3);
                voipContactBean.setMemberId(info.getId());
                voipContactBean.setName(info.getMemberName());
                voipContactBean.setPhoneNum(info.getTelNum());
                voipContactBean.setIcon(info.getAvatar());
                voipContactBean.setSrcType(2);
                voipContactBean.setDept(info.getPartName());
                results.add(voipContactBean);
            }
        }
        return results;
    }

    /**
     * Starts a new background load and returns before the recent-call list is updated.
     */
    @Override
    public void refresh() {
        loadRecentCalls();
    }

    /**
     * Leaves the signed-in member's own record untouched. For anyone else, LoginUtil.getRuleInfo
     * decides from the corp id and the role and visit settings, and any result other than 0
     * replaces the phone number with an empty string. The same object is changed and returned.
     */
    private WeixinInfo hidePhoneIfRestricted(WeixinInfo info) {
        if (LoginUtil.getMemberID().equals(info.getId())) {
            return info;
        }
        int ruleInfo = LoginUtil.getRuleInfo(info.getCorpId(), info.getRoleAuth(), info.getVisitAuth(), info);
        if (ruleInfo == 0) {
            return info;
        } else {
            info.setTelNum("");
            return info;
        }
    }

    /**
     * Returns null for an empty source list or a null keyword; otherwise returns, in source order,
     * the contacts whose phone number or name contains the keyword as a case-sensitive substring
     * (keyword 138 matches phone 13800001111). A contact with a null phone number throws inside
     * the try and is skipped even if its name would match.
     */
    private List<VoipContactSearchBean> filterByKeyword(List<VoipContactSearchBean> contacts, String keyword) {
        if (contacts == null || contacts.isEmpty() || keyword == null) {
            return null;
        }

        List<VoipContactSearchBean> results = new ArrayList<>();
        for (VoipContactSearchBean contact : contacts) {
            try {
                if (contact.getPhoneNum().contains(keyword) || contact.getName().contains(keyword)) {
                    results.add(contact);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    /**
     * Queries every phone row of the device contacts, sorted ascending by the localized primary
     * sort key, through an AsyncQueryHandler. The cursor then arrives in onQueryComplete on the
     * looper thread that built the handler.
     */
    private void loadLocalContacts() {
        Uri uri = CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID,
                CommonDataKinds.Phone.DISPLAY_NAME,
                CommonDataKinds.Phone.NUMBER,
                CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                PhoneLookup.CONTACT_ID
        };

        AsyncQueryHandler asyncQueryHandler =
                new AsyncQueryHandler(VWeChatApplication.getApplication().getContentResolver()) {

                    @Override
                    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                        if (cursor == null) {
                            return;
                        }
                        while (cursor.moveToNext()) {
                            //一个号码一个联系人
                            String username = cursor.getString(1);
                            String number = cursor.getString(2);
                            VoipContactSearchBean contact = new VoipContactSearchBean();
                            contact.setMemberId(cursor.getString(0));
                            contact.setName(username);
                            // Spaces are stripped, so a stored number 138 0000 1111 matches the
                            // typed keyword 13800001111.
                            contact.setPhoneNum(number.replaceAll(" ", ""));
                            contact.setType(2);
                            localContacts.add(contact);
                        }
                        cursor.close();
                    }
                };
        String sort = CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc";
        asyncQueryHandler.startQuery(0, null, uri, projection, null, null, sort);
    }

    /**
     * Builds the recent-call list on a new thread and holds the recentCalls monitor for the whole
     * pass, avatar lookup included, so searches never see it half-patched.
     */
    private void loadRecentCalls() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (recentCalls) {
                List<VoipContactBean> records = CallVoipRecordModel.getInstance().getRecords();
                VoipContactSearchBean contact;
                List<WeixinInfo> members;
                List<String> memberIds = new ArrayList<>();
                int index;
                for (VoipContactBean temp : records) {
                    contact = new VoipContactSearchBean(temp);
                    // Duplicate detection relies on VoipContactSearchBean.equals; a record equal
                    // to an existing entry is not added again.
                    index = recentCalls.indexOf(contact);
                    if (index == -1) {
                        // Only newly added entries get type 1 and have their member id queued for
                        // the avatar lookup.
                        contact.setType(1);
                        recentCalls.add(contact);
                        if (StringUtils.isNotEmpty(temp.getMemberId())) {
                            memberIds.add(temp.getMemberId());
                        }
                    } else if (StringUtils.isEmpty(recentCalls.get(index).getMemberId())
                            && StringUtils.isNotEmpty(contact.getMemberId())) {
                        //当数据一致的情况下，到底使用哪个contact哪个的问题
                        recentCalls.get(index).setMemberId(contact.getMemberId());
                        // The id just copied onto the existing entry is queued as well, so that
                        // entry can also receive an avatar below.
                        memberIds.add(contact.getMemberId());
                    }
                }
                //查询到头像
                if (!memberIds.isEmpty()) {
                    // Fetches all queued members in one call; nothing is fetched when no entry
                    // gained a member id.
                    members = new WeixinService().getGroupMemberByIds(memberIds);
                    if (members != null && !members.isEmpty()) {
                        label:
                        for (WeixinInfo temp : members) {
                            for (VoipContactSearchBean bean : recentCalls) {
                                if (temp.getId().equals(bean.getMemberId())) {
                                    bean.setIcon(temp.getAvatar());
                                    // Stops at the first entry carrying this member id, so when
                                    // two entries share an id only the earlier one gets the
                                    // avatar.
                                    continue label;
                                }
                            }
                        }
                    }
                }
                }
            }
        }).start();
    }
}
