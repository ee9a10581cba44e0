// Replacement for tdownload's TDownloadManager: downloads over OkHttp 3 into <filepath>/<filename>.tmp
// (resumed with a Range request), renamed to <filepath>/<filename> when complete. Progress goes out as
// app-local broadcasts: "update_singel" (extras item = Dtask, totalSize, downloadedSize, progress) while
// loading, "update_all" on every status change, "task_exists" when a running task is started again,
// "add_task_fail" when a task has no valid URL; each carries the task's "action" extra.
package com.mtlun.tdownload;

import android.content.Context;
import android.content.Intent;

import com.mtlun.tdownload.Enum.TaskMode;
import com.mtlun.tdownload.entitys.Dtask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TDownloadManager {
    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, Dtask> tasks = new LinkedHashMap<>();
    /** Task id -> token of the download run that owns it; pause and remove take the token away. */
    private final Map<String, Object> running = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "tdownload");
            t.setDaemon(true);
            return t;
        }
    });

    TDownloadManager() {
    }

    public Builder builder() {
        return new Builder();
    }

    public synchronized Dtask getTaskById(String id) {
        Dtask t = tasks.get(id);
        return t == null ? null : t.copy();
    }

    public synchronized Dtask getTaskByUrlandFile(String url, String filepath, String filename) {
        for (Dtask t : tasks.values()) {
            if (t.url.equals(url) && t.filepath.equals(filepath) && t.filename.equals(filename)) return t.copy();
        }
        return null;
    }

    public void start(Dtask task) {
        final Dtask t;
        final Object token = new Object();
        synchronized (this) {
            t = tasks.get(task.getId());
            if (t == null) return;
            if (running.containsKey(t.id)) {
                send("task_exists", t, null);
                return;
            }
            if (HttpUrl.parse(t.url) == null) {
                send("add_task_fail", t, null);
                return;
            }
            running.put(t.id, token);
            t.status = 1;
        }
        send("update_all", t, null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(t, token);
            }
        });
    }

    public void pause(Dtask task) {
        running.remove(task.getId());
    }

    public synchronized void remove(Dtask task) {
        running.remove(task.getId());
        tasks.remove(task.getId());
    }

    private void download(Dtask t, Object token) {
        File cache = new File(t.getCachepath());
        File target = new File(t.filepath, t.filename);
        boolean done = false;
        try {
            cache.getParentFile().mkdirs();
            long have = cache.isFile() ? cache.length() : 0;
            Request.Builder request = new Request.Builder().url(t.url);
            if (have > 0) request.addHeader("Range", "bytes=" + have + "-");
            Response response = client.newCall(request.build()).execute();
            try {
                if (response.code() == 416 && have > 0) {
                    done = true;
                } else if (response.isSuccessful()) {
                    boolean append = have > 0 && response.code() == 206;
                    long current = append ? have : 0;
                    long length = response.body().contentLength();
                    long total = length < 0 ? -1 : current + length;
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(cache, append);
                    try {
                        byte[] buf = new byte[8192];
                        long last = 0;
                        int n;
                        while (running.get(t.id) == token && (n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            current += n;
                            long now = System.currentTimeMillis();
                            if (now - last >= 300) {
                                last = now;
                                progress(t, current, total);
                            }
                        }
                        done = running.get(t.id) == token;
                    } finally {
                        out.close();
                    }
                }
            } finally {
                response.close();
            }
            if (done) {
                target.delete();
                done = cache.renameTo(target);
            }
        } catch (Exception e) {
            done = false;
        }
        synchronized (this) {
            // A run that was paused and started again leaves the status to the newer run.
            if (!running.remove(t.id, token) && running.containsKey(t.id)) return;
            t.status = done ? 2 : 3;
            if (done) t.progress = 100;
        }
        send("update_all", t, null);
    }

    private void progress(Dtask t, long current, long total) {
        synchronized (this) {
            if (total > 0) t.progress = current * 100f / total;
        }
        Intent extras = new Intent();
        extras.putExtra("totalSize", String.valueOf(total));
        extras.putExtra("downloadedSize", String.valueOf(current));
        extras.putExtra("progress", (int) t.progress);
        send("update_singel", t, extras);
    }

    private void send(String name, Dtask t, Intent extras) {
        Context context = application();
        if (context == null) return;
        Intent intent = extras != null ? extras : new Intent();
        intent.setAction(name);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", t.action);
        synchronized (this) {
            intent.putExtra("item", t.copy());
        }
        context.sendBroadcast(intent);
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public class Builder {
        private final Dtask task = new Dtask();

        public Builder setUrl(String url) {
            task.url = url;
            return this;
        }

        public Builder setFilepath(String filepath) {
            task.filepath = filepath;
            return this;
        }

        public Builder setFilename(String filename) {
            task.filename = filename;
            return this;
        }

        public Builder setAction(String action) {
            task.action = action;
            return this;
        }

        /** Condition.ALL: downloads on any network (the only mode here). */
        public Builder setCondition(TaskMode.Condition condition) {
            return this;
        }

        /** Notification UI and its title: none here. */
        public Builder setShowui(TaskMode.Action showui) {
            return this;
        }

        public Builder setTitle(String title) {
            return this;
        }

        /** Registers the task (status 0, waiting) and returns a snapshot of it. */
        public Dtask build() {
            task.id = UUID.randomUUID().toString();
            synchronized (TDownloadManager.this) {
                tasks.put(task.id, task);
            }
            return task.copy();
        }
    }
}
