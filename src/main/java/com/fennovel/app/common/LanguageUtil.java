/*
 * Loads a key-to-text language table for the device locale and serves lookups from it through a
 * lazily created singleton. loading asks a server for the language package's file URL and hash,
 * then either reuses a file of that name in a language folder under the external cache or
 * downloads it. A download is checked against the hash, and older files from the same package are
 * then deleted. If the request or download fails, it falls back to a local file for the locale's
 * language and then to a zh_ALL asset. The table is a static map shared by all callers, and
 * getString copies each value it finds into SharedPre so missing keys can still be answered later.
 */
package com.fennovel.app.common;

import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.qiniu.android.utils.Etag;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

public class LanguageUtil {

    /**
     * Static map replaced wholesale by each load; null until the first load succeeds.
     */
    private static Map<String, String> mLanguageData;
    /**
     * Set by requestWeb from the server reply before it reports success; loading's callback reads
     * it with mHash.
     */
    private String mFileUrl;
    private String mHash;
    /**
     * Text returned when neither the table nor SharedPre has the key.
     */
    public static final String DEFAULTMESSAGE2 = "****";
    private static LanguageUtil mInstance;

    public interface ILoadingLanguageListener {
        void onSuccess();

        void onFail();
    }

    public static LanguageUtil getInstance() {
        if (mInstance == null) {
            mInstance = new LanguageUtil();
        }
        return mInstance;
    }

    public void initLanguage(File file) {
        mLanguageData = XmlUtils.xmlToMap(file);
    }

