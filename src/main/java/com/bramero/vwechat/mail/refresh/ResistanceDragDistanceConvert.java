package com.bramero.vwechat.mail.refresh;

/**
 * Turns the finger's drag into the refresh indicator's travel with growing resistance: the
 * further the drag goes toward maxScrollDistance, the less the indicator follows.
 */
public class ResistanceDragDistanceConvert {
    private final float maxScrollDistance;

    public ResistanceDragDistanceConvert(int maxScrollDistance) {
        this.maxScrollDistance = Math.max(1, maxScrollDistance);
    }

    public float convert(float scrollDistance, float refreshDistance) {
        float ratio = Math.min(1f, Math.max(0f, scrollDistance) / maxScrollDistance);
        return Math.min(maxScrollDistance, scrollDistance * (1f - ratio / 2f));
    }
}
