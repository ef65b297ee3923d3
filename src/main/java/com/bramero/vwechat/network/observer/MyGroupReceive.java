/*
 * Sends one group-related request over the chat connection and delivers its single answer to an
 * IRequestListener. Each static helper builds a short-lived instance whose constructor starts a
 * NettyRequestThread to send the packet and subscribes the instance to MyGroupObservable. The
 * instance reacts only to a Response carrying its own requestId or to the thread's timeout signal,
 * and then releaseObserver unsubscribes it and silences the pending timeout.
 */
package com.bramero.vwechat.network.observer;

import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.observable.MyGroupObservable;
import com.bramero.vwechat.network.task.NettyRequestThread;

import java.util.Observable;
import java.util.Observer;

/**
 * 人信群请求观察者
 */

public class MyGroupReceive implements Observer {


    private NettyRequestThread requestThread;
    private IRequestListener listener;
    /**
     * Taken from the outgoing message and compared with each Response's requestId.
     */
    private String requestId;

    private MyGroupReceive(IRequestListener listener, VWTProtocol.MyGroup myGroup, byte[] fileByte) {
        this.listener = listener;
        this.requestId = myGroup.getRequestId();
        requestThread = new NettyRequestThread(this, VWTProtocol.Packet.Head.MyGroup, myGroup.toByteString(), fileByte);
        MyGroupObservable.getInstance().addObserver(this);
    }

    /**
     * Sends the RequestAction under the RequestAction packet head instead of MyGroup.
     */
    public static void requestAction(IRequestListener listener, VWTProtocol.RequestAction requestAction) {
        new MyGroupReceive(listener, requestAction, null);
    }

    private MyGroupReceive(IRequestListener listener, VWTProtocol.RequestAction requestAction, byte[] fileByte) {
        this.listener = listener;
        this.requestId = requestAction.getRequestId();
        requestThread = new NettyRequestThread(this, VWTProtocol.Packet.Head.RequestAction,
                requestAction.toByteString(), fileByte);
        MyGroupObservable.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // NettyRequestThread calls update with both arguments null when its wait runs out, and
        // that is reported as failure code 2.
        if (o == null && arg == null) {
            onResponse(null);
        } else if (arg instanceof VWTProtocol.Response) {
            VWTProtocol.Response response = (VWTProtocol.Response) arg;
            onResponse(response);
        }
    }

    /**
     * 请求人信群
     *
     * @param listener
     * @param myGroup
     */
    public static void requestGroup(IRequestListener listener, VWTProtocol.MyGroup myGroup) {
        new MyGroupReceive(listener, myGroup, null);
    }

    /**
     * 请求群
     *
     * @param listener
     * @param myGroup
     * @param fileByte
     */
    public static void requestGroupWithBytes(IRequestListener listener, VWTProtocol.MyGroup myGroup, byte[] fileByte) {
        new MyGroupReceive(listener, myGroup, fileByte);
    }


    /**
     * 接收到请求
     *
     * @param response
     */
    protected void onResponse(VWTProtocol.Response response) {
        if (response == null) {
            if (listener != null) {
                listener.onFailed(2);
            }
            releaseObserver();
        } else if (response.getRequestId().equals(requestId)) {
            if (response.getResponseCode() == 0) {
                try {
                    // A payload that fails to parse as MyGroup is not treated as a failure; the
                    // listener receives the raw Response instead.
                    VWTProtocol.MyGroup myGroup = VWTProtocol.MyGroup.parseFrom(response.getResponseContent());
                    if (listener != null) {
                        listener.onSuccess(myGroup);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                }
            } else {
                if (listener != null) {
                    // The server's non-zero response code is passed on as the failure code.
                    listener.onFailed(response.getResponseCode());
                }
            }
            releaseObserver();
        }
    }

    /**
     * release clears the thread's observer, so the timeout thread, which keeps sleeping, no longer
     * calls back; nulling listener blocks any further callbacks.
     */
    private void releaseObserver() {
        MyGroupObservable.getInstance().deleteObserver(this);
        listener = null;

        if (requestThread != null) {
            requestThread.release();
            requestThread = null;
        }
    }
}
