/*
 * Shows one album's photos in a grid and lets the user pick up to nine, then previews the picks or
 * compresses them and hands the paths back to the caller. Each grid tap keeps four records in
 * step: the PhotoItem's select flag, selectedItems, pathList of original paths and PhotoIDList of
 * ids as strings. The send button label always shows selectedItems.size(). Sending runs
 * compressSelected on a background task, which fills pathsList and tempList from pathList and
 * returns them with result code 1. Preview opens PreviewPictureActivity under request code 2, and
 * onActivityResult either rebuilds the selection from its returned paths or forwards its send
 * result with code 2.
 */
package com.bramero.vwechat.ui.im.selectImage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.selectImage.adapter.PhotoAdappter;
import com.bramero.vwechat.ui.im.selectImage.entities.PhotoAibum;
import com.bramero.vwechat.ui.im.selectImage.entities.PhotoItem;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.Toast;

import java.util.ArrayList;

/**
 * 照片选择类
 */
@NBSInstrumented
public class PhotoActivity extends BaseActivity {
    private GridView gridView;
    private Button sendButton;
    /**
     * Goes up and down with grid taps; it starts at the number of items already marked selected
     * when the album arrives.
     */
    private int selectedCount = 0;
    private PhotoAdappter adapter;
    /**
     * Selected PhotoItems in tap order; its size drives the send button label and the nine-picture
     * check.
     */
    private ArrayList<PhotoItem> selectedItems = new ArrayList<PhotoItem>();
    private PhotoAibum album;
    LoadingDialog loadingDialog;
    /**
     * 带缩略图路径的链表
     */
    ArrayList<String> tempList = new ArrayList<String>();
    /**
     * 原图路径链表
     */
    private ArrayList<String> pathList = new ArrayList<String>();
    /**
     * 压缩后图片路径链表
     */
    private ArrayList<String> pathsList = new ArrayList<String>();
    /**
     * Photo ids of the selected items, each turned into a String by appending an empty string.
     */
    private ArrayList<String> PhotoIDList = new ArrayList<String>();


    private void initAdapter() {
        // The adapter receives the same album whose PhotoItems this activity marks as selected;
        // onActivityResult calls notifyDataSetChanged after changing those marks.
        adapter = new PhotoAdappter(this, album, null);

        gridView.setAdapter(adapter);
    }


