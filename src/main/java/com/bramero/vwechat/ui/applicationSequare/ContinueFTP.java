/*
 * Fetches one file either over an FTP session opened by connect or, when none is connected, over
 * HTTP, using a HEAD request for the size and then a GET. Both paths take the length of the
 * existing local file as the resume point and stream through copy. copy appends or overwrites and
 * posts progress whenever the whole percent changes, or the whole megabyte when the size is
 * unknown. The volatile stopped flag is shared with disconnect, so calling disconnect from another
 * thread ends a running copy after its next read.
 */
package com.bramero.vwechat.ui.applicationSequare;

import android.os.Handler;
import android.os.Message;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an app package and continues a partial local file where it stopped. After connect the
 * remote path is read from that FTP server; without connect it must be an http(s) URL. Progress goes
 * to the handler as a MessageObj with sizes in MB.
 */
public class ContinueFTP {

    /** Progress of a download, in MB. */
    public static class MessageObj {
        public double downloadedSize;
        public double totalSize;
    }

    /**
     * Bytes per megabyte for the reported sizes: 1,572,864 bytes are reported as 1.5.
     */
    private static final double MB = 1024.0 * 1024.0;

    private final Handler handler;
    private FTPClient ftpClient;
    private volatile boolean stopped;

    public ContinueFTP(Handler handler) {
        this.handler = handler;
    }

    /** Logs in to the FTP server; false when the server refuses. */
    public boolean connect(String host, int port, String user, String password) throws IOException {
        ftpClient = new FTPClient();
        ftpClient.setControlEncoding("UTF-8");
        ftpClient.connect(host, port);
        // Login is tried only after a positive connect reply. Binary type keeps the package bytes
        // free of line-ending conversion, and passive mode has the client open the data
        // connection.
        if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) && ftpClient.login(user, password)) {
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            return true;
        }
        disconnect();
        return false;
    }

    /** Ends the session and stops a running download. */
    public void disconnect() throws IOException {
        stopped = true;
        if (ftpClient != null && ftpClient.isConnected()) {
            ftpClient.disconnect();
        }
    }

    public DownloadStatus download(String remote, String local) throws IOException {
        // Cleared here so a stop left over from an earlier disconnect does not cut this download
        // short.
        stopped = false;
        File localFile = new File(local);
        long localSize = localFile.exists() ? localFile.length() : 0;
        boolean resume = localSize > 0;
        if (ftpClient != null && ftpClient.isConnected()) {
            return downloadFtp(remote, localFile, localSize, resume);
        }
        return downloadHttp(remote, localFile, localSize, resume);
    }

    private DownloadStatus downloadFtp(String remote, File localFile, long localSize, boolean resume) throws IOException {
        FTPFile[] files = ftpClient.listFiles(remote);
        // Exactly one listing entry is required; none or several count as a missing file.
        if (files == null || files.length != 1) {
            return DownloadStatus.Remote_File_Noexist;
        }
        long remoteSize = files[0].getSize();
        // Equal sizes land here too: a local file of 5,000 bytes against a remote one of 5,000
        // returns Local_Bigger_Remote without a transfer.
        if (resume && localSize >= remoteSize) {
            return DownloadStatus.Local_Bigger_Remote;
        }
        if (resume) {
            ftpClient.setRestartOffset(localSize);
        }
        InputStream in = ftpClient.retrieveFileStream(remote);
        if (in == null) {
            return resume ? DownloadStatus.Download_From_Break_Failed : DownloadStatus.Download_New_Failed;
        }
        boolean copied = copy(in, localFile, localSize, remoteSize, resume);
        // completePendingCommand reads the server's final reply for the transfer and must follow
        // the stream's close in copy. Success needs both that reply and a complete copy.
        boolean done = ftpClient.completePendingCommand() && copied;
        return status(resume, done);
    }

    private DownloadStatus downloadHttp(String remote, File localFile, long localSize, boolean resume) throws IOException {
        HttpURLConnection head = (HttpURLConnection) new URL(remote).openConnection();
        head.setRequestMethod("HEAD");
        int code = head.getResponseCode();
        // getContentLength gives -1 when the server sends no length. That skips the size check
        // below and makes copy treat the size as unknown.
        long remoteSize = head.getContentLength();
        head.disconnect();
        if (code == HttpURLConnection.HTTP_NOT_FOUND) {
            return DownloadStatus.Remote_File_Noexist;
        }
        if (resume && remoteSize >= 0 && localSize >= remoteSize) {
            return DownloadStatus.Local_Bigger_Remote;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(remote).openConnection();
        if (resume) {
            connection.setRequestProperty("Range", "bytes=" + localSize + "-");
        }
        code = connection.getResponseCode();
        if (code == HttpURLConnection.HTTP_NOT_FOUND) {
            connection.disconnect();
            return DownloadStatus.Remote_File_Noexist;
        }
        // Any other code, such as 416 for a range past the end, ends as failed before the local
        // file is opened.
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            connection.disconnect();
            return status(resume, false);
        }
        if (resume && code == HttpURLConnection.HTTP_OK) {
            // The server ignored the range: the whole file comes again.
            localSize = 0;
        }
        InputStream in = connection.getInputStream();
        try {
            // After a 200 reply to a range request, localSize is 0, so copy overwrites the file
            // from the start while the status still reports a resumed download.
            return status(resume, copy(in, localFile, localSize, remoteSize, localSize > 0));
        } finally {
            connection.disconnect();
        }
    }

    private boolean copy(InputStream in, File localFile, long start, long total, boolean append) throws IOException {
        OutputStream out = new FileOutputStream(localFile, append);
        long done = start;
        long lastPercent = -1;
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (stopped) {
                    return false;
                }
                out.write(buffer, 0, read);
                done += read;
                // Example: total 2,000,000 and done 1,000,000 give percent 50. With total -1 and
                // done 3,145,728 the bucket is 3 whole megabytes, so a report goes out each time
                // the bucket changes.
                long percent = total > 0 ? done * 100 / total : (long) (done / MB);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    report(done, total < 0 ? done : total);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        // A stop returns false from inside the loop. Otherwise success means the size is unknown
        // or at least total bytes were written.
        return total < 0 || done >= total;
    }

    private void report(long done, long total) {
        if (handler == null) {
            return;
        }
        MessageObj obj = new MessageObj();
        obj.downloadedSize = done / MB;
        obj.totalSize = total / MB;
        Message message = handler.obtainMessage();
        message.obj = obj;
        handler.sendMessage(message);
    }

    private static DownloadStatus status(boolean resume, boolean success) {
        if (resume) {
            return success ? DownloadStatus.Download_From_Break_Success : DownloadStatus.Download_From_Break_Failed;
        }
        return success ? DownloadStatus.Download_New_Success : DownloadStatus.Download_New_Failed;
    }
}
