/*
 * Two text views each create a SelectPicPopupWindow and show it anchored to the bottom centre of
 * the scroll view. The first popup gets the server URL and itemsOnClick, which opens that URL. The
 * second popup gets a phone number and a listener that shows the number in a toast and starts a
 * call intent. Both back paths return to MainActivity on tab "3" and finish this screen.
 */
package com.pelronex.tabs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.pelronex.main.MainActivity;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.URL_UTIL;

/**
 * 个人中心-合作商务
 */
public class BussinessActivity extends BaseActivity {
    /**
     * Holds the popup most recently shown; each tap replaces it with a new instance.
     */
    SelectPicPopupWindow menuWindow;
	private TextView textView1;
	private TextView textView2;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business);
        getActionBar().hide();
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView1.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {			
				// 实例化SelectPicPopupWindow				
				menuWindow = new SelectPicPopupWindow(BussinessActivity.this, itemsOnClick,URL_UTIL.serverUrl(),4);
				// 显示窗口
				menuWindow.showAtLocation(BussinessActivity.this.findViewById(R.id.scorll),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置				
			}
		});
		textView2.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				menuWindow = new SelectPicPopupWindow(BussinessActivity.this, new OnClickListener() {						
					@Override
					public void onClick(View arg0) {
						Toast.makeText(getApplicationContext(), "01055501234", Toast.LENGTH_SHORT).show();
						// ACTION_CALL dials directly instead of opening the dialer, which Android
						// allows only with the CALL_PHONE permission.
						Intent phoneIntent = new Intent("android.intent.action.CALL", 
                                Uri.parse("tel:" + "01055501234"));  
                        //启动 
                        BussinessActivity.this.startActivity(phoneIntent);
					}
				},"01055501234",3);
				// 显示窗口
				menuWindow.showAtLocation(BussinessActivity.this.findViewById(R.id.scorll),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});
    }
    //为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener(){
		// Listener for the first popup: sends a VIEW intent for the server URL to whichever app
		// handles it.
		public void onClick(View v) {					 
			Intent it = new Intent("android.intent.action.VIEW",Uri.parse(URL_UTIL.serverUrl()));
	        startActivity(it); 
		}
    };
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(BussinessActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
		finish();
	}
	/**
	 * Same navigation as the system back key; the View parameter lets a view click call it.
	 */
	public void onBackPressed(View view) {
		Intent intent = new Intent(BussinessActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
		finish();
	}
}
