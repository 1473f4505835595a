/*
 * Runs the storage and phone-state permission flow for InstrumentList. If both permissions are
 * already granted, the ad loads. Otherwise the list shows its permission dialog with a retry
 * callback, or the system prompt is opened. InstrumentList forwards its result to
 * onRequestPermissionsResult, which handles only request code 0 and then loads the ad or shows a
 * warning.
 */
package icy.shakeshake;

import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.PermissionRequest;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

final class StoragePermission {
    private static final String[] PERMISSION = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    static void requestStoragePermission(InstrumentList list) {
        if (PermissionUtils.hasSelfPermissions(list, PERMISSION)) {
            list.loadAd();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(list, PERMISSION)) {
            list.showPermissionDialog(new RetryCallback(list));
        } else {
            // Code 0 ties this request to the case below, and results with any other code fall
            // through untouched.
            ActivityCompat.requestPermissions(list, PERMISSION, 0);
        }
    }

    static void onRequestPermissionsResult(InstrumentList list, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    list.loadAd();
                } else {
                    // A false rationale flag after a denial means the prompt is suppressed, so the
                    // SD-card warning is chosen over the lag warning.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(list, PERMISSION)) {
                        list.showSdCardWarning();
                    } else {
                        list.showLagWarning();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Keeps InstrumentList weakly so a pending dialog does not keep it alive, and does nothing
     * once it is collected. proceed re-requests with code 0 and cancel shows the lag warning.
     */
    private static final class RetryCallback implements PermissionRequest {
        private final WeakReference<InstrumentList> listRef;

        private RetryCallback(InstrumentList list) {
            listRef = new WeakReference<>(list);
        }

        @Override
        public void proceed() {
            InstrumentList list = listRef.get();
            if (list != null) {
                ActivityCompat.requestPermissions(list, PERMISSION, 0);
            }
        }

        @Override
        public void cancel() {
            InstrumentList list = listRef.get();
            if (list != null) {
                list.showLagWarning();
            }
        }
    }
}
