/*
 * Lists the invitations the logged-in user has sent, rebuilding the list from the local database
 * on every resume and then starting a background sync when the network is up. The "flag" extra
 * filters the rows: "0" keeps replied and unreplied invitations, "1" keeps only replied ones, and
 * "2" keeps only unreplied ones. Each kept invitation becomes a string map keyed by the adapter's
 * column names. The maps are sorted with ComparatorRecordDate before they are bound, and both back
 * paths return to MainActivity with tab "3".
 */
package com.pelronex.tabs;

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
import com.pelronex.main.MainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Invitations;
import com.pelronex.models.Userd;
import com.pelronex.tasks.SyncSendInvitationTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class SendInvitationActivity extends BaseActivity {
    private ListView shareListView;
    private LinearLayout linearLayout1;
    private TextView textView1;
    private String flag;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_invitation);
        shareListView = (ListView)findViewById(R.id.sharelistview);
        linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
        textView1 = (TextView)findViewById(R.id.textView1);
        // Read once here; onResume compares it with "0", "1" and "2" to filter rows and also
        // copies it into every row map under "flag".
        flag = getIntent().getStringExtra("flag");
    }

    /**
     * The View parameter gives this the signature of a click handler; the body matches the
     * no-argument back handler below.
     */
    public void onBackPressed(View view) {
    	Intent intent = new Intent(SendInvitationActivity.this,MainActivity.class);
    	intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
		// Finishing after the start keeps this screen from staying under the main screen on the
		// back stack.
		this.finish();
    }
    
    public void onBackPressed() {
    	Intent intent = new Intent(SendInvitationActivity.this,MainActivity.class);
    	intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
		this.finish();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The database stays open for the whole loop, because every lookup below goes through it,
        // and is closed after the rows are built.
        DatabaseImp db = new DatabaseImp(this);
    	db.open();
    	SharedPreferences sharedPref = this.getSharedPreferences("mypref", 0);
    	// Falls back to 0 when no user id has been stored.
    	Long user_id = sharedPref.getLong("userid", 0);
    	
    	ArrayList<Invitations> invitations = db.get_invitation_with_id(user_id);
		ArrayList<HashMap<String, String>> ARecords = new ArrayList<HashMap<String, String>>();
		// An invitation becomes a row only if its sender exists, its seed exists and the seed has
		// a stage with an id; otherwise it is skipped without a placeholder.
		for(int i = 0; i < invitations.size(); i++){
			Userd user = db.get_nickname_with_id(invitations.get(i).getSender_id());
			if(user != null ){
				if(db.get_seed_with_id(invitations.get(i).getSeed_id()) != null ){
					HashMap<String, String> map = new HashMap<String, String>();
					String nickname = db.get_nickname_with_account(invitations.get(i).getReceiver_account());
					String profile_img = user.getProfile_img();
					map.put("profile_img", profile_img);
					Bonus_Stage stage = db.get_stage_with_seedid(invitations.get(i).getSeed_id());
					// A seed with no stage row gets an empty stage: the invitation is skipped too.
					if(stage.getId() == null){
						continue;
					}
					map.put("amount", stage.getAmount()+"");
					map.put("flag", flag);
					String seedname = db.get_seedname_with_id(invitations.get(i).getSeed_id());
					// The receiver's nickname is preferred; otherwise the first three characters
					// of the receiver account are used (an account "abcdef" gives "abc"). If both
					// are empty, the map gets no "nickname" key.
					if(nickname != null && !nickname.equals("")){
						map.put("nickname", "我邀请"+nickname);
					}
					else if(!invitations.get(i).getReceiver_account().equals("")){
						map.put("nickname", "我邀请"+invitations.get(i).getReceiver_account().substring(0, 3));
					}
					
					// A stage already marked "true" as expired skips the time arithmetic.
					if(stage.getExpired().equals("true")){
						map.put("date2", "已过期");
					}
					else{
						Date current_date = new Date();
            	        Date d1 = stage.getExpire_date();
            	        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
                    	try { 
                    		// The difference is in milliseconds and is split into whole days, then
                    		// remaining hours. For example, 90,000,000 ms gives days 1
                    		// (86,400,000) and hours 1 (3,600,000 left over). The constants fit in
                    		// int.
                    		long diff = d1.getTime() - current_date.getTime();               
                            long days = diff / (1000 * 60 * 60 * 24);                 
                            long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);   
                            long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
                            
                            // A negative difference shows the expired label even when the stage
                            // flag is not "true". Zero days and under one hour gets its own label
                            // rather than "0 days 0 hours".
                            if(diff < 0){
                            	map.put("date2", "已过期");
                            }
                            else if(days == 0 && hours < 1){
                            	map.put("date2", "还有不到1小时结束分红");
                            }
                            else{
                            	map.put("date2", "还有"+ days+"天"+hours+"小时结束分红");
                            }
                      
                    	} catch (Exception e) {        
                    	}
					}
                    
					map.put("seedname", seedname);
					map.put("seedid", invitations.get(i).getSeed_id()+"");
	
					// Replied must equal "true" or "false" for a row to be added, and because it
					// cannot be both, each map is added at most once. The suffix on "date1"
					// differs between the two cases.
					if((flag.equals("0") || flag.equals("1")) && invitations.get(i).getReplied().equals("true")){
						map.put("date1", new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(invitations.get(i).getDate())+"  已分红");
						ARecords.add(map);
					}		
					if((flag.equals("0") || flag.equals("2")) && invitations.get(i).getReplied().equals("false")){
						map.put("date1", new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(invitations.get(i).getDate())+"  已接受");
						ARecords.add(map);
					}
				}
			}
		}
		db.close();
		// With no rows, the list is hidden and linearLayout1 is shown as the empty state.
		if(ARecords.size() == 0){
        	shareListView.setVisibility(View.GONE);
        	linearLayout1.setVisibility(View.VISIBLE);
        }
        else{
        	shareListView.setVisibility(View.VISIBLE);
        	linearLayout1.setVisibility(View.GONE);
        	ComparatorRecordDate c = new ComparatorRecordDate();
            Collections.sort(ARecords, c);
        	// The key array and the view-id array are paired by position, so their order must stay
        	// aligned.
        	SimpleInvitationAdapter ARecordsAdapter = new SimpleInvitationAdapter(this, ARecords, 
					R.layout.custom_invitation_view,
					new String[] { "seedname", "nickname", "seedid",
				"amount", "date1", "date2", "profile_img", "flag" }, new int[] {
						R.id.seedname, R.id.nickname, R.id.seedid,
						R.id.amount, R.id.date1, R.id.date2, R.id.profile_img, R.id.flag});
			shareListView.setAdapter(ARecordsAdapter);
        }
        // The sync runs on a plain thread after the local list is already shown, with the stored
        // credentials ("" when absent) and the list view it may update.
        if(new Networking(this).isNetworkOnline()){
    		String username=sharedPref.getString("username", "");
    	    String password=sharedPref.getString("password", "");
    	    try{
    	    	SyncSendInvitationTask task = new SyncSendInvitationTask(this, username, password, user_id, flag,shareListView);  
		        new Thread(task).start();
    	    }catch(Exception e){
    	    	Log.e("SendInvitationActivity", e.toString());
    	    }
    	}
    }
}
