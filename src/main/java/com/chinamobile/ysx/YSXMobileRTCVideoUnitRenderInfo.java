/*
 * Four mutable percentage fields set by the constructor, which does no range check, so values
 * outside 0 to 100 are stored as given.
 */
package com.chinamobile.ysx;

/**
 * 视频单元在视频视图中的位置与大小（百分比）。
 */
public class YSXMobileRTCVideoUnitRenderInfo {
    public int xPercent;
    public int yPercent;
    public int widthPercent;
    public int heightPercent;

    public YSXMobileRTCVideoUnitRenderInfo(int xPercent, int yPercent, int widthPercent, int heightPercent) {
        this.xPercent = xPercent;
        this.yPercent = yPercent;
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
    }
}
