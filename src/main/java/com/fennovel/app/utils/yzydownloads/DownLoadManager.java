/*
 * Runs file downloads as queued OkHttp calls and reports each status change to observers. downLoad
 * marks an entity waiting and enqueues the request; then, on an OkHttp worker thread, save streams
 * the body to disk and finish records the outcome. mRunning is shared between the calling thread
 * and those workers, and every notification is a copy of the entity posted to the main looper.
 */
package com.fennovel.app.utils.yzydownloads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files over OkHttp and tells every observer, on the main thread, each time a download
 * becomes waiting, downloading, complete or error. A file is written as "name.tmp" and renamed to
 * name once complete, so an existing name is always whole. A download equal to one already running
 * is not started twice.
 */
public class DownLoadManager {

    private static DownLoadManager sInstance;

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<DataObserver> mObservers = new CopyOnWriteArrayList<>();
    /**
     * Entities between downLoad and finish; copy-on-write lists let the caller and the worker
     * threads touch them without locking.
     */
    private final List<DownLoadEntity> mRunning = new CopyOnWriteArrayList<>();

    private DownLoadManager() {
    }

    public static synchronized DownLoadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownLoadManager();
        }
        return sInstance;
    }

    public void addObserver(DataObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void deleteObserver(DataObserver observer) {
        mObservers.remove(observer);
    }

    public void downLoad(final DownLoadEntity entity) {
        // contains compares with equals, so a second entity equal to a running one returns here
        // without any notification.
        if (mRunning.contains(entity)) {
            return;
        }
        mRunning.add(entity);
        entity.status = DownLoadEntity.DownLoadStatus.waiting;
        notifyObservers(entity);
        Request request;
        try {
            request = new Request.Builder().url(entity.url).build();
        } catch (IllegalArgumentException e) {
            finish(entity, DownLoadEntity.DownLoadStatus.error);
            return;
        }
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(entity, DownLoadEntity.DownLoadStatus.error);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // save reports success only when the file has been written and renamed into place;
                // any false becomes error.
                finish(entity, save(entity, response) ? DownLoadEntity.DownLoadStatus.complete
                        : DownLoadEntity.DownLoadStatus.error);
            }
        });
    }

    private boolean save(DownLoadEntity entity, Response response) {
        File dir = new File(entity.dir);
        File tmp = new File(dir, entity.name + ".tmp");
        try (ResponseBody body = response.body()) {
            // Non-success codes, a missing body or a directory that cannot be made fail before
            // downloading is sent, so observers see waiting and then error.
            if (!response.isSuccessful() || body == null || (!dir.exists() && !dir.mkdirs())) {
                return false;
            }
            entity.status = DownLoadEntity.DownLoadStatus.downloading;
            notifyObservers(entity);
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            File target = new File(dir, entity.name);
            // An existing target is deleted first, as renameTo may not replace it; a failed delete
            // skips the rename and returns false.
            return (!target.exists() || target.delete()) && tmp.renameTo(target);
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
    }

    private void finish(DownLoadEntity entity, DownLoadEntity.DownLoadStatus status) {
        // The status is set before notifyObservers because the snapshot copies it at that moment.
        entity.status = status;
        mRunning.remove(entity);
        notifyObservers(entity);
    }

    /**
     * Observers get a copy holding the state of this moment, equal to the entity.
     */
    private void notifyObservers(DownLoadEntity entity) {
        // The live entity keeps changing on worker threads, so only the fields copied now reach
        // the posted runnable.
        final DownLoadEntity snapshot = new DownLoadEntity(entity.url, entity.dir);
        snapshot.name = entity.name;
        snapshot.status = entity.status;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Copy-on-write iteration lets an observer add or remove observers during
                // notifyUpdate without breaking the loop.
                for (DataObserver observer : mObservers) {
                    observer.notifyUpdate(snapshot);
                }
            }
        });
    }
}
