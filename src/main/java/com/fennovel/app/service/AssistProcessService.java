/*
 * Hands out one of two AIDL binders, chosen by an int extra, and watches the app's main process.
 * The network binder takes a request name, a caller id and a parameter map. It escapes the map
 * values, calls a method of ConnectServiceImpl by reflection, and turns the reply into a
 * compressed-JSON EventBus event typed by a field of ServiceApi, or into a failure event through
 * doFailure. The other binder counts the plain files in a folder. onCreate starts a thread that
 * waits 10 seconds and then launches a loop that checks every 2 seconds: it restarts the auxiliary
 * service while the main process is alive, and it kills this process once the stored app status
 * turns false.
 */
package com.fennovel.app.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.aidl.IAccessNetworksAidl;
import com.fennovel.app.aidl.IAssistProcessAidl;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ZipUtils;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Observer;

/**
 * 功能描述：辅助进程Service
 */

public class AssistProcessService extends Service {

    public static final String ACTION = "com.fennovel.app.service.assistprocess";

    public static final String TAG = "Terran_A";

    private int fileCnt = 0;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.e(TAG,"---------onBind-------");
        int bindcode = intent.getIntExtra("assistprocess_bindcode", -1);
        // Bind code 0 gives the network binder; 1 and every other value, including -1 for a
        // missing extra, give the file-count binder.
        switch (bindcode) {
            case 0:
                return (IBinder) new AccessNetworkServiceImpl();
            case 1:
                return (IBinder) new MyRemoteServiceImpl();
            default:
                return (IBinder) new MyRemoteServiceImpl();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //在独立进程中监测主进程是否存活
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //sleep 10s后开始监测
                    Thread.sleep(10 * 1000);

                    // checkProcessIsRun starts its own thread, so this startup thread ends right
                    // after the call.
                    checkProcessIsRun();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private class MyRemoteServiceImpl extends IAssistProcessAidl.Stub {

        @Override
        public int getFileCnt(String path) throws RemoteException {
            Log.e(TAG,"path: "+path);
            File rootFile = new File(path);
            if(!rootFile.exists() || !rootFile.isDirectory()){
                // A missing path returns 0.
                return 0;
            }
            File[] files = rootFile.listFiles();
            // listFiles returns null on an I/O error, and that case also reports 0.
            if(files==null) return 0;
            int cnt = 0;
            for(int i=0;i<files.length;i++){
                // Counts only plain files directly in the folder, not subfolders. Each call
                // counts afresh: two calls on a folder of 3 files return 3 both times.
                if(files[i].isFile()) cnt++;
            }

            return cnt;
        }
    }

    private class AccessNetworkServiceImpl extends IAccessNetworksAidl.Stub {

        /**
         * 网络请求
         *
         * @param methodName 所要调用的请求名称，与 com.fennovel.app.protocol.ServiceApi 中的属性名称一样
         * @param caller     唯一标识
         * @param map        请求参数
         */
        @Override
        public void ConnectMethod(String methodName, String caller, Map map)
                throws RemoteException {
            try {
                // Reflection failures are only printed, so no failure event reaches the caller for
                // them.
                CallMethod(methodName, caller, map);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // 获取网络数据，并通过EventBus推送结果

        public void CallMethod(final String methodName, final String caller, Map map)
                throws ClassNotFoundException, NoSuchMethodException,
                IllegalAccessException, InstantiationException,
                InvocationTargetException {
            // The checks run in order and the last match wins, e.g. a name containing both "GET"
            // and "DynamicUrl" uses "DynamicUrl". Matching is by substring, so "register" selects
            // "reg".
            String method = "connect";

            if (methodName.contains("reg")) {
                method = "reg";
            }
            if (methodName.contains("GET")) {
                method = "GET";
            }
            if (methodName.contains("fiel")) {
                method = "fiel";
            }
            if (methodName.contains("DynamicUrl")) {
                method = "DynamicUrl";
            }

            // Values are rewritten in the caller's map, and each value must be a String or the
            // cast throws. "%" is escaped first so that the "%" in later escapes is not encoded
            // again: "a#b" becomes "a%23b", while doing "#" first would have turned it into
            // "a%2523b".
            Iterator iterator = map.entrySet().iterator();
            Map.Entry entry = null;
            while (iterator.hasNext()) {
                entry = (Map.Entry) iterator.next();
                if (((String) entry.getValue()).contains("%")) {
                    String str = (String) entry.getValue();
                    str = str.replace("%", URLEncoder.encode("%"));
                    entry.setValue(str);
                }

                if (((String) entry.getValue()).contains("#")) {
                    String str = (String) entry.getValue();
                    str = str.replace("#", URLEncoder.encode("#"));
                    entry.setValue(str);
                }

                if (((String) entry.getValue()).contains("&")) {
                    String str = (String) entry.getValue();
                    str = str.replace("&", URLEncoder.encode("&"));
                    entry.setValue(str);
                }
                if (((String) entry.getValue()).contains("+")) {
                    String str = (String) entry.getValue();
                    str = str.replace("+", URLEncoder.encode("+"));
                    entry.setValue(str);
                }
            }

            // The target method is looked up by name with a (Map, Observer) signature, on a fresh
            // instance created for every request.
            Class clazz = Class.forName("com.fennovel.app.protocol.ConnectServiceImpl");
            Method inmethod = clazz.getMethod(method, Map.class, Observer.class);
            Object obj = clazz.newInstance();
            inmethod.invoke(obj, map, new Observer<ResponseBody>() {
                @Override
                public void onCompleted() {
                    return;
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    doFailure(methodName, caller, e.getMessage());
                }

                @Override
                public void onNext(ResponseBody responseBody) {

                    String json = null;
                    try {
                        json = responseBody.string();
                        // optInt gives 0 when "code" is missing, so the string is "0". A 405 logs
                        // the user out and posts no event at all.
                        String code = new JSONObject(json).optInt("code") + "";
                        if (code.equals("405")) {
                            AppManager.logout(MainApplication.getInstance().getApplicationContext());
                            return;
                        }
                        // Subscribers receive the JSON compressed by ZipUtils, not the raw reply
                        // text.
                        json = ZipUtils.compress(json);
                        Class claszz = Class.forName("com.fennovel.app.protocol.ServiceApi");
                        // ServiceApi must declare a field named exactly like methodName. Its value
                        // is the Type subscribers use to parse the reply, and a missing field ends
                        // in a failure event.
                        Field declaredField = claszz.getDeclaredField(methodName);
                        Object obj = claszz.newInstance();

                        // 声明EventBus事件
                        EventBusModel eventBusModel = new EventBusModel(C.message.getSuccessFlag(methodName));
                        // caller lets each subscriber pick out the replies meant for its own
                        // request.
                        eventBusModel.caller = caller;
                        eventBusModel.json = json;
                        eventBusModel.cls = (Type) declaredField.get(obj);
                        EventBus.getDefault().post(eventBusModel);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        doFailure(methodName, caller, "暂时无法获取数据");
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        doFailure(methodName, caller, "暂时无法获取数据");
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                        doFailure(methodName, caller, "暂时无法获取数据");
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        doFailure(methodName, caller, "暂时无法获取数据");
                    } catch (Exception e) {
                        e.printStackTrace();
                        doFailure(methodName, caller, "暂时无法获取数据");
                    }
                }
            });
        }
    }

    /**
     * The failure event carries the error text, uncompressed, in json, and uses PackageModel as
     * its type.
     */
    private void doFailure(String methodName, String caller, String throwable) {
        EventBusModel eventBusModel;
        eventBusModel = new EventBusModel(C.message.getFailureFlag(methodName));
        eventBusModel.caller = caller;
        eventBusModel.json = throwable;
        eventBusModel.cls = new TypeToken<PackageModel>() {}.getType();
        EventBus.getDefault().post(eventBusModel);
    }

    /**
     * 功能描述：每2s判断主进程是否活着
     */
    private void checkProcessIsRun() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop has no exit other than killProcess; an InterruptedException is printed
                // and polling goes on.
                while (true) {

                    try {
                        Thread.sleep(2 * 1000);

                        // When the stored app status is true and the main process is alive,
                        // AuxiliaryProcessService is started by its action if it is not already
                        // running. setPackage limits the intent to this app.
                        if (SharedPre.getInstance(AssistProcessService.this).getAppstatus() && checkMainprocessIsRun()) {
                            if (!isServiceWork(AssistProcessService.this, "com.fennovel.app.service.AuxiliaryProcessService")) {
                                Intent intent = new Intent();
                                intent.setAction("com.fennovel.app.service.auxiliaryprocess");
                                intent.setPackage(getPackageName());
                                startService(intent);
                            }

                        } else {
                            // If the status is true but the main process is not alive, nothing is
                            // done and polling continues. Only a false status ends this process.
                            if (!SharedPre.getInstance(AssistProcessService.this).getAppstatus()) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 功能描述：判断主进程是否活着
     *
     * @return 主进程是否活着
     */
    public boolean checkMainprocessIsRun() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        // The main process is the one whose name equals the package name. Importance levels such
        // as background or cached count as not alive.
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
            if (appProcess.processName.equals(getPackageName())) {
                //进程处于服务、可见或前台状态时视为存活
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public boolean isServiceWork(Context context, String myservice) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 running services are checked, compared by class name.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(100);
        if (runningService.size() <= 0) return false;
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals(myservice)) {
                return true;
            }
        }
        return false;
    }
}
