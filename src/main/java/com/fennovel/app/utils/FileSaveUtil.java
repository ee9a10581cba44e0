package com.fennovel.app.utils;

import android.content.Context;

import com.fennovel.app.entitys.ADListBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the last ad list in the app's private files, serialized.
 */
public class FileSaveUtil {

    /**
     * Both methods use this one file. They are static synchronized, so within this process a read
     * never sees a save half done.
     */
    private static final String FILE_NAME = "ad_list.obj";

    /**
     * Saves the ad list; null deletes the saved one.
     */
    public static synchronized void saveObject(Context context, ADListBean bean) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (bean == null) {
            file.delete();
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(bean);
        } catch (Exception e) {
            // A failed write can leave a partial file. Deleting it means getObject reports no list
            // instead of reading a broken one.
            file.delete();
        }
    }

    /**
     * The saved ad list, or null when none is saved or it cannot be read.
     */
    public static synchronized ADListBean getObject(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Any failure gives null. That includes a truncated file or an ADListBean class
            // changed since the object was written.
            return (ADListBean) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
