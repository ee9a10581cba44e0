/*
 * Downloads the ad pictures and videos named in an ADListBean into a folder given with the start
 * intent. Each start command queues one DownLoadRunnable on a three-thread pool. The runnable
 * walks the ads and calls downLoad for each URL that starts with "http" or "www". downLoad skips
 * files already in the folder, resumes a ".temp" file with a Range request, and renames it to the
 * final name once the body is written. The parentPath field is shared: each start command
 * overwrites it, and queued downloads read whatever value it holds when they run.
 */
package com.fennovel.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fennovel.app.entitys.ADListBean;
import com.fennovel.app.entitys.ADbean;
import com.fennovel.app.protocol.OkHttp3Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 功能描述：下载广告图
 */

public class AdDownloadService  extends Service {

    private String parentPath;

    private OkHttpClient mHttpClient;

    private ExecutorService mThreadPool;

    @Override
    public void onCreate() {
        super.onCreate();
        mHttpClient = OkHttp3Utils.getOkHttpClient();
        // A fixed pool of three threads lets at most three ad lists download at once; further
        // start commands wait in the pool's queue.
        mThreadPool = Executors.newFixedThreadPool(3);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ADListBean adListBean =(ADListBean) intent.getSerializableExtra("ADListBean");
        parentPath = intent.getStringExtra("parentPath");
        File parentFile = new File(parentPath);
        if (!parentFile.exists()){
            parentFile.mkdirs();
        }
        mThreadPool.execute(new DownLoadRunnable(adListBean));
        // START_REDELIVER_INTENT makes the system hand the same intent back if the process is
        // killed, so the list runs again: finished files are skipped and temp files are resumed.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private class DownLoadRunnable  implements Runnable {
        ADListBean adListBean;
        public DownLoadRunnable(ADListBean adListBean) {
            this.adListBean = adListBean;
        }

        @Override
        public void run() {

            // The picture and video of one ad are fetched one after the other on this pool thread,
            // and each ad waits for the previous one.
            for (ADbean adBean: adListBean.getAdList()){
                String picUrl = adBean.getPics();
                String videoUrl = adBean.getVideoUrl();
                if (picUrl != null&&!picUrl.isEmpty()&&(picUrl.startsWith("http")|| picUrl.startsWith("www"))){
                    downLoad(picUrl);
                }
                if (videoUrl != null&&!videoUrl.isEmpty()&&(videoUrl.startsWith("http")|| videoUrl.startsWith("www"))){

                    downLoad(videoUrl);
                }
            }
        }
    }
    private void downLoad(String url) {
        String[] split = url.split("/");
        String fileName = split[split.length - 1];
        File file = new File(parentPath);
        //如果文件已经存在直接返回
        if (file.exists()&&file.listFiles()!=null){
            File[] files = file.listFiles();
            for(File lf :files){
                // The match ignores case, so an existing "A1.PNG" counts as already downloaded and
                // no request is sent.
                if (lf.getName().equalsIgnoreCase(fileName)){
                    return ;
                }
            }
        }
        InputStream is = null;
        RandomAccessFile raf = null;
        File filetemp = new File(parentPath,fileName+".temp") ;
        long fileLength = 0;
        //断点下载
        if (filetemp.exists()) {
            // The length of an existing temp file is the byte offset the download resumes from,
            // e.g. 5000 bytes means the download continues from byte 5000.
            fileLength = filetemp.length();
        } else {
            try {
                filetemp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Asks only for the missing tail, e.g. a 5000-byte temp file sends "bytes=5000-". The code
        // appends at that offset only for a partial response, and otherwise rewrites the file from
        // the start.
        Request request = new Request.Builder().addHeader("Range",
                "bytes=" + fileLength + "-").url(url).build();
        try {
            raf = new RandomAccessFile(filetemp, "rw");
            raf.seek(fileLength);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Response response = mHttpClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                is = response.body().byteStream();
                // Any success code other than 206 means the whole body was sent, so the temp file
                // is emptied and written from byte 0 instead of being appended after the old
                // bytes.
                if (response.code() != 206) {
                    raf.seek(0);
                    raf.setLength(0);
                }
                byte[] buf = new byte[1024];  //从服务器拿到的数据
                int len = 0;   //接收的长度
                // The body is copied in 1024-byte chunks straight into the temp file at the
                // current offset.
                while ((len = is.read(buf)) != -1) {
                    raf.write(buf, 0, len);
                }
                // The rename happens only after the read loop ends, so a download cut off by an
                // exception leaves the temp file in place for the next resume.
                filetemp.renameTo(new File(parentPath, fileName));
            }
            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether the request succeeded, failed or threw.
            try {
                if (is != null) {
                    is.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
