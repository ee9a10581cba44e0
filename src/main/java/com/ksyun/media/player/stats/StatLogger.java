/*
 * Singleton front end for player statistics logging on a two-thread pool. start2 must run first:
 * its first call records the context, derives the source tag and queues an InitTask, and later
 * calls just restart LogClient. The log methods hand text or JSON to LogClient under that tag, and
 * dispatch queues a ReportTask.
 */
package com.ksyun.media.player.stats;

import android.content.Context;
import android.os.Handler;

import com.ksy.statlibrary.log.LogClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 统计日志上报
 */
public class StatLogger {
    private static StatLogger instance;
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    private Context context;
    private boolean started = false;
    private String sourceTag;

    private StatLogger() {
        // do nothing
    }

    public static StatLogger getInstance() {
        // Creation is locked on the class, so concurrent first calls share one instance.
        synchronized (StatLogger.class) {
            if (instance == null) {
                instance = new StatLogger();
            }
        }

        return instance;
    }

    /************************
     * 1. 如果是第一次 启动 则创建并启动线程 2. 如果不是 不创建新线程
     ****************************/
    public void start2(Context context, Handler handler, String source) {
        // started is set only after the first call queues its task, so later contexts, handlers
        // and sources are ignored.
        if (started) {
            LogClient.getInstance().start();
        } else {
            this.context = context;
            sourceTag = buildTag(source);
            executor.execute(new InitTask(handler, this.context));
            started = true;
        }
    }

    public void dispatch(Handler handler) {
        if (executor != null)
            executor.execute(new ReportTask(handler));
    }


    public void log(String log) {
        // Null input is dropped, and any exception from LogClient is printed rather than thrown to
        // the player.
        if (log == null)
            return;
        try {
            LogClient.getInstance().put(log, sourceTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logJson(JSONObject jb) {
        if (jb == null)
            return;
        try {
            LogClient.getInstance().put(jb.toString(), sourceTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logJsonWithFlag(JSONObject jb, boolean vppFlag) {
        if (jb == null)
            return;
        try {
            LogClient.getInstance().put(jb.toString(), sourceTag, vppFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the dot-separated parts behind a fixed prefix, so source a.b.c becomes
     * ksyplayer_android_abc; a null source gives a null tag.
     */
    private String buildTag(String tag) {
        if (tag == null)
            return null;
        StringBuffer buff = new StringBuffer();
        String[] tags = tag.split("\\.");
        buff.append("ksyplayer_android_");
        for (int i = 0; i < tags.length; i++) {
            buff.append(tags[i]);
        }
        return buff.toString();
    }

}
