package com.example.notification;

import android.app.Application;
import android.content.Context;

/*
 * the application; keeps its context for the tasks that outlive an activity
 */
public class DemoApplication extends Application {

	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
}
