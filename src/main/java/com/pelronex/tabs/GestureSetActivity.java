/*
 * Gesture-lock settings screen. It reads whether a gesture code is stored and sets the switch and
 * the change row from that. Every action starts GestureEditActivity with a flag that says what to
 * do, then closes this screen. Back returns to SetActivity.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.example.pelronex.R;
import com.pelronex.util.BaseActivity;

/**
 * 设置-手势密码：开关和修改。绘制在GestureEditActivity里进行，flag "0"设置，"1"关闭，"2"修改。
 */
public class GestureSetActivity extends BaseActivity {

	private ToggleButton my_switch_button;
	private LinearLayout change;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_set);

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		my_switch_button = (ToggleButton) findViewById(R.id.my_switch_button);
		change = (LinearLayout) findViewById(R.id.change);

		SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// The gesture counts as on when "gesture_code" is non-empty. A missing key reads as "",
		// which means off.
		final boolean on = !sharedPref.getString("gesture_code", "").equals("");
		my_switch_button.setChecked(on);
		// The change row appears only when a code exists, because flag "2" edits an existing
		// gesture.
		change.setVisibility(on ? View.VISIBLE : View.GONE);

		my_switch_button.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The flag comes from the state read in onCreate, not from the toggle's new
				// checked state. With a stored code a click sends "1" to turn it off; without one
				// it sends "0" to set one.
				startGestureEdit(on ? "1" : "0");
			}
		});

		change.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				startGestureEdit("2");
			}
		});
	}

	private void startGestureEdit(String flag) {
		Intent intent = new Intent(GestureSetActivity.this, GestureEditActivity.class);
		intent.putExtra("activity_from", "GestureSetActivity");
		intent.putExtra("flag", flag);
		startActivity(intent);
		// Finishing means this screen is not left under the edit screen.
		finish();
	}

	public void onBackPressed() {
		Intent intent = new Intent(this, SetActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Takes a View so it can serve as a click handler. It does the same as the system back key.
	 */
	public void onBackPressed(View view) {
		Intent intent = new Intent(this, SetActivity.class);
		startActivity(intent);
		finish();
	}
}
