package com.fennovel.app;

import com.fennovel.app.common.C;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.entitys.AppVersionInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UpdateInfo;
import com.fennovel.app.service.ServiceProcessProxy;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * The app update: turns a version reply into an UpdateInfo, then downloads the apk into
 * C.DownloadPath/update and reports start, progress, the file or an error to the UpdateCallBack.
 * With "TAG_SHOW_UPDATE_INFO" the info is shown first and the manager waits (isAwait) for
 * startDownLoad(); with TAG_HIDE_UPDATE_INFO the download starts at once.
 */
public class UpdateManager {

    /**
     * Any other tag, such as "TAG_SHOW_UPDATE_INFO", shows the info first.
     */
    public static final String TAG_HIDE_UPDATE_INFO = "TAG_HIDE_UPDATE_INFO";

    public interface UpdateCallBack {
        void onUpdateResponse(UpdateInfo updateInfo);

        void onUpdateError(String error);

        void onUpdateFileSuccess(File file);

        void onUpdateProgress(long total, long current);

        void onUpdateStart(long total);
    }

    private final String mTag;
    private UpdateCallBack mCallBack;
    private UpdateInfo mInfo;
    /**
     * True between showing the info and startDownLoad() or cancelDownload().
     */
    private boolean mAwait;
    /**
     * The running download, kept so a new start or a cancel can stop it.
     */
    private HttpHandler<File> mHandler;

    public UpdateManager(String tag) {
        mTag = tag;
    }

    public void setUpdateCallBack(UpdateCallBack callBack) {
        mCallBack = callBack;
    }

    /** A version reply (GetAppVersionInfo) already at hand. fileSize is the apk size in bytes. */
    public void execute(String appVersion, String downloadUrl, String desc, String updateTime, String downloadAppkey, String updateFlag, String fileSize) {
        UpdateInfo info = new UpdateInfo();
        info.setVersionNo(appVersion);
        info.setDownUrl(downloadUrl);
        info.setNewContent(desc);
        info.setCreationDate(updateTime);
        info.setFileName(downloadAppkey);
        // A missing flag is stored as "0"; upgradeIdentity is 1 only for flag "1".
        info.setUpdateFlag(updateFlag == null ? "0" : updateFlag);
        info.setUpgradeIdentity("1".equals(updateFlag) ? 1 : 0);
        // Only plain digits are kept, so the Long.parseLong in startDownLoad does not fail on null
        // or "12 MB"; those become "0".
        info.setPackageSize(fileSize != null && fileSize.matches("\\d+") ? fileSize : "0");
        mInfo = info;
        if (TAG_HIDE_UPDATE_INFO.equals(mTag)) {
            startDownLoad();
        } else {
            mAwait = true;
            if (mCallBack != null) {
                // Without a callback the info still waits in mInfo, and startDownLoad() can still
                // be called.
                mCallBack.onUpdateResponse(info);
            }
        }
    }

    /** Asks the server for the version info of this package and version, then goes on as above. */
    public void execute(String packageName, String versionCode) {
        // Registered only once, even if execute is called again before the reply.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The reply arrives as an EventBusModel in onEventMainThread.
        ServiceProcessProxy.getInstance().Method("GetAppVersionInfo", versionCode);
    }

    public void onEventMainThread(EventBusModel model) {
        // Other models on the bus are ignored; only replies for "UpdateManager.execute" count.
        if (!"UpdateManager.execute".equals(model.caller)) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag("GetAppVersionInfo"))) {
            // Unregistered on the first success or failure reply, so one request yields one
            // result.
            EventBus.getDefault().unregister(this);
            PackageModel data = model.getData();
            // Only code 0 with a record carries version info.
            AppVersionInfo v = data.code == 0 && !data.isNullRecord ? (AppVersionInfo) data.getData() : null;
            // Only update flags "1" and "0" lead to an update. Anything else with code 0 reports
            // the up-to-date message.
            if (v != null && ("1".equals(v.getUpdateFlag()) || "0".equals(v.getUpdateFlag()))) {
                execute(v.getAppVersion(), v.getDownloadUrl(), v.getDesc(), v.getUpdateTime(), v.getDownloadAppkey(), v.getUpdateFlag(), v.getFileSize());
            } else if (mCallBack != null) {
                mCallBack.onUpdateError(data.code == 0 ? "已是最新版本" : data.msg);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetAppVersionInfo"))) {
            EventBus.getDefault().unregister(this);
            if (mCallBack != null) {
                mCallBack.onUpdateError(model.getData().msg);
            }
        }
    }

    public boolean isAwait() {
        return mAwait;
    }

    public void startDownLoad() {
        // Waiting ends first, even when there is no info to download.
        mAwait = false;
        if (mHandler != null) {
            // A second start cancels the first, so two downloads never write the same file.
            mHandler.cancel();
        }
        if (mInfo == null) {
            return;
        }
        String dir = C.DownloadPath + File.separator + "update";
        FileUtil.initDir(dir);
        // Named by version: version "2.1.0" gives update/update_2.1.0.apk.
        final File apk = new File(dir, "update_" + mInfo.getVersionNo() + ".apk");
        if (apk.exists()) {
            // An earlier copy is deleted, so every download starts from zero.
            apk.delete();
        }
        // The size comes from the version reply, not the server; it is 0 when the reply gave none.
        final long size = Long.parseLong(mInfo.getPackageSize());
        // autoResume and autoRename are both false: no resume, and the file keeps the name above.
        mHandler = new HttpUtils().download(mInfo.getDownUrl(), apk.getAbsolutePath(), false, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                if (mCallBack != null) {
                    mCallBack.onUpdateStart(size);
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // total is 0 or less when the server sends no length, and then no progress is
                // reported.
                if (mCallBack != null && total > 0) {
                    mCallBack.onUpdateProgress(total, current);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                if (mCallBack != null) {
                    // Reports the path chosen above, which is the download target.
                    mCallBack.onUpdateFileSuccess(apk);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                if (mCallBack != null) {
                    mCallBack.onUpdateError(msg);
                }
            }
        });
    }

    /** Stops waiting and drops the running download's further reports. */
    public void cancelDownload() {
        mAwait = false;
        if (mHandler != null) {
            mHandler.cancel();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
