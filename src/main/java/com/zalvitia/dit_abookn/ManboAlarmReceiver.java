/*
 * Records a step count at most once per day when its broadcast arrives. onReceive registers a
 * listener on the step counter sensor at the fastest rate. The first reading opens the xid_menu
 * database; if the manbo table has no row for today and the reading is non-zero, it inserts the
 * date, time and count and copies the count to Xidstory_main.todaycount. The listener then closes
 * the database and unregisters itself, so each broadcast stores at most one reading.
 */
package com.zalvitia.dit_abookn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ManboAlarmReceiver extends BroadcastReceiver {

	
	static TextView manbotext;
	private SensorManager sensorManager;    
	private Sensor stepCountSensor;
	
	static int todaycount;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.e("Manbo","Alarm");
		final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);     
		Sensor stepCountSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        sensorManager.registerListener(new SensorEventListener(){
        	 public void onSensorChanged(SensorEvent event) {
     	        Log.e("Manbo","Alarm_OnChange");
     	        
           	        	// The step counter reports a running total since the last reboot, not the
           	        	// steps since the alarm; the float is cut to an int.
           	        	int binfo=(int)event.values[0];
           	        
           	        long  nowdate=System.currentTimeMillis();
           	        Date date = new Date(nowdate);
           	        // rday is eight digits of year, month and day and serves as the per-day key;
           	        // rtime is hours and minutes, so 14:05 gives 1405.
           	        SimpleDateFormat sdfNow1 = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
           	        SimpleDateFormat sdfNow2 = new SimpleDateFormat("HHmm", Locale.KOREA);
           	        String rday=sdfNow1.format(date);
           	        String rtime=sdfNow2.format(date);
           	 
           	        
           	        SQLiteDatabase mydata = context.getApplicationContext().openOrCreateDatabase("xid_menu",Context.MODE_PRIVATE,null);
                    mydata.execSQL("create table if not exists manbo(sun INTEGER PRIMARY KEY AUTOINCREMENT,rdate TEXT,rtime TEXT,rcount TEXT);");
                    Cursor checkcursor = mydata.rawQuery("select * from manbo where rdate='"+ rday +"'", null);
              		checkcursor.moveToFirst();        
              		// Example: the first broadcast of a day reading 5230 inserts a row, and a
              		// later one reading 6000 finds that row and stores nothing. A reading of 0 is
              		// skipped, so a later broadcast can still write the day's row.
              		if((checkcursor.getCount()==0) && binfo!=0 ){
               	       	 mydata.execSQL("insert into manbo(rdate,rtime,rcount) values('"+ rday +"','"+rtime+"','"+Integer.toString(binfo)+"');");
               	       	Xidstory_main.todaycount=binfo;
               	    }
              		checkcursor.close();
             		mydata.close();
             		// Unregistering inside the first event means each broadcast's listener handles
             		// only one reading.
             		sensorManager.unregisterListener(this);
     	    }

        	
        	@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				
			}},stepCountSensor, SensorManager.SENSOR_DELAY_FASTEST);
	
	}

}
