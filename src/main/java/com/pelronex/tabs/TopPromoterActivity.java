/*
 * Shows the top promoters from the local PromoterTable, with a header row on top. When the table
 * is missing or empty, it starts SyncTopPromoterTask to fetch them instead. On each resume it also
 * writes the next quarterly prize date into textView1 and, when online, starts one more sync. Both
 * back paths go to InvitationRegisterActivity.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleUsedCommercialAdapter;
import com.pelronex.models.Promoter;
import com.pelronex.tasks.SyncTopPromoterTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TopPromoterActivity extends BaseActivity {
	private ListView listView;
	private ArrayList<Promoter> promoter_list = null;
	private TextView textView1;
	public void onBackPressed() {
    	Intent intent = new Intent(TopPromoterActivity.this,InvitationRegisterActivity.class);
		startActivity(intent);
		this.finish();
    }
    
    public void onBackPressed(View view) {
    	Intent intent = new Intent(TopPromoterActivity.this,InvitationRegisterActivity.class);
		startActivity(intent);
		this.finish();
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_promoter);
		ActionBar actionBar = getActionBar();
		// The action bar can be null depending on the theme, so it is hidden only when present.
		if(actionBar != null) {
			actionBar.hide();
		}
		listView = (ListView)findViewById(android.R.id.list);
		textView1 = (TextView)findViewById(R.id.textView1);
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    SharedPreferences sharedPref = this.getSharedPreferences("mypref", 0);
    	String username=sharedPref.getString("username", "");
   	    String password=sharedPref.getString("password", "");
   	    DatabaseImp db = new DatabaseImp(this);
    	db.open();
    	// Three cases: table with rows, which is rendered now; table with no rows, which syncs
    	// without checking the network; no table, which syncs only when online.
    	if(db.isTableExists("PromoterTable")){
    		promoter_list = db.get_promoter_list();
    		if(promoter_list == null || promoter_list.size() == 0){
        		try{
        			SyncTopPromoterTask task = new SyncTopPromoterTask(this,listView,username,password);  
        	        new Thread(task).start();
        		}catch(Exception e){
   	    	    	Log.e("InvitationRegisterActivity", e.toString());
   	    	    }
        	}
        	else{
    	    	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    	        // The header is the first element and uses the same keys as the data maps, so the
    	        // adapter renders it like any other row.
    	        HashMap<String, String> header = new HashMap<String, String>();
    	        header.put("account", "账户");
    	        header.put("amount", "推广总金额");
    	        list.add(header);  
    	
    	        for(Promoter promoter:promoter_list){
    	        	HashMap<String, String> map = new HashMap<String, String>();
    	    		map.put("account", promoter.getAccount());
    	    		map.put("amount", promoter.getAmount()+"");
    	    		list.add(map);  
    	        }
    	        
    	        SimpleUsedCommercialAdapter adapter = new SimpleUsedCommercialAdapter(this,list, R.layout.custom_promoter_view,
    	    			new String[] { "account", "amount" }, new int[] {
    	    					R.id.account, R.id.amount });
    	        listView.setAdapter(adapter);
        	}
    	}
    	else{
    		if(new Networking(this).isNetworkOnline()){
        		try{
        			SyncTopPromoterTask task = new SyncTopPromoterTask(this,listView,username,password);  
        	        new Thread(task).start();
        		}catch(Exception e){
   	    	    	Log.e("InvitationRegisterActivity", e.toString());
   	    	    }
        	}
    	}		
    	db.close();
    	Date date = new Date();
    	// The date is formatted with the 年, 月 and 日 markers and then cut back apart at those
    	// markers. parseInt turns a zero-padded month such as "03" into 3.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

    	String str = sdf.format(date);
    	int year = Integer.parseInt(str.substring(0, str.indexOf("年")));
    	int month = Integer.parseInt(str.substring(str.indexOf("年")+1, str.indexOf("月")));
    	int day = Integer.parseInt(str.substring(str.indexOf("月")+1, str.indexOf("日")));
    	// Prizes are given on the 15th of March, June, September and December. Up to and including
    	// the 15th of those months, that month's date is shown; after it, the next quarter's date
    	// is shown. For example, month 6 with day 16 selects September 15. After December 15, the
    	// year is incremented for March.
    	if(month == 1 || month == 2){
    		textView1.setText("本季度的奖品于"+year+"年3月15日发放。");
    	}
    	if(month == 3){
    		if(day <= 15){
    			textView1.setText("本季度的奖品于"+year+"年3月15日发放。");
    		}
    		else{
    			textView1.setText("本季度的奖品于"+year+"年6月15日发放。");
    		}
    	}
    	if(month == 4 || month == 5){
    		textView1.setText("本季度的奖品于"+year+"年6月15日发放。");
    	}
    	if(month == 6){
    		if(day <= 15){
    			textView1.setText("本季度的奖品于"+year+"年6月15日发放。");
    		}
    		else{
    			textView1.setText("本季度的奖品于"+year+"年9月15日发放。");
    		}
    	}
    	if(month == 7 || month == 8){
    		textView1.setText("本季度的奖品于"+year+"年9月15日发放。");
    	}
    	if(month == 9){
    		if(day <= 15){
    			textView1.setText("本季度的奖品于"+year+"年9月15日发放。");
    		}
    		else{
    			textView1.setText("本季度的奖品于"+year+"年12月15日发放。");
    		}
    	}
    	if(month == 10 || month == 11){
    		textView1.setText("本季度的奖品于"+year+"年12月15日发放。");
    	}
    	if(month == 12){
    		if(day <= 15){
    			textView1.setText("本季度的奖品于"+year+"年12月15日发放。");
    		}
    		else{
    			textView1.setText("本季度的奖品于"+(year+1)+"年3月15日发放。");
    		}
    	}
        // Runs on every resume when online, in addition to any sync started above, so the list is
        // refreshed from the server each time.
        if(new Networking(this).isNetworkOnline()){
    		try{
    			SyncTopPromoterTask task = new SyncTopPromoterTask(this,listView,username,password);  
    	        new Thread(task).start();
    		}catch(Exception e){
    			Log.e("InvitationRegisterActivity", e.toString());
    	    }
    	}
	}
}
