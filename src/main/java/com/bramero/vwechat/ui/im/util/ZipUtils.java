/*
 * Writes files and folders into a new zip, each under its own name with a folder's contents below
 * it. It also extracts a zip into a directory after checking each entry's resolved path. Both
 * directions use copy for the byte transfer and close their streams in finally blocks.
 */
package com.bramero.vwechat.ui.im.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zips files (by name, a folder's under its name) for log and post uploads, and unpacks a downloaded zip.
 */
public class ZipUtils {

    public static void zipFiles(Collection<File> files, File zipFile) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (File f : files) {
                // Two inputs with the same name give the same entry name, and ZipOutputStream
                // rejects a duplicate entry with a ZipException.
                zip(zos, f, f.getName());
            }
        } finally {
            zos.close();
        }
    }

    /** A folder (a post's attachment folder) goes in with its files under its name. */
    private static void zip(ZipOutputStream zos, File f, String name) throws IOException {
        // Folders get no entry of their own because only files are written, so an empty folder
        // leaves nothing in the zip.
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                zip(zos, child, name + "/" + child.getName());
            }
            return;
        }
        // Entry names use "/" as the zip format requires. For example, folder "post1" holding
        // "a.jpg" becomes "post1/a.jpg".
        zos.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(f);
        try {
            copy(in, zos);
        } finally {
            in.close();
        }
        zos.closeEntry();
    }

    /** Unpacks every entry below dir; entries that would land outside it are refused. */
    public static void unzip(File zip, String dir) throws IOException {
        File root = new File(dir);
        ZipFile zf = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                File out = new File(root, e.getName());
                // Comparing canonical paths resolves ".." and links. The added separator stops a
                // sibling such as "out2" from passing for the root "out".
                if (!out.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                    throw new IOException("bad zip entry " + e.getName());
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made here because a zip may hold file entries without
                // separate entries for their folders.
                out.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(e);
                OutputStream os = new FileOutputStream(out);
                try {
                    copy(in, os);
                } finally {
                    in.close();
                    os.close();
                }
            }
        } finally {
            zf.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
