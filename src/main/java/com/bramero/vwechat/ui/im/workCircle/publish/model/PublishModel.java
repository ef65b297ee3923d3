/*
 * Builds and sends a work-circle post through a chain of background tasks that share state in
 * fields. prepare stores the inputs, picks a sendType and starts GetFileTask. GetFileTask copies
 * the attachments into a scratch folder and then starts ZipFileTask, which zips the selected files
 * together with that folder. When attachments were zipped, the zip goes to the view's size-confirm
 * dialog, and start() uploads it afterwards; otherwise ZipFileTask calls upload itself. upload
 * posts the form fields and any zip through HttpUtil and hands the response string back to the
 * view.
 */
package com.bramero.vwechat.ui.im.workCircle.publish.model;

import android.content.Intent;
import android.os.AsyncTask;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.util.ZipUtils;
import com.bramero.vwechat.ui.im.workCircle.publish.view.IPublishView;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PublishModel implements IPublishModel {

    private  IPublishView view;

    /**
     * Scratch root; attachments are copied into its "attachment" subfolder before zipping.
     */
    private File cacheDir = new File(Constant.filePath()+"ALLFILE/");
    private ACache cache = ACache.get();
    private List<String> attachments;
    private  GetFileTask getFileTask;
    private  ZipFileTask zipFileTask;
    /**
     * Read once at construction and used as the first receiver id; senderPhoneNumber is read again
     * from LoginUtil at upload time.
     */
    private String memberId = LoginUtil.getMemberID();
    /**
     * Set by prepare: 4 for text plus files, 1 for text only, 2 for files or attachments without
     * text, 3 for a share.
     */
    private int sendType;
    private List<String> filePaths;
    private String content;
    private List<String> receivers;
    private List<String> reminders;
    /**
     * A share is accepted only with four elements where [0] is "3": [1] is added to filePaths, [2]
     * is sent as reserve1 and [3] as urlLink.
     */
    private String[] shareData;
    /**
     * Written by ZipFileTask and read by upload and the confirm dialog, so it refers to the zip
     * from the latest run.
     */
    private File zipFile;

    public PublishModel(IPublishView view){
        this.view = view;
    }
    private void upload() {

        view.showSendingDialog();
        new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                String filePath = null;
                HashMap map = new HashMap<>();
                map.put("content",content);
                map.put("senderPhoneNumber",LoginUtil.getMemberID());
                map.put("pk_corp", cache.getAsString("ENTERPRISE_INFO"));
                String scope = "1";
                // A normal post sends the sendType computed in prepare. A share checks shareData
                // again and returns null on a bad shape, which still reaches onPublishResult.
                if(shareData == null){
                    map.put("sendType",sendType+"");
                }else{//分享行为
                    if (shareData.length == 4 && "3".equals(shareData[0])) {
                        String urlLink = shareData[3];
                        String descript = shareData[2];
                        map.put("sendType",shareData[0]);
                        map.put("urlLink",urlLink);
                        map.put("reserve1",descript);
                    }else{
                        view.showMessageToast("分享失败");
                        return null;
                    }
                }
                // Scope "1" is the default, and any receiver or reminder switches it to "2", which
                // also sends receiver and reminderIds.
                if(receivers.size() > 0 || reminders.size() > 0){
                    scope = "2";
                }
                if("1".equals(scope)){
                    map.put("scope",scope);
                }else if("2".equals(scope)){
                    map.put("scope",scope);
                    String receiver = "";
                    // The list starts with the own memberId only when receivers exist, followed by
                    // the third '#' field of each entry; e.g. memberId "7" and receivers
                    // ["a#b#42"] give "7;42".
                    if(receivers.size()> 0)receiver += memberId;
                    for(int i=0;i<receivers.size();i++){
                        String id1 = receivers.get(i).split("#")[2];
                        receiver += ";"+id1;
                    }
                    int len = reminders.size();
                    String rids = "";
                    for(int i=0;i<len;i++){
                        String item = reminders.get(i);
                        String id2 = item.split("#")[2];
                        // Reminders join receiver only when there are receivers. Wrapping both
                        // sides in ';' matches whole ids: checking "4" against "7;42" tests
                        // ";7;42;" for ";4;", finds nothing and appends it. rids lists every
                        // reminder id joined by ';' with no trailing separator.
                        if(receivers.size() > 0) {
                            if (!(";" + receiver + ";").contains(";" + id2 + ";")) {
                                receiver += ";" + id2;
                            }
                        }
                        if(i == len -1) {
                            rids += item.split("#")[2];
                        }else{
                            rids += item.split("#")[2] + ";";
                        }
                    }
                    map.put("receiver",receiver);
                    map.put("reminderIds", rids);
                }
                // The md5 is computed only for an existing zip, and an IOException sends it empty.
                // Without a zip, filePath stays null for the request.
                if (zipFile != null && zipFile.exists()) {
                    filePath = zipFile.getAbsolutePath();
                    String md5 = "";
                    try {
                        md5 = FileUtils.encodeFileMD5(filePath);
                    } catch (IOException e) {
                    }
                    map.put("md5", md5);
                }
                String res = HttpUtil.getInstance().requestFile(map, "1403", "fileName", filePath);
                return res;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                view.onPublishResult(s);
            }
        }.execute();

    }

    @Override
    public void prepare(String content,List<String> filePaths, List<String> attachments,List<String> receivers,List<String> reminders,String[] shareData) {
        this.content = content;
        this.attachments = attachments;
        this.filePaths = filePaths;
        this.receivers = receivers;
        this.reminders = reminders;
        this.shareData = shareData;
        if (shareData == null) {
            if (content.trim().length() != 0 && filePaths.size() != 0) {
                sendType = 4;
                if (attachments.size() > 0) {
                    view.showProgress("正在压缩文件...");
                } else {
                    view.showProgress("请稍候...");
                }
                getFileTask = new GetFileTask();
                getFileTask.execute();
            } else if (content.trim().length() != 0) {
                sendType = 1;
                if (attachments.size() > 0) {
                    view.showProgress("正在压缩文件...");
                } else {
                    view.showProgress("请稍候...");
                }
                getFileTask = new GetFileTask();
                getFileTask.execute();
            } else if (filePaths.size() != 0) {
                sendType = 2;
                if (attachments.size() > 0) {
                    view.showProgress("正在压缩文件...");
                } else {
                    view.showProgress("请稍候...");
                }
                getFileTask = new GetFileTask();
                getFileTask.execute();
            } else if (attachments.size() != 0) {
                sendType = 2;
                if (attachments.size() > 0) {
                    view.showProgress("正在压缩文件...");
                } else {
                    view.showProgress("请稍候...");
                }
                getFileTask = new GetFileTask();
                getFileTask.execute();
            }else{
                view.showEmptyContentToast();
            }
        } else {//分享行为
            if (shareData.length == 4 && "3".equals(shareData[0])) {
                // The share's file path is added to the caller's own filePaths list, so that list
                // must be modifiable.
                filePaths.add(shareData[1]);
                sendType = 3;
                view.showProgress( "请稍候...");
                getFileTask = new GetFileTask();
                getFileTask.execute();
            }else{
                view.showMessageToast("分享失败");
            }
        }
    }

    /**
     * Runs on every send, even with no attachments, so the attachment folder is always emptied
     * first. Each attachment path is the text before its first '#'.
     */
    class GetFileTask extends AsyncTask<Intent, Integer, String> {
        @Override
        protected String doInBackground(Intent... params) {
            File dir = new File(cacheDir.getAbsolutePath() + File.separator + "attachment" + File.separator);
            if(!dir.exists()){
                dir.mkdirs();
            }
            // Clearing out old copies keeps the previous post's attachments out of this zip.
            File[] oldFiles = dir.listFiles();
            if (oldFiles != null) {
                for (File oldFile : oldFiles) {
                    oldFile.delete();
                }
            }
            for(String filePath : attachments){
                String path = filePath.split("#")[0];
                File desFile = new File(path);
                copyFileToDir(desFile,dir.getAbsolutePath());
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Starting the zip here ensures it runs only after all copies have finished.
            zipFileTask = new ZipFileTask();
            zipFileTask.execute();
        }
    }


    /**
     * zip file
     */

    class ZipFileTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            int result = 0;// 0--已压缩,含附件 1--文件为空 不需压缩 2--压缩失败 3--已压缩,无附件
            // With nothing to zip, the result is 1 and upload proceeds without a new zip.
            if (filePaths.size() == 0 && attachments.size() == 0) {
                result = 1;
            }else {
                String timeStamp = "" + Calendar.getInstance().getTimeInMillis();
                String basePath = Constant.filePath();
                String attachmentPath = cacheDir.getAbsolutePath();
                if (!new File(attachmentPath).exists()) {
                    new File(attachmentPath).mkdirs();
                }
                File attachmentFile = null;
                // The name joins the member id and a millisecond timestamp, placed under
                // Constant.filePath().
                zipFile = new File(basePath + File.separator + LoginUtil.getMemberID() + "_" + timeStamp + ".zip");
                List<File> fileList = new ArrayList<>();
                for (int i = 0; i < filePaths.size(); i++) {
                    fileList.add(new File(filePaths.get(i)));
                }
                // The whole attachment folder goes into the zip as one entry.
                if (attachments.size() > 0) {
                    attachmentFile = new File(cacheDir.getAbsolutePath() + File.separator + "attachment" + File.separator);
                    fileList.add(attachmentFile);
                }
                if (fileList.size() > 0) {
                    try {
                        ZipUtils.zipFiles(fileList, zipFile);
                        // After a successful zip, having no attachments gives 3; with attachments
                        // the result stays 0.
                        if (attachments.size() <= 0) {
                            result = 3;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = 2;
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The progress indicator is hidden before any branch, including failure.
            view.hideLoading();
            if (2 == result) {
                view.showMessageToast("压缩文件失败，请重试！");
            }
            // Result 0 waits for the user through the size dialog, 1 and 3 upload right away, and
            // 2 only shows the toast.
            if (result == 0 || result == 1 || result == 3) {
                if (result == 0) {
                    view.showFileSizeConfirmDialog(zipFile);
                } else {
                    upload();
                }
            }
        }
    }

    /**
     * 将文件复制到指定目录下
     * @param file 源文件
     * @param destPath 目标目录
     */
    public static void copyFileToDir(File file, String destPath){
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;

        try {
            inputChannel = new FileInputStream(file).getChannel();
            outputChannel = new FileOutputStream(new File(destPath + File.separator + file.getName())).getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            // Both channels are closed in finally, whether or not the transfer succeeded.
            try {
                inputChannel.close();
                outputChannel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void start() {
        // Sends using whatever state prepare and the zip step left behind, including zipFile.
        upload();
    }
    @Override
    public void cancelTasks() {
        // zipFileTask is cancelled only inside this check, that is, when getFileTask exists and
        // has not yet been cancelled.
        if (getFileTask != null && !getFileTask.isCancelled()) {
            getFileTask.cancel(true);
            if(zipFileTask != null && !zipFileTask.isCancelled())zipFileTask.cancel(true);
        }
    }

}
