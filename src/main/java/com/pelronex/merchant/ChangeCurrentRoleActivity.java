/*
 * Lets the user pick a role, Merchant or Person, with one of two buttons; each tap sends the
 * stored credentials and the chosen role to the server through UpdateCurrentRoleTask on a new
 * background thread. The screen does no navigation itself: the task decides where to go next and
 * finishes this activity. Credentials come from the "mypref" shared preferences and are read once,
 * when the screen is created.
 */
package com.pelronex.merchant;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.example.pelronex.R;
import com.pelronex.mertasks.UpdateCurrentRoleTask;
import com.pelronex.util.BaseActivity;

public class ChangeCurrentRoleActivity extends BaseActivity {
	
	private Button bt_merchant;
	private Button bt_person;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
       
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chage_current_role);
        
        // hide action bar
     	ActionBar actionBar = getActionBar();
     	if(actionBar != null){
     		actionBar.hide();
     	}
        
        bt_merchant = (Button) findViewById(R.id.bt_merchant);
        bt_person = (Button) findViewById(R.id.bt_person);
        
        SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
		// Missing keys give empty strings, which are still sent; both values are final because the
		// click listeners capture them, so they stay fixed until the activity is recreated.
		final String username = sharedPref.getString("username", "");
	    final String password = sharedPref.getString("password", "");
	    
        bt_merchant.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				try {
					// Each tap builds a new task and thread, so two quick taps send two requests.
					UpdateCurrentRoleTask task = new UpdateCurrentRoleTask(ChangeCurrentRoleActivity.this, username, password, "Merchant");
					Thread t = new Thread(task);
					t.start();
				} catch (Exception e) {
					Log.e("ChangeCurrentRoleActivity", e.toString());
				}
			}
        	
        });
        
        bt_person.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				try {
					// Same path as the merchant button; any role other than "Merchant" leads the
					// task to MainActivity on success.
					UpdateCurrentRoleTask task = new UpdateCurrentRoleTask(ChangeCurrentRoleActivity.this, username, password, "Person");
					Thread t = new Thread(task);
					t.start();
				} catch (Exception e) {
					Log.e("ChangeCurrentRoleActivity", e.toString());
				}
			}
        	
        });


	}
	

}
