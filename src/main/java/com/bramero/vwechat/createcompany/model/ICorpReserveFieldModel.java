package com.bramero.vwechat.createcompany.model;

/**
 * The company reserve-field model LoginConfigPresenter holds.
 */
public interface ICorpReserveFieldModel {
}
