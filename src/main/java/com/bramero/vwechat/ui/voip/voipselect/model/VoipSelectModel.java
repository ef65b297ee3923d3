/*
 * Keeps the participant selection for a VoIP call in one shared model and loads the candidate
 * lists it is picked from: device phone contacts, the user's saved VoIP members, the main
 * enterprise's departments, and numbers saved in preferences. The constructor starts all loads in
 * the background; each getter returns its list at once and starts a reload only when the list is
 * empty, reporting through a LoadDataListener. Picks are kept in four lists (members, phone
 * contacts, typed numbers, search results) plus selectedMembers filled from strings.
 * getDisplayMembers merges and dedupes them into VoipMemBean rows, and the add and remove methods
 * fire the registered change listeners.
 */
package com.bramero.vwechat.ui.voip.voipselect.model;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactLocationBean;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.voip.search.bean.VoipContactSearchBean;
import com.bramero.vwechat.ui.voip.voipselect.bean.VoipMemBean;
import com.bramero.vwechat.util.Nulls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java8.util.function.Function;
import java8.util.function.Predicate;
import java8.util.stream.Collectors;
import java8.util.stream.RefStreams;
import java8.util.stream.Stream;

/**
 * Shared through the static instance, which is built when the class loads, so contact and member
 * loading starts on first use of the class; release clears it and getInstance then builds a new
 * one.
 */
public class VoipSelectModel {
    /**
     * Filled by loadEnterpriseContacts with at most one entry, for the main enterprise, mapped to
     * its deduplicated departments.
     */
    private Map<EnterpriseInfo, List<BaseContactBean>> enterpriseContacts;
    private ArrayList<WeixinInfo> memberInfos;
    private ArrayList<ContactLocationBean> phoneContacts;
    /**
     * VoIP numbers saved in preferences, reloaded from SpUtil after every save or remove.
     */
    private ArrayList<String> spStrings;
    /**
     * The four pick lists are public, but changing them through the add and remove methods is what
     * fires the listeners; getDisplayMembers reads them in this order: members, contacts, numbers,
     * search results.
     */
    public List<WeixinInfo> selectedWeixinInfos;
    public List<ContactLocationBean> selectedContacts;
    public List<String> selectedNumbers;
    public List<VoipContactSearchBean> searchContacts;
    private itemClicklistener itemClickListener;
    private iSelectGDatalistener selectGListener;
    private iSelectLDatalistener selectLListener;
    private iSelectCDatalistener	selectCListener; //监听自定义
    private static VoipSelectModel instance = new VoipSelectModel();
    /**
     * Members built by loadMembersFromStrings; they are counted by canAddMore and countMembers but
     * are not part of getDisplayMembers.
     */
    private ArrayList<VoipMemBean> selectedMembers;
    /**
     * Output buffer of getDisplayMembers, cleared and rebuilt on each call; canAddMore reads its
     * last contents.
     */
    private ArrayList<VoipMemBean> displayMembers;
    /**
     * Upper bound used by canAddMore for displayed plus preset members.
     */
    public int maxMembers = 8;
    /**
     * Used by loadMemberInfos to look up each saved member id.
     */
    final WeixinService weixinService = new WeixinService(VWeChatApplication.getApplication());

    /**
     * Notified by removeMember after a member pick is removed; the L listener is notified after a
     * phone contact is removed and the C listener after a typed number is removed.
     */
    public interface iSelectGDatalistener{
        public void onChanged();
    }
    public interface iSelectLDatalistener{
        public void onChanged();
    }
    public interface iSelectCDatalistener{
        public void onChanged();
    }
    /**
     * Notified by every add and remove of a single pick.
     */
    public interface itemClicklistener{
        public void onChanged();
    }

