package com.fennovel.app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.fennovel.app.MainApplication;
import com.fennovel.app.aidl.IAccessNetworksAidl;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends API calls to AssistProcessService's network binder (bind code 0). Each call becomes the
 * request map {method, accessToken (when signed in), arg0, arg1, ...}; the reply comes back as an
 * EventBusModel whose caller is "SimpleClassName.method" of the code that called Method. Calls
 * made before the binding is up are queued and sent once it is.
 */
public class ServiceProcessProxy {

    private static ServiceProcessProxy sInstance;

    private IAccessNetworksAidl mService;
    private boolean mBinding;
    /**
     * Each entry is {methodName, caller, map}. The mPending lock also guards mService and
     * mBinding.
     */
    private final List<Object[]> mPending = new ArrayList<>();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            List<Object[]> pending;
            synchronized (mPending) {
                // A null binder leaves the queued calls in place and unsent.
                mService = IAccessNetworksAidl.Stub.asInterface(binder);
                if (mService == null) {
                    return;
                }
                // The queue is copied and cleared under the lock, then sent in order outside it,
                // so the remote calls do not block Method callers.
                pending = new ArrayList<>(mPending);
                mPending.clear();
            }
            for (Object[] call : pending) {
                send((String) call[0], (String) call[1], (Map) call[2]);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mPending) {
                mService = null;
                // Both fields are reset so that bind() does not return early. Calls made until the
                // reconnect are queued.
                mBinding = false;
            }
            bind();
        }
    };

    private ServiceProcessProxy() {
    }

    public static synchronized ServiceProcessProxy getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceProcessProxy();
        }
        // bind() runs on every getInstance. It returns at once while bound or while a bind is
        // pending.
        sInstance.bind();
        return sInstance;
    }

    private void bind() {
        synchronized (mPending) {
            if (mService != null || mBinding) {
                return;
            }
            Context context = MainApplication.getInstance();
            Intent intent = new Intent(AssistProcessService.ACTION);
            intent.setPackage(context.getPackageName());
            intent.putExtra(C.message.ASSISTPROCESS_BINDCODE, C.message.ASSISTPROCESS_NET);
            // If bindService refuses, mBinding stays false, so the next call tries again.
            mBinding = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * @param methodName the API name, the same as the ServiceApi field
     * @param args       positional parameters, sent as arg0, arg1, ...
     */
    public void Method(String methodName, String... args) {
        // The caller must be taken here, directly in Method, so the stack walk finds the frame of
        // the code that called Method.
        String caller = getCaller();
        Map<String, String> map = new HashMap<>();
        map.put("method", methodName);
        String token = SharedPre.getInstance(MainApplication.getInstance()).getToken();
        if (!TextUtils.isEmpty(token)) {
            // With no token, the key is left out rather than sent empty.
            map.put("accessToken", token);
        }
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                // Each key is "arg" plus the position, so Method("GetCarDetail", imei) sends
                // arg0=imei. A null argument is sent as "", so its key always exists.
                map.put("arg" + i, args[i] == null ? "" : args[i]);
            }
        }
        synchronized (mPending) {
            if (mService == null) {
                // The map, including the token, is built now, not when the queued call is finally
                // sent.
                mPending.add(new Object[]{methodName, caller, map});
                bind();
                return;
            }
        }
        send(methodName, caller, map);
    }

    private void send(String methodName, String caller, Map map) {
        try {
            mService.ConnectMethod(methodName, caller, map);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * "SimpleName.method" of the first frame below this class's own frames. For an anonymous or inner class
     * the outer class is named; for an inherited field the frame's own class (the subclass that
     * declares the calling method) is named.
     */
    private static String getCaller() {
        boolean seen = false;
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            String cls = e.getClassName();
            // startsWith also matches this class's inner classes, such as ServiceProcessProxy$1.
            boolean own = cls.startsWith(ServiceProcessProxy.class.getName());
            seen |= own;
            // Frames before the first own frame are skipped, such as Thread.getStackTrace and VM
            // frames, and so are the own frames themselves.
            if (!seen || own || cls.equals(Thread.class.getName())) {
                continue;
            }
            String simple = cls.substring(cls.lastIndexOf('.') + 1);
            int inner = simple.indexOf('$');
            // For example, "a.b.FooActivity$2" becomes "FooActivity". Because the test is inner >
            // 0, a name that starts with '$' is kept whole.
            if (inner > 0) {
                simple = simple.substring(0, inner);
            }
            return simple + "." + e.getMethodName();
        }
        // No receiver that compares against a non-empty caller matches this "".
        return "";
    }
}
