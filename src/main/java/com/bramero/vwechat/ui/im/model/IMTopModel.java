package com.bramero.vwechat.ui.im.model;

import com.bramero.vwechat.mail.model.IOnDataChanged;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

/**
 * The apps behind the shortcut bar over the chat list (OA, company meeting, online training), as
 * the work bench last loaded them; the bar listens for changes.
 */
public class IMTopModel {
    private static final IMTopModel instance = new IMTopModel();
    private CollectionAppDTO oa;
    private CollectionAppDTO companyMeeting;
    private CollectionAppDTO oneLineTrain;
    private IOnDataChanged dataChanged;

    public static IMTopModel getInstance() {
        return instance;
    }

    public CollectionAppDTO getOA() {
        return oa;
    }

    public void setOA(CollectionAppDTO app) {
        oa = app;
        changed();
    }

    public CollectionAppDTO getCompanyMeeting() {
        return companyMeeting;
    }

    public void setCompanyMeeting(CollectionAppDTO app) {
        companyMeeting = app;
        changed();
    }

    public CollectionAppDTO getOneLineTrain() {
        return oneLineTrain;
    }

    public void setOneLineTrain(CollectionAppDTO app) {
        oneLineTrain = app;
        changed();
    }

    public void setDataChanged(IOnDataChanged listener) {
        dataChanged = listener;
    }

    private void changed() {
        if (dataChanged != null) {
            dataChanged.onDataChanged();
        }
    }
}