    /**
     * Callback for the lazy getters; getPhoneContacts calls it on the main thread, the other
     * getters on the worker thread that loaded the data.
     */
    public interface LoadDataListener{
        public void onDataLoaded(Object obj);
    }
    public VoipSelectModel() {
        this.enterpriseContacts = new HashMap<>();
        this.memberInfos = new ArrayList<>();
        this.phoneContacts = new ArrayList<>();
        this.spStrings = new ArrayList<>();
        this.selectedWeixinInfos = new ArrayList<>();
        this.selectedContacts = new ArrayList<>();
        this.selectedNumbers = new ArrayList<>();
        this.searchContacts = new ArrayList<>();
        this.selectedMembers = new ArrayList<VoipMemBean>();
        this.displayMembers = new ArrayList<VoipMemBean>();
        // Started with no listener, so the result only fills phoneContacts; later callers of
        // getPhoneContacts see it once it has arrived.
        queryPhoneContacts(new MyAsyncQueryHandlerByNum(VWeChatApplication.getApplication().getContentResolver(), null));
        // All three loaders fill the existing field lists in place, so lists already handed to
        // callers get the data.
        new Thread(new Runnable(){
            @Override
            public void run(){
                loadMemberInfos();
                loadEnterpriseContacts();
                loadSpList();
            }
        }).start();
    }

    /**
     * Replaces the contents rather than the list, so a reference returned by getSpStrings stays
     * current.
     */
    private void loadSpList(){
        ArrayList<String> list = spStrings;
        // release can null the field while a background load is still running; the loader then
        // does nothing.
        if (list == null)
            return;
        list.clear();
        list.addAll(VWeChatApplication.getInstance().getSpUtil().getVoipNumbers());
    }

    /**
     * Builds the enterprise map for the main enterprise only. Synchronized with loadMemberInfos on
     * the model, so a constructor load and a getter-triggered reload do not run at the same time.
     */
    private synchronized void loadEnterpriseContacts() {
        Map<EnterpriseInfo, List<BaseContactBean>> contacts = enterpriseContacts;
        if (contacts == null)
            return;
        LoginUtil u = new LoginUtil();
        List<EnterpriseInfo> allEnterpriseInfos = u.parseEnterpriseInfo(null);
        List<EnterpriseInfo> enterpriseInfos = new ArrayList<>();
        enterpriseInfos.clear();
        contacts.clear();
        List<EnterpriseInfo> mainCorpInfos = new ArrayList<>();
        enterpriseInfos.addAll(allEnterpriseInfos);
        // Removes later entries with a corpId seen earlier, scanning j downward so removals do not
        // shift indexes not yet checked; for corpIds A, B, A the list becomes A, B.
        for (int i = 0; i < enterpriseInfos.size() -1; i++)
        {
            for (int j = enterpriseInfos.size() - 1; j > i; j--)
            {
                if (enterpriseInfos.get(j).getCorpId().equals(enterpriseInfos.get(i).getCorpId()))
                {
                    enterpriseInfos.remove(j);
                }
            }
        }
        // The first entry whose corpId equals the logged-in corp id is moved into mainCorpInfos;
        // if none matches, the map ends up empty.
        String mainCorpId = u.getCorpID();
        //把主企业筛选出来
        for (int i = 0; i < enterpriseInfos.size(); i++)
        {
            EnterpriseInfo enterpriseInfo = enterpriseInfos.get(i);
            if (enterpriseInfo.getCorpId().equals(mainCorpId))
            {
                mainCorpInfos.add(enterpriseInfo);
                enterpriseInfos.remove(enterpriseInfo);
                break;
            }
        }
        // From here enterpriseInfos holds at most the main enterprise, so the outer loop runs zero
        // times or once.
        enterpriseInfos.clear();
        enterpriseInfos.addAll(mainCorpInfos);
        mainCorpInfos.clear();
        for (int i = 0; i < enterpriseInfos.size(); i++)
        {
            List<BaseContactBean> depInfos = new ArrayList<>();
            // Scans the full, undeduplicated list because one enterprise can appear several times
            // with different member ids, and each contributes a department.
            for (int j = 0; j < allEnterpriseInfos.size(); j++)
            {
                if (enterpriseInfos.get(i).getCorpId().equals(allEnterpriseInfos.get(j).getCorpId()))
                {
                    WeixinService weixinService = new WeixinService(VWeChatApplication.getApplication());
                    List<BaseContactBean> temp = weixinService.getAllSuperDeptbyMemberID(allEnterpriseInfos.get(j).getMemberID());
                    // Takes the second element of the chain returned for that member id, and only
                    // when the chain has at least two elements.
                    if (temp.size() > 1)
                        depInfos.add(temp.get(1));
                }
            }
            List<BaseContactBean> tempDeps = new ArrayList<>();
            // Drops repeats by equals, keeping first-seen order, so two member ids under the same
            // department yield one entry.
            for (int j = 0; j < depInfos.size(); j++)
            {
                if (!tempDeps.contains(depInfos.get(j)))
                    tempDeps.add(depInfos.get(j));
            }
            contacts.put(enterpriseInfos.get(i), tempDeps);
        }
    }

