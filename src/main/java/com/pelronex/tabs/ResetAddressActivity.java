/*
 * Lets the signed-in person edit their stored address and send it to the server, while carrying
 * navigation extras so the calling screen can be rebuilt afterwards. onCreate copies those extras
 * into fields when pay_activity_from was passed, loads the person whose id is kept in the "mypref"
 * preferences from the local database to prefill the field, and installs a submit handler. The
 * handler checks connectivity and a non-empty entry, then hands the credentials, the new address
 * and every saved extra to UpdateAddressTask. Both back handlers read the same fields to decide
 * which screen to reopen.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.ConnectionDetector;
import com.pelronex.models.Person;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivity;
import com.pelronex.qr_codescan.MipcaActivityCapture;
import com.pelronex.tasks.UpdateAddressTask;
import com.pelronex.util.BaseActivity;

public class ResetAddressActivity extends BaseActivity{

	private EditText address;
	private Button submitButton;
	private TextView tv_address_error;
	private String person_id;
	/**
	 * The empty-string defaults mean "not supplied": onCreate overwrites a field only when its
	 * extra is present, and the back handlers forward a field only when it is non-empty.
	 */
	private String seed_id = "";
	private String type = "";
	private String captial_id = "";
	private String captial_type = "";
	private String captial_money="";
	private String captial_date="";
	private String activity_from="";
	private String tab="";
	private String flag = "";
	private String code = "";
	private String favorite_activity_from = "";
	private Seed seed = null;
	private String out_trade_no = "";
	/**
	 * Selects the back destination: "saoma" returns to MipcaActivityCapture, "seed" to
	 * SeedActivity, and anything else, including the default "", to SetActivity. It also decides
	 * whether onCreate reads the other extras at all.
	 */
	private String pay_activity_from = "";
	private String log = "";
	private String role= "";
	ProgressDialog pd;

	/**
	 * Takes a View, the signature an XML onClick attribute needs, and routes exactly as
	 * onBackPressed() below, so a change to one branch must be copied to the other method.
	 */
	public void onBackPressed(View view)
	{
		// The scan path forwards log and role but none of the captial_* values or
		// favorite_activity_from.
		if(pay_activity_from.equals("saoma")){
			Intent intent = new Intent(this,  MipcaActivityCapture.class);
			intent.putExtra("SEED_ID", seed_id);
			intent.putExtra("type",type);
			intent.putExtra("ACTIVITY_FROM",activity_from);
			intent.putExtra("log",log);
			intent.putExtra("role",role);
			// Optional extras are added only when set, so the target sees an absent extra rather
			// than an empty string.
			if(!code.equals("")){
				intent.putExtra("code", code);
			}
			if(!flag.equals("")){
				intent.putExtra("flag", flag);
			}
			startActivity(intent);
			finish();
		}else if(pay_activity_from.equals("seed")){
			Intent intent = new Intent(this,SeedActivity.class);
			intent.putExtra("SEED_ID", seed_id);
			intent.putExtra("type",type);
			intent.putExtra("ACTIVITY_FROM",activity_from);
			if(!captial_id.equals(""))
				intent.putExtra("captial_id",captial_id);
			if(!captial_type.equals(""))
				intent.putExtra("captial_type",captial_type);
			if(!captial_money.equals(""))
				intent.putExtra("captial_money",captial_money);
			if(!captial_date.equals(""))
				intent.putExtra("captial_date",captial_date);
			if(!code.equals("")){
				intent.putExtra("code", code);
			}
			if(!favorite_activity_from.equals("")){
				intent.putExtra("favorite_activity_from",favorite_activity_from);
			}
			if(!flag.equals("")){
				intent.putExtra("flag", flag);
			}
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent(this,SetActivity.class);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * Overrides the system back key without calling super, so back always starts a fresh target
	 * activity and finishes this one instead of popping the task stack.
	 */
	public void onBackPressed()
	{
		if(pay_activity_from.equals("saoma")){
			Intent intent = new Intent(this,  MipcaActivityCapture.class);
			intent.putExtra("SEED_ID", seed_id);
			intent.putExtra("type",type);
			intent.putExtra("ACTIVITY_FROM",activity_from);
			intent.putExtra("log",log);
			intent.putExtra("role",role);
			if(!code.equals("")){
				intent.putExtra("code", code);
			}
			if(!flag.equals("")){
				intent.putExtra("flag", flag);
			}
			startActivity(intent);
			finish();
		}else if(pay_activity_from.equals("seed")){
			Intent intent = new Intent(this,SeedActivity.class);
			intent.putExtra("SEED_ID", seed_id);
			intent.putExtra("type",type);
			intent.putExtra("ACTIVITY_FROM",activity_from);
			if(!captial_id.equals(""))
				intent.putExtra("captial_id",captial_id);
			if(!captial_type.equals(""))
				intent.putExtra("captial_type",captial_type);
			if(!captial_money.equals(""))
				intent.putExtra("captial_money",captial_money);
			if(!captial_date.equals(""))
				intent.putExtra("captial_date",captial_date);
			if(!code.equals("")){
				intent.putExtra("code", code);
			}
			if(!favorite_activity_from.equals("")){
				intent.putExtra("favorite_activity_from",favorite_activity_from);
			}
			if(!flag.equals("")){
				intent.putExtra("flag", flag);
			}
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent(this,SetActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_address);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		Intent intent = getIntent();
		if (intent.getStringExtra("pay_activity_from") != null)
		{
			pay_activity_from = intent.getStringExtra("pay_activity_from");
		}
		// When pay_activity_from is absent, every field below keeps its default and back leads to
		// SetActivity.
		if (pay_activity_from != null && !pay_activity_from.equals(""))
		{
			// These two are assigned as given, without the null check that the optional extras
			// below use.
			seed_id = intent.getStringExtra("SEED_ID");
			activity_from = intent.getStringExtra("ACTIVITY_FROM");
			// tab is read only for "bonus_pelronex". In every other case it stays "" when passed to
			// the task.
			if(activity_from.equals("bonus_pelronex")){
				tab=intent.getStringExtra("tab");
			}
			if(intent.getStringExtra("flag")!=null)
				flag = intent.getStringExtra("flag");
			if(intent.getStringExtra("type")!=null)
				type = intent.getStringExtra("type");
			if(intent.getStringExtra("code")!=null)
				code = intent.getStringExtra("code");
			if(intent.getStringExtra("favorite_activity_from")!=null)
				favorite_activity_from = intent.getStringExtra("favorite_activity_from");
			if(intent.getStringExtra("captial_id")!=null)
				captial_id = intent.getStringExtra("captial_id");
			if(intent.getStringExtra("captial_type")!=null)
				captial_type = intent.getStringExtra("captial_type");
			if(intent.getStringExtra("captial_money")!=null)
				captial_money = intent.getStringExtra("captial_money");
			if(intent.getStringExtra("captial_date")!=null)
				captial_date = intent.getStringExtra("captial_date");
			if(intent.getStringExtra("log")!=null)
				log = intent.getStringExtra("log");
			if(intent.getStringExtra("role")!=null)
				role = intent.getStringExtra("role");
		}

		address = (EditText) findViewById(R.id.address);
		submitButton = (Button) findViewById(R.id.submit);
		tv_address_error = (TextView) findViewById(R.id.address_error);

		SharedPreferences sharedPref = getSharedPreferences("mypref",
				Context.MODE_PRIVATE);
		person_id  = sharedPref.getString("person_id", "");
		DatabaseImp db = new DatabaseImp(getApplicationContext());
		db.open();
		// An empty stored id skips the lookup and yields null, while a non-numeric id makes
		// Long.parseLong throw NumberFormatException; the database is closed right after this
		// single lookup.
		final Person person  = person_id.equals("") ? null : db.findPersonById(Long.parseLong(person_id));
		db.close();
		// Without a stored person (or person id) the field stays empty, but the submit handler
		// is still installed.
		if (person == null)
		{
			Toast.makeText(getApplicationContext(), "系统异常，请稍后重试", Toast.LENGTH_SHORT).show();
		}
		else
		{
			address.setText(person.getAddress());
		}
		final String username  = sharedPref.getString("username", "");
		final String password = sharedPref.getString("password", "");
		// The listener captures the credentials read once here, so later preference changes are
		// not seen by this screen.
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Connectivity is checked on each tap rather than once at creation.
				ConnectionDetector cd = new ConnectionDetector(
						getApplicationContext());

				Boolean isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					String newaddress = address.getText().toString();
					// Only an exactly empty string is rejected; whitespace-only input is sent.
					if (newaddress.equals(""))
					{
						tv_address_error.setVisibility(View.VISIBLE);
						tv_address_error.setText("请输入地址");
					}
					else
					{
						try {
							// Arguments are positional and must stay in the order the task's
							// constructor expects.
							UpdateAddressTask task = new UpdateAddressTask(
									ResetAddressActivity.this, username, password,
									newaddress, person_id,pay_activity_from,seed_id,activity_from,tab,flag,type,code,favorite_activity_from,captial_id,captial_type,captial_money,captial_date,log,role,v,pd);
							task.execute();
						} catch (Exception e) {
							Log.e("RegisterActivity", e.toString());
						}
					}
				} else {

					Toast.makeText(getApplicationContext(), "网络连接错误",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
