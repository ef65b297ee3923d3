/*
 * Screen events the my-groups view forwards to its presenter, from refresh and clicks to search
 * and teardown.
 */
package com.bramero.vwechat.contact.chatgroup.presenter;

import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;

/**
 * 我的群组界面的业务逻辑层接口
 */
public interface IMyGroupPresenter {

    void refresh();

    void onCreateGroup();

    void onItemClick(GroupBean group);

    void onBack();

    void destroy();

    void search(String key);
}
