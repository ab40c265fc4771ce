/*
 * Base for list screens: creating it installs a crash handler built from the saved username and
 * password. Each resume reads the "logout" flag from "mypref", and a value of "true" shows a
 * dialog that cannot be cancelled. Its button clears the preferences except the account, the
 * database records, the external pelronex folder and the push binding, then ends the process.
 * Resource lookups always use a default configuration.
 */
package com.pelronex.util;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseListActivity extends ListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
		String username = sharedPref.getString("username", "");
		String password=sharedPref.getString("password", "");
		// This is the default handler for every thread, so each newly created activity replaces it
		// with the currently stored credentials.
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(getApplicationContext(),username,password));
	}
	
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// Runs on each lookup, so system settings such as font scale never reach this screen's
		// resources.
		Configuration config=new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics());
		return res;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Final because the click listener reads and rewrites these preferences after onResume
		// returns.
		final SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
		
		//登出
		if ((sharedPref.getString("logout", "")==null||sharedPref.getString("logout", "").equals("")) ? false : true) {
			if (sharedPref.getString("logout", "").equals("true")) {
				String title="登出",message="您的示例理财账户于"+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+"在其他设备登录。如非本人操作，登录密码可能已经泄露，请修改密码，建议密码与你的其他网站密码不同。";								
				AlertDialog ad=new AlertDialog.Builder(this, R.style.PDTheme)												   			
					.setTitle(title)				
					.setMessage(message)			
					.setIcon(R.drawable.ic_dialog_alert)				
					.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {  
						String account = sharedPref.getString("account", "");						
						SharedPreferences.Editor editor = sharedPref.edit();								
						editor.clear();									
						editor.putString("account", account);			
						// The account was read before clear(), so it is the one key left. commit()
						// is synchronous, which matters because exit follows.
						editor.commit();									
						File file;										    
						DatabaseImp databaseImp=new DatabaseImp(BaseListActivity.this);					
						databaseImp.open();											
						databaseImp.clear_record();							 
						databaseImp.close();											
						try {										
							// An IOException from getCanonicalPath skips only the folder deletion.
							// The push unbinding and exit still run.
							file=new File(Environment.getExternalStorageDirectory().getCanonicalPath()+"/pelronex");
							delete(file);										 							
						} catch (IOException e) {									
							e.printStackTrace();
						}		
						MiPushClient.unsetUserAccount(getApplicationContext(), account, "");				
						BaseListActivity.this.finish();								   									
                      	// Kills the whole process after finish(), so no other screen stays alive
                      	// with the wiped state.
                      	System.exit(0);				
					}
					} )				
					.show();														
				// Taking effect after show(), this leaves the positive button as the only way to
				// close the dialog.
				ad.setCancelable(false);
				int dividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
				View divider = ad.findViewById(dividerId);
				if (divider != null) {
					divider.setBackgroundColor(getResources().getColor(R.color.theme));
				}
			}
		}
	}
	
	
	
	//删除文件或者文件夹
	public  void delete(File file) { 		
		if(file.isFile()){    
		    file.delete(); return; 							
		}     	 
		                    
		if(file.isDirectory()){  //如果是文件夹 ,处理文件夹下面的所有子文件夹和文件。				
  			File []childAll=file.listFiles();								
  			// listFiles returns null when the directory cannot be read. Deleting the directory
  			// itself is then still attempted.
  			if(childAll==null||childAll.length==0){			
  				file.delete();							   									
  				return;									 									
            }	
  					
  			for (int i=0;i<childAll.length;i++) {			  			
  				delete(childAll[i]);							   									
	        } 							
  				file.delete();							   						   									
  				return;							
	   } 				        
	}

}
