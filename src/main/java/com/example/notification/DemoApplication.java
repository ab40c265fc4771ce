/*
 * Stores the application context in a static field for code that runs outside any activity, then
 * registers the app with MiPush using APP_ID and APP_KEY.
 */
package com.example.notification;

import android.app.Application;
import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

/*
 * the application; keeps its context for the tasks that outlive an activity
 */
public class DemoApplication extends Application {

	public static Context context;
	private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
	private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		MiPushClient.registerPush(this, APP_ID, APP_KEY);
	}
}
