package com.bramero.vwechat.entity;

public class ReplyInfo {
}
