package com.bramero.vwechat.chatgroup.email.model;

/** The group e-mail member data's type; the presenter calls GroupEmailInfoModel directly. */
public interface IGroupEmailInfoModel {
}
