/*
 * Shows a screen with two buttons. One opens the system settings page for this app, falling back
 * to the general app list, and the other closes the screen.
 */
package com.zalvitia.dit_abookn;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class anne extends Activity {
 
	static Button backbutton;
	static Button homebutton;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.anne);
		
		
		backbutton = findViewById(R.id.backbutton);
		homebutton = findViewById(R.id.homebutton);
		
		// 앱 상세 설정 화면을 연다
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageInfo pi = null;
				try {
					// If looking up the app's own package fails, pi stays null and the click does
					// nothing.
					pi = getApplicationContext().getPackageManager().getPackageInfo(
							getApplicationContext().getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
				}
				if (pi != null) {
					String data = pi.packageName;
					try {
						Intent intentSetting = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
						intentSetting.setData(Uri.parse("package:" + data));
						startActivity(intentSetting);
					} catch (ActivityNotFoundException e) {
						// If no activity handles the detail-settings action, the broader
						// app-management list opens instead.
						Intent intentSetting = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
						startActivity(intentSetting);
					}
				}
				
			}
		});
		
		
		homebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
			// Closes only this screen, returning to the previous activity in the back stack.
			finish();	
			}
		});
		
 
	
		
	}

	/**
	 * This and the following lifecycle overrides only call the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
