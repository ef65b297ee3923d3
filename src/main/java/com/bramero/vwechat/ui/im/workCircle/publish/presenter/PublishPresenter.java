/*
 * Passes the publish screen's requests to a PublishModel built from the same view, so the model
 * reports back to that view directly. The presenter keeps no state of its own beyond the two
 * references. Publish, cancel and detach each forward to exactly one model method.
 */
package com.bramero.vwechat.ui.im.workCircle.publish.presenter;

import com.bramero.vwechat.ui.im.workCircle.publish.model.IPublishModel;
import com.bramero.vwechat.ui.im.workCircle.publish.model.PublishModel;
import com.bramero.vwechat.ui.im.workCircle.publish.view.IPublishView;

import java.util.List;

public class PublishPresenter implements IPublishPresenter {

    private IPublishModel model;
    private IPublishView view;

    public PublishPresenter(IPublishView view) {
        this.view = view;
        model = new PublishModel(view);

    }

    @Override
    public void publish(String location, List<String> ids, List<String> imageList, List<String> videoList, List<String> cfiles, String[] ptype) {
        model.prepare(location,ids,imageList,videoList,cfiles,ptype);
    }

    @Override
    public void cancelPublish() {
        model.cancelTasks();
    }

    @Override
    public void detach() {
        model.start();
    }
}
