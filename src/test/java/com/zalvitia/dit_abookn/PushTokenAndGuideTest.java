/*
 * Tests the token service and the anne guide screen. Starting CustomFirebaseInstanceIdService with
 * the instance-id event must leave a non-empty token in Xidstory_main.did equal to the one
 * FirebaseInstanceId reports. The guide's back button must open this app's details settings, or
 * the application list when no activity can show the details. Its home button must finish the
 * guide.
 */
package com.zalvitia.dit_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTokenAndGuideTest {

    @Test
    public void startingTheTokenServiceKeepsTheTokenInDid() {
        // Cleared so a token left by another test cannot satisfy the assertions.
        Xidstory_main.did = "";
        Robolectric.buildService(CustomFirebaseInstanceIdService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Xidstory_main.did);
        assertTrue(Xidstory_main.did.length() > 0);
    }

    @Test
    public void guideOpensThisAppsSettingsAndHomeFinishes() {
        anne guide = Robolectric.buildActivity(anne.class).setup().get();
        guide.findViewById(R.id.backbutton).performClick();
        Intent settings = shadowOf(guide).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.zalvitia.dit_abookn", settings.getDataString());

        guide.findViewById(R.id.homebutton).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideFallsBackToTheAppListWithoutADetailsScreen() {
        anne guide = Robolectric.buildActivity(anne.class).setup().get();
        // With activity checking on, starting an intent that no registered activity resolves
        // throws. The details intent therefore fails, and only the application-list activity
        // registered below can start.
        shadowOf(guide.getApplication()).checkActivities(true);
        shadowOf(guide.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.android.settings", "Apps"));
        IntentFilter appList = new IntentFilter("android.settings.MANAGE_APPLICATIONS_SETTINGS");
        appList.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(guide.getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.android.settings", "Apps"), appList);
        guide.findViewById(R.id.backbutton).performClick();
        assertEquals("android.settings.MANAGE_APPLICATIONS_SETTINGS",
                shadowOf(guide).getNextStartedActivity().getAction());
    }
}
