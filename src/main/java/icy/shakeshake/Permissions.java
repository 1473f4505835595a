/*
 * Runs the storage and phone-state permission flow for MainActivity. requestPermissions takes one
 * of three paths: it goes straight to the interstitial, has the activity show a rationale with a
 * retry callback, or asks the system. The activity must forward its permission result to
 * onRequestPermissionsResult, which acts only on request code 1 and then picks either the
 * interstitial or a warning.
 */
package icy.shakeshake;

import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.PermissionRequest;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

final class Permissions {
    /**
     * Both permissions are checked and requested as a set, so a grant of only one counts as a
     * denial.
     */
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    static void requestPermissions(MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            activity.showInterstitial();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
            activity.showPermissionDialog(new RetryCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
        }
    }

    static void onRequestPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.showInterstitial();
                } else {
                    // After a denial, a false rationale flag means the system will no longer show
                    // the prompt. In that case the warning that points to settings is shown
                    // instead of the lag warning.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
                        activity.showSdCardWarning();
                    } else {
                        activity.showLagWarning();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly so a pending rationale dialog does not keep it alive. If the
     * activity has been collected, proceed and cancel do nothing. proceed re-requests with code 1
     * so the answer reaches the result handler above.
     */
    private static final class RetryCallback implements PermissionRequest {
        private final WeakReference<MainActivity> activityRef;

        private RetryCallback(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
            }
        }

        @Override
        public void cancel() {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.showLagWarning();
            }
        }
    }
}
