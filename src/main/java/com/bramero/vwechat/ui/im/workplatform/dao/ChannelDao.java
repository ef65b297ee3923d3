/*
 * Implements ChannelDaoInface and adds no members of its own.
 */
package com.bramero.vwechat.ui.im.workplatform.dao;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ChannelDao implements ChannelDaoInface {
}
