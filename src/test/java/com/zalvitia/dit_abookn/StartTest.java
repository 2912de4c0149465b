/*
 * Runs the launcher activity Xidstory_main under Robolectric through App.launch(). The first test
 * checks which activity each start or button click opens. The second test checks that the launch
 * schedules an hourly alarm, then fires that alarm by hand and feeds step-counter readings.
 * Afterwards it reads the xid_menu database and Xidstory_main.todaycount to check what was kept.
 */
package com.zalvitia.dit_abookn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensLoginWithoutOneAndEachButtonItsScreen() {
        Xidstory_main main = App.launch();
        // getNextStartedActivity removes the intent it returns from the queue. Each later call
        // therefore sees only the activity started by the click just made.
        assertEquals(loginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // buttons and screens are parallel arrays: the button at index i must open the screen at
        // index i.
        int[] buttons = {R.id.jobnoticebutton, R.id.chartbutton, R.id.annebutton};
        Class<?>[] screens = {JobNotice.class, Dit_Chart_Web.class, anne.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void scheduledAlarmStoresTheDaysFirstNonzeroStepCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // The step counter is added before App.launch(), so it is already present when the launch
        // runs.
        shadowSensors.addSensor(stepCounter);
        App.launch();
        // peekNextScheduledAlarm leaves the alarm in place, and the test needs it to be repeating
        // every hour.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());

        // 0 comes first, 1234 is the first nonzero value and 5678 a later one. The expected single
        // row holding 1234 means the zero is skipped and the later reading neither adds nor
        // replaces a row.
        float[] readings = {0, 1234, 5678};
        for (float reading : readings) {
            // Sends the alarm's PendingIntent, then idles the main looper so everything it posts
            // runs before the sensor event arrives.
            alarm.operation.send();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            shadowSensors.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(stepCounter, new float[]{reading}).build());
        }

        SQLiteDatabase db = app.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        Cursor rows = db.rawQuery("select rcount from manbo", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("1234", rows.getString(0));
        rows.close();
        db.close();
        // The static field must agree with the stored row.
        assertEquals(1234, Xidstory_main.todaycount);
    }
}
