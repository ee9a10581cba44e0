package com.fennovel.app.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Logs to logcat and appends the line to a daily file "log_yyyy-MM-dd.txt" in the app's
 * external files folder "log" (the internal files folder when there is no external storage).
 * Lines logged before init go to logcat only.
 */
public class LogToFile {

    private static File sLogDir;
    /**
     * A single thread writes every line, so lines reach the file whole and in call order.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    public static void init(Context context) {
        File base = context.getExternalFilesDir(null);
        sLogDir = new File(base != null ? base : context.getFilesDir(), "log");
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        final File dir = sLogDir;
        if (dir == null) {
            return;
        }
        // File name and timestamp both come from the moment of the call. A line logged just before
        // midnight goes to that day's file even if it is written later.
        Date now = new Date();
        final String name = "log_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".txt";
        final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                + " E/" + tag + ": " + msg + "\n";
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                if (!dir.exists() && !dir.mkdirs()) {
                    return;
                }
                // The file is opened in append mode and closed after each line. Write errors are
                // dropped, so a failed write never reaches the caller.
                try (Writer writer = new FileWriter(new File(dir, name), true)) {
                    writer.write(line);
                } catch (IOException ignored) {
                }
            }
        });
    }
}
