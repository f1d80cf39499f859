/*
 * Copies one file's bytes into another, and deletes single files or whole folder trees.
 */
package de.mirorix.util;

import com.zendelix.framework.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies and deletes files.
 */
public class FileUtil {

    public static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            StreamUtils.copy(in, out);
        }
    }

    /** Deletes the file, or the folder with all its content. */
    public static boolean delete(File file) {
        // listFiles gives null for a plain file, so the recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Runs after the children, since a folder must be empty to be deleted; only this last
        // result is returned.
        return file.delete();
    }
}
