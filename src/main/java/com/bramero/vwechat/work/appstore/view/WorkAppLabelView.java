/*
 * Defines the callbacks a label presenter uses to show or hide a loading indicator and to deliver
 * the loaded label list.
 */
package com.bramero.vwechat.work.appstore.view;

import com.bramero.vwechat.ui.im.workplatform.model.LabelInfoDTO;

import java.util.List;

public interface WorkAppLabelView {
    /**
     * 显示进度loading
     */
    void showLoadingDialog();

    /**
     * 隐藏进度loading
     */
    void dismissLoadingDialog();
    /**
     * 显示label列表
     */
    void showLabels(List<LabelInfoDTO> labelInfoDTOList);
}
