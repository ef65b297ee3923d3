/*
 * Uploads files one at a time from a single background thread, sending each file's content in
 * slices of at most 512 KiB to the server set by init. An upload is keyed by the MD5 hex digest of
 * its content; the next byte offset per digest is kept in the offsets map and, after init with a
 * Context, in SharedPreferences, so an interrupted upload of the same content can resume later,
 * even after a restart. The callbacks map, keyed by file path, marks uploads that are queued or
 * running and holds the callback that receives progress and the result. A 201 reply accepts a
 * slice and the loop continues, 200 ends the upload with a file id parsed from the body, and other
 * codes resend the slice.
 */
package com.rennodor.android.updownload;

import android.content.Context;
import android.content.SharedPreferences;

import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.ForwardingSink;
import okio.Okio;

public class Upload {

    /**
     * Created eagerly when the class loads; init must run before upload, or every upload fails
     * with error 1.
     */
    private static Upload INSTANCE = new Upload();

    private OkHttpClient client;
    /**
     * Stored without a trailing slash so the request URL can add "/?fileName=".
     */
    private String baseUrl;
    /**
     * Null until init receives a Context; while null, offsets live only in memory and saveOffset
     * does nothing.
     */
    private SharedPreferences preferences;
    /**
     * Maps a content digest to the next byte offset to send.
     */
    private ConcurrentHashMap<String, Long> offsets;
    /**
     * Maps a file path to the callback for an upload that is queued or running; the entry's
     * presence is what makes a repeat call a duplicate.
     */
    private ConcurrentHashMap<String, UploadCallback> callbacks;
    private ExecutorService executor;

    private Upload() {
        client = NBSOkHttp3Instrumentation.builderInit(new OkHttpClient.Builder()
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS));

        offsets = new ConcurrentHashMap<>();
        callbacks = new ConcurrentHashMap<>();

