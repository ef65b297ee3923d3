package com.bramero.migushanpao;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.migushanpao.bean.StepLikeShowBean;

import java.util.List;
import java.util.Map;

/**
 * What the host app lends the step module: its preferences and cache, its address book, and its
 * person detail screen.
 */
public interface GetWeiXinService {

    void startIntoPersonalDetailActivity(Context context, String memberId);

    SharedPreferences getSharedPreferences(String name, int mode);

    /** Address-book rows for the given phone numbers; each value is that like's time in milliseconds. */
    List<StepLikeShowBean> getGroupMemberByPhones(Map<String, String> phones);

    /** The member's details, or null when the member is no longer in the address book. */
    SPWeixinInfo getMemberInfoDetail(String memberId, Context application);

    String getACacheString(String key);
}
