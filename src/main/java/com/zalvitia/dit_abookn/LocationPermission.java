/*
 * Asks for, and checks, the runtime permission that RxBleClient recommends for BLE scanning.
 * requestLocationPermission sends the request under a fixed request code. The activity's
 * permission result callback then passes its arguments to isRequestLocationPermissionGranted,
 * which accepts only that code.
 */
package com.zalvitia.dit_abookn;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.polidea.rxandroidble2.RxBleClient;

public class LocationPermission {

    private static final int REQUEST_PERMISSION_BLE_SCAN = 9358;
    /**
     * No instances; both methods are static.
     */
    private LocationPermission() {
    }

    /**
     * Only the first recommended permission is requested, so the recommended array must not be
     * empty.
     */
    public static void requestLocationPermission(Activity activity, RxBleClient bleClient) {
        ActivityCompat.requestPermissions(
                activity,
                new String[]{bleClient.getRecommendedScanRuntimePermissions()[0]},
                REQUEST_PERMISSION_BLE_SCAN
        );
    }

    /**
     * True when any returned permission in the recommended list was granted; grantResults is
     * indexed in step with permissions. Any other request code gives false.
     */
    public static boolean isRequestLocationPermissionGranted(int requestCode, String[] permissions, int[] grantResults, RxBleClient bleClient) {
        if (requestCode != REQUEST_PERMISSION_BLE_SCAN) return false;

        String[] manifestPermission = bleClient.getRecommendedScanRuntimePermissions();
        for (int i = 0; i < permissions.length; i++) {
            for (String rp : manifestPermission) {
                if (permissions[i].equals(rp) && grantResults[i] == PackageManager.PERMISSION_GRANTED) return true;
            }
        }

        return false;
    }
}
