/*
 * Signs a user in off the UI thread and, on success, caches the whole account snapshot locally
 * before opening the main screen. onPreExecute shows a progress dialog. doInBackground sends the
 * username, the password and a device description built from build and telephony identifiers to
 * the user_exist endpoint. onPostExecute parses the JSON reply on the UI thread: a status of 1
 * fills the list fields, writes the scalar values to the mypref preferences and the lists to
 * DatabaseImp, then starts MainActivity and finishes the calling activity. Every outcome ends by
 * dismissing the dialog and registering the stored username with MiPushClient.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.notification.DemoApplication;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Alipay_Deposit;
import com.pelronex.models.Bonus;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Discovery;
import com.pelronex.models.Favorite;
import com.pelronex.models.Invitations;
import com.pelronex.models.Person;
import com.pelronex.models.Record;
import com.pelronex.models.Seed;
import com.pelronex.models.Userd;
import com.pelronex.models.Withdraw;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Void, String> {
	private String username;
	private String password;
	/**
	 * Starts as a default Person; onPostExecute replaces it with the reply's person object before
	 * its id is saved as person_id.
	 */
	Person person = new Person();
	/**
	 * Boxed Long set from getLong in the reply; putLong unboxes it only after that getLong has
	 * succeeded.
	 */
	private Long user_id;
	private View v;
	/**
	 * The dialog passed to the constructor is overwritten in onPreExecute, so the one dismissed in
	 * onPostExecute is always the one this task created.
	 */
	private ProgressDialog pd;
	private Activity activity;
	
	/**
	 * Result lists, one per array in the reply, each filled once in onPostExecute and handed to
	 * the matching DatabaseImp save. An AsyncTask instance can execute only once, so these lists
	 * never collect entries from two replies.
	 */
	ArrayList<Seed> seedlist_not_support;
	ArrayList<Seed> seedlist_support;
	ArrayList<Seed> published_seeds;
	ArrayList<Bonus_Stage> stage_list;
	ArrayList<Bonus> bonus_list;
	ArrayList<Favorite> favorite_list;
	ArrayList<Record> records;
	ArrayList<Invitations> invitations_list;
	ArrayList<Userd> userd_list;
	ArrayList<Discovery> discovery_list;
	ArrayList<WithdrawAccount> withdraw_account_list;
	ArrayList<Withdraw> withdraw_list;
	ArrayList<Alipay_Deposit> alipay_list;
	
	public LoginTask(Activity activity, String username, String password, View v, ProgressDialog pd){
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.v = v;
		this.pd = pd;
		seedlist_not_support = new ArrayList<Seed>();
		seedlist_support = new ArrayList<Seed>();
		published_seeds = new ArrayList<Seed>();
		stage_list = new ArrayList<Bonus_Stage>();
		bonus_list = new ArrayList<Bonus>();
		favorite_list = new ArrayList<Favorite>();
		records = new ArrayList<Record>();
		invitations_list = new ArrayList<Invitations>();
		userd_list = new ArrayList<Userd>();
		discovery_list = new ArrayList<Discovery>();
		withdraw_account_list = new ArrayList<WithdrawAccount>();
		withdraw_list = new ArrayList<Withdraw>();
		alipay_list = new ArrayList<Alipay_Deposit>();
	}
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
	    // Uses the context of v with the PDTheme style; the dialog is shown before any network
	    // work starts.
	    pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
	    pd.setTitle("正在登录...");
        pd.setMessage("请稍候.");  
        pd.setCancelable(true); 
        pd.setIndeterminate(true);
        pd.show();
        //修改progress dialog标题分隔线的颜色
        int dividerId = pd.getContext().getResources()  
                .getIdentifier("android:id/titleDivider", null, null);  
        View divider = pd.findViewById(dividerId);  
        if (divider != null) {
            divider.setBackgroundColor(activity.getResources().getColor(R.color.theme)); 
        }
	}
	@Override
	protected String doInBackground(String ... url){
		// Manufacturer, model and OS release go into phone_info in readable form, followed by a
		// UUID derived from device identifiers.
		String deviceMan = android.os.Build.MANUFACTURER;  
	    String deviceName = android.os.Build.MODEL;  
	    String currentReleaseVersion = android.os.Build.VERSION.RELEASE;  
	    final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE); 

	    final String tmDevice, tmSerial, androidId;  
	    // Prefixing with "" turns a null from the telephony or settings calls into the text
	    // "null", so hashCode below never runs on null.
	    tmDevice = "" + tm.getDeviceId();  
	    tmSerial = "" + tm.getSimSerialNumber();
	    androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(),  
	          android.provider.Settings.Secure.ANDROID_ID);  

	    // The most significant 64 bits are the androidId hash widened from int. The least
	    // significant bits are the tmDevice hash shifted into the upper 32 bits, OR'd with the
	    // tmSerial hash, which is sign-extended to long first. Equal inputs always give the same
	    // UUID string.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());  
	    String uniqueId = deviceUuid.toString();  
	    // Shape: manufacturer and model separated by a space, then ", 系统版本: ", the release, a
	    // comma and the UUID.
	    String phone_info = deviceMan +" "+ deviceName + ", 系统版本: "+ currentReleaseVersion+","+uniqueId;  
		// A failed connect is only logged. The result still comes from feedAfterAPause, and a null
		// there sends onPostExecute to its connection-error toast.
		try {
			RestClient.connect(URL_UTIL.serverUrl() + "user_exist", username, password,phone_info);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		return RestClient.feedAfterAPause();
	}
	
	@Override
	protected void onPostExecute(String result){
		super.onPostExecute(result);
		// Three outcomes: status "1" logs in, "0" reports a wrong username or password, and
		// anything else shows the connection error.
		if (result != null) {
			Log.i("PostExecute: ", "length " + result.length());
			String code = "";
			String nickname = "";
			String total_in = "";
			String total_out = "";
			String balance = "";
			String profile_img = "";
			String total_pending_withdraw="";
			String passcode="";
			String num_record_to_read="";
			JSONObject json = null;
			// If the reply isn't JSON or has no status, code stays "" and falls through to the
			// final else. As a result, json is only dereferenced when a status was parsed.
			try {
				json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			if (code.equals("1")) {
				try {
					nickname = json.getString("nickname");
					user_id = json.getLong("user_id");
					// Amounts are stored as text from Double.toString, so a reply value of 12
					// becomes "12.0" in preferences.
					total_in = Double.toString(json.getDouble("total_in"));
					total_out = Double.toString(json.getDouble("total_out"));
					balance = Double.toString(json.getDouble("balance"));
					num_record_to_read = json.getString("num_record_to_read");
					total_pending_withdraw = Double.toString(json.getDouble("total_pending_withdraw"));
					if (json.getString("profile_img") != null) {   //头像可能为空，要判断一下
						profile_img = json.getString("profile_img");
					}
					
					passcode = json.getString("passcode");
					
					// Each getJSONArray and getJSONObject throws when its key is missing, which
					// sends control to the catch below before any preferences or database write.
					JSONArray seeds_not_support = json.getJSONArray("not_supporting_seeds");
					JSONArray seeds_support = json.getJSONArray("supporting_seeds");
					JSONArray published_seed = json.getJSONArray("published_seeds");
					JSONArray stages_j = json.getJSONArray("stage_list");
					JSONArray bonus_j = json.getJSONArray("bonus_list");
					JSONArray favorites_j = json.getJSONArray("favorite_list");
					JSONArray invitations_j = json.getJSONArray("invitation_list");
					JSONArray users_j = json.getJSONArray("users");
					JSONArray records_j = json.getJSONArray("records");
					JSONArray discovery_j = json.getJSONArray("discovery_list");
					JSONArray withdraw_account_j = json.getJSONArray("withdraw_account_list");
					JSONArray withdraw_j = json.getJSONArray("withdraw_list");
					JSONObject person_j = json.getJSONObject("person");
					JSONArray alipay_j = json.getJSONArray("pay_list");
					
					if(seeds_not_support != null){  //种子列表不为空，添加种子对象到接收数组，注意下成员变量中也有这个引用
						Log.e("Test Json", "seeds_j is not null");
						int len = seeds_not_support.length();
						for(int i = 0; i < len; i ++){
							// Each element is re-parsed from its string form into a fresh
							// JSONObject before conversion. A non-object element throws
							// JSONException and aborts the whole login.
							JSONObject s_i = new JSONObject(seeds_not_support.get(i).toString());
							Log.e("Test Json", "Json String: " + seeds_not_support.get(i).toString());
							seedlist_not_support.add(Seed.convertFromJSONSeed(s_i));
						}
					}
					if(seeds_support != null){  //种子列表不为空，添加种子对象到接收数组，注意下成员变量中也有这个引用
						Log.e("Test Json", "seeds_j is not null");
						int len = seeds_support.length();
						for(int i = 0; i < len; i ++){
							JSONObject s_i = new JSONObject(seeds_support.get(i).toString());
							Log.e("Test Json", "Json String: " + seeds_support.get(i).toString());
							seedlist_support.add(Seed.convertFromJSONSeed(s_i));
						}
					}
					if(published_seed != null){  //种子列表不为空，添加种子对象到接收数组，注意下成员变量中也有这个引用
						Log.e("Test Json", "seeds_j is not null");
						int len = published_seed.length();
						for(int i = 0; i < len; i ++){
							JSONObject s_i = new JSONObject(published_seed.get(i).toString());
							Log.e("Test Json", "Json String: " + published_seed.get(i).toString());
							published_seeds.add(Seed.convertFromJSONSeed(s_i));
						}
					}
					if(stages_j != null){
						Log.e("Test Json", "stages_j is not null");
						int len = stages_j.length();
						for(int i = 0; i < len; i ++){
							JSONObject s_i = new JSONObject(stages_j.get(i).toString());
							Log.e("Test Json", "Json String: " + stages_j.get(i).toString());
							stage_list.add(Bonus_Stage.convertFromJSONStage(s_i));
						}
					}
					if(bonus_j != null){
						Log.e("Test Json", "bonus_in_j is not null");
						int len = bonus_j.length();
						for(int i = 0; i < len; i ++){
							JSONObject s_i = new JSONObject(bonus_j.get(i).toString());
							Log.e("Test Json", "Json String: " + bonus_j.get(i).toString());
							bonus_list.add(Bonus.convertFromJSONBonus(s_i));
						}
					}
					if(favorites_j != null){  
						Log.e("Test Json", "favorites_j is not null");
						int len = favorites_j.length();
						for(int i = 0; i < len; i ++){
							JSONObject s_i = new JSONObject(favorites_j.get(i).toString());
							Log.e("Test Json", "Json String: " + favorites_j.get(i).toString());
							favorite_list.add(Favorite.convertFromJSONFavorite(s_i));
						}
					}
					if(invitations_j != null){  
						Log.e("Test Json", "invitations_j is not null");
						int len = invitations_j.length();
						for(int i = 0; i < len; i ++){
							JSONObject s_i = new JSONObject(invitations_j.get(i).toString());
							Log.e("Test Json", "Json String: " + invitations_j.get(i).toString());
							invitations_list.add(Invitations.convertFromJSONInvitations(s_i));
						}
					}
					if(users_j != null){  
						Log.e("Test Json", "users_j is not null");
						int len = users_j.length();
						for(int i = 0; i < len; i ++){
							JSONObject s_i = new JSONObject(users_j.get(i).toString());
							Log.e("Test Json", "Json String: " + users_j.get(i).toString());
							userd_list.add(Userd.convertFromJSONUserd(s_i));
						}
					}
					if(records_j != null){ 
						Log.e("Test Json", "records_j is not null");
						int len = records_j.length();
						for(int i = 0; i < len; i ++){
							JSONObject s_i = new JSONObject(records_j.get(i).toString());
							Log.e("Test Json", "Json String: " + records_j.get(i).toString());
							records.add(Record.convertFromJSONRecord(s_i));
						}
					}
					if(discovery_j != null){ 
						Log.e("Test Json", "discovery_j is not null");
						int len = discovery_j.length();
						for(int i = 0; i < len; i ++){
							JSONObject s_i = new JSONObject(discovery_j.get(i).toString());
							Log.e("Test Json", "Json String: " + discovery_j.get(i).toString());
							discovery_list.add(Discovery.convertFromJSONDiscovery(s_i));
						}
					}
					if(withdraw_account_j != null){ 
						Log.e("Test Json", "withdraw_account_j is not null");
						int len = withdraw_account_j.length();
						for(int i = 0; i < len; i ++){
							JSONObject s_i = new JSONObject(withdraw_account_j.get(i).toString());
							Log.e("Test Json", "Json String: " + withdraw_account_j.get(i).toString());
							withdraw_account_list.add(WithdrawAccount.convertFromJSONWithdrawAccount(s_i));
						}
					}
					if(withdraw_j != null){ 
						Log.e("Test Json", "withdraw_j is not null");
						int len = withdraw_j.length();
						for(int i = 0; i < len; i ++){
							JSONObject s_i = new JSONObject(withdraw_j.get(i).toString());
							Log.e("Test Json", "Json String: " + withdraw_j.get(i).toString());
							withdraw_list.add(Withdraw.convertFromJSONWithdraw(s_i));
						}
					}
					if(person_j != null){
						Log.e("Test Json","person_j is not null");
						// convertFromJSONPerson's result replaces the default person, and its
						// getId() is what gets written as person_id below.
						person = Person.convertFromJSONPerson(person_j);
						Log.e("Test Json","Json String:"+person.toString());
					}
					if(alipay_j!=null){  
						Log.e("Test Json", "alipay_j is not null");
						int len = alipay_j.length();
						for(int i = 0; i < len; i ++){
							JSONObject s_i = new JSONObject(alipay_j.get(i).toString());
							Log.e("Test Json", "Json String: " + alipay_j.get(i).toString());
							alipay_list.add(Alipay_Deposit.convertFromJSONAlipayDeposit(s_i));
						}
					}
				
				
					// Preferences are written only after every array has converted, so a reply
					// that fails part-way never overwrites the stored account.
					SharedPreferences preferences = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
				
					editor.putString("username", username);//用户名
					editor.putString("password", password);//密码
					editor.putLong("userid", user_id);//uid
					editor.putString("profile_img", profile_img);//头像
					editor.putString("total_in", total_in);//total_in
					editor.putString("total_out", total_out);//total_out
					editor.putString("balance", balance);//balance
					editor.putString("nickname", nickname);//nickname
					editor.putString("person_id", person.getId()+"");
					editor.putString("total_pending_withdraw", total_pending_withdraw);
					editor.putString("passcode", passcode);
					editor.putString("num_record_to_read", num_record_to_read);
					// commit writes synchronously, so the values are stored before MainActivity
					// starts below and before the push registration at the end reads username
					// back.
					editor.commit();
				
					//将数据保存到数据库中
					DatabaseImp db = new DatabaseImp(activity);
					// clear_record runs before all the saves, so it cannot remove data written by
					// this login; close follows the last save.
					db.open();
					db.clear_record();
					db.save_seeds_supported(seedlist_support);
					db.save_seeds_not_supported(seedlist_not_support);
					db.save_seeds_publish(published_seeds);
					db.save_stages_server_to_db(stage_list);
					db.save_bonus_list(bonus_list);
					db.save_favorites(favorite_list);
					db.save_records(records);
					db.save_invitations_list(invitations_list);
					db.save_userd_list(userd_list);
					db.save_discovery_list(discovery_list);
					db.save_withdraw_list(withdraw_list);
					db.save_withdraw_account_to_db(withdraw_account_list);
					db.save_alipay_list(alipay_list);
					db.save_person(person);
					db.close();
				
					Intent intent_start = new Intent(activity, MainActivity.class);
					// MainActivity receives activity_from set to CheckAccount, and finish then
					// ends the calling activity so it is not returned to.
					intent_start.putExtra("activity_from", "CheckAccount");
					activity.startActivity(intent_start);
					activity.finish();
				} catch (JSONException e) {
					// A reply lacking a field saves nothing and logs no one in.
					e.printStackTrace();
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			} else if (code.equals("0")) {
				Toast.makeText(activity, "登录失败，用户名或密码错误", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, "连接异常",
					Toast.LENGTH_SHORT).show();
		}
		// Dismissal runs on every path, including after finish(), because the dialog was always
		// shown in onPreExecute.
		if (pd != null) {
			pd.dismiss();
		}
		
		//向推送服务申请注册
		SharedPreferences sharedPref=DemoApplication.context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		String username = sharedPref.getString("username", "");
		String account = sharedPref.getString("account", "");
		if (!username.equals("")) {
			if (!account.equals("")) { // 先注销上一个账号
				MiPushClient.unsetUserAccount(DemoApplication.context, account, null);
			}
			MiPushClient.setUserAccount(DemoApplication.context, username, null);
		}
	}
}
