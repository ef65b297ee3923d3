/*
 * Builds group-management requests as protobuf TaskGroup or RequestAction messages, hands them to
 * ReqServerBack, and turns each server Response into a ResultCallback call. GroupOp is a
 * process-wide singleton. Every request-building task runs on its one worker thread, so requests
 * reach ReqServerBack one at a time, in the order the public methods were called. Each public
 * method returns at once and reports the outcome only through the callback; a null callback means
 * nothing is sent. All request methods map replies the same way: code 0 goes to onSuccess with the
 * UTF-8 body and the server time, and anything else goes to onError.
 */
package com.bramero.vwechat.netty.operate;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.common.ReqServerBack;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 群组操作
 */
public class GroupOp {

    /**
     * Receives the outcome of one request. onSuccess gets the response body decoded as UTF-8 plus
     * the response's server time. onError gets either the server's nonzero response code with its
     * body text, or a transport error code with an empty message.
     */
    public interface ResultCallback {
        /**
         * 成功
         */
        void onSuccess(String result, long timestamp);

        /**
         * 失败
         */
        void onError(int errorCode, String errorMessage);

    }

    /**
     * One worker thread shared by all calls on the singleton; tasks run in submission order, so
     * two requests made back to back are passed to ReqServerBack in that same order.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile GroupOp instance;
    private Context context;

    /**
     * Keeps the application context instead of the caller's, so the static singleton does not hold
     * on to an Activity or other short-lived context; this is the context later handed to
     * ReqServerBack.
     */
    private GroupOp(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context builds the instance; later calls ignore their argument apart
     * from logging its class name. The unsynchronized null check skips the lock once the instance
     * exists.
     */
    public static GroupOp getInstance(Context context) {
        Log.e("GroupOp", context.getClass().getName());
        if (instance == null) {
            synchronized (GroupOp.class) {
                if (instance == null) {
                    instance = new GroupOp(context);
                }
            }
        }
        return instance;
    }

    /**
     * 退出群聊
     * @param taskId taskId
     * @param callback callback
     */
    public void quitGroup(final long taskId, final String tel, final String members, final ResultCallback callback) {
        // Nothing is queued when callback is null. The task sends request type 4 with destination
        // type 1 and a fresh random request ID, which is also passed to sendRequest as its first
        // argument.
        if (callback != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    VWTProtocol.TaskGroup.Builder builder = VWTProtocol.TaskGroup.newBuilder();
                    builder.setTaskId(taskId);
                    builder.setDestinationType(1);
                    builder.setType(4);
                    builder.setRequestId(UUID.randomUUID().toString());
                    builder.setCreateUserTel(tel);
                    // Appends a comma so the last member ends like the others, then deletes tel
                    // plus a comma to drop the caller from the list: members 111,222,333 with tel
                    // 222 becomes 111,222,333, and then 111,333, keeping the trailing comma.
                    String m = members + ",";
                    String tn = tel + ",";
                    m = m.replace(tn, "");
                    builder.setTaskMembers(m);
                    // Serializes the builder to bytes and sends them under the TaskGroup packet
                    // head; the anonymous callback below maps the reply.
                    ReqServerBack.getInstance(context).sendRequest(builder.getRequestId(), VWTProtocol.Packet.Head.TaskGroup, builder.build().toByteString(), new ReqServerBack.ResponseCallback() {
                        @Override
                        public void onResponse(VWTProtocol.Response response) {
                            // Code 0 is the only success case; any other code goes to onError,
                            // with the body text as the message.
                            if (response.getResponseCode() == 0) {
                                callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());
                            } else {
                                callback.onError(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            // Failures reported without a Response carry only a code, so the
                            // message passed on is empty.
                            callback.onError(errorCode, "");
                        }
                    });
                }
            });
        }
    }

    /**
     * 添加群成员
     * @param taskId taskId
     * @param members 多个用户一定要加逗号
     * @param callback  callback
     */
    public void addGroupMembers(final long taskId, final String tel, final String members, final ResultCallback callback) {
        // Same flow as quitGroup but with request type 5. Members is sent exactly as given, so the
        // caller must supply the comma-separated list; no comma is appended and tel is not removed
        // from it.
        if (callback != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    VWTProtocol.TaskGroup.Builder builder = VWTProtocol.TaskGroup.newBuilder();
                    builder.setTaskId(taskId);
                    builder.setDestinationType(1);
                    builder.setType(5);
                    builder.setRequestId(UUID.randomUUID().toString());
                    builder.setCreateUserTel(tel);
                    builder.setTaskMembers(members);
                    ReqServerBack.getInstance(context).sendRequest(builder.getRequestId(), VWTProtocol.Packet.Head.TaskGroup, builder.build().toByteString(), new ReqServerBack.ResponseCallback() {
                        @Override
                        public void onResponse(VWTProtocol.Response response) {
                            if (response.getResponseCode() == 0) {
                                callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());
                            } else {
                                callback.onError(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            callback.onError(errorCode, "");
                        }
                    });
                }
            });
        }
    }

    /**
     * 移除群成员
     * @param taskId taskId
     * @param members 多个用户一定要加逗号
     * @param callback  callback
     */
    public void removeGroupMembers(final long taskId, final String tel, final String members, final ResultCallback callback) {
        // Request type 8. As in addGroupMembers, members goes out unchanged, and tel is set only
        // as the creating user.
        if (callback != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    VWTProtocol.TaskGroup.Builder builder = VWTProtocol.TaskGroup.newBuilder();
                    builder.setTaskId(taskId);
                    builder.setDestinationType(1);
                    builder.setType(8);
                    builder.setRequestId(UUID.randomUUID().toString());
                    builder.setCreateUserTel(tel);
                    builder.setTaskMembers(members);
                    ReqServerBack.getInstance(context).sendRequest(builder.getRequestId(), VWTProtocol.Packet.Head.TaskGroup, builder.build().toByteString(), new ReqServerBack.ResponseCallback() {
                        @Override
                        public void onResponse(VWTProtocol.Response response) {
                            if (response.getResponseCode() == 0) {
                                callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());
                            } else {
                                callback.onError(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            callback.onError(errorCode, "");
                        }
                    });
                }
            });
        }
    }

    /**
     * 创建群
     * @param tel 登录人
     * @param members 成员
     * @param callback  回调
     */
    public void createGroup(final String tel, final String members, final ResultCallback callback) {
        // Request type 1. Unlike the other TaskGroup requests, no task ID is set here, so that
        // field is left unset in the message.
        if (callback != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    VWTProtocol.TaskGroup.Builder builder = VWTProtocol.TaskGroup.newBuilder();
                    builder.setDestinationType(1);
                    builder.setType(1);
                    builder.setRequestId(UUID.randomUUID().toString());
                    builder.setCreateUserTel(tel);
                    // Same caller removal as in quitGroup: tel followed by a comma is stripped
                    // from members, so the creating user appears only in createUserTel.
                    String m = members + ",";
                    String tn = tel + ",";
                    m = m.replace(tn, "");
                    builder.setTaskMembers(m);
                    ReqServerBack.getInstance(context).sendRequest(builder.getRequestId(), VWTProtocol.Packet.Head.TaskGroup, builder.build().toByteString(), new ReqServerBack.ResponseCallback() {
                        @Override
                        public void onResponse(VWTProtocol.Response response) {
                            if (response.getResponseCode() == 0) {
                                callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());
                            } else {
                                callback.onError(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            callback.onError(errorCode, "");
                        }
                    });
                }
            });
        }
    }

    /**
     * 更新群头像
     * @param taskId taskId必须
     * @param tel 登录人
     * @param token 刚刚获取到的token
     * @param callback callback
     */
    public void updateGroupToken(final long taskId, final String tel, final String token, final ResultCallback callback) {
        // Request type 6 carrying the token. The member list is just the caller's tel, and
        // LoginUtil supplies the corp ID when the task runs on the worker thread, not when this
        // method is called.
        if (callback != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    VWTProtocol.TaskGroup.Builder builder = VWTProtocol.TaskGroup.newBuilder();
                    builder.setTaskId(taskId);
                    builder.setToken(token);
                    builder.setDestinationType(1);
                    builder.setType(6);
                    builder.setRequestId(UUID.randomUUID().toString());
                    builder.setCreateUserTel(tel);
                    builder.setTaskMembers(tel);
                    builder.setCorpId(LoginUtil.getCorpID());
                    ReqServerBack.getInstance(context).sendRequest(builder.getRequestId(), VWTProtocol.Packet.Head.TaskGroup, builder.build().toByteString(), new ReqServerBack.ResponseCallback() {
                        @Override
                        public void onResponse(VWTProtocol.Response response) {
                            if (response.getResponseCode() == 0) {
                                callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());
                            } else {
                                callback.onError(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            callback.onError(errorCode, "");
                        }
                    });
                }
            });
        }
    }

    /**
     * Request type 2 with the new name in taskName and the member list set explicitly to an empty
     * string, so only the task ID, the caller and the name describe the change.
     */
    public void renameGroup(final long taskId, final String tel, final String groupName, final ResultCallback callback) {
        if (callback != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    VWTProtocol.TaskGroup.Builder builder = VWTProtocol.TaskGroup.newBuilder();
                    builder.setTaskId(taskId);
                    builder.setDestinationType(1);
                    builder.setType(2);
                    builder.setRequestId(UUID.randomUUID().toString());
                    builder.setCreateUserTel(tel);
                    builder.setTaskName(groupName);
                    builder.setTaskMembers("");
                    ReqServerBack.getInstance(context).sendRequest(builder.getRequestId(), VWTProtocol.Packet.Head.TaskGroup, builder.build().toByteString(), new ReqServerBack.ResponseCallback() {
                        @Override
                        public void onResponse(VWTProtocol.Response response) {
                            if (response.getResponseCode() == 0) {
                                callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());
                            } else {
                                callback.onError(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            callback.onError(errorCode, "");
                        }
                    });
                }
            });
        }
    }

    /**
     * Sends a RequestAction of type 9 under the RequestAction packet head instead of a TaskGroup.
     * Its content is a fastjson object with the keys taskId, roleId and corpId, the last read from
     * LoginUtil on the worker thread. The reply reaches the callback exactly as for the TaskGroup
     * requests.
     */
    public void requestGroupRole(final long taskId, final String roleId, final ResultCallback callback) {
        if (callback != null) {
            executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        VWTProtocol.RequestAction.Builder builder = VWTProtocol.RequestAction.newBuilder();
                        builder.setRequestId(UUID.randomUUID().toString());
                        builder.setType(9);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("taskId", taskId);
                        jsonObject.put("roleId",roleId);
                        jsonObject.put("corpId", LoginUtil.getCorpID());
                        builder.setContent(jsonObject.toString());
                        ReqServerBack.getInstance(context).sendRequest(builder.getRequestId(), VWTProtocol.Packet.Head.RequestAction, builder.build().toByteString(), new ReqServerBack.ResponseCallback() {
                            @Override
                            public void onResponse(VWTProtocol.Response response) {
                                if (response.getResponseCode() == 0) {
                                    callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());
                                } else {
                                    callback.onError(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                                }
                            }

                            @Override
                            public void onError(int errorCode) {
                                callback.onError(errorCode, "");
                            }
                        });
                    }
                });
        }
    }

}
