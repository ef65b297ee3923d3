/*
 * Declares no members, so it only fills the ICorpReserveFieldModel type.
 */
package com.bramero.vwechat.createcompany.model.impl;

import com.bramero.vwechat.createcompany.model.ICorpReserveFieldModel;

public class CorpReserveFieldModel implements ICorpReserveFieldModel {
}
