/*
 * Same setup as BaseTabActivity, for plain activities shown inside a tab. At creation the saved
 * credentials go into a default uncaught exception handler, which replaces any earlier one
 * process-wide. getResources resets the configuration to defaults, which forces fontScale back to
 * 1 before returning the resources.
 */
package com.pelronex.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

//标签页中的标签页
public class BaseTabtabActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
		String username = sharedPref.getString("username", "");
		String password=sharedPref.getString("password", "");
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(getApplicationContext(),username,password));
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config=new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics());
		return res;
	}
}
