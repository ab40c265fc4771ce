/*
 * Hosts the sent-invitations counterpart of the receiver screen. It reuses the receiver_main
 * layout, retitles it with the own_share string, and builds three tabs that each run
 * SendInvitationActivity with "flag" set to "0", "1" or "2". An optional numeric "tab" extra picks
 * the initial tab, after which each indicator is styled. Both back handlers return to MainActivity
 * with CURRENT_TAB "3" and finish this screen.
 */
package com.pelronex.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.tabs.SendInvitationActivity;
import com.pelronex.util.BaseTabActivity;

public class SenderMainActivity extends BaseTabActivity
{
	
	private TabHost tabhost; 
	private int tab=0;

    @SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receiver_main);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        ActionBar actionbar = getActionBar();
        actionbar.hide();
        
        // The title view belongs to the shared layout, so changing that layout's ids affects both
        // this screen and ReceiverMainActivity.
        TextView tvTitle = (TextView) findViewById(R.id.activity_device_manage_title);
	    tvTitle.setText(R.string.own_share);
        
        // get the tab parameter
    	Intent intent = getIntent();
    	// A missing or empty extra keeps tab 0; a non-numeric value makes parseInt throw and
    	// onCreate fail.
    	if (intent.getStringExtra("tab") != null && !intent.getStringExtra("tab").equals(""))
    		tab = Integer.parseInt(intent.getStringExtra("tab"));
    		
        
        // Tags "0" to "2" follow the order in which the tabs are added, matching the index later
        // passed to setCurrentTab.
        tabhost=getTabHost();
        
        TabWidget tabWidget = tabhost.getTabWidget();
        
        //adding all 3 tabs with 3 different intent
        tabhost.addTab(tabhost
                .newTabSpec("0")
                .setIndicator("全部")
                .setContent(R.id.hot_name)
                .setContent(new Intent(this, SendInvitationActivity.class).putExtra("flag", "0")));

        tabhost.addTab(tabhost
                .newTabSpec("1")
                .setIndicator("已分红")
                .setContent(R.id.recommended_name)
                .setContent(new Intent(this, SendInvitationActivity.class).putExtra("flag", "1")));

        tabhost.addTab(tabhost
                .newTabSpec("2")
                .setIndicator("已接受")
                .setContent(R.id.city_name)
                .setContent(new Intent(this, SendInvitationActivity.class).putExtra("flag", "2")));
        
        tabhost.setCurrentTab(tab);
        
        // Each indicator's height is rounded to a whole pixel, e.g. 1280 × 0.08 = 102.4, plus 0.5
        // gives 102.9, cast to 102.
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
    
    /**
     * Sends the main screen the string "3" as CURRENT_TAB and finishes, so this screen is dropped
     * from the back stack.
     */
    @Override
    public void onBackPressed()
    {
    	Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
    	finish();
    }
    
    /**
     * Same effect, with the View parameter that a layout click handler's signature requires.
     */
    public void onBackPressed(View view)
    {
    	Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
    	finish();
    }
}
