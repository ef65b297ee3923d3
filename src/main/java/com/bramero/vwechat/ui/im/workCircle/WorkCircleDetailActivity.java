/*
 * Reuses the work-circle list screen to show a single post and its replies, fetched by the
 * "pk_msg" id from the intent. setupTitleBar turns off paging and the camera entry, and
 * requestDetail asks the server for that one post. parseDetailResponse turns the reply into one
 * WorkCircleInfo, splitting its image string into thumbnail and full-size URLs and filtering the
 * replies that belong to it. When the reply has neither content nor replies, the post is taken as
 * deleted: a toast is shown and the screen closes.
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.RemindInfo;
import com.bramero.vwechat.entity.ReplyInfo;
import com.bramero.vwechat.entity.SecretInfo;
import com.bramero.vwechat.entity.WorkCircleInfo;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.URLConnect;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说说的详情页面
 */
@NBSInstrumented
public class WorkCircleDetailActivity extends WorkCircleActivity {
    /**
     * Set from the "pk_msg" extra in onCreate and sent as the only post id in requestDetail.
     */
    String pkMessage = "";
    private WorkCircleInfo workCircleInfo;
    private ReplyInfo replyInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(WorkCircleDetailActivity.class.getName());
        // Both fields are assigned before super.onCreate, so they already hold their values if the
        // parent's creation reaches the overridden hooks.
        activityClassName = WorkCircleDetailActivity.class.getName();
        pkMessage = getIntent().getStringExtra("pk_msg");
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void setupTitleBar() {
        // A single post has no further pages, so the footer and load-more are removed.
        listView.removeFooterView(footerView);
        listView.disableLoadMore();
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("详情");
        // INVISIBLE rather than GONE, so the camera entry still takes its space in the title bar.
        cameraLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        finish();
                        NBSActionInstrumentation.onClickEventExit();
                    }

                });
    }

    @Override
    protected void parseDetailResponse(Message msg, String backResult,
                                       ArrayList<WorkCircleInfo> appendDatas, ArrayList<ReplyInfo> deleteReplys, ArrayList<RemindInfo> reminds,
                                       ArrayList<SecretInfo> communication) throws Exception {

        // A null reply adds nothing to appendDatas and leaves the screen as it is.
        if (backResult != null) {

            JSONObject object = new JSONObject(backResult);
            // These fields belong to the parent class and are filled from the response envelope
            // before its body is read.
            responseDesc = object.getString("response_desc");
            responseCode = object.getString("response_code");

            JSONObject responseBody = new JSONObject(
                    object.getString("response_body"));

            // Content and replies are both optional; leaving either as null here is what later
            // marks the post as deleted.
            JSONObject content = null;
            if (!responseBody.isNull("content")) {
                content = responseBody.getJSONObject("content");
            }
            JSONArray replys = null;
            if (!responseBody.isNull("reply")) {
                replys = responseBody.getJSONArray("reply");
            }

            // If content is absent, this empty object is still added, and its missing id matches
            // no reply.
            workCircleInfo = new WorkCircleInfo();
            if (content != null) {
                // json to workcircleinfo
                workCircleInfo = JSON.parseObject(NBSJSONObjectInstrumentation.toString(content), workCircleInfo.getClass());
                if (workCircleInfo != null) {
                    String imagePaths = workCircleInfo.getImage();
                    ArrayList<String> paths = new ArrayList<String>();
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    if (imagePaths != null) {
                        // The image field holds "thumb,full" pairs separated by ";". For example
                        // "a,b;c,d" gives thumbnails [a, c] and full images [b, d], each passed
                        // through createNewFileUrl. Entries without a comma are skipped.
                        if (imagePaths.contains(";")) {
                            String[] tmpName = imagePaths.split(";");
                            if (tmpName != null && tmpName.length > 0) {
                                for (int j = 0; j < tmpName.length; j++) {
                                    if (tmpName[j].contains(",")) {
                                        // The -1 limit keeps trailing empty parts, so "a," still
                                        // yields two elements and path[1] is the empty string.
                                        String[] path = tmpName[j].split(",", -1);
                                        paths.add(URLConnect.createNewFileUrl(path[0]));
                                        imageUrls
                                                .add(URLConnect.createNewFileUrl(path[1]));
                                    }
                                }
                            }
                        } else if (imagePaths.contains(",")) {
                            // With no ";" only the first pair is used: "a,b,c" gives thumbnail a
                            // and full image b. A string with neither separator gives no images.
                            String[] tmpName = imagePaths.split(",", -1);
                            if (tmpName != null && tmpName.length > 0) {
                                paths.add(URLConnect.createNewFileUrl(tmpName[0]));
                                imageUrls.add(URLConnect.createNewFileUrl(tmpName[1]));
                            }
                        }
                    }
                    workCircleInfo.setThumbImageUrls(paths);
                    workCircleInfo.setImageUrls(imageUrls);
                }
            }


            ArrayList<ReplyInfo> replyList = new ArrayList<ReplyInfo>();
            if (replys != null && replys.length() > 0) {
                for (int i = 0, count = replys.length(); i < count; i++) {
                    JSONObject job = replys.optJSONObject(i);
                    replyInfo = new ReplyInfo();
                    if (job != null) {
                        // json to replyinfo
                        replyInfo = JSON.parseObject(NBSJSONObjectInstrumentation.toString(job), replyInfo.getClass());
                        if (replyInfo != null) {
                            String replyPkMessage = replyInfo.getPk_message();
                            // Only replies whose pk_message matches the post's own are kept.
                            if (replyPkMessage != null && replyPkMessage.equals(workCircleInfo.getPk_message())) {
                                // Send type "1" is an ordinary reply. Type "2" copies its memo and
                                // member name into the post's map phone and map result fields
                                // instead of being listed. Any other type is dropped.
                                if ("1".equals(replyInfo.getSendType())) {
                                    replyList.add(replyInfo);
                                } else if ("2".equals(replyInfo.getSendType())) {
                                    workCircleInfo.setMapPhone(replyInfo.getMemo());
                                    workCircleInfo.setMapResult(replyInfo.getMemberName());

                                }
                            }

                        }
                    }

                }
            }
            workCircleInfo.setReplyInfoList(replyList);

            // Exactly one item is appended per non-null response, even for a deleted post.
            appendDatas.add(workCircleInfo);

            if (replys == null && content == null) {
                // Both missing together means the post no longer exists.
                showDeletedAndFinish();
            }
        }
    }

    /**
     * 显示已被删除，并返回
     */
    private void showDeletedAndFinish() {
        // Posted through runOnUiThread, so the view, toast and finish work from whatever thread
        // runs the parse.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                listView.setVisibility(View.GONE);
                Toast.makeText(WorkCircleDetailActivity.this, "说说已删除", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    protected String requestDetail(int historyFlag) {
        // historyFlag is ignored, since a single post has no older pages to load.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pk_message", pkMessage);
        // Sends the logged-in member id as the userName parameter, with "1409" as the request code
        // for HttpUtil.
        params.put("userName", LoginUtil.getMemberID());
        return HttpUtil.getInstance().requestNormal(params,
                "1409");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Like the other lifecycle overrides, this only wraps the super call with the monitoring
        // agent's hooks.
        NBSAppInstrumentation.activityRestartBeginIns(WorkCircleDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WorkCircleDetailActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(WorkCircleDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WorkCircleDetailActivity.class.getName());
        super.onStop();
    }
}
