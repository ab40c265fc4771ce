/*
 * Hosts the app's four bottom tabs in a TabHost, each tab running its own activity from an Intent.
 * onCreate first copies launch extras and shared preferences into fields, because addTab reads
 * those fields when it builds each tab's Intent. It then selects the starting tab and anchors a
 * BadgeView to the third tab to show the unread-record count. A tab-change listener clears that
 * badge when the record tab opens and refreshes it from the "num_record_to_read" preference for
 * any other tab.
 */
package com.pelronex.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.tabs.GestureEditActivity;
import com.pelronex.tabs.HomeActivity;
import com.pelronex.tabs.SettingActivity;
import com.pelronex.util.BadgeView;
import com.pelronex.util.BaseTabActivity;

@SuppressLint("NewApi")
public class MainActivity extends BaseTabActivity {
	/**
	 * Carries the starting tab index as a string, e.g. "0"; it goes through Integer.parseInt, so a
	 * non-numeric value throws.
	 */
	public static final String EXTRAS_CURRENT_TAB = "CURRENT_TAB";
	BadgeView badge;
	private int current_tab = 0;

	private String tab = "";
	private String msg = "";
	private String seed_id = "";
	private String activity_from = "";
	private String invitation = "";

	/**
	 * Read from preferences before setTabs runs, so the record tab's Intent can carry it.
	 */
	String record_type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		final SharedPreferences sharedPref = getSharedPreferences("mypref",
				Activity.MODE_PRIVATE);
		String gesture_code = sharedPref.getString("gesture_code", "");
		record_type = sharedPref.getString("record_type", "");

		Intent intent = getIntent();
		if (intent.getStringExtra("tab") != null) {
			tab = intent.getStringExtra("tab");
		}
		if (intent.getStringExtra("msg") != null) {
			msg = intent.getStringExtra("msg");
		}
		if (intent.getStringExtra("activity_from") != null) {
			activity_from = intent.getStringExtra("activity_from");
		}
		if (intent.getStringExtra("seedId") != null) {
			seed_id = intent.getStringExtra("seedId");
		}
		if (intent.getStringExtra("invitation") != null) {
			invitation = intent.getStringExtra("invitation");
		}

		// The gesture screen is started only on a launch without an explicit tab.
		// MoneyRecordMainActivity always passes "0", so returning from it skips the gesture
		// screen. finish() does not end onCreate, so the tabs are still built.
		if (intent.getStringExtra(EXTRAS_CURRENT_TAB) != null) {
			current_tab = Integer.parseInt(intent
					.getStringExtra(EXTRAS_CURRENT_TAB));
		} else {
			if (!gesture_code.equals("")) {
				Intent i = new Intent(this, GestureEditActivity.class);
				i.putExtra("activity_from", "MainActivity");
				startActivity(i);
				finish();
			}
		}
		// Must come after every field above is filled, since addTab copies them into the tab
		// Intents.
		setTabs();

		TabWidget tabs = (TabWidget) findViewById(android.R.id.tabs);
		String num_record_to_read = sharedPref.getString("num_record_to_read",
				"");
		// Index 2 is the third tab added in setTabs, the one labelled 动态.
		badge = new BadgeView(this, tabs, 2);
		// Both "" and "0" mean nothing is unread and keep the badge hidden.
		if (!num_record_to_read.equals("")
				&& !num_record_to_read.equals("0")) {
			badge.setText(num_record_to_read);
			badge.show();
		} else {
			badge.hide();
		}

		TabHost mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String arg0) {
				// Tab tags are "tab" plus the label, so this matches the record tab. Opening it
				// clears the count and record_type with a synchronous commit.
				if (arg0.equals("tab动态")) {
					badge.hide();
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("num_record_to_read", "");
					editor.putString("record_type", "");
					editor.commit();
				} else {
					String num_record_to_read = sharedPref.getString(
							"num_record_to_read", "");
					if (!num_record_to_read.equals("")
							&& !num_record_to_read.equals("0")) {
						badge.setText(num_record_to_read);
						badge.show();
					}
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setTabs() {
		addTab("首页", R.drawable.src_home, HomeActivity.class);
		addTab("发现", R.drawable.src_find, PariticipateMainActivity.class);
		addTab("动态", R.drawable.src_message, RecordMainActivity.class);
		addTab("个人", R.drawable.src_own, SettingActivity.class);

		final TabHost tabHost = getTabHost();
		tabHost.getTabWidget().setDividerDrawable(null);
		tabHost.setCurrentTab(current_tab);
	}

	private void addTab(String labelId, int drawableId, Class<?> c) {
		final TabHost tabHost = getTabHost();

		Intent intent = new Intent(this, c);
		// Only these two tabs get the "tab" extra. PariticipateMainActivity parses it as an index,
		// e.g. "2" selects its third sub-tab.
		if (labelId.equals("发现") || labelId.equals("动态")) {
			intent.putExtra("tab", tab);
		}
		if ((record_type != null && !record_type.equals(""))
				&& labelId.equals("动态")) {
			intent.putExtra("record_type", record_type);
		}
		// The remaining extras go to every tab, but only when they are non-empty.
		if (!msg.equals("")) {
			intent.putExtra("msg", msg);
		}
		if (!activity_from.equals("")) {
			intent.putExtra("activity_from", activity_from);
		}
		if (!seed_id.equals("")) {
			intent.putExtra("seedId", seed_id);
		}
		if (!invitation.equals("")) {
			intent.putExtra("invitation", invitation);
		}

		// A label of 首页 gives the tag "tab首页"; the tab-change listener depends on this scheme.
		final TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);

		// Inflated against the tab widget for its layout params but not attached, because the
		// TabSpec adds it itself.
		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);

		spec.setIndicator(tabIndicator);
		spec.setContent(intent);

		tabHost.addTab(spec);
	}
}