    /**
     * Loads the saved member ids, splits each entry on commas, resolves each id through
     * weixinService and drops ids that resolve to null.
     */
    private synchronized void loadMemberInfos() {
        List<WeixinInfo> members = RefStreams.of(VWeChatApplication.getInstance().getSpUtil().getVoipMemberIds())
                .flatMap(new Function<String, Stream<String>>() {
                    @Override
                    public Stream<String> apply(String str) {
                        // An empty entry contributes nothing; "a,b" yields two ids, "a" one.
                        if (TextUtils.isEmpty(str))
                            return RefStreams.empty();
                        else
                            return RefStreams.of(str.split(","));
                    }
                })
                .map(new Function<String, WeixinInfo>() {
                    @Override
                    public WeixinInfo apply(String s) {
                        return weixinService.getMemberInfoDetail(s, VWeChatApplication.getApplication());
                    }
                })
                .filter(new Predicate<WeixinInfo>() {
                    @Override
                    public boolean test(WeixinInfo weixinInfo) {
                        // filterMemberInfo returns true for every non-null member, so this test
                        // only removes nulls; its effect is blanking some phone numbers.
                        if (weixinInfo != null)
                            if (filterMemberInfo(weixinInfo))
                                return true;
                        return false;
                    }
                })
                .collect(Collectors.<WeixinInfo>toList());
        // Fills the existing list in place so references returned by getMemberInfos pick up the
        // result.
        ArrayList<WeixinInfo> list = memberInfos;
        if (list == null)
            return;
        list.clear();
        list.addAll(members);
    }

    /**
     * Uses displayMembers as last built by getDisplayMembers, so call that first; with 5 displayed
     * and 2 preset members, 7 < 8 returns true, while 6 and 2 returns false.
     */
    public boolean canAddMore() {
        return displayMembers.size() + selectedMembers.size() < maxMembers;
    }

    /**
     * Rebuilds the model after release has cleared the instance, which restarts every load.
     */
    public static VoipSelectModel getInstance() {
        if (instance == null)
            instance = new VoipSelectModel();
        return instance;
    }

    /**
     * Remove then add moves an equal entry to the end instead of duplicating it; unlike the other
     * add methods this notifies all four listeners.
     */
    public void addSearchContact(VoipContactSearchBean bean) {
        searchContacts.remove(bean);
        searchContacts.add(bean);
        notifyListeners();
    }

    /**
     * Each listener is optional and skipped when unset.
     */
    public void notifyListeners()
    {
        if (itemClickListener != null)
            itemClickListener.onChanged();
        if (selectGListener != null)
            selectGListener.onChanged();
        if (selectLListener != null)
            selectLListener.onChanged();
        if (selectCListener != null)
            selectCListener.onChanged();
    }

    public ArrayList<VoipMemBean> getSelectedMembers() {
        return selectedMembers;
    }

