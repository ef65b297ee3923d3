/*
 * Holds one camera's id, display name, type code and selected flag, all set in the constructor and
 * exposed only through getters.
 */
package com.chinamobile.ysx;

public class YSXCameraDevice {
    /**
     * Codes callers pass as cameraType: 0 front, 1 back, 2 UVC.
     */
    public static int CAMERA_TYPE_BACK = 1;
    public static int CAMERA_TYPE_FRONT = 0;
    public static int CAMERA_TYPE_UVC = 2;
    /**
     * The constructor always replaces this -1 default.
     */
    private int mCameraType = -1;
    private String mDeviceId;
    private String mDeviceName;
    private boolean mSelectedDevice;

    public YSXCameraDevice(String deviceId, String deviceName, int cameraType, boolean selectedDevice) {
        this.mDeviceId = deviceId;
        this.mDeviceName = deviceName;
        this.mSelectedDevice = selectedDevice;
        this.mCameraType = cameraType;
    }

    public int getCameraType() {
        return this.mCameraType;
    }

    public String getDeviceId() {
        return this.mDeviceId;
    }

    public String getDeviceName() {
        return this.mDeviceName;
    }

    public boolean isSelectedDevice() {
        return this.mSelectedDevice;
    }
}
