/*
 * Confirms a successful card check; the Over button and the back key both open
 * WithdrawalListActivity and finish this screen.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.pelronex.R;
import com.pelronex.util.BaseActivity;

/**
 * 银行卡验证成功。
 */
public class WithdrawCheckSuccessActivity extends BaseActivity {
	private Button over;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_check_success);
		ActionBar actionBar = this.getActionBar();
		actionBar.hide();

		over = (Button) findViewById(R.id.over);
		over.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Routes through onBackPressed so both exits share one target.
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, WithdrawalListActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Public (View) form that a layout onClick attribute can bind to, with the same target as the
	 * back key.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}
}
