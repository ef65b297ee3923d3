/*
 * Gives each video view its own VideoViewManager, which maps user ids to render layouts. The
 * manager is created with the view and lasts as long as it does.
 */
package com.chinamobile.ysx;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 会议视频视图：按用户添加视频单元。视频画面由设备的媒体栈渲染，这里只记录各单元及其位置。
 */
public class YSXMobileRTCVideoView extends FrameLayout {
    private final VideoViewManager manager = new VideoViewManager();

    public YSXMobileRTCVideoView(Context context) {
        super(context);
    }

    public YSXMobileRTCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoViewManager getVideoViewManager() {
        return manager;
    }

    public static class VideoViewManager {
        /**
         * LinkedHashMap keeps first-insertion order, so adding a user again replaces the layout
         * without moving its position.
         */
        private final Map<Long, YSXMobileRTCVideoUnitRenderInfo> units = new LinkedHashMap<Long, YSXMobileRTCVideoUnitRenderInfo>();

        public boolean addAttendeeVideoUnit(long userId, YSXMobileRTCVideoUnitRenderInfo renderInfo) {
            // A null layout is rejected with false and leaves the map unchanged.
            if (renderInfo == null) {
                return false;
            }
            units.put(userId, renderInfo);
            return true;
        }

        public void removeAllVideoUnits() {
            units.clear();
        }

        /**
         * Returns the live map, not a copy, so changes made by the caller alter the stored units.
         */
        public Map<Long, YSXMobileRTCVideoUnitRenderInfo> getVideoUnits() {
            return units;
        }
    }
}
