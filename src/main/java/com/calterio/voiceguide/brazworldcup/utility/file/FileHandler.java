/*
 * Reads a file fully into a byte array, sizing the buffer from file.length() and copying 4 KB at a
 * time.
 */
package com.calterio.voiceguide.brazworldcup.utility.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads whole files into memory. */
public class FileHandler {

    public static byte[] readRawDataFromFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buf = new byte[4096];
            int n;
            // The loop ends at end of stream, and the finally block closes the stream even when a
            // read throws.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
