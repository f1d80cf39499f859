package com.zendelix.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Copies and reads streams.
 */
public class StreamUtils {

    /** Copies all bytes; closes neither stream. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at the end of the stream; shorter reads just loop.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only an IOException from close is dropped; other exceptions still propagate.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads the stream as UTF-8 and closes it; a null stream gives null. */
    public static String readString(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // Decoding once after all bytes are read keeps a multi-byte character split across
            // reads intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Closed even when reading fails.
            closeQuietly(in);
        }
    }
}
