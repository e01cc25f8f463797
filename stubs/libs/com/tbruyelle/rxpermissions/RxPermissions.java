// Stand-in for RxPermissions (com.tbruyelle.rxpermissions, RxJava 1): asks for runtime permissions and emits whether all are granted.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.subjects.AsyncSubject;

public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits true once every permission is granted, at once when they already are; false when any is refused or undeclared. */
    public Observable<Boolean> request(String... permissions) {
        // The permissions are checked and asked for during this call; RxPermissions itself waits
        // until the returned Observable is subscribed to.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        if (!declared(missing)) {
            return Observable.just(false);
        }
        Requester requester = new Requester();
        activity.getFragmentManager().beginTransaction().add(requester, null).commitNowAllowingStateLoss();
        requester.requestPermissions(missing.toArray(new String[0]), 1);
        return requester.answer;
    }

    private boolean declared(List<String> permissions) {
        try {
            String[] requested = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return requested != null && Arrays.asList(requested).containsAll(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Headless fragment that receives the system's answer. */
    public static class Requester extends Fragment {

        final AsyncSubject<Boolean> answer = AsyncSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            answer.onNext(granted);
            answer.onCompleted();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
