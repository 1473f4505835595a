/*
 * Runs the same storage and phone-state permission flow for ShakeShake. When the permissions are
 * already granted, initAdSystem runs at once. Otherwise the activity shows a rationale with a
 * retry callback, or the system prompt is opened. ShakeShake must forward its result to
 * onRequestPermissionsResult, which acts only on request code 2 and then starts the ad system or
 * shows one of two toasts.
 */
package icy.shakeshake;

import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.PermissionRequest;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

final class ShakePermissions {
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    static void requestPermissions(ShakeShake shake) {
        if (PermissionUtils.hasSelfPermissions(shake, PERMISSIONS)) {
            shake.initAdSystem();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(shake, PERMISSIONS)) {
            shake.askStoragePermission(new RetryCallback(shake));
        } else {
            // Code 2 must match the case below, since results carrying any other code are ignored.
            ActivityCompat.requestPermissions(shake, PERMISSIONS, 2);
        }
    }

    static void onRequestPermissionsResult(ShakeShake shake, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    shake.initAdSystem();
                } else {
                    // A false rationale flag after a denial means no further prompt will appear,
                    // so the SD-card toast is shown rather than the stutter toast.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(shake, PERMISSIONS)) {
                        shake.showSdCardToast();
                    } else {
                        shake.showStutterToast();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps ShakeShake weakly so the pending dialog does not pin it in memory, and does nothing
     * once it is gone. proceed re-requests with code 2 and cancel falls back to the stutter toast.
     */
    private static final class RetryCallback implements PermissionRequest {
        private final WeakReference<ShakeShake> shakeRef;

        private RetryCallback(ShakeShake shake) {
            shakeRef = new WeakReference<>(shake);
        }

        @Override
        public void proceed() {
            ShakeShake shake = shakeRef.get();
            if (shake != null) {
                ActivityCompat.requestPermissions(shake, PERMISSIONS, 2);
            }
        }

        @Override
        public void cancel() {
            ShakeShake shake = shakeRef.get();
            if (shake != null) {
                shake.showStutterToast();
            }
        }
    }
}
