/*
 * Serializable set of order fields, each a String with a plain getter and setter: account, notify
 * URL, amount, product name and description, and a sign value.
 */
package com.zentezo.yellowpage.entity;

import java.io.Serializable;

public class FlowOrderEntity implements Serializable {
	private String alipayAccount;
	private String notifyUrl;
	/**
	 * The amount is kept as the exact text given. Any arithmetic or comparison needs parsing
	 * first.
	 */
	private String paymentAmount;
	private String productDesc;
	private String productName;
	/**
	 * Stored as given. Nothing in this class computes sign or checks it against the other fields.
	 */
	private String sign;

	public String getAlipayAccount() {
		return alipayAccount;
	}

	public void setAlipayAccount(String alipayAccount) {
		this.alipayAccount = alipayAccount;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getPaymentAmount() {
		return paymentAmount;
	}

	public void setPaymentAmount(String paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
