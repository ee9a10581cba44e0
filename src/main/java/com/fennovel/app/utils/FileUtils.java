package com.fennovel.app.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copy and rename.
 */
public class FileUtils {

    /**
     * Asked when the target of a copy exists: true replaces it, false keeps it and fails the copy.
     */
    public interface OnReplaceListener {
        boolean onReplace();
    }

    /**
     * Copies srcPath to destPath, making the target's folders. True when the copy is complete.
     */
    public static boolean copyFile(String srcPath, String destPath, OnReplaceListener listener) {
        File src = new File(srcPath);
        File dest = new File(destPath);
        // Copying a file onto itself would delete it in the replace step below, so that case is
        // refused.
        if (!src.isFile() || src.equals(dest)) {
            return false;
        }
        // The listener is asked only when the target exists. A target that cannot be deleted fails
        // the copy.
        if (dest.exists() && (!listener.onReplace() || !dest.delete())) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            // An existing target was already deleted above. After a failure, neither the old
            // target nor a partial new one is left.
            dest.delete();
            return false;
        }
    }

    /**
     * Renames the file at path to newName in the same folder. False when it is missing, the name
     * is empty or taken, or the rename fails.
     */
    public static boolean rename(String path, String newName) {
        File file = new File(path);
        if (!file.exists() || newName == null || newName.isEmpty()) {
            return false;
        }
        // A name equal to the current one counts as done, and the file is not touched.
        if (newName.equals(file.getName())) {
            return true;
        }
        File target = new File(file.getParentFile(), newName);
        // The exists check keeps a taken name from being replaced, because how renameTo treats an
        // existing target depends on the platform.
        return !target.exists() && file.renameTo(target);
    }
}
