/*
 * Serves a 20000-byte package from an in-process JDK HttpServer on a loopback port the system
 * picks, and honours a Range header. It drives ContinueFTP.download through its outcomes: a new
 * download, a resumed one after the local file is cut to 7000 bytes, a repeat call on the complete
 * file, and a remote file that does not exist.
 */
package com.bramero.vwechat.ui.applicationSequare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

/** App package downloads continue a partial file and say which case happened. */
public class ContinueFTPTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private final byte[] apk = new byte[20000];
    private String base;

    @Before
    public void startServer() throws Exception {
        // The cast makes each byte its index modulo 256, so a resumed chunk written at the wrong
        // offset fails the byte comparison.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apps/a.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Strips every non-digit, so a header such as bytes=7000- gives 7000 and the reply is
            // everything from there to the end.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            byte[] part = Arrays.copyOfRange(apk, from, apk.length);
            exchange.getResponseHeaders().add("Content-Length", String.valueOf(part.length));
            // A HEAD request gets the same Content-Length, but a response length of -1 makes the
            // JDK server send no body.
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            // 206 marks a partial reply to a Range request; without the header the whole file
            // comes with 200.
            exchange.sendResponseHeaders(range == null ? 200 : 206, head ? -1 : part.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(part);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadsThenContinuesAPartialFileThenSkipsAWholeOne() throws Exception {
        File local = new File(folder.getRoot(), "a.apk");
        ContinueFTP ftp = new ContinueFTP(null);

        assertEquals(DownloadStatus.Download_New_Success, ftp.download(base + "/apps/a.apk", local.getPath()));
        assertArrayEquals(apk, Files.readAllBytes(local.toPath()));

        try (RandomAccessFile file = new RandomAccessFile(local, "rw")) {
            // Cutting the file to 7000 bytes leaves 13000 to fetch, which the next call is
            // expected to request with a Range header and append.
            file.setLength(7000);
        }
        assertEquals(DownloadStatus.Download_From_Break_Success, ftp.download(base + "/apps/a.apk", local.getPath()));
        assertArrayEquals(apk, Files.readAllBytes(local.toPath()));

        // The local file now matches the remote size, and this case is expected to report
        // Local_Bigger_Remote.
        assertEquals(DownloadStatus.Local_Bigger_Remote, ftp.download(base + "/apps/a.apk", local.getPath()));
    }

    @Test
    public void aMissingPackageIsReportedAndNothingIsWritten() throws Exception {
        File local = new File(folder.getRoot(), "b.apk");
        // No context matches /apps/b.apk, so the JDK server answers 404.
        assertEquals(DownloadStatus.Remote_File_Noexist,
                new ContinueFTP(null).download(base + "/apps/b.apk", local.getPath()));
        assertEquals(false, local.exists());
    }
}
