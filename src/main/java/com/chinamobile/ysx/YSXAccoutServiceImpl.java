/*
 * Adapts the meeting SDK's account service to the YSXAccountService interface. Each method fetches
 * the SDK's AccountService at call time and, when one is present, forwards the query; otherwise it
 * answers null or false. Alternative hosts are copied into YSXAlternativehost objects held in a
 * list this instance reuses. Audio types pass through a mapping that sends unrecognized values to
 * third-party audio. Several queries never reach the SDK and always return a fixed null or false.
 */
package com.chinamobile.ysx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import us.zoom.sdk.AccountService;
import us.zoom.sdk.Alternativehost;
import us.zoom.sdk.MeetingItem;
import us.zoom.sdk.MobileRTCDialinCountry;
import us.zoom.sdk.ZoomSDK;

public class YSXAccoutServiceImpl implements YSXAccountService {
    /**
     * Shared result list for transferAlternativehost. It is created on first use and cleared on
     * every later call, so a list returned earlier is the same object and changes when the method
     * runs again.
     */
    List<YSXAlternativehost> YSXAlternativehostList;

    /**
     * Looks the service up afresh on every call instead of caching it, so callers see whatever the
     * singleton holds now, which may be null.
     */
    private AccountService getAccountService() {
        return ZoomSDK.getInstance().getAccountService();
    }

    /**
     * Copies email, first name, last name, picture URL and PMI from each SDK host into a new
     * YSXAlternativehost, keeping input order. A null input gives null; an empty input gives the
     * cleared shared list.
     */
    private List<YSXAlternativehost> transferAlternativehost(List<Alternativehost> list) {
        if (list == null) {
            return null;
        }
        if (this.YSXAlternativehostList == null) {
            this.YSXAlternativehostList = new ArrayList();
        }
        this.YSXAlternativehostList.clear();
        Iterator<Alternativehost> it = list.iterator();
        while (it.hasNext()) {
            Alternativehost next = it.next();
            YSXAlternativehost ySXAlternativehost = new YSXAlternativehost();
            ySXAlternativehost.setEmail(next.getEmail());
            ySXAlternativehost.setFirstName(next.getFirstName());
            ySXAlternativehost.setLastName(next.getLastName());
            ySXAlternativehost.setPicUrl(next.getPicUrl());
            ySXAlternativehost.setPmi(next.getPmi());
            this.YSXAlternativehostList.add(ySXAlternativehost);
        }
        return this.YSXAlternativehostList;
    }

    /**
     * Returns the same constant for the three recognized kinds; any other value, including null,
     * falls through to AUDIO_TYPE_THIRD_PARTY_AUDIO. For example, a null default from the SDK is
     * reported as third-party audio, not as null.
     */
    private MeetingItem.AudioType transferMeetingItemAudioType(MeetingItem.AudioType audioType) {
        MeetingItem.AudioType voipType = MeetingItem.AudioType.AUDIO_TYPE_VOIP;
        if (MeetingItem.AudioType.AUDIO_TYPE_VOIP == audioType) {
            return voipType;
        }
        MeetingItem.AudioType telephonyType = MeetingItem.AudioType.AUDIO_TYPE_TELEPHONY;
        if (MeetingItem.AudioType.AUDIO_TYPE_TELEPHONY == audioType) {
            return telephonyType;
        }
        MeetingItem.AudioType voipAndTelephonyType = MeetingItem.AudioType.AUDIO_TYPE_VOIP_AND_TELEPHONEY;
        return MeetingItem.AudioType.AUDIO_TYPE_VOIP_AND_TELEPHONEY == audioType ? voipAndTelephonyType : MeetingItem.AudioType.AUDIO_TYPE_THIRD_PARTY_AUDIO;
    }

    @Override // com.chinamobile.ysx.YSXAccountService
    public String getAccountEmail() {
        AccountService accountService = getAccountService();
        if (accountService != null) {
            return accountService.getAccountEmail();
        }
        return null;
    }

    /**
     * Never consults the SDK; always returns null.
     */
    @Override // com.chinamobile.ysx.YSXAccountService
    public MobileRTCDialinCountry getAvailableDialInCountry() {
        return null;
    }