    public void loading(final ILoadingLanguageListener pListener) {
        // Falls back to C.DownloadPath when no external cache directory is available.
        File vDownloadDir = MainApplication.getInstance().getExternalCacheDir() == null ? new File(C.DownloadPath) : MainApplication.getInstance().getExternalCacheDir();
        String vDirStr = vDownloadDir + "/language";
        FileUtil.initDir(vDirStr);
        final File vDir = new File(vDirStr);

        // 获取当前语言
        Locale locale = MainApplication.getInstance().getResources().getConfiguration().locale;
        // The request language is the locale's language code behind a fixed prefix, and the same
        // prefix-plus-code string later matches local files.
        final String vLanguage = "fengkong_" + locale.getLanguage();
        final String vCountry = locale.getCountry();

        requestWeb(vLanguage, vCountry, new ILoadingLanguageListener() {
            @Override
            public void onSuccess() {
                if (mFileUrl != null) {
                    // The local file name is the last path segment of the server URL.
                    String vFileName = mFileUrl.substring(mFileUrl.lastIndexOf("/") + 1);
                    File[] vFiles = vDir.listFiles();
                    // A cached file with the same name counts as current and is loaded without
                    // rechecking its hash.
                    boolean l_file_exists = false;
                    if (vFiles != null && vFiles.length > 0) {
                        for (File file : vFiles) {
                            if (file.getName().equals(vFileName)) {
                                mLanguageData = XmlUtils.xmlToMap(file);
                                pListener.onSuccess();
                                l_file_exists = true;
                                Log.e("启动页面：", "文件已存在加载本地文件--------" + " ");
                                break;
                            }
                        }
                    }

                    if(!l_file_exists)
                    {
                        final File vFile = new File(vDirStr, vFileName);
                        HttpUtils l_httpUtil = new HttpUtils();
                        l_httpUtil.configRequestThreadPoolSize(3);
                        // The download writes straight to the target file, resuming a partial file
                        // and never renaming it.
                        l_httpUtil.download(mFileUrl, vFile.getAbsolutePath(), true, false, new RequestCallBack<File>() {
                            @Override
                            public void onStart() {
                                LogUtil.log("开始下载");
                            }

                            @Override
                            public void onCancelled() {
                                LogUtil.log("下载取消");
                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                                LogUtil.log(total + "进度" + current);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> arg0) {
                                LogUtil.log("下载成功");
                                try {
                                    // 检验文件完整性，成功后删除旧版本的语言包
                                    String hash = Etag.file(vFile);
                                    // The Etag of the downloaded file must equal the server's
                                    // hash; a mismatch is handled like a failed download.
                                    if (mHash.equals(hash)) {
                                        mLanguageData = XmlUtils.xmlToMap(vFile);
                                        pListener.onSuccess();
                                        Log.e("启动页面：", "检查文件的完整性 成功-------- ");
                                        File[] vFiles = vDir.listFiles();
                                        // Text before the last underscore marks the package
                                        // family, e.g. "pack_3.xml" gives "pack", so "pack_2.xml"
                                        // is deleted and "pack_3.xml" kept.
                                        int index = vFileName.lastIndexOf("_");
                                        String start = vFileName.substring(0, index);
                                        if (vFiles != null && vFiles.length > 0) {
                                            for (File file : vFiles) {
                                                if (file.getName().contains(start) && !file.getName().equalsIgnoreCase(vFileName)) {
                                                    file.delete();
                                                }
                                            }
                                        }
                                    } else {
                                        // Calls this callback's own onFailure, which deletes the
                                        // bad file and starts the local fallback.
                                        onFailure(null, null);
                                        Log.e("启动页面：", "检查文件的完整性 失败-------- ");
                                    }
                                } catch (IOException aE) {
                                    aE.printStackTrace();
                                    onFailure(null, null);
                                    Log.e("启动页面：", "检查文件的完整性 IOException-------- ");
                                }
                            }

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                                LogUtil.log("下载失败");
                                if (vFile.exists()) {
                                    vFile.delete();
                                }
                                Log.e("启动页面：", "检查文件的完整性 下载失败--------" + " ");
                                // Resolves to the enclosing listener's onFail, so a failed
                                // download ends in the local fallback.
                                onFail();
                            }
                        });
                    }


                }
            }


            @Override
            public void onFail() {
                // 下载失败
                Log.e("启动页面：", "下载失败 --------" + " ");
                // Uses whatever files are already in the language folder when the server or
                // download fails.
                initDataforLocate(vDir.listFiles(), vLanguage, vCountry, pListener);
            }
        });
    }

    /**
     * 根据 本地已有文件加载数据
     *
     * @param pFiles
     * @param pLanguage
     * @param pCountry
     */
    private static void initDataforLocate(File[] pFiles, String pLanguage, String pCountry, ILoadingLanguageListener pListener) {
        boolean isFileExist = false;
        if (pFiles != null && pFiles.length > 0) {

            for (File file : pFiles) {
                // Takes the first file whose name starts with the prefixed language, whatever
                // version it is.
                if (file.getName().startsWith(pLanguage)) {
                    mLanguageData = XmlUtils.xmlToMap(file);
                    isFileExist = true;
                    if (pListener != null)
                        pListener.onSuccess();
                    Log.e("启动页面：", "本地有资源文件 --------" + " ");
                    break;
                }
            }
        }

        // With no local file, the first bundled asset whose name starts with zh_ALL is used.
        if (!isFileExist) {
            Log.e("启动页面：", "加载默认语言 --------" + " ");
            try {
                AssetManager am = MainApplication.getInstance().getResources().getAssets();
                String[] files = am.list("language");
                for (String file : files) {
                    if (file.startsWith("zh_ALL")) {
                        InputStream is = am.open("language/" + file);
                        mLanguageData = XmlUtils.xmlToMap(is);
                        if (pListener != null)
                            pListener.onSuccess();
                        return;
                    }
                }

            } catch (IOException e) {
                Log.e("启动页面：", "加载默认语言 printStackTrace--------" + " ");
                e.printStackTrace();
            }
            // Reached when no asset matched or listing the assets failed; only then is the caller
            // told onFail.
            Log.e("启动页面：", "加载默认语言 失败--------" + " ");
            if (pListener != null)
                pListener.onFail();
        }
    }


    /**
     * Asks the server for the package URL and hash. A reply counts as success only when it parses
     * as a PackageModel with code 0 and also has a top-level "hash" field. mFileUrl and mHash are
     * set before pListener.onSuccess, so loading's callback can read them.
     */
    private void requestWeb(String pLanguage, String pCountry, final ILoadingLanguageListener pListener) {
        Map<String, String> map = new HashMap<>();
        StringBuilder url = new StringBuilder();
        url.append("http://down.vendor.example").append("/appLanguage?")
                .append("language=").append(pLanguage)
                .append("&region=").append(pCountry);
        map.put("url", url.toString());
        Log.e("dev", "url = " + map.get("url"));

        Observer<ResponseBody> responseBodyObserver = new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable pThrowable) {
                pThrowable.printStackTrace();
                pListener.onFail();
            }

            @Override
            public void onNext(ResponseBody pResponseBody) {
                String json;
                try {
                    json = pResponseBody.string();
                    LogUtil.e(json);
                    Gson gson = new Gson();
                    PackageModel<String> packageModel =null;
                    try {
                        packageModel = gson.fromJson(json, new
                                TypeToken<PackageModel<String>>() {
                                }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                        pListener.onFail();
                    }

                    if (packageModel != null && packageModel.code == 0) {
                        mFileUrl = packageModel.getData();
                        JSONObject jsonObject = new JSONObject(json);
                        // A missing "hash" field throws JSONException and is reported as a
                        // failure.
                        mHash = jsonObject.getString("hash");
                        pListener.onSuccess();
                    } else {
                        pListener.onFail();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    pListener.onFail();
                } catch (JSONException e) {
                    e.printStackTrace();
                    pListener.onFail();
                }
            }
        };

        ConnectServiceImpl.DynamicUrl(map, responseBodyObserver);
    }

    /**
     * Reloads synchronously from disk when the table is empty. Each key found is saved to
     * SharedPre, and a key not found is read back from SharedPre or returned as DEFAULTMESSAGE2.
     */
    public String getString(String pString) {
        if (mLanguageData == null || mLanguageData.size() == 0) {
            // 防止初始化不成功，致语言包为空情况
            reInitInstance();
        }
        if (mLanguageData != null) {
            if (mLanguageData.containsKey(pString)) {
                SharedPre.getInstance(MainApplication.getInstance()).putString(pString, mLanguageData.get(pString));
                return mLanguageData.get(pString);
            } else {
                return SharedPre.getInstance(MainApplication.getInstance()).getString(pString, DEFAULTMESSAGE2);
            }
        } else {
            return SharedPre.getInstance(MainApplication.getInstance()).getString(pString, DEFAULTMESSAGE2);
        }
    }

    public boolean isInit() {
        return mLanguageData != null;
    }

    /**
     * Replaces the shared table directly, bypassing file loading.
     */
    public static void setInstance(Map<String, String> languageData) {
        mLanguageData = languageData;
    }

    /**
     * 重置语言包
     * 防止字符资源丢失的情况
     */
    public static void reInitInstance() {
        // Repeats the folder setup from loading, so this synchronous reload reads the same
        // language folder.
        File vDownloadDir = MainApplication.getInstance().getExternalCacheDir() == null ? new File(C.DownloadPath) : MainApplication.getInstance().getExternalCacheDir();
        String vDirStr = vDownloadDir + "/language";
        FileUtil.initDir(vDirStr);
        final File vDir = new File(vDirStr);
        File[] files = vDir.listFiles();

        // 获取当前语言
        Locale locale = MainApplication.getInstance().getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        Log.e("启动页面：", "防止字符资源为空 重置-------- ");
        // Uses the overload without a listener, so it only fills the table and reports nothing.
        initDataforLocate(files, language, country);
    }

    private static void initDataforLocate(File[] files, String language, String country) {
        boolean isFileExist = false;
        if (files != null && files.length > 0) {
            for (File file : files) {
                // Here the language is the raw locale code, so the prefix is added to match the
                // same files that loading saves.
                if (file.getName().startsWith("fengkong_" + language)) {
                    mLanguageData = XmlUtils.xmlToMap(file);
                    isFileExist = true;
                    break;
                }
            }
        }
        // 本地已有语言包时不再用默认语言覆盖
        if (isFileExist) {
            return;
        }

        Log.e("启动页面：", "加载默认语言 --------" + " ");
        try {
            AssetManager am = MainApplication.getInstance().getResources().getAssets();
            String[] fs = am.list("language");
            for (String f : fs) {
                // Loads the first bundled asset whose name contains zh_ALL; if none exists, the
                // table is left as it was.
                if (f.contains("zh_ALL")) {
                    InputStream is = am.open("language/" + f);
                    mLanguageData = XmlUtils.xmlToMap(is);
                    return;
                }
            }

        } catch (IOException e) {
            Log.e("启动页面：", "加载默认语言 printStackTrace--------" + " ");
            e.printStackTrace();
        }
        Log.e("启动页面：", "加载默认语言 失败--------" + " ");
    }
}