        executor = Executors.newSingleThreadExecutor();
    }

    public static Upload getInstance() {
        return INSTANCE;
    }

    /**
     * Removes one trailing slash, e.g. ".../upload/" becomes ".../upload"; a null url throws
     * NullPointerException. Only Long entries are loaded from the preferences into the offsets
     * map.
     */
    public void init(Context context, String url) {
        synchronized (this) {
            baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;

            if(context != null){
                preferences = context.getSharedPreferences("upload.download", Context.MODE_PRIVATE);
                for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof Long) {
                        offsets.put(entry.getKey(), (Long) value);
                    }
                }
            }
        }
    }

    /**
     * Bad configuration or a missing file is reported with code 1 on the caller's thread; all
     * later callbacks run on the upload thread.
     */
    public void upload(final File file, UploadCallback callback) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            if (callback != null) {
                callback.onError(1, "upload url is null");
            }

            return;
        }
        if (file == null || !file.exists() || file.isDirectory()) {
            if (callback != null) {
                callback.onError(1, "invalid file");
            }

            return;
        }

        // The new callback is stored before the duplicate check, so a repeat call for a path
        // already in the map replaces the callback that receives later progress and the result,
        // and then returns without queuing a second task.
        UploadCallback duplicate = callbacks.get(file.getPath());
        // Null is replaced by NO_OP because ConcurrentHashMap rejects null values.
        callbacks.put(file.getPath(), callback == null ? UploadCallback.NO_OP : callback);
        if (duplicate != null) {
            System.out.println("dumplicate >> task already in uploading queue[" + file.getPath() + "]");

            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                System.out.println("upload >> " + file.getPath());

                byte[] bytes = null;
                long total = 0;
                String sessionId = null;
                try {
                    // The whole file is read into memory, and every slice is cut from this array.
                    try (BufferedSource source = Okio.buffer(Okio.source(new FileInputStream(file)))) {
                        bytes = source.readByteArray();
                    }
                    total = bytes.length;
                    // Identical content gives the same digest under any path, so uploads of the
                    // same content share one resume offset.
                    byte[] digest = MessageDigest.getInstance("md5").digest(bytes);
                    sessionId = ByteString.of(digest, 0, digest.length).hex();
                } catch (NoSuchAlgorithmException | IOException e) {
                    e.printStackTrace();
                }
                // Removing the path lets a later call for the same file queue again instead of
                // being taken as a duplicate.
                if (sessionId == null || sessionId.isEmpty()) {
                    callbacks.remove(file.getPath());
                    if (callback != null) {
                        callback.onError(1, "file digest error");
                    }

                    return;
                }

                int retry = 0;
                while (true) {
                    // Re-read on each pass, so the offset stored after a 201 selects the next
                    // slice.
                    Long _offset = offsets.get(sessionId);
                    long offset = _offset == null ? 0 : offsets.get(sessionId);

                    // A stored offset at or past the end means the content was already sent, which
                    // is reported as error 1; an empty file also lands here, since 0 >= 0.
                    if (offset >= total) {
                        callbacks.remove(file.getPath());
                        offsets.remove(sessionId);
                        saveOffset(sessionId, offset, total);

                        System.out.println(String.format("uploaded>=total >> {%s:%s}", file.getPath(), sessionId));

                        if (callback != null) {
                            callback.onError(1, "dumplicate upload");
                        }

                        return;
                    }

                    // The range end is inclusive. For 1,200,000 bytes: "bytes 0-524287/1200000",
                    // then "bytes 524288-1048575/1200000", then the final 151,424 bytes as "bytes
                    // 1048576-1199999/1200000" with nextOffset 1,200,000.
                    String range = null;
                    long readsize = 0;
                    long nextOffset = 0;
                    if (offset == 0) {
                        if (total <= 512 * 1024) {
                            range = String.format("bytes 0-%d/%d", total - 1, total);
                            readsize = total;
                            nextOffset = total;
                        } else {
                            range = String.format("bytes 0-%d/%d", 512 * 1024 - 1, total);
                            readsize = 512 * 1024;
                            nextOffset = 512 * 1024;
                        }
                    } else {
                        readsize = total - offset;
                        if (readsize <= 512 * 1024) {
                            range = String.format("bytes %d-%d/%d", offset, total - 1, total);
                            nextOffset = total;
                        } else {
                            range = String.format("bytes %d-%d/%d", offset, offset + 512 * 1024 -  1, total);
                            readsize = 512 * 1024;
                            nextOffset = offset + 512 * 1024;
                        }
                    }

                    Response response = null;
                    try {
                        String fileName = file.getName();
                        // The UTF-8 URL-encoded name is used in the query string, the FileName
                        // header and Content-Disposition alike.
                        fileName = URLEncoder.encode(fileName, "UTF-8");
                        // The body is only the slice of the array from offset for readsize bytes,
                        // wrapped so progress counts from offset toward the full file size.
                        Request request = new Request.Builder()
                                .url(String.format("%s/?fileName=%s", baseUrl, fileName))
                                .header("FileName", fileName)
                                .header("Content-Disposition", String.format("attachment;filename='%s'", fileName))
                                .header("content-type", "application/octet-stream")
                                .header("X-Session-ID", sessionId)
                                .header("X-Content-Range", range)
                                .post(new ProgressBody(RequestBody.create(MediaType.parse("application/octet-stream"), bytes, (int)offset, (int)readsize), callbacks.get(file.getPath()), offset, total))
                                .build();
                        response = client.newCall(request).execute();

                        // Read after the request so a callback swapped in meanwhile by a duplicate
                        // call receives the outcome.
                        UploadCallback cb = callbacks.get(file.getPath());

                        if (response.code() == 200) {

                            callbacks.remove(file.getPath());
                            offsets.remove(sessionId);
                            // The stored offset is removed when nextOffset reaches total, so a
                            // finished upload leaves nothing to resume.
                            saveOffset(sessionId, nextOffset, total);

                            if (cb != null) {
                                String result = response.body().string().trim();
                                System.out.println(String.format("result >> {%s:%s}", file.getPath(), sessionId));
                                // The file id is taken from 13 characters after the start of
                                // "fileAddr" up to the last backslash in the reply body.
                                int startIndex = result.indexOf("fileAddr");
                                int endIndex = result.lastIndexOf("\\");

                                // Upload state was already cleared above, so a parse failure
                                // cannot be resumed.
                                if (startIndex == -1 || endIndex == -1) {
                                    cb.onError(1, "result parse failed\n" + result);

                                    break;
                                }

                                cb.onComplete(result.substring(startIndex + 13, endIndex));
                            }

                            break;
                        } else if (response.code() == 201) {
                            // The offset is kept in memory and in preferences, so a crash after
                            // this reply resumes at the next slice.
                            offsets.put(sessionId, nextOffset);
                            saveOffset(sessionId, nextOffset, total);
                        } else {
                            // retry counts failed replies across the whole upload, not per slice;
                            // the fifth failed reply ends it, reporting the HTTP status as the
                            // error code. The slice is resent at once with no delay, and the
                            // stored offset is kept for a later attempt.
                            if (retry > 3) {
                                callbacks.remove(file.getPath());

                                if (cb != null) {
                                    cb.onError(response.code(), "upload failed");
                                }

                                break;
                            }

                            retry++;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removing the callback ends the upload; the offset from the last 201
                        // stays, so the same content resumes there on a later call. Timeouts
                        // report -161 and other I/O errors -1.
                        UploadCallback cb = callbacks.remove(file.getPath());
                        if (cb != null) {
                            if (e instanceof SocketTimeoutException) {
                                cb.onError(-161, e.getMessage());
                            } else {
                                cb.onError(-1, e.getMessage());
                            }
                        }

                        break;
                    } finally {
                        if (response != null) {
                            response.close();
                        }
                    }
                }

            }
        });
    }

    /**
     * Skips writing when there are no preferences or when either number is zero; an offset that
     * reaches total removes the key, and any other value is stored. apply() writes asynchronously.
     */
    private void saveOffset(String key, long value, long total) {
        if (preferences == null) {
            return;
        }
        if (total == 0 || value == 0) {
            return;
        }
        if (total <= value) {
            preferences.edit().remove(key).apply();

            return;
        }

        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Reports progress in whole-file terms: for a slice starting at 524,288 of 1,200,000, writing
     * 8,192 bytes reports 532,480 of 1,200,000. Progress equal to total is not reported;
     * completion comes through onComplete.
     */
    private class ProgressBody extends RequestBody {

        private RequestBody body;
        private UploadCallback callback;
        private BufferedSink sink;
        private long total;
        private long bytesWritten;
        private long start;

        ProgressBody(RequestBody body, UploadCallback callback, long bytesWritten, long total) {
            this.body = body;
            this.callback = callback;
            this.bytesWritten = bytesWritten;
            this.start = bytesWritten;
            this.total = total;
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Resetting to the slice start means a repeated writeTo counts from the slice start
            // again instead of adding to the last count.
            bytesWritten = start;
            this.sink = Okio.buffer(new ForwardingSink(sink) {
                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    bytesWritten += byteCount;

                    if (bytesWritten < total && callback != null) {
                        callback.onProgress(bytesWritten, total);
                    }
                }
            });

            body.writeTo(this.sink);

            // Flushing pushes the last buffered bytes through the counting sink before writeTo
            // returns.
            this.sink.flush();
        }
    }

    /**
     * Called on the upload thread, except for the checks upload makes before queuing.
     */
    public interface UploadCallback {
        void onProgress(long currentBytes, long totalBytes);

        void onComplete(String fileId);

        void onError(int errorCode, String errMsg);

        /**
         * Stored in place of a null callback so the callbacks map can still mark the upload as in
         * progress.
         */
        static UploadCallback NO_OP = new UploadCallback() {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {

            }

            @Override
            public void onComplete(String fileId) {

            }

            @Override
            public void onError(int errorCode, String errMsg) {

            }
        };
    }

}