    @Override // com.chinamobile.ysx.YSXAccountService
    public String getAccountName() {
        AccountService accountService = getAccountService();
        if (accountService != null) {
            return accountService.getAccountName();
        }
        return null;
    }

    @Override // com.chinamobile.ysx.YSXAccountService
    public List<YSXAlternativehost> getCanScheduleForUsersList() {
        AccountService accountService = getAccountService();
        if (accountService != null) {
            // A null list from the SDK stays null; otherwise the result is the shared field, which
            // the next call overwrites.
            return transferAlternativehost(accountService.getCanScheduleForUsersList());
        }
        return null;
    }

    @Override // com.chinamobile.ysx.YSXAccountService
    public MeetingItem.AudioType getDefaultAudioOption() {
        AccountService accountService = getAccountService();
        if (accountService != null) {
            // Because the SDK value is always remapped to a non-null type, a null result from this
            // method means only that the service itself was missing.
            return transferMeetingItemAudioType(accountService.getDefaultAudioOption());
        }
        return null;
    }

    @Override // com.chinamobile.ysx.YSXAccountService
    public MeetingItem.AutoRecordType getDefaultAutoRecordType() {
        AccountService accountService = getAccountService();
        if (accountService != null) {
            return accountService.getDefaultAutoRecordType();
        }
        return null;
    }

    /**
     * Returns null without consulting the SDK, so callers must handle a missing domain list.
     */
    @Override // com.chinamobile.ysx.YSXAccountService
    public List<String> getDefaultCanJoinUserSpecifiedDomains() {
        return null;
    }

    @Override // com.chinamobile.ysx.YSXAccountService
    public String getDefaultThirdPartyAudioInfo() {
        AccountService accountService = getAccountService();
        if (accountService != null) {
            return accountService.getDefaultThirdPartyAudioInfo();
        }
        return null;
    }

    /**
     * A missing service reads as unsupported, the same as a service that answers false.
     */
    @Override // com.chinamobile.ysx.YSXAccountService
    public boolean isCloudRecordingSupported() {
        AccountService accountService = getAccountService();
        if (accountService != null) {
            return accountService.isCloudRecordingSupported();
        }
        return false;
    }

    /**
     * Like the China-hosting, specified-domain and default-video flags, this is a constant false
     * that never consults the SDK.
     */
    @Override // com.chinamobile.ysx.YSXAccountService
    public boolean isEnableJoinBeforeHostByDefault() {
        return false;
    }

    @Override // com.chinamobile.ysx.YSXAccountService
    public boolean isHostMeetingInChinaFeatureOn() {
        return false;
    }

    @Override // com.chinamobile.ysx.YSXAccountService
    public boolean isLocalRecordingSupported() {
        AccountService accountService = getAccountService();
        if (accountService != null) {
            return accountService.isLocalRecordingSupported();
        }
        return false;
    }

    @Override // com.chinamobile.ysx.YSXAccountService
    public boolean isSignedInUserMeetingOn() {
        AccountService accountService = getAccountService();
        if (accountService != null) {
            return accountService.isSignedInUserMeetingOn();
        }
        return false;
    }

    @Override // com.chinamobile.ysx.YSXAccountService
    public boolean isSpecifiedDomainsCanJoinFeatureOn() {
        return false;
    }

    @Override // com.chinamobile.ysx.YSXAccountService
    public boolean isTelephonySupported() {
        AccountService accountService = getAccountService();
        if (accountService != null) {
            return accountService.isTelephonySupported();
        }
        return false;
    }

    @Override // com.chinamobile.ysx.YSXAccountService
    public boolean isThirdPartyAudioSupported() {
        AccountService accountService = getAccountService();
        if (accountService != null) {
            return accountService.isThirdPartyAudioSupported();
        }
        return false;
    }

    @Override // com.chinamobile.ysx.YSXAccountService
    public boolean isTurnOnAttendeeVideoByDefault() {
        return false;
    }

    @Override // com.chinamobile.ysx.YSXAccountService
    public boolean isTurnOnHostVideoByDefault() {
        return false;
    }
}
