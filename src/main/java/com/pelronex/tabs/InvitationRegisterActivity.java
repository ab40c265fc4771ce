/*
 * Serves as the entry point for the user's commercial registration and routes by the person status
 * stored in the local database. The person id comes from the "mypref" preferences. It is looked up
 * on create, where a "Pending" status reveals the msg view. It is looked up again on each
 * own_commercial tap, so the status in the database at tap time decides the route. A SyncUserTask
 * is started on a new thread at the end of onCreate with the saved credentials. Back returns to
 * MainActivity on tab "3".
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Person;
import com.pelronex.tasks.SyncUserTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

public class InvitationRegisterActivity extends BaseActivity {
	
	private String person_id;
	private TextView msg;
	private LinearLayout linearLayout1;
	private Button own_commercial;
	
	@Override
	public void onBackPressed() {
		
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
		finish();
	}
	
	public void onBackPressed(View view){
		
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.invitation_register);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		SharedPreferences sharedPref = getSharedPreferences("mypref",
				Context.MODE_PRIVATE);
		// An empty default reaches Long.parseLong below, which throws if no person id was saved,
		// so a stored id is a precondition of this screen.
		person_id = sharedPref.getString("person_id", "");
		
		msg = (TextView) findViewById(R.id.msg);

		// 获取person信息
		DatabaseImp db = new DatabaseImp(getApplicationContext());
		db.open();

		
		Person person = db.findPersonById(Long.parseLong(person_id));

		db.close();

		// No user exists
		if (person == null) {
			// A missing person only shows an error toast. The screen still finishes setting up its
			// listeners and the sync.
			Toast.makeText(getApplicationContext(), "系统异常，请稍后重试", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (person.getPerson_status().equals("Pending")) {
				msg.setVisibility(View.VISIBLE);
			}
		}

		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);

		// linearLayout1 opens TopPromoterActivity and closes this screen.
		linearLayout1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				Intent intent = new Intent(InvitationRegisterActivity.this,
						TopPromoterActivity.class);
				startActivity(intent);
				finish();
			}
		});

		own_commercial = (Button) findViewById(R.id.own_commercial);
		own_commercial.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				DatabaseImp db = new DatabaseImp(getApplicationContext());
				db.open();

				// The person is read fresh on every tap rather than reused from onCreate.
				Person person = db.findPersonById(Long.parseLong(person_id));

				db.close();

				// No user exists
				if (person == null) {
					Toast.makeText(getApplicationContext(), "系统异常，请稍后重试",
							Toast.LENGTH_SHORT).show();
				} else {
					// "Auth" opens OwnCommericalActivity. "Unauth" and any unrecognised status
					// open PersonCommercialRegisterOneActivity. "Pending" keeps the user here with
					// a toast.
					if (person.getPerson_status().equals("Auth")) {
						Intent intent = new Intent(
								InvitationRegisterActivity.this,
								OwnCommericalActivity.class);
						startActivity(intent);
						finish();
					} else if (person.getPerson_status().equals("Unauth")) {
						Intent intent = new Intent(
								InvitationRegisterActivity.this,
								PersonCommercialRegisterOneActivity.class);
						startActivity(intent);
						finish();
					} else if (person.getPerson_status().equals("Pending")) {
						Toast.makeText(getApplicationContext(), "信息正在审核中",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(
								InvitationRegisterActivity.this,
								PersonCommercialRegisterOneActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		});

		String username = sharedPref.getString("username", "");
		String password = sharedPref.getString("password", "");

		if (new Networking(getApplicationContext()).isNetworkOnline()) {
			try {
				// The task gets this screen's class name as a string, along with the credentials,
				// which default to empty strings.
				SyncUserTask task = new SyncUserTask(this, username, password,
						"InvitationRegisterActivity");
				Thread t = new Thread(task);
				t.start();
			} catch (Exception e) {
				Log.e("HomeActivity", e.toString());
			}
		}

	}
}
