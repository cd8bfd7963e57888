package com.zalderia.health.dfu.scanner;

import android.app.Activity;
import android.os.Bundle;

/**
 Empty activity created when user clicks the notification during file transfer. It closes itself immediately.
 */
public class NotificationActivity extends Activity {
	@Override
	protected void onCreate(final Bundle b) {
		super.onCreate(b);

		// This activity is launched when user open the notification during a transmission
		// Here we can place code to display some information about the progress, etc
		// For now it's empty and works as simple shown/hide notification
		if(isTaskRoot()){

		}
		this.finish();
	}
}
