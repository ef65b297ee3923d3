/*
 * Callbacks through which a contact update task reports counts, progress and outcome, and asks
 * whether a pending count is accepted and which run type is active.
 */
package com.bramero.vwechat.addressbook.presenter;

public interface ITaskListener {

    boolean acceptUpdateCount(int count);

    void onDataCount(int count);

    void onProgress(int progress); //更新进度

    void onFailure(String error);

    void onTimeout(); //超时

    void onNetworkError(); //网络异常

    void onComplete();

    void onSuccess(); //成功

    void onChanged();

    int getType(); //返回当前执行类型
}
