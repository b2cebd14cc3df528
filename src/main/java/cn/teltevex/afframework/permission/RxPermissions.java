/*
 * Requests Android runtime permissions and reports through an RxJava 1 Observable whether all of
 * them were granted. request defers to requestEach, which answers already-granted permissions at
 * once. For the rest, requestEach keeps one PublishSubject per permission, shared by concurrent
 * callers, and starts ShadowActivity only for permissions not already pending. ShadowActivity
 * passes the system's answer to onRequestPermissionsResult, which emits to and completes the
 * matching subjects. request buffers one Permission per requested name and reduces them to a
 * single Boolean.
 */
package cn.teltevex.afframework.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * 运行时权限申请（RxJava 1）：未授权的权限由透明的ShadowActivity申请，
 * 全部授权时发出true，否则发出false；API 23以下始终为true
 */
public class RxPermissions {

    /**
     * Created lazily from the application context, so the singleton does not hold an activity.
     */
    private static RxPermissions instance;

    private final Context context;

    /** 正在申请中的权限 */
    private final Map<String, PublishSubject<Permission>> subjects = new HashMap<>();

    private RxPermissions(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is the one kept; later calls' contexts are not used.
     */
    public static RxPermissions getInstance(Context context) {
        if (instance == null) {
            synchronized (RxPermissions.class) {
                if (instance == null) {
                    instance = new RxPermissions(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public Observable<Boolean> request(final String... permissions) {
        // defer runs requestEach when the Observable is subscribed, not when request is called, so
        // the grant check and any activity launch wait for a subscriber.
        return Observable.defer(new Func0<Observable<Permission>>() {
            @Override
            public Observable<Permission> call() {
                return requestEach(permissions);
            }
        }).buffer(permissions.length).map(new Func1<List<Permission>, Boolean>() {
            @Override
            public Boolean call(List<Permission> results) {
                // buffer(permissions.length) gathered one result per requested name. One denial
                // makes the answer false: camera granted and storage denied gives false.
                for (Permission permission : results) {
                    if (!permission.granted) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Synchronized with onRequestPermissionsResult, so the pending map is not changed by both at
     * once.
     */
    private synchronized Observable<Permission> requestEach(String... permissions) {
        List<Observable<Permission>> list = new ArrayList<>();
        List<String> unrequested = new ArrayList<>();
        for (String permission : permissions) {
            // Below API 23, permissions are granted at install, so each one counts as granted
            // without a check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED) {
                list.add(Observable.just(new Permission(permission, true)));
                continue;
            }
            PublishSubject<Permission> subject = subjects.get(permission);
            // An existing subject means a request for this permission is already pending. This
            // caller joins it, and the permission is not asked for again.
            if (subject == null) {
                subject = PublishSubject.create();
                subjects.put(permission, subject);
                unrequested.add(permission);
            }
            list.add(subject);
        }
        // The activity receives only the newly pending permissions, so a permission already being
        // asked for is not requested twice.
        if (!unrequested.isEmpty()) {
            Intent intent = new Intent(context, ShadowActivity.class);
            intent.putExtra(ShadowActivity.EXTRA_PERMISSIONS, unrequested.toArray(new String[0]));
            // NEW_TASK is required because context is the application context, not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // concat subscribes to the sources in order, so results follow the argument order. Each
        // subject emits one value and then completes, which lets concat move on.
        return Observable.concat(Observable.from(list));
    }

    /**
     * ShadowActivity收到申请结果后调用
     */
    synchronized void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        if (permissions.length == 0 || grantResults.length == 0) {
            // 申请被中断：所有待处理的权限按未授权结束
            Map<String, PublishSubject<Permission>> pending = new HashMap<>(subjects);
            subjects.clear();
            for (Map.Entry<String, PublishSubject<Permission>> entry : pending.entrySet()) {
                entry.getValue().onNext(new Permission(entry.getKey(), false));
                entry.getValue().onCompleted();
            }
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // Removing the subject ends its pending state, so a later request for the same
            // permission starts a new ShadowActivity request. Names with no pending subject are
            // ignored.
            PublishSubject<Permission> subject = subjects.remove(permissions[i]);
            if (subject != null) {
                // grantResults is read at the same index as permissions: names [A, B] with results
                // [GRANTED, DENIED] emit A as true and B as false.
                subject.onNext(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED));
                subject.onCompleted();
            }
        }
    }
}
