/*
 * Callbacks through which an address-book update reports progress and its outcome, plus getType,
 * through which the listener tells the update which kind it is. Proxy does nothing and returns
 * type 3, so a subclass needs to override only the callbacks it uses.
 */
package com.bramero.vwechat.addressbook.view;

public interface IUpdateTaskListener {
    void onProgress(int progress);

    void onNoUpdate(int latest);

    void onReady(String info);

    void onError(String msg);

    int getType();

    void onSuccess();

    class Proxy implements IUpdateTaskListener {

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onNoUpdate(int latest) {

        }

        @Override
        public void onReady(String info) {

        }

        @Override
        public void onError(String msg) {

        }

        @Override
        public int getType() {
            // 3 matches the default type of UpdateAddressBookDilog and of the background service's
            // listener.
            return 3;
        }

        @Override
        public void onSuccess() {

        }
    }
}
