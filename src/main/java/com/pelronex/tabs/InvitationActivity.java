/*
 * Lists locally stored seeds that are still open for bonus sharing, lets the user pick one to
 * invite others, and then syncs the seed list from the server in the background. Each time the
 * screen resumes, onResume reads every seed and its bonus stage from DatabaseImp and filters them.
 * It builds one row map per seed with a countdown to the stage's expire date, then shows either
 * the list or the alternate layout. Tapping a row opens InvitationReceiverActivity for that seed.
 * itemsOnClick builds a WeChat webpage share from the seedId field set by the row click, the saved
 * user details and the stage amount.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.example.pelronex.Util;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleSeedAdapter;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.participate.InvitationReceiverActivity;
import com.pelronex.tasks.SysSeedListInvitationTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;
import com.pelronex.util.URL_UTIL;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class InvitationActivity extends BaseActivity {
	
	private ListView listView;
	private LinearLayout main;
	private String seedId;
	private Seed seed;
	private IWXAPI api;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	
	private View line;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		// The WeChat handle is created and registered under the app id before itemsOnClick sends
		// requests through it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		setContentView(R.layout.invitation);

		listView = (ListView) findViewById(R.id.listview_invitation);
		
		main = (LinearLayout) findViewById(R.id.main);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		
		line = findViewById(R.id.line);
	}

	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// The database stays open through the filtering loop and the list build, and is closed
		// before the network sync starts.
		DatabaseImp db = new DatabaseImp(this);
		db.open();

		//查找数据库中的seeds
		ArrayList<Seed> seeds = db.get_seeds();				
		//显示数据
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		
		for (Seed s : seeds) {
			Bonus_Stage stage = db.get_stage_with_seedid(s.getId());
			// A seed with no stage row is not listed.
			if (stage.getId() == null) {
				continue;
			}
			// In effect, a seed is kept when its stage's expired flag is the string "false" and
			// either getSupported() is 1 or the stage's recursive flag is the string "false".
			if((stage.getExpired().equals("false"))&&
				((s.getSupported()==1)||((stage.getRecursive().equals("false"))&&
				(db.favorite_exist(""+s.getId())))||((stage.getRecursive().equals("false"))))){
				HashMap<String, String> seedMap = new HashMap<String, String>();
				seedMap.put("name", s.getName());
				seedMap.put("id", Long.toString(s.getId()));
				seedMap.put("amount", Double.toString(stage.getAmount()));
		
				
				Date date = new Date();
				Date d = stage.getExpire_date();
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		
				// If the expire date is null, getTime throws and the exception is swallowed here,
				// so the row is still added but has no "date" key.
				try {
				    // For example, a diff of 90,000,000 ms gives days = 1 and hours = (90,000,000
				    // − 86,400,000) / 3,600,000 = 1, so the text reads "还有1天1小时结束分红". A diff of
				    // 1,800,000 ms gives 0 days and 0 hours and takes the under-one-hour text.
				    long diff = d.getTime() - date.getTime();
				    long days = diff / 86400000L;
				    long hours = (diff-86400000L*days) / 3600000L;
				    long minutes = (diff-86400000L*days-3600000L*hours) / 60000L;
				    // A past expire date whose flag is not yet set is expired: not listed.
				    if (diff < 0) {
				    	continue;
				    }
				    if(days==0&&hours<1){
				    	seedMap.put("date", "还有不到1小时结束分红");  
				    }else{
				    	seedMap.put("date", "还有"+days+"天"+hours+"小时结束分红"); 
				    }
				    
				}catch (Exception e) {  
				}
				
				
				list.add(seedMap);
			}
		}
				
		// No Seed found
		if (list.size() == 0) {	
			listView.setVisibility(View.GONE);
			linearLayout1.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			linearLayout2.setVisibility(View.VISIBLE);
		} 
		
		else {
			listView.setVisibility(View.VISIBLE);
			linearLayout1.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			linearLayout2.setVisibility(View.GONE);
			SimpleSeedAdapter adapter = new SimpleSeedAdapter(
					this,
					list,
					R.layout.custom_invitation_list_view,
					new String[] { "name", "id", "amount", "date"},
					new int[] { R.id.textView1, R.id.textView2,
							R.id.textView3, R.id.tv_date });
			
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick (AdapterView<?> parent, View view, int position,
						long id) {
					
					// position indexes the same list instance the adapter was built from, so the
					// "id" value matches the tapped row.
					HashMap<String, String> map = list.get(position);
					seedId = map.get("id");
					
					// the chosen seed opens the invitation screen (contact or WeChat share)
					Intent intent = new Intent(InvitationActivity.this, InvitationReceiverActivity.class);
					intent.putExtra("SEED_ID", seedId);
					intent.putExtra("ACTIVITY_FROM", "invitation");
					startActivity(intent);
					finish();
					
				}	
			});
		}

		db.close();
		
		
		//Get Seeds List
		if (new Networking(this).isNetworkOnline()) {
			SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
			String username = sharedPref.getString("username", "");
			String password = sharedPref.getString("password", "");
			
			try {
				SysSeedListInvitationTask task = new SysSeedListInvitationTask(this, username, password,listView,  main);
				new Thread(task).start();
			
			} catch (Exception e) {
				Log.e("InvitationActivity", e.toString());
			}
		}
	}
	
	/**
	 * Reads the saved user id (0 if absent), nickname and account name, then the seed and its
	 * stage for the current seedId.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			SharedPreferences sharedPref = getSharedPreferences(
					"mypref", Context.MODE_PRIVATE);
			Long user_id = sharedPref.getLong("userid", 0);
			String nickname=sharedPref.getString("nickname", "");
			String user_account=sharedPref.getString("username", "");
			

        	DatabaseImp db = new DatabaseImp(InvitationActivity.this);
			db.open();
			
			// seedId must hold a numeric id, as set by a row click. Long.parseLong throws on null
			// or non-numeric text.
			seed = db.get_seed_with_id(Long.parseLong(seedId));
			
			Bonus_Stage bonus_Stage = db.get_stage_with_seedid(seed
					.getId());
			db.close();
			// With no stage row (the lookup gives an empty stage, with no id), the amount in the
			// share title falls back to 0.0.
			Double amount = 0.0;
			if (bonus_Stage.getId() != null) {
				amount = bonus_Stage.getAmount();
			}
			menuWindow.dismiss();
			// Only imageButton1 builds a share. Any other id only closes the popup, which is
			// dismissed before the switch.
			switch (v.getId()) {
				case R.id.imageButton1: {
				
					WXWebpageObject wb = new WXWebpageObject();
					// The link is the server base URL followed by "wechat_invent/", the user id,
					// "/" and the seed id.
					wb.webpageUrl = URL_UTIL.serverUrl() + "wechat_invent/"
							+ user_id + "/" + seedId;		

					WXMediaMessage msg = new WXMediaMessage(wb);
					// The title names the user by nickname when one is saved, and otherwise by the
					// account name.
					if (!nickname.equals("")) {
						msg.title = nickname + "邀请您参与商品分红，分红金额为" + amount+"元";
					} else {
						msg.title = user_account + "邀请您参与商品分红，分红金额为" + amount+"元";
					}
					msg.description = seed.getName();

					
					Bitmap thumb = null;
					File sdCardDir = Environment.getExternalStorageDirectory();
					FileInputStream fis;
					
					try {
						
						// A missing cached image throws here, and one that can't be decoded leaves
						// thumb null, so the logo below is used instead.
						fis = new FileInputStream(sdCardDir.getCanonicalPath()+"/pelronex/"+seed.getId()+".jpg");
						
						if(fis!=null){
							Bitmap bmp = BitmapFactory.decodeStream(fis);
							fis.close();
							if(bmp!=null){
								// The decoded image is scaled to 150×150 for the thumbnail, and
								// the full-size bitmap is recycled straight away.
								thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
								bmp.recycle();
							}
						}else
							thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo91);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(thumb == null){
						thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo91);
					}
					msg.thumbData = Util.bmpToByteArray(thumb, true);
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The transaction tag is "webpage" plus the current time in milliseconds. With
					// a null type, buildTransaction returns the millisecond value alone.
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					// WXSceneSession sends the share to a WeChat chat rather than to the Moments
					// timeline.
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
					break;
				}

			}
		}

	};
	
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		
	}
	
	/**
	 * Back opens MainActivity on tab "0" and closes this screen. The View overload below does the
	 * same.
	 */
	@Override
	public void onBackPressed() {	
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		startActivity(intent);
		finish();
	}
	
	public void onBackPressed(View view){
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		startActivity(intent);
		finish();
	}
	
	
	SelectPicPopupWindow menuWindow; // 自定义的弹出框类
}
