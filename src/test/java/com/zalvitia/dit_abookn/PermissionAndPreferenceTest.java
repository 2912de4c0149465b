/*
 * Tests LocationPermission and XidPreference. The first test checks that the BLE scan permission
 * is requested with code 9358. It also checks that a matching code with PERMISSION_GRANTED counts
 * as granted, while another code, a denial or empty arrays do not. The other tests check that
 * values saved by XidPreference come back into Xidstory_main's static fields and plain getters.
 * They also check that add_cookie fills tempCookieStoremain with the saved session cookie and an
 * encrypted client-type cookie.
 */
package com.zalvitia.dit_abookn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.polidea.rxandroidble2.RxBleClient;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionAndPreferenceTest {

    @Test
    public void blePermissionIsRequestedAndItsResultChecked() {
        Xidstory_main activity = App.launch();
        RxBleClient ble = RxBleClient.create(activity);
        // The first permission RxBleClient recommends for the running SDK; only that one is
        // expected in the request.
        String first = ble.getRecommendedScanRuntimePermissions()[0];
        LocationPermission.requestLocationPermission(activity, ble);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(9358, request.requestCode);
        assertArrayEquals(new String[]{first}, request.requestedPermissions);

        String[] asked = {first};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        assertTrue(LocationPermission.isRequestLocationPermissionGranted(9358, asked, granted, ble));
        // The same permissions and grant under another request code must not count.
        assertFalse(LocationPermission.isRequestLocationPermissionGranted(1, asked, granted, ble));
        assertFalse(LocationPermission.isRequestLocationPermissionGranted(9358, asked,
                new int[]{PackageManager.PERMISSION_DENIED}, ble));
        assertFalse(LocationPermission.isRequestLocationPermissionGranted(9358, new String[0], new int[0], ble));
    }

    @Test
    public void preferencesKeepTheLoginValuesAndPlainValues() {
        XidPreference pref = new XidPreference(RuntimeEnvironment.getApplication());
        pref.put_main_value("20231001", "dit2023!", "김민준", "token-9", "1", "기계공학과", "AA:BB", "beacon");
        // The fields are cleared first, so the assertions below pass only if get_main_value wrote
        // them.
        Xidstory_main.xidid = "";
        Xidstory_main.studentgubun = 0;
        pref.get_main_value();
        assertEquals("20231001", Xidstory_main.xidid);
        assertEquals("dit2023!", Xidstory_main.xidpass);
        assertEquals("김민준", Xidstory_main.xidname);
        assertEquals("token-9", Xidstory_main.did);
        assertEquals(1, Xidstory_main.studentgubun);
        assertEquals("기계공학과", Xidstory_main.xiddeptnm);
        assertEquals("beacon", Xidstory_main.mac_name);

        // Plain int values are stored too; a missing key returns the given default, 7 here.
        pref.put("steps", 1234);
        assertEquals(1234, pref.getValue("steps", 0));
        assertEquals(7, pref.getValue("missing", 7));
    }

    @Test
    public void addCookiePutsTheSessionAndClientTypeCookiesInTheStore() throws Exception {
        XidPreference pref = new XidPreference(RuntimeEnvironment.getApplication());
        // The domain localhost must carry over to every cookie in the store.
        pref.put_cookie("JSESSIONID", "abc123", "localhost", "/");
        Xidstory_main.xidid = "20231001";
        Xidstory_main.sitename = "dit";
        Xidstory_main.studentgubun = 1;
        pref.add_cookie();
        Map<String, String> cookies = new HashMap<>();
        for (Cookie cookie : Xidstory_main.tempCookieStoremain.getCookies()) {
            assertEquals("localhost", cookie.getDomain());
            cookies.put(cookie.getName(), cookie.getValue());
        }
        assertEquals("abc123", cookies.get("JSESSIONID"));
        // The client-type cookie is kisa cipher text of a comma-separated list. Field 1 is the id,
        // field 3 is STUDENT for studentgubun 1, and field 0 is field 4 reversed: if field 4 were
        // "abc", field 0 would be "cba".
        String[] clientType = new kisa().sdecrypt(cookies.get("xidstory_client_type")).split(",");
        assertEquals("20231001", clientType[1]);
        assertEquals("STUDENT", clientType[3]);
        assertEquals(new StringBuilder(clientType[4]).reverse().toString(), clientType[0]);
    }
}
