/*
 * Queries the device's MediaStore for images, groups them into albums by bucket and shows the
 * albums in a grid. Tapping an album opens PhotoActivity with that album under request code 101.
 * When PhotoActivity returns picked paths, this activity finishes with RESULT_OK and passes
 * pathsList and tempList on. A result carrying a type extra is ignored, so the album list stays
 * open.
 */
package com.bramero.vwechat.ui.im.selectImage;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.selectImage.adapter.PhotoAibumAdapter;
import com.bramero.vwechat.ui.im.selectImage.entities.PhotoAibum;
import com.bramero.vwechat.ui.im.selectImage.entities.PhotoItem;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 本地相册主界面，显示所有照相
 */

@NBSInstrumented
public class PhotoAlbumActivity extends BaseActivity {

    private List<PhotoAibum> albums;

    private GridView albumGrid;

    /**
     * Column order matters: loadAlbums reads DATA, _ID, BUCKET_ID and BUCKET_DISPLAY_NAME by the
     * indexes 1, 3, 4 and 5.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};


    /*
     * 判断是否符合要求
     */
    private boolean isValidImage(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, a decode fills only outWidth and outHeight, and a value of
        // -1 means the file could not be read as an image.
        opt.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, opt);
        if (opt.mCancel || opt.outWidth == -1 || opt.outHeight == -1) {
            return false;
        }
        return true;
    }


    /**
     * 获取本地相册所有图片
     */
    private List<PhotoAibum> loadAlbums() {
        final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        //排除本应用的文件
        String selection = MediaStore.Images.Media.DATA + " not like '%/V_WeChat/%'";
        // Results are sorted by date taken, newest first, so each album's first item and cover is
        // its newest photo.
        final Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), uri, PROJECTION, selection, "datetaken DESC");
        List<PhotoAibum> list = new ArrayList<PhotoAibum>();
        // LinkedHashMap keeps buckets in first-seen order, so albums are listed by their newest
        // photo.
        LinkedHashMap<String, PhotoAibum> al = new LinkedHashMap<String, PhotoAibum>();
        int index = 0;
        while (cursor.moveToNext()) {
            // index counts every row, including rows skipped below, so it is each photo's 1-based
            // position in the query. Example: rows A (bucket X), an unreadable file, B (bucket Y)
            // and C (bucket X) give album X the count "2" with indexes 1 and 4, and album Y the
            // count "1" with index 3.
            index++;
            String path = cursor.getString(1);
            // Rows whose file cannot be decoded or no longer exists are skipped and add to no
            // count.
            if (!isValidImage(path)) {
                continue;
            }
            String photoID = cursor.getString(3);
            String bucketid = cursor.getString(4);
            String bucketname = cursor.getString(5);
            File mf = new File(path);
            if (!mf.exists()) {
                continue;
            }
            if (al.containsKey(bucketid) == false) {
                PhotoAibum mAibum = new PhotoAibum();
                mAibum.setPath(path);
                mAibum.setName(bucketname);
                mAibum.setBitmap(Integer.parseInt(photoID));
                mAibum.setCount("1");
                mAibum.getBitList().add(new PhotoItem(Integer.valueOf(photoID), path, index));
                al.put(bucketid, mAibum);
            } else {
                // The count is kept as a String, so it is parsed, increased by one and turned back
                // into text.
                al.get(bucketid).setCount(
                        String.valueOf(Integer.parseInt(al.get(bucketid)
                                .getCount()) + 1));
                al.get(bucketid).getBitList().add(
                        new PhotoItem(Integer.valueOf(photoID), path, index));
            }
        }
        // Closed once all rows are read; albums are then copied out in map order.
        cursor.close();
        Iterator<String> iterator = al.keySet().iterator();
        while (iterator.hasNext()) {
            list.add(al.get(iterator.next()));
        }
        return list;
    }

    /**
     * 加载本地图片
     */
    private void initData() {
        albumGrid = (GridView) findViewById(R.id.album_gridview);
        albumGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The query and the bounds check of every image run here during onCreate, before the grid
        // appears.
        albums = loadAlbums();
        albumGrid.setAdapter(new PhotoAibumAdapter(albums, this));
        albumGrid.setOnItemClickListener(itemClickListener);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            NBSActionInstrumentation.onItemClickEnter(arg1, arg2, this);
            Intent intent = new Intent(PhotoAlbumActivity.this,
                    PhotoActivity.class);
            // arg2 is the tapped position, and it indexes the same albums list that the adapter
            // was built from.
            intent.putExtra("aibum", (Serializable) albums.get(arg2));
            intent.putExtra("title", albums.get(arg2).getName() + "("
                    + albums.get(arg2).getCount() + ")");
            // Request code 101 lets onActivityResult tell this result apart.
            startActivityForResult(intent, 101);
            NBSActionInstrumentation.onItemClickExit();
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no Intent is ignored, and this screen stays open.
        if (data == null) {
            return;
        }
        ArrayList<String> pathsList;
        switch (requestCode) {
            // Request 2 forwards only pathsList, with RESULT_OK (-1).
            case 2:
                pathsList = data.getExtras().getStringArrayList("pathsList");
                Intent intent = new Intent();
                intent.putExtra("pathsList", pathsList);
                setResult(-1, intent);
                finish();
                break;
            case 101:
                pathsList = data.getExtras().getStringArrayList("pathsList");
                // 查看是点击是发送图片还是返回
                String tag = data.getExtras().getString("type");
                // PhotoActivity sets type to "1" when it is closed by back or by its close icon,
                // so the user stays on the album list.
                if (!TextUtils.isEmpty(tag)) {
                    return;
                }
                // A send from PhotoActivity carries pathsList; the result code is not checked, and
                // tempListByte from a preview send is not passed on.
                if (pathsList != null) {
                    Intent intentPic = new Intent();
                    intentPic.putExtra("pathsList", pathsList);
                    intentPic.putExtra("tempList", data.getExtras()
                            .getStringArrayList("tempList"));
                    setResult(-1, intentPic);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PhotoAlbumActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoalbum);

        this.findViewById(R.id.iv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The close icon finishes without setting a result.
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PhotoAlbumActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PhotoAlbumActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PhotoAlbumActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PhotoAlbumActivity.class.getName());
        super.onStop();
    }
}
