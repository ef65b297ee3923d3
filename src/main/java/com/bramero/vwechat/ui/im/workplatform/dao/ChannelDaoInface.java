package com.bramero.vwechat.ui.im.workplatform.dao;

/**
 * Store of the work platform's app channels; it declares no operations.
 */
public interface ChannelDaoInface {
}
