/*
 * Subscribes to the shared MyGroupObservable and passes each MyGroup notification that matches its
 * filters to an OnGroupChanged callback. Callers must call register to start receiving and
 * unregister to stop, because the observable keeps a reference to this object until then. Each of
 * the three filters is switched off by its own sentinel value.
 */
package com.bramero.vwechat.network.observer;

import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.network.observable.MyGroupObservable;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MyGroupChangedReceive implements Observer {
    public interface OnGroupChanged {
        void onGroupTypeChanged(int type, VWTProtocol.MyGroup myGroup);
    }

    private long groupId;
    private List<Integer> types;
    private OnGroupChanged listener;
    private String roleId;

    public MyGroupChangedReceive(long groupId, String roleId, List<Integer> types, OnGroupChanged listener) {
        this.groupId = groupId;
        this.types = types;
        this.listener = listener;
        this.roleId = roleId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /**
     * 关闭时释放内存
     */
    public void unregister() {
        MyGroupObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {

        if (listener != null && arg != null && arg instanceof VWTProtocol.MyGroup) {
            VWTProtocol.MyGroup myGroup = (VWTProtocol.MyGroup) arg;
            // A groupId of 0 disables the group filter; with groupId 12, for example, a MyGroup
            // for group 13 is dropped here.
            if (groupId != 0) {
                // 限定groupId
                if (myGroup.getGroupId() != groupId) {
                    return;
                }
            }

            // A null roleId accepts every target role; otherwise it must equal the message's
            // toRoleId exactly.
            if (roleId != null) {
                // 限定roleId
                if (!roleId.equals(myGroup.getToRoleId())) {
                    return;
                }

            }

            // A null types list accepts every type.
            if (types != null) {
                // 限定type
                if (!types.contains(myGroup.getType())) {
                    return;
                }
            }
            listener.onGroupTypeChanged(myGroup.getType(), myGroup);
        }
    }

    public void register() {
        MyGroupObservable.getInstance().addObserver(this);
    }
}
