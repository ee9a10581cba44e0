package com.fennovel.app.common;

import java.io.File;

public class FileUtil {

    /** Creates the folder (and its parents) if it does not exist. */
    public static void initDir(String path) {
        File dir = new File(path);
        // A plain file at the path also counts as existing.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
