/*
 * Loads the app-store category labels on a new background thread. It tells the listener the load
 * has started and then delivers three fixed labels with ids 1 to 3 (personal apps, enterprise
 * apps, ordered). These ids match the applyType values used by the app-store list request. The
 * callbacks run on the worker thread, so a listener that touches views must switch to the main
 * thread itself.
 */
package com.bramero.vwechat.work.appstore.model;

import com.bramero.vwechat.ui.im.workplatform.model.LabelInfoDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：实现类<br>
 */
public class WorkAppLabelModelImpl implements WorkAppLabelModel {
    public interface IBusinessListener {
        void onLoadStart();

        void onLabelsLoaded(List<LabelInfoDTO> labels);

        void onLoadError(String msg);
    }

    private IBusinessListener listener;

    public WorkAppLabelModelImpl(IBusinessListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void loadLabels() {
        // Each call starts a new thread, so repeated calls deliver the label list once per call.
        new GetLabelTask().start();
    }

    /**
     * 获取应用标签list
     */
    class GetLabelTask extends Thread {
        boolean success = false;
        List<LabelInfoDTO> labels = null;

        @Override
        public void run() {
            listener.onLoadStart();

            super.run();

            success = true;
            labels = new ArrayList<LabelInfoDTO>();
            // The labels are built in code rather than fetched, so success stays true and the
            // error branch below is not reached.
            labels.add(new LabelInfoDTO(1, "个人应用", "个人应用"));
            labels.add(new LabelInfoDTO(2, "企业应用", "企业应用"));
            labels.add(new LabelInfoDTO(3, "已订购", "已订购"));

            if (!success)
                listener.onLoadError("数据加载失败！");
            else
                listener.onLabelsLoaded(labels);
        }
    }
}