    /**
     * Rebuilds displayMembers from the four pick lists in order, mapping each to a VoipMemBean;
     * typed numbers get only a phone number. selectedMembers are not included here.
     */
    public ArrayList<VoipMemBean> getDisplayMembers() {
        displayMembers.clear();
        if(!Nulls.isNullOrEmpty(selectedWeixinInfos)) {
            for (WeixinInfo info : selectedWeixinInfos) {
                VoipMemBean memBean = new VoipMemBean();
                memBean.setName(info.getMemberName());
                memBean.setPhoneNum(info.getTelNum());
                memBean.setAvatar(info.getAvatar());
                displayMembers.add(memBean);
            }
        }
        if(!Nulls.isNullOrEmpty(selectedContacts)) {
            for (ContactLocationBean info : selectedContacts) {
                VoipMemBean memBean = new VoipMemBean();
                memBean.setName(info.getName());
                memBean.setPhoneNum(info.getPhoneNum());
                memBean.setAvatar(info.getPhoto_url());
                displayMembers.add(memBean);
            }
        }
        if(!Nulls.isNullOrEmpty(selectedNumbers)) {
            for (String number : selectedNumbers) {
                VoipMemBean memBean = new VoipMemBean();
                memBean.setPhoneNum(number);
                displayMembers.add(memBean);
            }
        }
        if(!Nulls.isNullOrEmpty(searchContacts)) {
            for (VoipContactSearchBean info : searchContacts) {
                VoipMemBean memBean = new VoipMemBean();
                memBean.setPhoneNum(info.getPhoneNum());
                memBean.setName(info.getName());
                memBean.setAvatar(info.getIcon());
                displayMembers.add(memBean);
            }
        }
        // Keeps the first of any VoipMemBean.equals duplicates, so earlier lists win; j-- rechecks
        // the element that shifted into slot j after a removal.
        for (int i = 0; i < displayMembers.size(); i++){
            for (int j = i + 1; j < displayMembers.size(); j++){
                if (displayMembers.get(i).equals(displayMembers.get(j))) {
                    displayMembers.remove(j);
                    j--;
                }
            }
        }
        return displayMembers;
    }

    /**
     * Counts like getDisplayMembers but leaves out selectedWeixinInfos, then adds
     * selectedMembers.size(); it builds a local list and does not touch displayMembers.
     */
    public int countMembers() {
        List<VoipMemBean> displays = new ArrayList<>();
        displays.clear();
        if(!Nulls.isNullOrEmpty(selectedContacts)) {
            for (ContactLocationBean info : selectedContacts) {
                VoipMemBean memBean = new VoipMemBean();
                memBean.setName(info.getName());
                memBean.setPhoneNum(info.getPhoneNum());
                memBean.setAvatar(info.getPhoto_url());
                displays.add(memBean);
            }
        }
        if(!Nulls.isNullOrEmpty(selectedNumbers)) {
            for (String number : selectedNumbers) {
                VoipMemBean memBean = new VoipMemBean();
                memBean.setPhoneNum(number);
                displays.add(memBean);
            }
        }
        if(!Nulls.isNullOrEmpty(searchContacts)) {
            for (VoipContactSearchBean info : searchContacts) {
                VoipMemBean memBean = new VoipMemBean();
                memBean.setPhoneNum(info.getPhoneNum());
                memBean.setName(info.getName());
                memBean.setAvatar(info.getIcon());
                displays.add(memBean);
            }
        }
        for (int i = 0; i < displays.size(); i++){
            for (int j = i + 1; j < displays.size(); j++){
                if (displays.get(i).equals(displays.get(j))) {
                    displays.remove(j);
                    j--;
                }
            }
        }
        return displays.size() + selectedMembers.size();
    }

    /**
     * Returns the current list at once, possibly empty. When empty, a new query starts, and the
     * listener is called later from the main thread.
     */
    public List<ContactLocationBean> getPhoneContacts(LoadDataListener dataListener) {
        if (Nulls.isNullOrEmpty(phoneContacts)) {
            queryPhoneContacts(new MyAsyncQueryHandlerByNum(VWeChatApplication.getApplication().getContentResolver(), dataListener));
        }
        // If the list was empty when the query finishes, the main-thread step swaps in a new list,
        // so the caller should use the list passed to the listener rather than this return value.
        return phoneContacts;
    }

