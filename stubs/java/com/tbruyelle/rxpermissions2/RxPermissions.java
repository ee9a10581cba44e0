// Replacement for RxPermissions 2: asks for runtime permissions through the Activity permission API
// (a headless fragment receives the answer) when subscribed, and reports them as RxJava 2 observables.
// Permissions already granted are answered at once without asking.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

public class RxPermissions {
    private static final String FRAGMENT_TAG = "RxPermissionsFragment";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** One value: true when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        return ask(permissions).all(new Predicate<Permission>() {
            @Override
            public boolean test(Permission permission) {
                return permission.granted;
            }
        }).toObservable();
    }

    /** One value per permission, in the order given. */
    public Observable<Permission> requestEach(String... permissions) {
        return ask(permissions);
    }

    /** One value for all permissions together. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return ask(permissions).toList().map(new Function<List<Permission>, Permission>() {
            @Override
            public Permission apply(List<Permission> list) {
                StringBuilder names = new StringBuilder();
                boolean granted = true;
                boolean rationale = false;
                for (Permission p : list) {
                    names.append(names.length() > 0 ? ", " : "").append(p.name);
                    granted &= p.granted;
                    rationale |= !p.granted && p.shouldShowRequestPermissionRationale;
                }
                return new Permission(names.toString(), granted, rationale);
            }
        }).toObservable();
    }

    private Observable<Permission> ask(final String[] permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(final ObservableEmitter<Permission> emitter) {
                List<String> missing = new ArrayList<>();
                for (String p : permissions) {
                    // Every permission not yet granted is asked for, unlike RxPermissions, which
                    // answers a permission revoked by device policy as denied without asking.
                    if (!isGranted(p)) missing.add(p);
                }
                if (missing.isEmpty()) {
                    emit(permissions, emitter);
                    return;
                }
                fragment().request(missing.toArray(new String[0]), new Runnable() {
                    @Override
                    public void run() {
                        emit(permissions, emitter);
                    }
                });
            }
        });
    }

    private void emit(String[] permissions, ObservableEmitter<Permission> emitter) {
        for (String p : permissions) {
            boolean granted = isGranted(p);
            boolean rationale = !granted && Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(p);
            emitter.onNext(new Permission(p, granted, rationale));
        }
        emitter.onComplete();
    }

    private boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private PermissionsFragment fragment() {
        FragmentManager fm = activity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    /** Headless fragment that asks for permissions and runs the waiting callback on the answer. */
    public static class PermissionsFragment extends Fragment {
        private final SparseArray<Runnable> pending = new SparseArray<>();
        private int nextCode = 1;

        void request(String[] permissions, Runnable onResult) {
            int code = nextCode;
            // Each request takes its own code, cycling 1 to 200 (after 200 comes 200 % 200 + 1 =
            // 1), so requests that overlap each find their own callback in pending; the
            // RxPermissions fragment uses one fixed request code instead.
            nextCode = nextCode % 200 + 1;
            pending.put(code, onResult);
            requestPermissions(permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Runnable onResult = pending.get(requestCode);
            pending.remove(requestCode);
            if (onResult != null) onResult.run();
        }
    }
}
