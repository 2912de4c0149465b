/*
 * Acts as the launcher activity. It wires three buttons to their screens, makes sure the login
 * table exists, and sends the user to the login screen when the table has no row. It also
 * schedules an hourly alarm for ManboAlarmReceiver. Its static fields carry login and session
 * values between activities. loginActivity fills several of them after a successful login, so a
 * read made before any login sees the empty defaults.
 */
package com.zalvitia.dit_abookn;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.PersistentCookieStore;

/**
 * The launcher. Holds the app-wide state the other screens read and write, and opens them.
 */
public class Xidstory_main extends Activity {

	/**
	 * Static fields live as long as the process, not the activity: strings start empty and numbers
	 * start at zero.
	 */
	static String did = "";
	static String xidid = "";
	static String xidpass = "";
	static String xidname = "";
	static String xiddeptnm = "";
	static String mac_id = "";
	static String mac_name = "";
	static String sitename = "";
	static int studentgubun;
	static int todaycount;
	static long logouttime;
	/**
	 * The cookie stores stay null until other code assigns them.
	 */
	static PersistentCookieStore myCookieStoremain;
	static PersistentCookieStore tempCookieStoremain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xidstory_main);

		openOnClick(R.id.jobnoticebutton, JobNotice.class);
		openOnClick(R.id.chartbutton, Dit_Chart_Web.class);
		openOnClick(R.id.annebutton, anne.class);

		// The other screens read the login from xid_log2 and fail without the table.
		SQLiteDatabase webDB = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
		// xid_sgubun is created here, but the login insert gives it no value.
		webDB.execSQL("create table if not exists xid_log2(xid_id TEXT,xid_pass TEXT,xid_name TEXT,xid_reid TEXT,xid_gubun TEXT,xid_sgubun TEXT);");
		Cursor myCursor = webDB.rawQuery("select xid_id from xid_log2", null);
		// Any row counts as logged in; its contents are not checked.
		boolean loggedIn = myCursor.getCount() > 0;
		myCursor.close();
		webDB.close();
		if (!loggedIn) {
			// Login is started on top of this screen, so the launcher stays underneath and shows
			// again once login finishes.
			startActivity(new Intent(getApplicationContext(), loginActivity.class));
		}

		// ManboAlarmReceiver stores the day's step count on each alarm.
		PendingIntent manbo = PendingIntent.getBroadcast(this, 0, new Intent(this, ManboAlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The PendingIntent always has the same request code and intent, so each onCreate replaces
		// the one alarm rather than adding another. The first alarm fires about an hour after
		// launch, then roughly hourly as the inexact schedule allows, and it wakes the device.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, manbo);
	}

	/**
	 * The screen class is captured as final, so each listener opens its own screen.
	 */
	private void openOnClick(int buttonId, final Class<? extends Activity> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), screen));
			}
		});
	}
}
