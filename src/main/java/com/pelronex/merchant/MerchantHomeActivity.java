/*
 * Shows the merchant's stored support count: the "total_support_num" value from the "mypref"
 * preferences is put into textView2 when the screen is created, with the action bar hidden.
 */
package com.pelronex.merchant;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.util.BaseActivity;

public class MerchantHomeActivity extends BaseActivity {
	
	private TextView textView2;

	@Override
    public void onCreate(Bundle savedInstanceState) {
       
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchant_home);
        
        // hide action bar
     	ActionBar actionBar = getActionBar();
     	if(actionBar != null){
     		actionBar.hide();
     	}       
        
        SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
		// An absent key shows as empty text; the value is read once, so later changes appear only
		// after the activity is recreated.
		final String total_support_num = sharedPref.getString("total_support_num", "");
		
		textView2 = (TextView) findViewById(R.id.textView2);
		textView2.setText(total_support_num);
		
		
	}
	

}
