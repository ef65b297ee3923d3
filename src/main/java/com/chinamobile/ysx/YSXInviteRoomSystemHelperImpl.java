/*
 * Adapts the Zoom SDK's room-system invitation helper to the YSX interfaces. Outgoing requests
 * take a YSX device, copy its fields into an SDK RoomSystemDevice and forward the call. This
 * object registers itself as the SDK listener, so SDK callbacks arrive here, are turned into YSX
 * enum values and are passed on to the one stored YSX listener. Each public operation looks up the
 * SDK helper again through ZoomSDK, and while the SDK is not initialized these methods return
 * false or null without forwarding anything. Device lists are converted into a single list that
 * this object owns and refills on every query.
 */
package com.chinamobile.ysx;

import java.util.ArrayList;
import java.util.List;

import us.zoom.sdk.InviteRoomSystemHelper;
import us.zoom.sdk.InviteRoomSystemListener;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.RoomSystemDevice;
import us.zoom.sdk.ZoomSDK;

public class YSXInviteRoomSystemHelperImpl implements YSXInviteRoomSystemHelper, InviteRoomSystemListener {
    /**
     * Holds one listener at a time. Callbacks from the SDK are forwarded only to this reference,
     * and it stays null until addEventListener is called.
     */
    YSXInviteRoomSystemListener zmInviteRoomSystemListener;
    /**
     * Shared result list for getRoomDevices. It is created on first use and reused after that, so
     * a list returned by an earlier call is cleared and refilled by the next call.
     */
    List<YSXRoomSystemDevice> YSXRoomSystemDeviceList;
    /**
     * Returns null while ZoomSDK is not initialized. getInviteRoomSystemHelper builds on this, and
     * each public method treats a null helper as "nothing to do".
     */
    private MeetingService getMeetingService() {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (!zoomSDK.isInitialized()) {
            return null;
        }

        return zoomSDK.getMeetingService();
    }


    private InviteRoomSystemHelper getInviteRoomSystemHelper() {
        MeetingService meetingService = getMeetingService();
        if (meetingService == null) {
            return null;
        }
        return meetingService.getInviteRoomSystemHelper();
    }

    /**
     * Maps each SDK call-out status to the YSX constant of the same name. The starting value is
     * Failed, so any SDK constant not listed in the switch is reported as Failed. A null status
     * throws NullPointerException at the switch.
     */
    private YSXInviteRoomSystemHelper.CallOutRoomSystemStatus transferCalloutRoomSystemStatus(InviteRoomSystemHelper.CallOutRoomSystemStatus callout) {
        YSXInviteRoomSystemHelper.CallOutRoomSystemStatus zmStatus = YSXInviteRoomSystemHelper.CallOutRoomSystemStatus.CallOutRoomSystem_Failed;
        switch (callout) {
            case CallOutRoomSystem_Unknown:
                zmStatus = YSXInviteRoomSystemHelper.CallOutRoomSystemStatus.CallOutRoomSystem_Unknown;
                break;
            case CallOutRoomSystem_Success:
                zmStatus = YSXInviteRoomSystemHelper.CallOutRoomSystemStatus.CallOutRoomSystem_Success;
                break;
            case CallOutRoomSystem_Ring:
                zmStatus = YSXInviteRoomSystemHelper.CallOutRoomSystemStatus.CallOutRoomSystem_Ring;
                break;
            case CallOutRoomSystem_Timeout:
                zmStatus = YSXInviteRoomSystemHelper.CallOutRoomSystemStatus.CallOutRoomSystem_Timeout;
                break;
            case CallOutRoomSystem_Failed:
                zmStatus = YSXInviteRoomSystemHelper.CallOutRoomSystemStatus.CallOutRoomSystem_Failed;
                break;
        }

        return zmStatus;
    }

    /**
     * Maps each SDK pairing result to the YSX constant of the same name. Any SDK value not listed
     * in the switch falls back to PairingRoomSystem_Unknown.
     */
    private PairingRoomSystemResult transferPairingRoomSystemResult(InviteRoomSystemHelper.PairingRoomSystemResult result) {
        YSXInviteRoomSystemHelper.PairingRoomSystemResult zmResult = YSXInviteRoomSystemHelper.PairingRoomSystemResult.PairingRoomSystem_Unknown;
        switch (result) {
            case PairingRoomSystem_Unknown:
                zmResult = YSXInviteRoomSystemHelper.PairingRoomSystemResult.PairingRoomSystem_Unknown;
                break;
            case PairingRoomSystem_Success:
                zmResult = YSXInviteRoomSystemHelper.PairingRoomSystemResult.PairingRoomSystem_Success;
                break;
            case PairingRoomSystem_Meeting_Not_Exist:
                zmResult = YSXInviteRoomSystemHelper.PairingRoomSystemResult.PairingRoomSystem_Meeting_Not_Exist;
                break;
            case PairingRoomSystem_Paringcode_Not_Exist:
                zmResult = YSXInviteRoomSystemHelper.PairingRoomSystemResult.PairingRoomSystem_Paringcode_Not_Exist;
                break;
            case PairingRoomSystem_No_Privilege:
                zmResult = YSXInviteRoomSystemHelper.PairingRoomSystemResult.PairingRoomSystem_No_Privilege;
                break;
            case PairingRoomSystem_Other_Error:
                zmResult = YSXInviteRoomSystemHelper.PairingRoomSystemResult.PairingRoomSystem_Other_Error;
                break;
        }
        return zmResult;
    }

