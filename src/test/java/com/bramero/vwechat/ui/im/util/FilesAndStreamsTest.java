/*
 * Checks StreamTool.readLine over an in-memory byte stream and a ZipUtils round trip, including
 * that unzip refuses an entry whose path climbs out of the folder it was given.
 */
package com.bramero.vwechat.ui.im.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FilesAndStreamsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * readLine takes a PushbackInputStream, so each case wraps its UTF-8 bytes in one.
     */
    private static PushbackInputStream in(String s) throws IOException {
        return new PushbackInputStream(new ByteArrayInputStream(s.getBytes("UTF-8")));
    }

    @Test
    public void fileServerReplyIsReadLineByLine() throws IOException {
        // Both \r\n and \n end a line, and a final line with no terminator still comes back; only
        // after it does readLine return null.
        PushbackInputStream s = in("{\"result\":\"200\"}\r\nnext\nlast");
        assertEquals("{\"result\":\"200\"}", StreamTool.readLine(s));
        assertEquals("next", StreamTool.readLine(s));
        assertEquals("last", StreamTool.readLine(s));
        assertNull(StreamTool.readLine(s));
    }

    @Test
    public void zippedLogsUnpackAndEscapingEntriesAreRefused() throws IOException {
        File a = tmp.newFile("a.log");
        FileOutputStream fos = new FileOutputStream(a);
        fos.write("hello".getBytes("UTF-8"));
        fos.close();
        File zip = new File(tmp.getRoot(), "logs.zip");
        ZipUtils.zipFiles(Arrays.asList(a), zip);
        File out = tmp.newFolder("out");
        ZipUtils.unzip(zip, out.getPath());
        // Five bytes, the length of "hello", shows the entry was written out in full under its own
        // name.
        assertEquals(5, new File(out, "a.log").length());

        File evil = new File(tmp.getRoot(), "evil.zip");
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(evil));
        // From out, this name resolves to the temporary root, outside the folder unzip is given.
        zos.putNextEntry(new ZipEntry("../escaped.txt"));
        zos.write(1);
        zos.closeEntry();
        zos.close();
        try {
            ZipUtils.unzip(evil, out.getPath());
            fail();
        } catch (IOException expected) {
            // The refusal has to come before anything is written, so no file may appear in the
            // root.
            assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        }
    }
}
