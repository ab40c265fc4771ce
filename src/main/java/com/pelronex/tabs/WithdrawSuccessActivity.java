/*
 * Confirms a submitted withdrawal by showing the current time and the same time one day later.
 * From here the user can go to MainActivity's tab "3" or go back to WithdrawActivity for the same
 * account.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.main.MainActivity;
import com.pelronex.util.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WithdrawSuccessActivity extends BaseActivity {
	private TextView over;
	private TextView start_date;
	private TextView end_date;	
	private Long account_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_success);
		ActionBar actionBar = this.getActionBar();
		actionBar.hide(); 
		
		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing; it is only used to pass the account back to
		// WithdrawActivity.
		account_id=intent.getLongExtra("account_id",0);		
		
		over = (TextView)findViewById(R.id.over);

		start_date = (TextView)findViewById(R.id.start_date);
		end_date = (TextView)findViewById(R.id.end_date);               
    	// "HH" is the 24-hour clock, so 14:05 displays as 14:05.
    	start_date.setText(new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date()));
    	 		
		String str = "";        
		Calendar cl = Calendar.getInstance();        
		cl.setTime(new Date());        
		// Calendar.add rolls over the month and the year, so 23:30 on a month's last day becomes
		// 23:30 on the next month's first day.
		cl.add(Calendar.DATE, 1);        
		Date d = cl.getTime();        
		str = new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(d);         
	    end_date.setText(str);
	    
		over.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View arg0) {
	        	Intent intent = new Intent(WithdrawSuccessActivity.this, MainActivity.class); 
                intent.putExtra("CURRENT_TAB", "3");	
                startActivity(intent);
                finish();           	
	        }
	    });
	}

	/**
	 * This has the View-argument shape of a layout click handler. Like the back key below, it
	 * reopens WithdrawActivity with the account id under "id".
	 */
	public void onBackPressed(View view)
	{
		Intent intent = new Intent(WithdrawSuccessActivity.this, WithdrawActivity.class);
		intent.putExtra("id", account_id);
		startActivity(intent);	  
		finish();		
	}
	
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent(WithdrawSuccessActivity.this, WithdrawActivity.class);
		intent.putExtra("id", account_id);
		startActivity(intent);	 
		finish();	
	}
}
