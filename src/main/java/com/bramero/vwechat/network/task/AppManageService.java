/*
 * Batches requests that mark apps as collected or uncollected for the current member. collectApp
 * and uncollectApp put an app on a pending stack, update the local SN record and restart a
 * one-second timer on a main-thread Handler. When the timer fires, pending apps move to in-flight
 * stacks and each is sent as an HTTP request on a single background thread. Finished requests
 * leave the in-flight stack, and failed uncollect requests are queued again.
 */
package com.bramero.vwechat.network.task;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.entity.AppManageEntity;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.AppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.WorksEventBus;
import com.bramero.vwechat.util.HttpUtil;

import de.greenrobot.event.EventBus;

import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 该类主要用于处理应用管理操作,如发出取消收藏与收藏应用的请求.通过将请求的数据存入一个堆栈,
 * 在一定的时间片后执行网络请求.一方面保证系统的效率,减少不必要的网络请求;另一方面保证了数据的实时同步
 * <p>
 * 该类同时也处理广播接收到的安装事件.当收到安装事件时,默认将其收藏
 */

public class AppManageService {
    private static AppManageService instance;

    private ExecutorService executor;

    // 正在执行的网络请求堆栈
    private Stack<AppDTO> inFlightCollect;
    private Stack<AppDTO> inFlightUncollect;
    /**
     * 待请求的任务堆栈
     */
    private Stack<AppDTO> pendingCollect;
    private Stack<AppDTO> pendingUncollect;
    private final Handler handler;

    public static AppManageService getInstance() {
        return instance;
    }

    static {
        instance = new AppManageService();
    }

    private AppManageService() {
        executor = Executors.newSingleThreadExecutor();
        inFlightCollect = new Stack<>();
        inFlightUncollect = new Stack<>();
        pendingCollect = new Stack<>();
        pendingUncollect = new Stack<>();
        // The handler uses the main looper, so flushing and the WorksEventBus post run on the main
        // thread.
        handler = new Handler(VWeChatApplication.getApplication().getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Drops any other queued timer messages, so one flush serves every change made
                // before it.
                removeMessages(0);
                if (!pendingCollect.isEmpty()) {
                    flushCollect();
                }
                if (!pendingUncollect.isEmpty()) {
                    flushUncollect();
                }
                // Posted on every tick, even when neither stack had anything to send.
                EventBus.getDefault().post(new WorksEventBus());
            }
        };
        scheduleFlush();
    }

    /**
     * 执行取消收藏的请求操作
     */
    private void flushUncollect() {
        while (!pendingUncollect.isEmpty()) {
            AppDTO appDTO = pendingUncollect.pop();
            // An app that is already being sent is popped and discarded rather than sent twice.
            if (!inFlightUncollect.contains(appDTO)) {
                inFlightUncollect.add(appDTO);
                sendUncollectRequest(appDTO);
            }
        }
    }

    /**
     * 通关传递延时消息给Handler,保证指令计时的准确性
     */
    private void scheduleFlush() {
        // Restarting the delay debounces changes: calls at 0 s and 0.5 s produce a single flush at
        // about 1.5 s.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1000L);
    }


    public synchronized void uncollectApp(AppDTO appDTO) {
        // Duplicates are detected with equals against both the pending and the in-flight stacks.
        // Inserting at index 0 puts the newest app at the bottom, so pop returns the oldest first:
        // adding A then B gives [B, A], and A is sent first.
        if (!pendingUncollect.contains(appDTO) && !inFlightUncollect.contains(appDTO)) {
            pendingUncollect.add(0, appDTO);
            // delete SN
            SNManage.getInstance().removeSNObject(new CollectionAppDTO(appDTO));
            scheduleFlush();
        }
    }


    /**
     * 执行收藏应用的请求操作
     */
    private void flushCollect() {
        while (!pendingCollect.isEmpty()) {
            AppDTO appDTO = pendingCollect.pop();
            if (!inFlightCollect.contains(appDTO)) {
                inFlightCollect.add(appDTO);
                sendCollectRequest(appDTO);
            }
        }
    }


    /**
     * 收藏应用请求
     *
     * @param appDTO 需要收藏的应用
     */
    public synchronized void collectApp(AppDTO appDTO) {
        if (!pendingCollect.contains(appDTO) && !inFlightCollect.contains(appDTO)) {
            pendingCollect.add(0, appDTO);

            // save SN
            CollectionAppDTO collectionAppDTO = new CollectionAppDTO(appDTO);
            SNManage.getInstance().savaSNObject(collectionAppDTO);
            scheduleFlush();
        }
    }

    /**
     * 发送收藏应用请求
     *
     * @param app 需要收藏的应用
     */
    private void sendCollectRequest(final AppDTO app) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                AppManageEntity requestEntity = new AppManageEntity();
                requestEntity.setAppId(app.getId());
                requestEntity.setUserId(LoginUtil.getMemberID());
                requestEntity.setOptType(1);
                // optType 1 collects and 0 uncollects; both use the same request code.
                String data = HttpUtil.getInstance().requestAES(requestEntity, "1910");
                HttpResponse response = JSON.parseObject(data, HttpResponse.class);
                inFlightCollect.remove(app);
                // Success also removes an equal app that was queued again while this request was
                // running; a failed collect is not retried.
                if ("0000".equals(response.getResponseCode())) {
                    pendingCollect.remove(app);
                }


            }
        });
    }

    /**
     * 发送取消收藏应用请求
     *
     * @param app 需要取消收藏的应用
     */
    public void sendUncollectRequest(final AppDTO app) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                AppManageEntity requestEntity = new AppManageEntity();
                requestEntity.setAppId(app.getId());
                requestEntity.setUserId(LoginUtil.getMemberID());
                requestEntity.setOptType(0);
                String data = HttpUtil.getInstance().requestAES(requestEntity, "1910");
                HttpResponse response = JSON.parseObject(data, HttpResponse.class);
                inFlightUncollect.remove(app);
                if ("0000".equals(response.getResponseCode())) {
                    pendingUncollect.remove(app);
                } else {
                    // 取消收藏失败,重新添加该收藏失败的事务
                    uncollectApp(app);
                }
            }
        });
    }

}
