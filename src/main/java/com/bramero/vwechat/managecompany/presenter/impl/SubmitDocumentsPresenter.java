/*
 * Runs a screen for submitting a document photo. A path passed in the intent under "documents" is
 * shown when the screen opens. pickImage opens a chooser that offers a gallery pick plus a camera
 * capture, and onActivityResult resolves the chosen image into photoFile. previewDocuments
 * requires the agreement to be accepted. It then uploads photoFile through the model, or finishes
 * at once when only the earlier path exists. Every success returns RESULT_OK, with the server's
 * officialPath in "info" when one came back.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.BaseBrowserActivity;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.managecompany.model.ISubmitDocumentsModel;
import com.bramero.vwechat.managecompany.model.impl.SubmitDocumentsModel;
import com.bramero.vwechat.managecompany.presenter.ISubmitDocumentsPresenter;
import com.bramero.vwechat.managecompany.view.ISubmitDocumentsView;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.utils.ToastUtils;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class SubmitDocumentsPresenter implements ISubmitDocumentsPresenter {

    private Activity activity;
    private ISubmitDocumentsView view;
    private ISubmitDocumentsModel model;
    private File photoFile;
    private String documentsPath;
    private String imagePath;

    public SubmitDocumentsPresenter(Activity activity, ISubmitDocumentsView view) {
        this.activity = activity;
        this.view = view;
        SubmitDocumentsModel model = new SubmitDocumentsModel();
        model.setSubmitListener(submitListener);
        this.model = model;
        documentsPath = activity.getIntent().getStringExtra("documents");
        if (StringUtils.isNotEmpty(documentsPath)) {
            view.setDocumentPath(URLConnect.createNewFileUrl(documentsPath));
        }
    }

    /**
     * The camera intent goes in as an extra initial option; the caller sets the main gallery
     * intent as EXTRA_INTENT.
     */
    private Intent getImageChooser() {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        ArrayList<Intent> intentList = new ArrayList<>();
        intentList.add(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Intent[intentList.size()]));
        chooser.putExtra(Intent.EXTRA_TITLE, "选择");
        return chooser;
    }

    @Override
    public void pickImage() {
        activity.startActivityForResult(createImageGetIntent(), 17);
    }

    @Override
    public void uploadDocuments() {
        // Opens the agreement page in ServiceBrowserActivity; nothing is uploaded here.
        Intent intent = new Intent(activity, ServiceBrowserActivity.class);
        intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/agreeMent/index.html"));
        activity.startActivity(intent);
    }

    @Override
    public void previewDocuments() {
        if (!view.isSubmitEnabled()) {
            view.Toast("请同意"+activity.getResources().getString(R.string.vwt_services_protocols));
            return;
        }
        // Precedence: a freshly picked, existing photo is uploaded; with no new photo and no
        // earlier path the user is prompted; otherwise the earlier path is kept and the screen
        // finishes with no "info" extra.
        if (photoFile != null && photoFile.exists()) {
            view.startLoading();
            model.submitDocument(photoFile);
        } else if (StringUtils.isEmpty(documentsPath)) {
            view.Toast("请选择照片！");
        } else {
            finishWithSuccess(null);
        }
    }

    private final IRequestListener submitListener = new IRequestListener() {

        @Override
        public void onSuccess(Object e) {
            JSONObject jsonObject = (JSONObject) e;
            view.stopLoading();
            String officialPath = null;
            // A null result still counts as success and finishes without an "info" extra.
            if(jsonObject!=null){
                officialPath = jsonObject.getString("officialPath");
            }
            finishWithSuccess(officialPath);
        }

        @Override
        public void onFailed(Object e) {
            view.stopLoading();
            ToastUtils.showToast(view, (HttpResponse) e, "提交失败");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any OK result is treated as an image pick.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data == null ? null : data.getData();
            // No data URI means the photo came from the camera and was written to imagePath
            if (uri == null && StringUtils.isNotEmpty(imagePath)) {
                File file = new File(imagePath);
                uri = BaseBrowserActivity.getImageContentUri(activity, file);
            }
            view.showDocumentImage(uri);
            // If no path can be resolved, new File(null) throws. The error is logged, and
            // photoFile is cleared.
            try {
                photoFile = new File(getPathFromUri(uri));
            } catch (Exception e) {
                photoFile = null;
                LogFileUtil.getInstance().onException(e);
            }
        }
    }

    /**
     * Each call sets imagePath to a new file under DCIM/Camera named by the current time in
     * milliseconds, e.g. ".../DCIM/Camera/<millis>.jpg", and asks the camera to write the photo
     * there.
     */
    private Intent createCameraIntent() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra("orientation", 0);
        File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(externalDir.getAbsolutePath() + File.separator + "Camera");
        if (!file.exists()) {
            file.mkdirs();
        }
        imagePath = file.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        Uri imageUri = Uri.fromFile(new File(imagePath));
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return takePhotoIntent;
    }

    /**
     * File URIs and URIs with no scheme give their path directly; content URIs are queried for the
     * media DATA column. Any other scheme, a null cursor, no rows or a missing column gives null.
     */
    private String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        String scheme = uri.getScheme();
        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex);
                    }
                }
                // The cursor is closed whether or not a row was read.
                cursor.close();
            }
        }
        return path;
    }

    private void finishWithSuccess(String officialPath) {
        view.Toast("提交成功");
        Intent returnIntent = new Intent();
        // The extra is set only for a non-empty path, so a resubmitted earlier document returns an
        // intent with no "info".
        if(StringUtils.isNotEmpty(officialPath)){
            returnIntent.putExtra("info", officialPath);
        }
        activity.setResult(Activity.RESULT_OK,returnIntent);
        activity.finish();
    }

    private Intent createImageGetIntent() {
        // Cleared first, then set again by createCameraIntent inside getImageChooser, so imagePath
        // always names the camera target of the latest pick.
        imagePath = "";
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent newIntent = getImageChooser();
        newIntent.putExtra(Intent.EXTRA_INTENT, intent);
        return newIntent;
    }

}
