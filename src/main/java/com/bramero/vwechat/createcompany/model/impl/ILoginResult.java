package com.bramero.vwechat.createcompany.model.impl;

/**
 * Marks a screen that receives the outcome of a login started from it.
 */
public interface ILoginResult {
}