    public void setItemClickListener(itemClicklistener listener){
        this.itemClickListener = listener;
    }

    public void setSelectGListener(iSelectGDatalistener listener){
        this.selectGListener = listener;
    }

    /**
     * Collects ids of the selected members only, in selection order.
     */
    public ArrayList<String> getSelectedIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (WeixinInfo weixinInfo : selectedWeixinInfos)
        {
            ids.add(weixinInfo.getId());
        }
        return ids;
    }
    /**
     * Remove then add keeps one copy of the number, moved to the end.
     */
    public void addSelectedNumber(String number){
        selectedNumbers.remove(number);
        selectedNumbers.add(number);
        if(itemClickListener != null){
            itemClickListener.onChanged();
        }
    }

    public void setSelectLListener(iSelectLDatalistener listener){
        this.selectLListener = listener;
    }

    /**
     * Removes the number from preferences, reloads spStrings, drops it from the picks, and then
     * notifies the C listener after the item listener.
     */
    public void removeSpItem(String number){
        VWeChatApplication.getInstance().getSpUtil().removeVoipNumber(number);
        loadSpList();
        removeSelectedNumber(number);
        if(selectCListener != null){
            selectCListener.onChanged();
        }
    }

    public void setSelectCListener(iSelectCDatalistener listener){
        this.selectCListener = listener;
    }

    /**
     * Matching is by phone number, so every pick with that number is removed from all four lists;
     * a blank number (a restricted member or an invalid contact number) matches by name as well.
     * The loops run over copies because the remove* calls change the live lists.
     */
    public void removeMember(VoipMemBean bean) {
        List<WeixinInfo> weixinInfos = new ArrayList<>();
        weixinInfos.addAll(selectedWeixinInfos);
        List<ContactLocationBean> contactLocationBeans = new ArrayList<>();
        contactLocationBeans.addAll(selectedContacts);
        List<String> strings = new ArrayList<>();
        strings.addAll(selectedNumbers);
        List<VoipContactSearchBean> searchBeans = new ArrayList<>();
        searchBeans.addAll(searchContacts);
        // The G listener fires once per matching member, so several picks with the same number
        // notify it several times.
        if (weixinInfos.size() > 0)
            for (WeixinInfo weixinInfo : weixinInfos)
            {
                if (bean.getPhoneNum().equals(weixinInfo.getTelNum()) && (bean.getPhoneNum().length() > 0 || TextUtils.equals(bean.getName(), weixinInfo.getMemberName())))
                {
                    removeWeixinInfo(weixinInfo);
                    if(selectGListener != null){
                        selectGListener.onChanged();
                    }
                }
            }
        if (contactLocationBeans.size() > 0)
            for (ContactLocationBean contactLocationBean : contactLocationBeans)
            {
                if (bean.getPhoneNum().equals(contactLocationBean.getPhoneNum()) && (bean.getPhoneNum().length() > 0 || TextUtils.equals(bean.getName(), contactLocationBean.getName())))
                {
                    removeContact(contactLocationBean);
                    if(selectLListener != null){
                        selectLListener.onChanged();
                    }
                }
            }
        // Typed numbers match by number alone, with no name check.
        if (strings.size() > 0)
            for (String string : strings)
            {
                if (bean.getPhoneNum().equals(string))
                {
                    removeSelectedNumber(string);
                    if(selectCListener != null){
                        selectCListener.onChanged();
                    }
                }
            }
        // Each removal goes through removeSearchContact, which notifies all four listeners.
        if (searchBeans.size() > 0)
            for (VoipContactSearchBean searchBean : searchBeans)
            {
                if (bean.getPhoneNum().equals(searchBean.getPhoneNum()) && (bean.getPhoneNum().length() > 0 || TextUtils.equals(bean.getName(), searchBean.getName())))
                {
                    removeSearchContact(searchBean);
                }
            }
    }

    /**
     * Remove then add keeps a single copy, moved to the end; only the item listener is notified.
     */
    public void addWeixinInfo(WeixinInfo info){
        selectedWeixinInfos.remove(info);
        selectedWeixinInfos.add(info);
        if(itemClickListener != null){
            itemClickListener.onChanged();
        }
    }

    /**
     * Returns the live list at once; when it is empty, a worker thread reloads it and calls the
     * listener on that worker thread, not on the main thread.
     */
    public List<WeixinInfo> getMemberInfos(final LoadDataListener dataListener) {
        if (Nulls.isNullOrEmpty(memberInfos)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadMemberInfos();
                    if (dataListener != null)
                    {
                        dataListener.onDataLoaded(memberInfos);
                    }
                }
            }).start();
        }
        return memberInfos;
    }

    /**
     * Same remove-then-add rule as addWeixinInfo, for phone contacts.
     */
    public void addContact(ContactLocationBean bean) {
        selectedContacts.remove(bean);
        selectedContacts.add(bean);
        if(itemClickListener != null){
            itemClickListener.onChanged();
        }
    }

    /**
     * Always keeps the member. The current member keeps the phone number; for anyone else a
     * non-zero LoginUtil.getRuleInfo result blanks telNum, which is why removeMember matches blank
     * numbers by name.
     */
    private boolean filterMemberInfo(WeixinInfo info){
        if (LoginUtil.getMemberID().equals(info.getId()))
            return true;
        int ruleInfo = LoginUtil.getRuleInfo(info.getCorpId(),info.getRoleAuth(),info.getVisitAuth(),info);
        if (ruleInfo == 0 )
        {
            return true;
        }
        else
        {
            info.setTelNum("");
            return true;
        }
    }

    /**
     * Removes one occurrence, which is all there can be when numbers are added through
     * addSelectedNumber.
     */
    public void removeSelectedNumber(String number){
        selectedNumbers.remove(number);
        if(itemClickListener != null){
            itemClickListener.onChanged();
        }
    }

    public boolean hasSpItem(String number){
        return VWeChatApplication.getInstance().getSpUtil().containsVoipNumber(number);
    }

    /**
     * Returns the live map at once; when it is empty, a worker thread reloads it and calls the
     * listener on that thread.
     */
    public  Map<EnterpriseInfo, List<BaseContactBean>> getEnterpriseContacts(final LoadDataListener dataListener) {
        if (Nulls.isNullOrEmpty(enterpriseContacts)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadEnterpriseContacts();
                    if (dataListener != null)
                    {
                        dataListener.onDataLoaded(enterpriseContacts);
                    }
                }
            }).start();
        }
        return enterpriseContacts;
    }

    /**
     * Inserts one header bean (type 0) per distinct alpha into friendsList in place and returns
     * the distinct alphas sorted. For alphas A, B, A the list grows from 3 to 5 items and the
     * result is ["A", "B"]; a null list gives an empty array.
     */
    public String[] buildAlphaIndex(List<ContactLocationBean> friendsList) {
        Map<String, Integer> indexMap = new HashMap<String, Integer>();
        indexMap.clear();
        if (friendsList != null) {
            List<ContactLocationBean> alphaIndexList = new ArrayList<ContactLocationBean>();

            for (int i = 0; i < friendsList.size(); i++) {
                String alpha = friendsList.get(i).getAlpha();
                if (!indexMap.containsKey(alpha)) {
                    ContactLocationBean alphaContact = new ContactLocationBean();
                    alphaContact.setAlpha(alpha);
                    alphaContact.setType(0);
                    alphaIndexList.add(alphaContact);
                    indexMap.put(alpha, i);
                }
            }
            // Headers are added before sorting so that Collections.sort places each one by the
            // bean's own ordering.
            friendsList.addAll(0, alphaIndexList);
            Collections.sort(friendsList);

            // Records each header's position after the sort; only the keys of indexMap go into the
            // result.
            for (ContactLocationBean bean : alphaIndexList) {

                try {
                    if (friendsList.indexOf(bean) != -1) {
                        indexMap.put(bean.getAlpha(), friendsList.indexOf(bean));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        List<String> indexList = new ArrayList<String>();
        for (String key : indexMap.keySet()) {
            indexList.add(key);
        }
        Collections.sort(indexList);
        return indexList.toArray(new String[indexList.size()]);
    }

    /**
     * Accepts exactly 11 digits beginning with 13, 15 or 18, with further limits on the third
     * digit; "13812345678" matches, while a 10-digit number or one with spaces does not.
     */
    public static boolean isValidPhone(String phonenum) {
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(phonenum);
        return m.matches();
    }

    public void removeSearchContact(VoipContactSearchBean bean) {
        searchContacts.remove(bean);
        notifyListeners();
    }

    /**
     * Replaces the whole selection: all four pick lists are cleared, then each value is split on
     * '#' into a one-, two- or three-argument VoipMemBean.
     */
    public void loadMembersFromStrings(List<String> values) {
        if (selectedWeixinInfos != null)
            selectedWeixinInfos.clear();
        if (selectedContacts != null)
            selectedContacts.clear();
        if (selectedNumbers != null)
            selectedNumbers.clear();
        if (searchContacts != null)
            searchContacts.clear();
        if (selectedMembers != null)
            selectedMembers.clear();
        if (values != null){
            for (String value : values){
                // Values with four or more parts are skipped. Java's split drops trailing empty
                // parts, so "x#" counts as one part, but "#y" gives two parts, the first of them
                // empty.
                if (value.split("#").length == 1){
                    selectedMembers.add(new VoipMemBean(value.split("#")[0]));
                }else if (value.split("#").length == 2){
                    selectedMembers.add(new VoipMemBean(value.split("#")[0], value.split("#")[1]));
                }else if (value.split("#").length == 3){
                    selectedMembers.add(new VoipMemBean(value.split("#")[0], value.split("#")[1], value.split("#")[2]));
                }
            }
        }
    }

    /**
     * Clears and nulls every list and the singleton; use getInstance afterwards rather than this
     * object. Background loaders check their fields for null and stop.
     */
    public void release(){
        if (selectedWeixinInfos != null) {
            selectedWeixinInfos.clear();
            selectedWeixinInfos = null;
        }
        if (selectedContacts != null) {
            selectedContacts.clear();
            selectedContacts = null;
        }
        if (selectedNumbers != null) {
            selectedNumbers.clear();
            selectedNumbers = null;
        }
        if (searchContacts != null) {
            searchContacts.clear();
            searchContacts = null;
        }
        if (selectedMembers != null) {
            selectedMembers.clear();
            selectedMembers = null;
        }
        if (enterpriseContacts != null) {
            enterpriseContacts.clear();
            enterpriseContacts = null;
        }
        if (memberInfos != null) {
            memberInfos.clear();
            memberInfos = null;
        }
        if (phoneContacts != null) {
            phoneContacts.clear();
            phoneContacts = null;
        }
        if (spStrings != null) {
            spStrings.clear();
            spStrings = null;
        }
        // getInstance sees null from here on and builds a fresh model.
        if (instance != null) {
            instance = null;
        }
    }

    public void removeWeixinInfo(WeixinInfo info){
        selectedWeixinInfos.remove(info);
        if(itemClickListener != null){
            itemClickListener.onChanged();
        }
    }

    public void removeContact(ContactLocationBean bean){
        selectedContacts.remove(bean);
        if(itemClickListener != null){
            itemClickListener.onChanged();
        }
    }

    /**
     * Returns the live list at once; when it is empty, a worker thread reloads it from preferences
     * and calls the listener on that thread.
     */
    public List<String> getSpStrings(final LoadDataListener dataListener) {
        if (Nulls.isNullOrEmpty(spStrings)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadSpList();
                    if (dataListener != null)
                    {
                        dataListener.onDataLoaded(spStrings);
                    }
                }
            }).start();
        }
        return spStrings;
    }

    /**
     * Saves to preferences and then reloads spStrings on the calling thread.
     */
    public void saveSpItem(String number){
        VWeChatApplication.getInstance().getSpUtil().saveVoipNumber(number);
        loadSpList();
    }

    /**
     * Queries one row per phone number, ordered by the provider's sort_key with localized
     * collation; token 0 and a null cookie are passed, and the handler ignores both.
     */
    public void queryPhoneContacts(AsyncQueryHandler asyncQuery) {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = { ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, "sort_key", ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = "sort_key COLLATE LOCALIZED asc";
        asyncQuery.startQuery(0, null, uri, projection, selection, selectionArgs, sortOrder);
    }
    /**
     * Turns the cursor into ContactLocationBeans with cleaned numbers, adds the alpha headers,
     * then publishes to phoneContacts and the listener it was created with, which may be null.
     */
    private class MyAsyncQueryHandlerByNum extends AsyncQueryHandler {

        private LoadDataListener listener;

        @Override
        protected void onQueryComplete(int token, Object cookie, final Cursor cursor) {
            // Cursor parsing runs on a new thread; the list swap and the listener run on the main
            // thread.
            new Thread(new Runnable(){
                @Override
                public void run(){
                    final ArrayList<ContactLocationBean> users = new ArrayList<ContactLocationBean>();

                    try{
                        while (cursor.moveToNext()) {
                            ContactLocationBean bean = new ContactLocationBean();
                            bean.setId(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
                            bean.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                            bean.setSortKey(cursor.getString(cursor.getColumnIndex("sort_key")));
                            // Spaces are removed before validation, so "138 1234 5678" becomes
                            // "13812345678" and passes; a number that fails validation is stored
                            // as an empty string, and the contact is still kept.
                            String phoneNum = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll(" ","");
                            if (!VoipSelectModel.isValidPhone(phoneNum)){
                                phoneNum = "";
                            }
                            bean.setPhoneNum(phoneNum);
                            bean.setPhoto_url(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)));
                            users.add(bean);
                        }
                    }catch (Exception e){
                        LogFileUtil.getInstance().onException(e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Headers are added on the worker thread, so the published list already has
                    // its section rows.
                    buildAlphaIndex(users);
                    new Handler(Looper.getMainLooper()).post(new Runnable(){
                        @Override
                        public void run(){
                            // A null field after release, or an empty list, is replaced with a new
                            // list before filling.
                            if (Nulls.isNullOrEmpty(phoneContacts)) {
                                phoneContacts = new ArrayList<>();
                            }
                            phoneContacts.clear();
                            phoneContacts.addAll(users);
                            if(listener != null){
                                listener.onDataLoaded(phoneContacts);
                            }
                        }
                    });
                }
            }).start();
        }

        public MyAsyncQueryHandlerByNum(ContentResolver cr, LoadDataListener listener) {
            super(cr);
            this.listener = listener;
        }

    }

    /**
     * Reads the same columns except the number and writes straight into owner.phoneContacts on the
     * thread that delivers the result, with no listener and no cursor close.
     */
    private class MyAsyncQueryHandlerWithoutNum extends AsyncQueryHandler {
        VoipSelectModel owner;

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            ArrayList<ContactLocationBean> users = new ArrayList<ContactLocationBean>();
            try{
                while (cursor.moveToNext()) {
                    ContactLocationBean bean = new ContactLocationBean();
                    bean.setId(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
                    bean.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                    bean.setSortKey(cursor.getString(cursor.getColumnIndex("sort_key")));
                    bean.setPhoto_url(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)));
                    users.add(bean);
                }
            }catch (Exception e){
                LogFileUtil.getInstance().onException(e);
            }
            owner.buildAlphaIndex(users);
            if (Nulls.isNullOrEmpty(owner.phoneContacts)) {
                owner.phoneContacts = new ArrayList<>();
            }
            owner.phoneContacts.clear();
            owner.phoneContacts.addAll(users);
        }

        protected MyAsyncQueryHandlerWithoutNum() {
            super(null);
        }

    }
}
