package com.bramero.vwechat.managecompany.view;

/**
 * The staff form when it edits an existing member.
 */
public interface IEditWorkerView extends IManageWorkerView {
}
