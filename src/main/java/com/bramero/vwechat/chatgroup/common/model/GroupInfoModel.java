package com.bramero.vwechat.chatgroup.common.model;

public class GroupInfoModel {
}
