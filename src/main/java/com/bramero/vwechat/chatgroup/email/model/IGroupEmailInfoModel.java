package com.bramero.vwechat.chatgroup.email.model;

public interface IGroupEmailInfoModel {
}
