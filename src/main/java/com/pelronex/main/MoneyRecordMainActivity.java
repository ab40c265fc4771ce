/*
 * Hosts three record sub-tabs in a TabHost, each its own activity that receives the
 * "ACTIVITY_FROM" extra. Every back route goes to the same place: the View handler, onBackPressed
 * and the back-key release. That is ChangeWithdrawActivity when this screen was opened from it,
 * otherwise MainActivity on its first tab. onCreate selects the starting tab from the "tab" extra
 * and restyles every indicator.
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
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.tabs.BonusPelroNexActivity;
import com.pelronex.tabs.BonusPaymentActivity;
import com.pelronex.tabs.BounsWithdrawActivity;
import com.pelronex.tabs.ChangeWithdrawActivity;
import com.pelronex.util.BaseTabActivity;

public class MoneyRecordMainActivity extends BaseTabActivity {

	private TabHost tabhost;
	private int tab = 0;
	/**
	 * Stays null unless the launch carries "ACTIVITY_FROM". The checks call equals on the
	 * constant, so null takes the MainActivity branch.
	 */
	private String activity_from;

	/**
	 * Overload taking a View so a layout click handler can trigger the same navigation as the back
	 * key.
	 */
	public void onBackPressed(View view) {
		if ("ChangeWithdrawActivity".equals(activity_from)) {
			Intent intent = new Intent(this, ChangeWithdrawActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			// Giving MainActivity an explicit tab makes it skip its gesture-lock screen and open
			// tab 0.
			intent.putExtra(MainActivity.EXTRAS_CURRENT_TAB, "0");
			startActivity(intent);
			finish();
		}
	}

	@Override
    public void onBackPressed() {
		if ("ChangeWithdrawActivity".equals(activity_from)) {
			Intent intent = new Intent(this, ChangeWithdrawActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra(MainActivity.EXTRAS_CURRENT_TAB, "0");
			startActivity(intent);
			finish();
		}
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// The back key's release navigates like onBackPressed and is consumed, so neither its press
		// nor the default dispatch opens the screen again.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if ("ChangeWithdrawActivity".equals(activity_from)) {
				Intent intent = new Intent(this, ChangeWithdrawActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra(MainActivity.EXTRAS_CURRENT_TAB, "0");
				startActivity(intent);
				finish();
			}
			// Consuming the event stops the default dispatch from also calling onBackPressed,
			// which would navigate a second time.
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_record_main);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int widthPixels = displayMetrics.widthPixels;
		int displayHeight = displayMetrics.heightPixels;

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		Intent intent = getIntent();
		if (intent.getStringExtra("tab") != null
				&& !intent.getStringExtra("tab").equals("")) {
			// The extra must be a numeric index, e.g. "2" opens the 支付 tab; a non-numeric value
			// throws.
			tab = Integer.parseInt(intent.getStringExtra("tab"));
		}
		if (intent.getStringExtra("ACTIVITY_FROM") != null) {
			activity_from = intent.getStringExtra("ACTIVITY_FROM");
		}

		tabhost = getTabHost();
		TabWidget tabWidget = tabhost.getTabWidget();

		// The second setContent replaces the first, so each tab shows its activity Intent. Tags
		// "0" to "2" equal the tab indexes.
		tabhost.addTab(tabhost
				.newTabSpec("0")
				.setIndicator("分红")
				.setContent(R.id.pelronex)
				.setContent(
						new Intent(this, BonusPelroNexActivity.class)
								.putExtra("ACTIVITY_FROM", activity_from)));

		tabhost.addTab(tabhost
				.newTabSpec("1")
				.setIndicator("提现")
				.setContent(R.id.withdraw)
				.setContent(
						new Intent(this, BounsWithdrawActivity.class)
								.putExtra("ACTIVITY_FROM", activity_from)));

		tabhost.addTab(tabhost
				.newTabSpec("2")
				.setIndicator("支付")
				.setContent(R.id.payment)
				.setContent(
						new Intent(this, BonusPaymentActivity.class)
								.putExtra("ACTIVITY_FROM", activity_from)));

		tabhost.setCurrentTab(tab);

		int length = tabWidget.getChildCount();
		for (int i = 0; i < length; i++) {
			ViewGroup.LayoutParams params = tabWidget.getChildAt(i)
					.getLayoutParams();
			// 8% of the screen height, rounded; e.g. 1920 px gives (int)(153.6 + 0.5) = 154.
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
