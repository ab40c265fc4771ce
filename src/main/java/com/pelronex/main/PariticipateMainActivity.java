/*
 * Discovery screen hosting three seed-list sub-tabs in a TabHost. Before building the tabs, a
 * "logout" preference equal to "true" raises a non-cancelable dialog reporting a sign-in from
 * another device. Confirming it wipes the preferences except "account", clears local records and
 * the cached image directory, unsets the push account and ends the process. The tabs are then
 * built, the one named by the "tab" extra from MainActivity is selected, and the indicators are
 * restyled as in MoneyRecordMainActivity.
 */
package com.pelronex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.tabs.PopularActivity;
import com.pelronex.tabs.RecommendedActivity;
import com.pelronex.tabs.SameCitySeedActivity;
import com.pelronex.util.BaseTabActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PariticipateMainActivity extends BaseTabActivity {

	private TabHost tabhost;
	private int tab = 0;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.participate_main);
		
		final SharedPreferences sharedPref = getSharedPreferences("mypref",
				Activity.MODE_PRIVATE);
		
		// Only the exact value "true" raises the dialog; anything else, including the "" default,
		// goes straight to the tab setup.
		if (sharedPref.getString("logout", "")!= null || !sharedPref.getString("logout", "").equals("")) {
			String logout = sharedPref.getString("logout", "");						
			if(logout.equals("true")){
				String title = "登出";
				// The timestamp is the current time when the dialog is shown, on the 24-hour clock.
				String message = "您的91分红账户于" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) 
						+ "在其他设备登录。如非本人操作，登录密码可能已经泄露，请修改密码，建议密码与你的其他网站密码不同。";
				// Shown over the tabs built below; it has only a positive button and cannot be
				// cancelled, so confirming is the one way out.
				AlertDialog ad = new AlertDialog.Builder(this, R.style.PDTheme)
						.setTitle(title)
						.setMessage(message)
						.setIcon(R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.positive,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {

										// Read before the editor clears everything, so the saved
										// account survives the wipe.
										String account = sharedPref.getString("account", "");
										
										SharedPreferences.Editor editor = sharedPref.edit();
										// SharedPreferences applies clear() before any puts on
										// commit, so "account" is the only key left.
										editor.clear(); 
										editor.putString("account", account);
										editor.commit(); 
										
										DatabaseImp db = new DatabaseImp(PariticipateMainActivity.this);
								    	db.open();
								    	// Local records and the cached "pelronex" image directory
								    	// are removed, and then the push account is unset for the
								    	// saved account.
								    	db.clear_record();
								    	db.close();
								    	
								    	try {
								    		File sdCardDir = Environment.getExternalStorageDirectory();
											File file = new File(sdCardDir.getCanonicalPath() + "/pelronex");

											// Targets the same "pelronex" directory that the seed
											// adapter uses as its image cache.
											delete(file);
								    	} catch (IOException e1) {
											e1.printStackTrace();
								    	}
								    	
								    	// The account name saved above is the one unset from the
								    	// push service.
								    	MiPushClient.unsetUserAccount(getApplicationContext(), account,
												"");
										
										finish();
										// Ends the whole process after finishing, so no other
										// screen of the app resumes with the wiped state.
										System.exit(0);
									}
								}).show();
				ad.setCancelable(false);
				
				int dividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
				View divider = ad.findViewById(dividerId);
				if (divider != null) {
					divider.setBackgroundColor(this.getResources().getColor(R.color.theme));
				}
			}
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int widthPixels = displayMetrics.widthPixels;
		int displayHeight = displayMetrics.heightPixels;

		Intent intent = getIntent();
		if (intent.getStringExtra("tab") != null
				&& !intent.getStringExtra("tab").equals("")) {
			// e.g. "1" selects the 热门 tab; a non-numeric value throws.
			tab = Integer.parseInt(intent.getStringExtra("tab"));
		}

		tabhost = getTabHost();
		TabWidget tabWidget = tabhost.getTabWidget();

		// Each second setContent replaces the first, so each tab shows its activity Intent.
		tabhost.addTab(tabhost.newTabSpec("0").setIndicator("推荐")
				.setContent(R.id.hot_name)
				.setContent(new Intent(this, RecommendedActivity.class)));
		tabhost.addTab(tabhost.newTabSpec("1").setIndicator("热门")
				.setContent(R.id.recommended_name)
				.setContent(new Intent(this, PopularActivity.class)));
		tabhost.addTab(tabhost.newTabSpec("2").setIndicator("同城")
				.setContent(R.id.city_name)
				.setContent(new Intent(this, SameCitySeedActivity.class)));
		tabhost.setCurrentTab(tab);

		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			ViewGroup.LayoutParams params = tabWidget.getChildAt(i)
					.getLayoutParams();
			// Same sizing as MoneyRecordMainActivity: 8% of screen height, rounded to the nearest
			// pixel.
			params.height = (int) (displayHeight * 0.08f + 0.5f);
			tabWidget.setStripEnabled(false);
			tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_selector);
			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(
					android.R.id.title);
			tv.setTextSize(16f);
			tv.setTextColor(getResources().getColor(R.color.text_color));
			TextPaint tp = tv.getPaint();
			tp.setFakeBoldText(false);
		}

	}
}
