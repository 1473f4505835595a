/*
 * Runs the storage and phone-state permission flow for the Start screen. If the permissions are
 * already granted, the banner ad loads at once. Otherwise Start shows its rationale dialog with a
 * retry callback, or the system prompt is opened. Start forwards the result to
 * onRequestPermissionsResult, which handles only request code 3 and then loads the ad or shows a
 * warning.
 */
package icy.shakeshake;

import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.PermissionRequest;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

final class StartPermissions {
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    static void requestPermissions(Start start) {
        if (PermissionUtils.hasSelfPermissions(start, PERMISSIONS)) {
            start.loadAd();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(start, PERMISSIONS)) {
            start.showPermissionRationale(new RetryCallback(start));
        } else {
            // Code 3 must match the case below, because a mismatched code would leave the answer
            // unhandled.
            ActivityCompat.requestPermissions(start, PERMISSIONS, 3);
        }
    }

    static void onRequestPermissionsResult(Start start, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    start.loadAd();
                } else {
                    // No rationale after a denial means the prompt will not be shown again, so the
                    // SD-card warning that points to settings replaces the lag warning.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(start, PERMISSIONS)) {
                        start.showSdCardWarning();
                    } else {
                        start.showLagWarning();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps Start weakly so the rationale dialog does not hold a destroyed activity. proceed
     * re-requests with code 3, cancel shows the lag warning, and both do nothing once Start is
     * collected.
     */
    private static final class RetryCallback implements PermissionRequest {
        private final WeakReference<Start> startRef;

        private RetryCallback(Start start) {
            startRef = new WeakReference<>(start);
        }

        @Override
        public void proceed() {
            Start start = startRef.get();
            if (start != null) {
                ActivityCompat.requestPermissions(start, PERMISSIONS, 3);
            }
        }

        @Override
        public void cancel() {
            Start start = startRef.get();
            if (start != null) {
                start.showLagWarning();
            }
        }
    }
}