    /**
     * A null SDK list gives null rather than an empty list. Otherwise each device's name, IP,
     * E.164 number, type and encrypt flag is copied into a new YSXRoomSystemDevice, in the same
     * order as the SDK list.
     */
    private List<YSXRoomSystemDevice> transferRoomSystemDeviceList(List<RoomSystemDevice> zmRoomSystemDeviceList) {
        if (zmRoomSystemDeviceList == null) {
            return null;
        }
        if(YSXRoomSystemDeviceList == null){
            YSXRoomSystemDeviceList = new ArrayList<>();
        }
        // Clearing first keeps entries from a previous query out of the result. For example, three
        // devices followed by a query that finds one gives a list of one, not four.
        YSXRoomSystemDeviceList.clear();
        for (RoomSystemDevice device : zmRoomSystemDeviceList) {
            YSXRoomSystemDevice ysxRoomSystemDevice = new YSXRoomSystemDevice(
                    device.getName(),
                    device.getIp(),
                    device.getE164num(),
                    device.getDeviceType(),
                    device.getEncrypt());
            YSXRoomSystemDeviceList.add(ysxRoomSystemDevice);
        }
        return YSXRoomSystemDeviceList;
    }

    @Override
    public void addEventListener(YSXInviteRoomSystemListener zmInviteRoomSystemListener) {
        // Replaces any earlier listener rather than adding to it. The field is set even when the
        // SDK is unavailable.
        this.zmInviteRoomSystemListener = zmInviteRoomSystemListener;
        InviteRoomSystemHelper helper = getInviteRoomSystemHelper();
        // If the SDK is not ready yet, the listener is stored but this object is not registered
        // with the SDK. Callbacks then start only after addEventListener is called again once the
        // SDK is initialized.
        if (helper != null) {
            helper.addEventListener(this);
        }
    }

    @Override
    public boolean callOutRoomSystem(YSXRoomSystemDevice device) {
        InviteRoomSystemHelper helper = getInviteRoomSystemHelper();
        if (helper != null) {
            // Builds a fresh SDK device from the five fields of the YSX device. The call is placed
            // only when the helper exists, so a null device causes a failure only in that case.
            RoomSystemDevice zmDevice = new RoomSystemDevice();
            zmDevice.setDeviceType(device.getDeviceType());
            zmDevice.setIp(device.getIp());
            zmDevice.setE164num(device.getE164num());
            zmDevice.setName(device.getName());
            zmDevice.setEncrypt(device.getEncrypt());
            return helper.callOutRoomSystem(zmDevice);
        }
        // Here false means the SDK helper could not be obtained. When the helper exists, its own
        // boolean result is returned instead.
        return false;
    }

    @Override
    public boolean cancelCallOutRoomSystem() {
        InviteRoomSystemHelper helper = getInviteRoomSystemHelper();
        if (helper != null) {
            return helper.cancelCallOutRoomSystem();
        }
        return false;
    }

    @Override
    public String[] getH323Address() {
        InviteRoomSystemHelper helper = getInviteRoomSystemHelper();
        if (helper != null) {
            return helper.getH323Address();
        }
        return null;
    }

    @Override
    public String getH323Password() {
        InviteRoomSystemHelper helper = getInviteRoomSystemHelper();
        if (helper != null) {
            return helper.getH323Password();
        }
        return null;
    }

    @Override
    public List<YSXRoomSystemDevice> getRoomDevices() {
        InviteRoomSystemHelper helper = getInviteRoomSystemHelper();
        if (helper != null) {
            List<RoomSystemDevice> zmRoomSystemDeviceList = helper.getRoomDevices();
            return transferRoomSystemDeviceList(zmRoomSystemDeviceList);
        }
        return null;
    }

    @Override
    public void onCallOutRoomSystemStatusChanged(InviteRoomSystemHelper.CallOutRoomSystemStatus status) {
        // Reads the field once, so the null check and the call use the same reference even if
        // removeEventListener runs in between.
        YSXInviteRoomSystemListener listener = zmInviteRoomSystemListener;
        if (listener != null) {
            listener.onCallOutRoomSystemStatusChanged(transferCalloutRoomSystemStatus(status));
        }
    }

    @Override
    public void onParingRoomSystemResult(InviteRoomSystemHelper.PairingRoomSystemResult ret, long deviceE164Num) {
        YSXInviteRoomSystemListener listener = zmInviteRoomSystemListener;
        if (listener != null) {
            listener.onParingRoomSystemResult(transferPairingRoomSystemResult(ret), deviceE164Num);
        }
    }

    @Override
    public void removeEventListener(YSXInviteRoomSystemListener zmInviteRoomSystemListener) {
        // Clears the stored listener only when the same instance is passed in. A different
        // listener leaves the current one in place.
        if (this.zmInviteRoomSystemListener == zmInviteRoomSystemListener) {
            this.zmInviteRoomSystemListener = null;
        }
        // Unregisters this object from the SDK whether or not the stored listener was cleared, so
        // no further callbacks reach any YSX listener until addEventListener registers again.
        InviteRoomSystemHelper helper = getInviteRoomSystemHelper();
        if (helper != null) {
            helper.removeEventListener(this);
        }
    }

    @Override
    public boolean sendMeetingPairingCode(long deviceE164Num, String code) {
        InviteRoomSystemHelper helper = getInviteRoomSystemHelper();
        if (helper != null) {
            // The outcome of the pairing arrives later through onParingRoomSystemResult, with the
            // same E.164 number.
            return helper.sendMeetingPairingCode(deviceE164Num, code);
        }
        return false;
    }
}
