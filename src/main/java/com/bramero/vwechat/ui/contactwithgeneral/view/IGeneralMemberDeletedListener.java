/*
 * Listener that receives the WeixinInfo of a member that was deleted.
 */
package com.bramero.vwechat.ui.contactwithgeneral.view;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

public interface IGeneralMemberDeletedListener {
   void onMemberDeleted(WeixinInfo weixin);
}
