/*
 * Registers a new account in the background and, on success, seeds local state from the server's
 * reply. doInBackground builds a phone description from build fields plus a UUID derived from
 * device identifiers, then posts it with the username, password, nickname and code to
 * "user_register". On status 1, onPostExecute fills the list fields from the reply's arrays,
 * writes the login to the "mypref" preferences, stores everything through DatabaseImp and opens
 * MainActivity; other statuses only show a toast. Last, whatever the outcome, it binds the push
 * account to the stored username.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.notification.DemoApplication;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Favorite;
import com.pelronex.models.Invitations;
import com.pelronex.models.Person;
import com.pelronex.models.Record;
import com.pelronex.models.Seed;
import com.pelronex.models.Userd;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	private String username;;
	private String password;
	private String nickname;
	private String code;
	private View v;
	private Long user_id;
	private ProgressDialog pd;
	/**
	 * These collections are filled only in onPostExecute on status 1 and then handed to
	 * DatabaseImp. An AsyncTask instance can execute only once, so they always start empty.
	 */
	ArrayList<Seed> seeds = new ArrayList<Seed>();
	ArrayList<Record> records = new ArrayList<Record>();
	ArrayList<Bonus_Stage> stage_list = new ArrayList<Bonus_Stage>();
	ArrayList<Favorite> favorite_list = new ArrayList<Favorite>();
	ArrayList<Invitations> invitations_list = new ArrayList<Invitations>();
	ArrayList<Userd> userd_list = new ArrayList<Userd>();
	Person person = new Person();

	public RegisterTask(Activity a, String un, String pd_text,
			String nickname_text, String code_text, View myv, ProgressDialog pd2) {
		activity = a;
		username = un;
		password = pd_text;
		nickname = nickname_text;
		code = code_text;
		v = myv;
		pd= pd2;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// This replaces the dialog passed to the constructor and is built on the view's context.
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
		pd.setTitle("正在提交...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		int divierId = pd.getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(divierId);
		if (divider != null) {
			divider.setBackgroundColor(activity.getResources().getColor(
					R.color.theme));
		}
	}

	@Override
	protected String doInBackground(String... url) {
		String deviceMan = android.os.Build.MANUFACTURER;
		String deviceName = android.os.Build.MODEL;
		String currentReleaseVersion = android.os.Build.VERSION.RELEASE;	    
	    
		
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	    // String concatenation turns a null identifier into "null", so every hashCode call below
	    // works on a non-null string.
	    String tmDevice = "" + tm.getDeviceId();
	    String tmSerial = "" + tm.getSimSerialNumber();
	    String androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(),
	                android.provider.Settings.Secure.ANDROID_ID);
	    
	    // The most significant bits come from the Android ID hash. The least significant hold the
	    // device ID hash shifted into the upper 32 bits, OR-ed with the SIM serial hash. For
	    // hashes 1 and 2, the low half is 0x0000000100000002.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    String uniqueId = deviceUuid.toString();
	    
	    String phone_info = deviceMan+" "+deviceName+", 系统版本: "+currentReleaseVersion+","+uniqueId;
	    
		try {
			RestClient.connect_register(URL_UTIL.serverUrl()+"user_register", username,
					password, nickname, code,phone_info);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}

		// A connect exception is only logged; the reply is still read from
		// RestClient.feedAfterAPause().
		return RestClient.feedAfterAPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);
			JSONObject json = null;
			// This local code shadows the verification-code field. It stays empty if parsing
			// fails, so json is dereferenced below only when parsing succeeded and status was 1.
			String code = "";
			try {
				json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			
			

			if (code.equals("1")) {
				// 注册成功且登陆成功

				// 解析json文件
				try {
					// All seven keys are read before any list is filled, so an absent key aborts
					// before anything is parsed. getJSONArray and getJSONObject throw rather than
					// return null, so the null checks below always pass.
					user_id = json.getLong("user_id");
					JSONArray seeds_j = json.getJSONArray("all_seeds");
					JSONArray records_j = json.getJSONArray("records");
					JSONArray stages_j = json.getJSONArray("stage_list");
					JSONArray favorites_j = json.getJSONArray("favorite_list");
					JSONArray invitations_j = json.getJSONArray("invitation_list");
					JSONArray users_j = json.getJSONArray("users");
					JSONObject person_j = json.getJSONObject("person");
					

					if (seeds_j != null) {
						Log.e("Test Json", "seeds_j is not null");
						int len = seeds_j.length();

						for (int i = 0; i < len; i++) {
							// The same copy-and-convert loop repeats for each array. An element
							// that is not an object makes the JSONObject constructor throw, which
							// aborts all saving at once.
							JSONObject object = new JSONObject(seeds_j.get(i)
									.toString());
							Log.e("Test Json",
									"Json String: " + seeds_j.get(i).toString());
							seeds.add(Seed.convertFromJSONSeed(object));
						}
					}
					if (stages_j != null) {
						Log.e("Test Json", "stages_j is not null");
						int len = stages_j.length();

						for (int i = 0; i < len; i++) {
							JSONObject object = new JSONObject(stages_j.get(i)
									.toString());
							Log.e("Test Json",
									"Json String: " + stages_j.get(i).toString());
							stage_list.add(Bonus_Stage.convertFromJSONStage(object));
						}
					}
					if (records_j != null) {
						Log.e("Test Json", "records_j is not null");
						int len = records_j.length();

						for (int i = 0; i < len; i++) {
							JSONObject object = new JSONObject(records_j.get(i)
									.toString());
							Log.e("Test Json",
									"Json String: " + records_j.get(i).toString());
							records.add(Record.convertFromJSONRecord(object));
						}
					}
					if (favorites_j != null) {
						Log.e("Test Json", "favorites_j is not null");
						int len = favorites_j.length();

						for (int i = 0; i < len; i++) {
							JSONObject object = new JSONObject(favorites_j.get(i)
									.toString());
							Log.e("Test Json",
									"Json String: " + favorites_j.get(i).toString());
							favorite_list.add(Favorite.convertFromJSONFavorite(object));
						}
					}
					if (invitations_j != null) {
						Log.e("Test Json", "invitations_j is not null");
						int len = invitations_j.length();

						for (int i = 0; i < len; i++) {
							JSONObject object = new JSONObject(invitations_j.get(i)
									.toString());
							Log.e("Test Json",
									"Json String: " + invitations_j.get(i).toString());
							invitations_list.add(Invitations.convertFromJSONInvitations(object));
						}
					}

					if (users_j != null) {
						Log.e("Test Json", "users_j is not null");
						int len = users_j.length();

						for (int i = 0; i < len; i++) {
							JSONObject object = new JSONObject(users_j.get(i)
									.toString());
							Log.e("Test Json",
									"Json String: " + users_j.get(i).toString());
							userd_list.add(Userd.convertFromJSONUserd(object));
						}
					}
					if (person_j != null) {
						Log.e("Test Json", "person_j is not null");
						person = Person.convertFromJSONPerson(person_j);
						Log.e("Test Json", "Json String:" + person.toString());
					}
					


					// 把结果保存到数据库
					SharedPreferences sharedPref = activity.getSharedPreferences(
							"mypref", Context.MODE_PRIVATE);
					// The login is written to preferences before the database save. commit()
					// writes synchronously, so the stored username is in place for the push
					// registration at the end of this method.
					Editor editor = sharedPref.edit();
				
					Log.e("RegisterTask", "Client UUID: "+code);
				
		
					editor.putString("username", username);
					editor.putString("password", password);
					editor.putString("nickname", nickname);
					editor.putLong("userid", user_id);
					editor.putString("person_id", ""+person.getId());
				
		
					editor.commit();
				

					// All server lists are written in one open/close session on the UI thread.
					DatabaseImp db = new DatabaseImp(activity);
					db.open();
					db.save_seeds_not_supported(seeds);
					db.save_stages_server_to_db(stage_list);
					db.save_records(records);
					db.save_favorite_list(favorite_list);
					db.save_invitations_list(invitations_list);
					db.save_userd_list(userd_list);
					db.save_person(person);
					db.close();

					// 切换activity
					Intent intent_start = new Intent(activity, MainActivity.class);
					// MainActivity is started and this activity is finished only after both
					// preferences and database are written.
					activity.startActivity(intent_start);
					activity.finish();
				} catch (JSONException e1) {
					// A reply lacking a field saves nothing and logs no one in.
					e1.printStackTrace();
					Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
				}

			} else if (code.equals("0"))
			{
				Toast.makeText(activity, "注册失败", Toast.LENGTH_SHORT).show();
			
			} else if (code.equals("2"))
			{

				Toast.makeText(activity, "验证码失效", Toast.LENGTH_SHORT).show();

			}

			else {
				// 网络异常
				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
			}

		} else {
			// 网络异常
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
		// The dialog is dismissed on every path, including failed parsing and statuses other than
		// 1.
		if (pd != null) {
			pd.dismiss();
		}
		
		//register the stored username as the xiaomi push user account
		 SharedPreferences sharedPref = DemoApplication.context.getSharedPreferences(
					"mypref", Context.MODE_PRIVATE);
			// This runs after every outcome, so on failure it binds whatever username an earlier
			// login stored, and an empty value skips it. Any previous "account" entry is unset
			// first; this class never writes that key.
			String username = sharedPref.getString("username", "");
			String account = sharedPref.getString("account", "");
			if(!username.equals("")) {
				if(!account.equals("")) {
					MiPushClient.unsetUserAccount(DemoApplication.context, account, null);
				}
				MiPushClient.setUserAccount(DemoApplication.context, username, null);
				
			}
	}

}
