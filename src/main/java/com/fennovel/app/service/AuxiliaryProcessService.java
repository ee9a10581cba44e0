package com.fennovel.app.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fennovel.app.common.C;

/**
 * The helper service that AssistProcessService's watchdog starts (action
 * com.fennovel.app.service.auxiliaryprocess) while the app is flagged alive. It keeps a binding to
 * AssistProcessService (bind code ASSISTPROCESS_BACKUP, the IAssistProcessAidl binder) and binds
 * again when that service goes away, so the two keep each other running.
 */
public class AuxiliaryProcessService extends Service {

    /**
     * True only while a bind request has been accepted. It stops onStartCommand from binding a
     * second time.
     */
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The flag is cleared first, otherwise bindAssist would return at once and no new
            // binding would be made.
            mBound = false;
            bindAssist();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        bindAssist();
        // START_STICKY has the system recreate this service after it is killed and call
        // onStartCommand again, which binds again.
        return START_STICKY;
    }

    private void bindAssist() {
        if (mBound) {
            return;
        }
        Intent intent = new Intent(AssistProcessService.ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra(C.message.ASSISTPROCESS_BINDCODE, C.message.ASSISTPROCESS_BACKUP);
        mBound = bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients cannot bind to this service. It is only started.
        return null;
    }
}
