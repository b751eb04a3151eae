/*
 * Extracts a zip archive into a folder, streaming each entry through one 4 KB buffer.
 */
package com.calterio.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFileHandler {
    /** Extracts every entry of the zip into destDir, creating folders as needed. */
    public void unzipFile(String zipPath, String destDir) throws IOException {
        File root = new File(destDir);
        root.mkdirs();
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
        try {
            byte[] buf = new byte[4096];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Needed when an archive lists a file before its folder entry, or without one.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                int n;
                // zip.read stops at the end of the current entry, so each file gets only its own
                // bytes.
                while ((n = zip.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
                os.close();
            }
        } finally {
            // Runs even when an entry fails, so the archive file is always closed.
            zip.close();
        }
    }
}
