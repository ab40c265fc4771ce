/*
 * Shows an introduction screen that passes along the seed id and source tag it was started with.
 * Its button opens the QR scan screen with that seed id, the role "son", the source tag and a
 * "log" value of "1". Back, from the hardware key or from a view, returns to SeedActivity with the
 * same seed id and source. Each of these paths finishes this activity.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.pelronex.R;
import com.pelronex.participate.SeedActivity;
import com.pelronex.qr_codescan.MipcaActivityCapture;
import com.pelronex.util.BaseActivity;

public class IntroduceActivity extends BaseActivity{

	private Button btn_pelronex;
	private String seed_id;
	private String activity_from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.introduce);

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		Intent i = getIntent();
		// Both extras may be null if the caller did not set them, and they are forwarded unchanged
		// on every exit path.
		seed_id = i.getStringExtra("SEED_ID");
		activity_from = i.getStringExtra("ACTIVITY_FROM");
		
		btn_pelronex = (Button)findViewById(R.id.btn_pelronex);
		btn_pelronex.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(IntroduceActivity.this, MipcaActivityCapture.class);
				intent.putExtra("SEED_ID", seed_id);
				intent.putExtra("ROLE_SUBMISSION", "son");
				intent.putExtra("ACTIVITY_FROM", activity_from);
				intent.putExtra("log","1");
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing scan activity in the task, closing
				// any activities above it, instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		
	}
	
	
	@Override
	public void onBackPressed() {	
		Intent intent = new Intent(this, SeedActivity.class);
		intent.putExtra("ACTIVITY_FROM", activity_from);
		intent.putExtra("SEED_ID", seed_id);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Takes a View so it can serve as a click handler, and navigates exactly like the hardware
	 * back key.
	 */
	public void onBackPressed(View view){
		Intent intent = new Intent(this, SeedActivity.class);
		intent.putExtra("ACTIVITY_FROM", activity_from);
		intent.putExtra("SEED_ID", seed_id);
		startActivity(intent);
		finish();
	}

}
