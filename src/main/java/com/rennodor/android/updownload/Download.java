/*
 * Downloads a URL into a local file on one background thread, resuming where an earlier attempt
 * stopped. A marker file named after the target plus ".cfg" shows that the target is partial: with
 * the marker present the existing length is sent as a Range start, and without it any existing
 * target is deleted and fetched again. A 206 reply appends, a 200 reply restarts from zero, and on
 * success the marker is deleted and a ".part" suffix is stripped by renaming. Every callback runs
 * on the executor thread, with error codes 1 for a bad URL, 2 for file or I/O failures and 3 for
 * other HTTP statuses.
 */
package com.rennodor.android.updownload;

import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSource;

public class Download {

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to obtain it.
     */
    private static Download INSTANCE = new Download();

    private OkHttpClient client;
    private ExecutorService executor;

    private Download() {
        client = NBSOkHttp3Instrumentation.builderInit(new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS));

        // A single thread runs downloads one at a time in call order, so two calls for the same
        // target never write to it at once.
        executor = Executors.newSingleThreadExecutor();
    }

    public static Download getInstance() {
        return INSTANCE;
    }

    /**
     * Returns at once; even URL validation happens on the worker thread, so every outcome arrives
     * through the callback.
     */
    public void download(String url, String path, String name, DownloadCallback callback) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (url == null || url.isEmpty()) {
                    if (callback != null) {
                        callback.onError(1, "invalid url");
                    }

                    return;
                }

                // A null or empty path falls back to a fixed folder on external storage.
                File folder = new File((path == null || path.isEmpty()) ? "/sdcard/vwechat/downloads" : path);
                if (!folder.exists() || (folder.exists() && !folder.isDirectory())) {
                    // If the folder cannot be created, opening the file below fails and the
                    // download reports error 2.
                    folder.mkdirs();
                }

                String fileName = name;
                if (fileName == null || fileName.isEmpty()) {
                    // Without a name, the text after the last slash is used, e.g.
                    // ".../files/app.apk" gives "app.apk".
                    fileName = url.substring(url.lastIndexOf("/") + 1);
                }

                File file = new File(folder, fileName);
                File cfgfile = new File(folder, fileName + ".cfg");
                long offset = 0;
                try {
                    // Target and marker present means resume at the target's length; a target
                    // without a marker, such as one finished earlier, is deleted and restarted
                    // from zero; with no target a marker is created.
                    if (file.exists()) {
                        if (cfgfile.exists()) {
                            offset = file.length();
                        } else {
                            file.delete();

                            cfgfile.createNewFile();
                        }
                    } else {
                        if (!cfgfile.exists()) {
                            cfgfile.createNewFile();
                        }
                    }
                } catch (IOException e) {
                    // A failure here is only logged, and the download continues from whatever
                    // offset was set.
                    e.printStackTrace();
                }

                RandomAccessFile writer = null;
                try {
                    // "rw" creates the file when missing; seeking to the offset makes new bytes
                    // follow the part already on disk.
                    writer = new RandomAccessFile(file, "rw");
                    if (offset != 0) {
                        writer.seek(offset);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (writer == null) {
                    if (callback != null) {
                        callback.onError(2, "file open failed");
                    }
                    return;
                }

                Request.Builder builder = new Request.Builder()
                        .url(url)
                        .get();
                if (offset != 0) {
                    // Asks only for the remainder, e.g. "bytes=1048576-" when 1,048,576 bytes are
                    // on disk.
                    builder.header("Range", String.format("bytes=%d-", offset));
                }
                Request request = builder.build();

                Response response = null;
                try {
                    response = client.newCall(request).execute();

                    int code = response.code();
                    if (code == 206 || code == 200) {
                        // A 200 reply to a ranged request carries the whole body, so the file is
                        // truncated and writing starts again at byte 0.
                        if (code == 200 && offset != 0) {
                            writer.setLength(0);
                            writer.seek(0);
                            offset = 0;
                        }
                        long contentLength = response.body().contentLength();
                        // An empty body counts as finished; this early return leaves the .cfg
                        // marker in place, and the finally block still closes the writer.
                        if (contentLength == 0) {
                            if (callback != null) {
                                callback.onComplete(file.getPath());
                            }

                            if (response != null) {
                                response.close();
                            }

                            return;
                        }

                        // For a ranged reply, Content-Length counts only the remaining bytes.
                        // Adding the offset gives the file total, e.g. 1,048,576 on disk plus
                        // 500,000 remaining reports 1,548,576. An unknown length stays -1 and
                        // reports no progress.
                        contentLength = contentLength < 0 ? -1 : contentLength + offset;
                        BufferedSource source = response.body().source();

                        // Copies in reads of up to 512 KiB, advancing offset by each read so
                        // progress reports bytes on disk, not bytes of this response.
                        byte[] buffer = new byte[1024 * 512];
                        int bufferSize = 0;
                        while((bufferSize = source.read(buffer)) != -1){
                            writer.write(buffer, 0, bufferSize);

                            offset += bufferSize;

                            if (callback != null && contentLength > 0) {
                                callback.onProgress(offset, contentLength);
                            }
                        }
                        // The file is closed before the marker is removed; once the marker is gone
                        // a later call for the same name treats the file as finished and fetches
                        // it again.
                        writer.close();

                        cfgfile.delete();

                        String dst = file.getPath();
                        // Matched case-insensitively: "video.mp4.part" is renamed to "video.mp4",
                        // replacing any file already at that name, and the stripped path is what
                        // onComplete receives.
                        if (fileName.toLowerCase().endsWith(".part")) {
                            File dstfile = new File(file.getParentFile(), fileName.substring(0, fileName.length() - ".part".length()));
                            dst = dstfile.getPath();
                            if (dstfile.exists()) {
                                dstfile.delete();
                            }
                            file.renameTo(new File(file.getParentFile(), fileName.substring(0, fileName.length() - ".part".length())));
                        }
                        if (callback != null) {
                            callback.onComplete(dst);
                        }
                    } else {
                        // Any status other than 200 or 206 reports error 3; an I/O failure
                        // reports error 2.
                        if (callback != null) {
                            callback.onError(3, "download failed");
                        }
                    }
                } catch (IOException e) {
                    // On an I/O failure the partial file and its marker remain, so the next call
                    // for the same target resumes from its length.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(2, e.toString());
                    }
                } finally {
                    // Runs on every exit path; closing the writer again after the close above has
                    // no effect.
                    if (response != null) {
                        response.close();
                    }
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Receives callbacks on the download thread, not the caller's thread.
     */
    public interface DownloadCallback {
        void onProgress(long currentBytes, long totalBytes);

        void onComplete(String path);

        void onError(int errorCode, String errMsg);
    }

}
