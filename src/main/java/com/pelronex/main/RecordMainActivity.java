/*
 * Shows a three-tab records screen (invitations, bonuses, messages) and handles a pending forced
 * logout on entry. onCreate first zeroes the "num_record_to_read" preference. If the stored
 * "logout" flag is "true", it then shows a dialog that cannot be dismissed until its button wipes
 * local data and ends the process. Only after that does it read the "tab" and "record_type"
 * extras, add the tabs, and select and style them. The "mypref" preference file is the shared
 * state this screen both reads and rewrites.
 */
package com.pelronex.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.tabs.RecordActivity;
import com.pelronex.tabs.RecordPelronexActivity;
import com.pelronex.tabs.RecordSeedActivity;
import com.pelronex.util.BaseTabActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordMainActivity extends BaseTabActivity
{
	
	private TabHost tabhost; 
	private int tab=0;
	/**
	 * Raw "record_type" extra, read only within onCreate to pick the starting tab.
	 */
	private String record_type = "";

    @SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_main);
        
        ActionBar actionbar = getActionBar();
        if (actionbar != null)
        	actionbar.hide();
        
        final SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
  	  	// Resets the unread-record counter as soon as this screen opens. commit() writes it
  	  	// synchronously, before the logout check reads the same preferences.
  	  	editor.putString("num_record_to_read", "0");
  	  	editor.commit();
        if(sharedPref.getString("logout","")!=null||(!sharedPref.getString("logout","").equals("")))
        {
      	  String s = sharedPref.getString("logout","");
      	  // Only the exact string "true" triggers the logout dialog; an absent key yields "" and
      	  // skips it.
      	  if(s.equals("true"))
      	  {
      		  // The message embeds the moment the dialog is built, formatted as year-month-day
      		  // hours:minutes:seconds in the device's default time zone.
      		  String message = "您的91分红账户于" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) 
      			  	+ "在其他设备登录。如非本人操作，登录密码可能已经泄露，请修改密码，建议密码与你的其他网站密码不同。";
				  String title = "登出";
				  
				  AlertDialog ad = new AlertDialog.Builder(this, R.style.PDTheme)
				  	.setTitle(title)
				  	.setMessage(message)
				  	.setIcon(R.drawable.ic_dialog_alert)
			    	.setPositiveButton(R.string.positive, 
			        	new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	
			            	// The account is read before clear() so it can be written back,
			            	// leaving the login name as the only preference that survives logout.
			            	String account = sharedPref.getString("account", "");
			            	SharedPreferences.Editor editor = sharedPref.edit();
			            	editor.clear();
			            	editor.putString("account", account);
			        		editor.commit();
			            	
			            	// Local record rows are erased by calling open, clear_record and close
			            	// in that order; the database must be opened before it is cleared.
			            	DatabaseImp db = new DatabaseImp(RecordMainActivity.this);
			    			db.open();
			    	    	db.clear_record();
			    	    	db.close();
			    	    	try {
			    				// Hands the "pelronex" directory under external storage to delete.
			    				// getCanonicalPath can throw IOException, which is only printed,
			    				// so a failure here does not stop the logout.
			    				File myDir = new File(Environment.getExternalStorageDirectory().getCanonicalPath() + "/pelronex");
			    				delete(myDir);
			    			} catch (IOException e) {
			    				e.printStackTrace();
			    			}
			    			
			    			// Detaches the push account for the saved login before the process is
			    			// ended.
			    			MiPushClient.unsetUserAccount(RecordMainActivity.this.getApplicationContext(),account,"");
			    			
			    			RecordMainActivity.this.finish();
			    			// finish() only closes this screen, while System.exit(0) terminates
			    			// the whole process.
			    			System.exit(0);
			            }
			        })
			        .show();  
				  // Set after show(). With cancelable false, back presses and outside taps cannot
				  // dismiss the dialog, so the positive button is the only way out.
				  ad.setCancelable(false);
				  // GET the divider
				  int dividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
				  // getIdentifier yields 0 when the platform has no such divider; the null check
				  // covers every case where no divider view is found.
				  View divider = ad.findViewById(dividerId);
				  if (divider != null) {
					  divider.setBackgroundColor(getResources().getColor(R.color.theme));
				  }
      	  }
        }
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        
     // get the tab and record type parameters
    	Intent intent = getIntent();
    	if (intent.getStringExtra("tab") != null && !intent.getStringExtra("tab").equals(""))
    		tab = Integer.parseInt(intent.getStringExtra("tab"));
    	// A non-empty record_type overrides any "tab" extra: "Message" selects tab 2, "Bonus" tab
    	// 1 and any other value tab 0. For example, tab="1" with record_type="Message" opens tab
    	// 2.
    	if (intent.getStringExtra("record_type") != null && !intent.getStringExtra("record_type").equals(""))
    	{
    		record_type = intent.getStringExtra("record_type");
    		if(record_type.equals("Message"))
    		{
    			tab=2;
    		}
    		else if(record_type.equals("Bonus"))
    		{
    			tab=1;
    		}
    		else
    		{
    			tab = 0;
    		}
    	}
        
        // Unlike the invitation screens, each tab here runs its own activity with no extras. The
        // tag order 0, 1, 2 matches the indices chosen above.
        tabhost=getTabHost();
        
        TabWidget tabWidget = tabhost.getTabWidget();
        
        //adding 3 tabs with 3 different intent
        tabhost.addTab(tabhost
                .newTabSpec("0")
                .setIndicator("邀请")
                .setContent(R.id.total)
                .setContent(new Intent(this, RecordActivity.class)));
        tabhost.addTab(tabhost
                .newTabSpec("1")
                .setIndicator("分红")
                .setContent(R.id.pelronex)
                .setContent(new Intent(this, RecordPelronexActivity.class)));
        tabhost.addTab(tabhost
                .newTabSpec("2")
                .setIndicator("消息")
                .setContent(R.id.withdraw)
                .setContent(new Intent(this, RecordSeedActivity.class)));
        
        tabhost.setCurrentTab(tab);
        
        // Same styling as the other tab screens: each indicator gets the selector background and
        // 16 sp non-bold text, and its height is rounded to a whole pixel.
        for(int i=0;i<tabWidget.getChildCount();i++) {
        	// tab height is 8% of the screen height
        	tabWidget.getChildAt(i).getLayoutParams().height=(int)(screenHeight*0.08F+0.5F);
        	tabWidget.setStripEnabled(false);
        	tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_selector);
        	
        	TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
        	tv.setTextSize(16);
        	tv.setTextColor(getResources().getColor(R.color.text_color));
        	TextPaint tp = tv.getPaint();
        	tp.setFakeBoldText(false);
        }
    }
    
}
