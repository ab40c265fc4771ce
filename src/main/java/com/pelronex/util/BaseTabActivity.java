/*
 * Base for tab host activities. On creation it installs a process-wide uncaught exception handler,
 * built with the saved username and password. Every getResources call applies a default
 * configuration first.
 */
package com.pelronex.util;

import android.app.TabActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.io.File;

public class BaseTabActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
		String username = sharedPref.getString("username", "");
		String password=sharedPref.getString("password", "");
		// The default handler is global, so the one from the most recently created activity
		// applies to all threads.
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(getApplicationContext(),username,password));
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config=new Configuration();
		// A defaulted Configuration has fontScale 1, so the user's font scaling is overridden on
		// every call.
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics());
		return res;
	}

	//删除文件或者文件夹
	public  void delete(File file) {
		if(file.isFile()){
		    file.delete(); return;
		}
		if(file.isDirectory()){  //如果是文件夹 ,处理文件夹下面的所有子文件夹和文件。
  			File []childAll=file.listFiles();
  			if(childAll!=null){
  				for (int i=0;i<childAll.length;i++) {
  					delete(childAll[i]);
  				}
  			}
  			file.delete();
	   }
	}
}
