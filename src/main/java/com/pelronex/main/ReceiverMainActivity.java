/*
 * Hosts a three-tab screen whose tabs each run ReceiveInvitationActivity with a different "flag"
 * extra, and sends every back action to MainActivity. onCreate reads an optional numeric "tab"
 * extra, adds the tabs, selects the requested one and then styles each tab indicator. Back
 * navigation is handled in three places: a View-taking handler, onBackPressed and
 * dispatchKeyEvent. All three start MainActivity with CURRENT_TAB "3" and finish this activity.
 */
package com.pelronex.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.tabs.ReceiveInvitationActivity;
import com.pelronex.util.BaseTabActivity;

public class ReceiverMainActivity extends BaseTabActivity
{
	
	private TabHost tabhost; 
	/**
	 * Index of the tab selected at start; it stays 0 unless the caller passes a non-empty "tab"
	 * extra.
	 */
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
        
        // get the tab parameter
    	Intent intent = getIntent();
    	// The extra must be a decimal string such as "2". Integer.parseInt throws
    	// NumberFormatException on anything else, e.g. "two", which aborts onCreate.
    	if (intent.getStringExtra("tab") != null && !intent.getStringExtra("tab").equals(""))
    		tab = Integer.parseInt(intent.getStringExtra("tab"));
    		
        
        // The three tabs added below differ only in tag, label and the "flag" value "0", "1" or
        // "2" handed to the same activity. Their tags follow the order of addition, so they match
        // the indices used by setCurrentTab.
        tabhost=getTabHost();
        
        TabWidget tabWidget = tabhost.getTabWidget();
        
        //adding all 3 tabs with 3 different intent
        tabhost.addTab(tabhost
                .newTabSpec("0")
                .setIndicator("全部")
                .setContent(R.id.hot_name)
                .setContent(new Intent(this, ReceiveInvitationActivity.class).putExtra("flag", "0")));

        tabhost.addTab(tabhost
                .newTabSpec("1")
                .setIndicator("已购买")
                .setContent(R.id.recommended_name)
                .setContent(new Intent(this, ReceiveInvitationActivity.class).putExtra("flag", "1")));

        tabhost.addTab(tabhost
                .newTabSpec("2")
                .setIndicator("未购买")
                .setContent(R.id.city_name)
                .setContent(new Intent(this, ReceiveInvitationActivity.class).putExtra("flag", "2")));
        
        // Selected only after all three tabs exist, so any index from 0 to 2 in the extra can be
        // honoured.
        tabhost.setCurrentTab(tab);
        
        // Height is rounded to the nearest pixel: on a 1920-pixel-high screen, 1920 × 0.08 =
        // 153.6, plus 0.5 gives 154.1, which truncates to 154.
        for(int i=0;i<tabWidget.getChildCount();i++) {
        	// tab height is 8% of the screen height
        	tabWidget.getChildAt(i).getLayoutParams().height=(int)(screenHeight*0.08F+0.5F);
        	tabWidget.setStripEnabled(false);
        	tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_selector);

        	
        	// Relies on the default indicator layout holding a TextView with the framework title
        	// id; the cast and the calls that follow assume it is present.
        	TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
        	tv.setTextSize(16);
        	tv.setTextColor(getResources().getColor(R.color.text_color));
        	TextPaint tp = tv.getPaint();
        	tp.setFakeBoldText(false);
        }
    }
    
    /**
     * Takes a View so it fits the signature of a layout click handler; otherwise it behaves
     * exactly like the no-argument back handler.
     */
    public void onBackPressed(View view)
    {
    	Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
    	finish();
    }
    
    @Override
    public void onBackPressed()
    {
    	// CURRENT_TAB travels as the string "3" rather than an int. finish() removes this screen,
    	// so going back from the main screen does not return here.
    	Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
    	finish();
    }
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {// 重写该方法
		// The back key's release is handled here and consumed, so neither its press nor the
		// default dispatch opens the main screen again.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "3");
			startActivity(intent);
	    	finish();
	    	return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
