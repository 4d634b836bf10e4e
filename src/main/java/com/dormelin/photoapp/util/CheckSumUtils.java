/*
 * Computes an Adler-32 checksum of a file by reading it in 8 KB chunks.
 */
package com.dormelin.photoapp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Adler32;

/**
 * File checksums sent with the uploads.
 */
public class CheckSumUtils {

    /**
     * @return the Adler-32 checksum of the file's bytes
     */
    public static long fileCheckSumAdler32(File file) throws IOException {
        Adler32 adler32 = new Adler32();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of file, and only the bytes actually read go into the
            // checksum.
            while ((read = in.read(buffer)) != -1) {
                adler32.update(buffer, 0, read);
            }
        } finally {
            // This runs even when a read throws, so the file is closed on failure too.
            in.close();
        }
        // Adler-32 is a 32-bit value, returned unsigned in the long.
        return adler32.getValue();
    }
}
