package com.pelronex.tabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleInvitationAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Invitations;
import com.pelronex.models.Seed;
import com.pelronex.models.Userd;
import com.pelronex.tasks.SyncReceiveInvitationTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * This is the ReceiveInvitationActivity.
 * In onResume() it lists the received invitations from the local database and,
 * when the network is online, starts SyncReceiveInvitationTask on a background thread.
 * flag 0:全部 
 * flag 1:已处理
 * flag 2:未处理
 */
public class ReceiveInvitationActivity extends BaseActivity {
	private ListView shareListView;
	private String flag;
	private LinearLayout linearLayout1;
	private TextView textView1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_invitation);
		shareListView = (ListView) findViewById(R.id.sharelistview);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		textView1 = (TextView) findViewById(R.id.textView1);
		Intent intent = getIntent();
		// The flag decides which invitations are shown: "0" shows all, "1" shows handled ones, "2"
		// shows unhandled ones.
		flag = intent.getStringExtra("flag");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		DatabaseImp db = new DatabaseImp(this);
		db.open();
		
		
		//Get local db data
		SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
		String account = sharedPref.getString("username", "");
		// Invitations are looked up by the stored username, which defaults to an empty string when
		// none is saved.
		ArrayList<Invitations> inv = db.get_invitation_with_account(account);
		ArrayList<HashMap<String, String>> lst1 = new ArrayList<HashMap<String, String>>();
		for(Invitations invitation :inv) {
			//skip invitations whose seed or sender is not in the local database
			Seed s = db.get_seed_with_id(invitation.getSeed_id());
			Userd u = db.get_nickname_with_id(invitation.getSender_id());
			
			if (s ==null || u == null){
				continue;
			}

	    	String user_id;
	        String nickname;
			String seedname;
			String date1;
			String profile_img;
			
			HashMap<String, String> hashmap;
	        hashmap = new HashMap<String, String>();
	        
	        user_id = ""+invitation.getSender_id();
	         nickname = u.getNickname();
	        profile_img = u.getProfile_img();
	        hashmap.put("profile_img", profile_img);
	        hashmap.put("user_id", user_id);
	       
	        
	        Bonus_Stage target_plantage = db.get_stage_with_seedid(invitation.getSeed_id());
	        // An invitation whose seed has no stage row is skipped too.
	        if (target_plantage.getId() == null) {
	        	continue;
	        }
	        hashmap.put("amount", ""+target_plantage.getAmount());
	        hashmap.put("flag", flag);
	        //Time Handler
	  		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss"); 
	  		date1=sdf.format(invitation.getDate());
	  		hashmap.put("date1", date1);
	        
	  		seedname = db.get_seedname_with_id(invitation.getSeed_id());
	  		
	        // When the sender has no nickname, or an empty one, the receiver account is shown in
	        // its place.
	        if (nickname != null && !nickname.equals("")) {
	            hashmap.put("nickname", nickname);
	    	} else {
	            hashmap.put("nickname", invitation.getReceiver_account());
	    	}
	        if (target_plantage.getExpired().equals("true")){
	        	hashmap.put("date2", "已过期");
	        } else {
	            Date date = new Date(); 
	            Date d = target_plantage.getExpire_date();
		  		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  		// If the expire date is null, the exception is caught and the row gets no "date2"
		  		// value. For example, diff = 90,000,000 ms reads "1 day 1 hour", and a past
		  		// expire date whose flag is not yet set reads as expired.
		  		try {
		            long diff = d.getTime() - date.getTime();
		            long days = diff / (1000 * 60 * 60 * 24);
		            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60); 
		            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))/ (1000 * 60);
		            if (diff < 0) {
		            	hashmap.put("date2", "已过期");
		            } else if (days == 0 && hours < 1 ){
		            	hashmap.put("date2", "还有不到1小时结束分红");
		            }
		            else {
		            	hashmap.put("date2", "还有" + days + "天" + hours + "小时结束分红");
		            }
		  		} catch (Exception e) {
		  		}	
	        }
	        
	        hashmap.put("seedname", seedname);
	        hashmap.put("seedid", ""+invitation.getSeed_id());
	        
	        //flag 0:全部 1:已处理 2:未处理
	        if (flag.equals("0")) {
				lst1.add(hashmap);
			}
			// An invitation counts as handled if its seed is supported or its reply is "true", and
			// as unhandled otherwise. A reply value other than "true" or "false" on an unsupported
			// seed appears only under "0".
			if (flag.equals("1")) {
				if (s.getSupported() ==1 || invitation.getReplied().equals("true")) {
					lst1.add(hashmap);
				}
			}
			if (flag.equals("2")) {
				if (s.getSupported() != 1 && invitation.getReplied().equals("false")) {
					lst1.add(hashmap);
				}
			}
		}
		// The database is closed on both branches, before any view is touched.
		if (lst1.size() == 0){
			db.close();
			shareListView.setVisibility(View.GONE);
			linearLayout1.setVisibility(View.VISIBLE);
			textView1.setText("您还没有收到任何邀请哦");
		} else {
			shareListView.setVisibility(View.VISIBLE);
			linearLayout1.setVisibility(View.GONE);
			// The rows are sorted with ComparatorRecordDate before being handed to the adapter. No
			// click listener is set on this list.
			ComparatorRecordDate c = new ComparatorRecordDate();
			Collections.sort(lst1,c);
			db.close();
			
	        db.close();
	        // The key array and the view id array are matched by index, so their order must stay
	        // in step. Every row carries the same flag value.
	        final SimpleInvitationAdapter adapter = new SimpleInvitationAdapter(this, lst1, 
	      		  R.layout.custom_invitation_view,
	      		  new String[] {"seedname","nickname", "seedid", "amount","date1","date2","profile_img","flag","user_id"}, 
	      		  new int[] {R.id.seedname,R.id.nickname, R.id.seedid, R.id.amount,R.id.date1,R.id.date2,R.id.profile_img,R.id.flag,R.id.user_id});
	        shareListView.setAdapter(adapter);
		}
				
		// The sync runs only when online and receives the same flag, so it works on the same
		// filter as the local list.
		if (new Networking(this).isNetworkOnline()) {
			String password = sharedPref.getString("password", "");
			try {
				SyncReceiveInvitationTask sync = new SyncReceiveInvitationTask(this,account,password,flag,shareListView);
				Thread a = new Thread(sync);
				a.start();
			} catch (Exception e) {
				Log.e("SendInvitationActivity", e.toString());
			}
		}

	}


}
