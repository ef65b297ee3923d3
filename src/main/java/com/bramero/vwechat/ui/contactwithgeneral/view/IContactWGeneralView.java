/*
 * Contract the presenter uses to read the selected members and added ids, toggle a busy state,
 * display the loaded members and get ids to exclude.
 */
package com.bramero.vwechat.ui.contactwithgeneral.view;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.ArrayList;
import java.util.List;

public interface IContactWGeneralView {
   List<WeixinInfo> getSelectedMembers();
   void setBusy(boolean b);
   ArrayList<String> getAddedIds();
   void showMembers(List<WeixinInfo> members);
   ArrayList<String> getExcludedIds();
}