    /**
     * A type of 1 opens the preview after compression, and any other value returns the compressed
     * paths to the caller; the shown code only ever passes 2.
     */
    private void compressSelected(final int type) {
        // Cancels a dialog still showing from an earlier call, so only the new one stays on
        // screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        loadingDialog = new LoadingDialog(PhotoActivity.this,
                R.style.dialogNeed, "请稍候...");
        loadingDialog.show();
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Both result lists are rebuilt from pathList on every run, so a repeated send
                // does not append to an earlier result.
                pathsList.clear();
                tempList.clear();
                for (int i = 0; i < pathList.size(); i++) {
                    // A NullPointerException from either compression call skips the rest of that
                    // image, so pathsList and tempList can end up shorter than pathList.
                    try {
                        String pathDir = com.bramero.vwechat.ui.im.util.ThumbnailUtils.compressImage(pathList.get(i), true, 960, 200 * 1024);
                        pathsList.add(pathDir);
                        // The thumbnail is made from the compressed file, not from the original
                        // path.
                        tempList.add(com.bramero.vwechat.ui.im.util.ThumbnailUtils.compressThumbnail(pathDir,320,10 * 1024));
                    } catch (NullPointerException e) {
                        //到这里表示获取不到图了
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread after doInBackground finishes, so the
                // dialog is dismissed and the Intent is built there.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                if (type == 1) {
                    // 预览
                    Intent intent = new Intent(
                            PhotoActivity.this,
                            PreviewPictureActivity.class);
                    intent.putExtra("pathList", pathList);
                    startActivityForResult(intent, 2);
                } else {
                    // 发送图片
                    Intent intent = new Intent();
                    intent.putExtra("pathsList", pathsList);
                    intent.putExtra("tempList", tempList);
                    // Result code 1 with pathsList and tempList is what the album screen treats as
                    // a send under request 101.
                    setResult(1, intent);
                    finish();
                }
            }
        }.execute();
    }

    /**
     * 初始化图片事件
     */
    void initListener() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // An empty selection only shows a toast; otherwise compression runs and the
                // activity finishes with the results.
                if (pathList == null || pathList.size() == 0) {
                    Toast.makeText(PhotoActivity.this, "请选择要发送的图片", Toast.LENGTH_SHORT).show();
                } else {
                    compressSelected(2);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        findViewById(R.id.btn_look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (pathList == null || pathList.size() == 0) {
                    Toast.makeText(PhotoActivity.this, "请选择要预览的图片", Toast.LENGTH_SHORT).show();
                } else {
                    // 预览
                    Intent intent = new Intent(
                            PhotoActivity.this,
                            PreviewPictureActivity.class);
                    // The preview receives the original, uncompressed paths.
                    intent.putExtra("pathList", pathList);
                    startActivityForResult(intent, 2);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        findViewById(R.id.iv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent = new Intent();
                // The type extra marks a close without sending; the album screen returns early
                // when this extra is non-empty.
                intent.putExtra("type", "1");
                setResult(1, intent);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            NBSActionInstrumentation.onItemClickEnter(arg1, arg2, this);
            // photo_select is the check-mark image inside the tapped cell; it is changed directly
            // here, not through the adapter.
            ImageView mImageView = (ImageView) arg1
                    .findViewById(R.id.photo_select);
            if (album.getBitList().size() > 9) {
                if (album.getBitList().get(9)
                        .getPath() != null) {
                    pathList.remove(album.getBitList().get(arg2).getPath());
                    PhotoIDList.remove(album.getBitList().get(arg2).getPhotoID()
                            + "");
                    selectedItems.remove(album.getBitList().get(arg2));
                }
                mImageView.setImageResource(R.drawable.cb_normal);
            }

            // With nine items already selected, the tapped item is unmarked and removed from every
            // list instead of being added; the toast appears only if nine or more remain after
            // that removal.
            if (selectedItems.size() == 9) {
                mImageView.setImageResource(R.drawable.cb_normal);
                album.getBitList().get(arg2).setSelect(false);
                pathList.remove(album.getBitList().get(arg2).getPath());
                PhotoIDList.remove(album.getBitList().get(arg2).getPhotoID()
                        + "");
                selectedItems.remove(album.getBitList().get(arg2));
                if (selectedItems.size() >= 9) {
                    showToast("最多支持9张图片");
                }
                updateSendButton(album.getBitList().get(arg2), album
                        .getBitList().get(arg2).isSelect());
            } else {
                // Tapping a selected item clears its mark and removes it from each list;
                // List.remove drops the first equal entry.
                if (album.getBitList().get(arg2).isSelect()) {
                    mImageView.setImageResource(R.drawable.cb_normal);
                    album.getBitList().get(arg2).setSelect(false);
                    pathList.remove(album.getBitList().get(arg2).getPath());
                    PhotoIDList.remove(album.getBitList().get(arg2).getPhotoID()
                            + "");
                    selectedItems.remove(album.getBitList().get(arg2));
                    selectedCount--;
                    updateSendButton(album.getBitList().get(arg2), album
                            .getBitList().get(arg2).isSelect());
                } else {
                    mImageView.setImageResource(R.drawable.cb_on);
                    album.getBitList().get(arg2).setSelect(true);
                    PhotoIDList.add(album.getBitList().get(arg2).getPhotoID()
                            + "");
                    // The contains check keeps each path in pathList only once.
                    if (!pathList.contains(album.getBitList().get(arg2)
                            .getPath())) {
                        pathList.add(album.getBitList().get(arg2).getPath());
                    }
                    selectedItems.add(album.getBitList().get(arg2));
                    selectedCount++;
                    updateSendButton(album.getBitList().get(arg2), album
                            .getBitList().get(arg2).isSelect());
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PhotoActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoalbum_gridview);
        sendButton = (Button) this.findViewById(R.id.btn_sure);
        // The album comes from the "aibum" extra set by PhotoAlbumActivity; getExtras() must not
        // be null here.
        album = (PhotoAibum) getIntent().getExtras().get("aibum");
        // Counts and records items that arrive already marked as selected, so selectedCount and
        // the selection lists start from the album's state.
        for (int i = 0; i < album.getBitList().size(); i++) {
            if (album.getBitList().get(i).isSelect()) {
                selectedCount++;
                selectedItems.add(album.getBitList().get(i));
                PhotoIDList.add(album.getBitList().get(i).getPhotoID() + "");
                if (!pathList.contains(album.getBitList().get(i).getPath())) {
                    pathList.add(album.getBitList().get(i).getPath());
                }
            }
        }
        String title = getIntent().getStringExtra("title");
        gridView = (GridView) findViewById(R.id.photo_gridview);
        ((TextView) this.findViewById(R.id.txt_title)).setText(title);
        // A transparent selector hides the default press highlight, leaving the check-mark image
        // as the only selection cue.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(itemClickListener);
        // Listeners are attached before the adapter; the grid listener only reads album, which is
        // already loaded above.
        initListener();
        initAdapter();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first key-down of a back press closes with type "1"; repeated key
                // events fall through to the default handling.
                if (event.getRepeatCount() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("type", "1");
                    setResult(1, intent);
                    finish();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The label is the same for either value of isDel: the current count of selectedItems.
     */
    private void updateSendButton(PhotoItem item, boolean isDel) {
        if (isDel) {
            sendButton.setText("发送(" + selectedItems.size() + ")");
        } else {
            sendButton.setText("发送(" + selectedItems.size() + ")");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 is the preview screen. A non-null paths list means the user came back to
        // adjust the selection; otherwise the preview sent the pictures, and its results are
        // forwarded.
        if (requestCode == 2) {// 预览图片
            ArrayList<String> pathsPreList = data.getExtras().getStringArrayList(
                    "pathsList");
            ArrayList<String> pathPreList = data.getExtras().getStringArrayList(
                    "paths");
            if (pathPreList != null) {
                pathList.clear();
                pathList.addAll(pathPreList);
                // All marks are cleared first and then set again for items whose path is in the
                // returned list. For example, three picks with one removed in preview leave two
                // marked, and the button reads 发送(2).
                for (int i = 0; i < album.getBitList().size(); i++) {
                    selectedItems.remove(album.getBitList().get(i));
                    album.getBitList().get(i).setSelect(false);
                }
                for (int i = 0; i < album.getBitList().size(); i++) {
                    if (pathPreList.contains(album.getBitList().get(i)
                            .getPath())) {
                        album.getBitList().get(i).setSelect(true);
                        selectedItems.add(album.getBitList().get(i));
                    }
                }
                sendButton.setText("发送(" + selectedItems.size() + ")");
                adapter.notifyDataSetChanged();
            } else {
                // 发送图片
                Intent intent = new Intent();
                intent.putExtra("pathsList", pathsPreList);
                intent.putExtra("tempList", data.getStringExtra("tempList"));
                intent.putExtra("tempListByte", data.getExtras()
                        .getStringArrayList("tempListByte"));
                // Result code 2 carries the preview's pathsList, tempList and tempListByte back to
                // the album screen.
                setResult(2, intent);
                finish();
            }

        }
    }

    /**
     * The begin and end hooks bracket the superclass call so the instrumentation can time each
     * lifecycle step.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PhotoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PhotoActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PhotoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PhotoActivity.class.getName());
        super.onStop();
    }
}
