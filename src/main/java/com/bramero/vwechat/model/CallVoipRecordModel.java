/*
 * Keeps a list of VoipContactBean entries as a process-wide singleton. The list is held in memory
 * and mirrored as a JSON array in SharedPreferences, under a file name that depends on
 * LoginUtil.getLN(). Every public read or write first calls loadRecords, which fills the list from
 * prefs only while memory is empty, so afterwards memory is the working copy. addRecord prepends,
 * trims to 20 and writes back. searchContacts filters the same list either by phone prefix or by
 * matching the input digits against each name's pinyin, writing highlight positions onto each
 * matching bean.
 */
package com.bramero.vwechat.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.model.bean.VoipContactBean;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.util.ToPinYin;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CallVoipRecordModel {

    /**
     * VOIP最近通话记录 同步存于本地
     */
    private List<VoipContactBean> recentRecords = new ArrayList<>();

    /**
     * Holder idiom: the instance is created when CallVoipRecordModelHolder is first loaded, on the
     * first getInstance call.
     */
    public static CallVoipRecordModel getInstance() {
        return CallVoipRecordModelHolder.instance;
    }

    /**
     * The file name is this class name plus LoginUtil.getLN(), passed through checkToOle, so which
     * stored list is read depends on the getLN value.
     */
    private SharedPreferences getPrefs() {
        return VWeChatApplication.getApplication()
                .getSharedPreferences(VWeChatApplication.getInstance().checkToOle(CallVoipRecordModel.class.getName() + LoginUtil.getLN()),
                        Context.MODE_PRIVATE);
    }

    /**
     * 从prefs加载数据
     * 仅在内存中没有数据时加载
     */
    private void loadRecords() {
        // An empty list also counts as not loaded, so after clearRecords the next read brings back
        // whatever is still stored in prefs.
        if (recentRecords == null || recentRecords.isEmpty()) {
            String recordString = getPrefs().getString("key_voip_records", null);
            if (StringUtils.isNotEmpty(recordString)) {
                // Replaces the list object; a missing or empty string keeps the current empty
                // list.
                recentRecords = JSON.parseArray(recordString, VoipContactBean.class);// 解析json串
            }
            // Guards against parseArray yielding null, so callers can always add to and iterate
            // the list.
            if (recentRecords == null) {
                recentRecords = new ArrayList<>();
            }
        }
    }

    /**
     * 保存数据至prefs
     */
    private void saveRecords() {
        // An empty list is never written, so emptying memory leaves the stored JSON as it was.
        if (recentRecords == null || recentRecords.isEmpty()) {
            return;
        }
        String recordString = JSON.toJSONString(recentRecords);
        // apply() writes in the background; the in-memory list is already updated, so reads in
        // this process see the new state at once.
        getPrefs().edit().putString("key_voip_records", recordString).apply();
    }

    /**
     * 保存新记录
     *
     * @param record
     */
    public void addRecord(VoipContactBean record) {
        if (record != null) {
            loadRecords();
            // The newest call goes first, and entries are not compared here, so calling the same
            // number twice gives two entries.
            recentRecords.add(0, record);// 插入到最前面
            if (recentRecords.size() > 20) {//自保存不能超过20条
                // Keeps indices 0 to 19; for example, 21 entries drop the oldest one at index 20.
                // The result is a subList view of the previous list.
                recentRecords = recentRecords.subList(0, 20);
            }
            saveRecords();
        }
    }

    /**
     * 获取VOIP最近通话记录
     *
     * @return
     */
    public List<VoipContactBean> getRecords() {
        // Returns the internal list itself, so callers share and can change this state.
        loadRecords();
        return recentRecords;
    }

    private static class CallVoipRecordModelHolder {
        private static CallVoipRecordModel instance = new CallVoipRecordModel();
    }

    private CallVoipRecordModel() {
        super();
    }

    /**
     * 过滤搜索
     *
     * @param searchContent
     * @return
     */
    public List<VoipContactBean> searchContacts(Context context, String searchContent) {
        List<VoipContactBean> fitList = getRecords();//联系人列表
        List<VoipContactBean> searchList = new ArrayList<>();

        // Null or empty input returns an empty list.
        if (searchContent != null && (searchContent == null || searchContent.length() != 0)) {
            // Input starting with 1 is treated as a phone-number prefix, and these matches get no
            // highlight positions.
            if (searchContent.startsWith("1")) { // 输入1开头 前缀匹配手机号
                for (VoipContactBean contact : fitList) {
                    if (contact.getPhoneNum().startsWith(searchContent)) {
                        searchList.add(contact);
                    }
                }
            } else {//输入非1开头的 匹配拼音 高亮显示
                char[] searchchar = searchContent.toCharArray();

                for (VoipContactBean contact : fitList) {
                    try {
                        String tel = contact.getPhoneNum();
                        // Initials and full pinyin are lower-cased and then turned into digit
                        // strings by getT9String, so the typed digits can be compared against
                        // both.
                        String pinYinInitials = ToPinYin.toPinyinInitials(contact.getName()).toLowerCase();//首字母组成的串
                        String pinYin = ToPinYin.toPinyin(contact.getName()).toLowerCase();
                        String t9PinYin = CommonReq.getInstance(null).getT9String(pinYin.toCharArray());//pin yin对应的数字格式
                        String t9PinYinInitials = CommonReq.getInstance(null).getT9String(pinYinInitials.toCharArray());//首字母组成串 对应的数字格式

                        // && binds tighter than ||. A contact matches when the initials' digits
                        // contain the first input digit and the full pinyin digits contain the
                        // whole input, or when the initials' digits contain the whole input.
                        if (t9PinYinInitials.contains(searchContent.substring(0, 1)) && t9PinYin.contains(searchContent)
                                || t9PinYinInitials.contains(searchContent)) {
                            String hightPosition = "";
                            // Initials-only match: each offset marks where a matched character's
                            // syllable starts in the full pinyin string, one offset per input
                            // digit.
                            if (t9PinYinInitials.contains(searchContent) && !t9PinYin.contains(searchContent)) {
                                int index = t9PinYinInitials.indexOf(searchContent);//数字格式首字母组成表的位置

                                String beforePingying = "";//上一个字的拼音
                                int startpostion = 0;
                                for (int i = index; i < searchContent.toCharArray().length + index; i++) {
                                    // Uses the initials index as a character index into the name
                                    // with spaces removed; an out-of-range index throws, and the
                                    // catch below skips this contact.
                                    String searchingPingying = ToPinYin.toPinyin(contact.getName().replace(" ", "").toCharArray()[i] + "");
                                    if (i == index) {
                                        // The first syllable is found by indexOf, so it is its
                                        // first occurrence in the full pinyin; each later offset
                                        // adds the previous syllable's length.
                                        startpostion = pinYin.indexOf(searchingPingying);
                                    } else {
                                        startpostion += beforePingying.length();
                                    }
                                    hightPosition += startpostion + "-";
                                    beforePingying = searchingPingying;
                                }
                                // Drops the trailing dash: syllables zhang and san matched from
                                // index 0 give 0-5.
                                if (hightPosition.endsWith("-")) {
                                    hightPosition = hightPosition.substring(0, hightPosition.lastIndexOf('-'));
                                }
                                contact.setHighPositions(hightPosition);
                                searchList.add(contact);
                            } else if (t9PinYin.contains(searchContent)) {
                                int index = t9PinYin.indexOf(searchContent);//数字格式全拼中的位置
                                for (int i = index; i < searchContent.toCharArray().length + index; i++) {
                                    hightPosition += i + "-";
                                }
                                if (hightPosition.endsWith("-")) {
                                    hightPosition = hightPosition.substring(0, hightPosition.lastIndexOf('-'));
                                }
                                contact.setHighPositions(hightPosition);
                                searchList.add(contact);
                            }
                            if (searchList.size() == 100) {
                                return searchList;
                            }
                        }
                    } catch (Exception e) {
                        // An exception while matching one contact only skips that contact.
                        e.printStackTrace();
                    }
                }
            }
        }

        return searchList;
    }

    public void clearRecords() {
        // Clears memory only; prefs keep the old JSON, and since loadRecords treats an empty list
        // as not loaded, the next getRecords or addRecord restores the stored entries.
        if (recentRecords != null) {
            recentRecords.clear();
        }
    }
}
