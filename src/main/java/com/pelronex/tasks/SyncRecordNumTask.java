/*
 * Calls the same sync endpoint as the list task but reads only the records array and merges it
 * into the local database with sync_records. It then updates the button label with the unread
 * count on the UI thread. A null response shows the connection-error toast, and any status other
 * than "1" shows the sync-failed toast. The worker thread then sleeps one second, as in the list
 * task.
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Record;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class SyncRecordNumTask implements Runnable{
	private Activity activity;
	private String username;
	private String password;
	private String user_id;
	private ArrayList<Record> records = new ArrayList<Record>();
	private Button bt_check_record;
	
	public SyncRecordNumTask(Activity activity,String username,String password,Button bt_check_record){
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.bt_check_record = bt_check_record;
	}
	
	/**
	 * Linear scan that returns true when any element's getId() compares equal with == to r's; it
	 * keeps scanning after a match.
	 */
	public static boolean containRecord (ArrayList<Record> records,Record r){
		boolean flag = false;
		for (Record record:records){
			if(record.getId() == r.getId()){
				flag = true;
			}
		}
		return flag;
	}
	
	@Override
	public void run() {
		boolean exception = false;
		try {
			RestClient.connect_sync_record_list(URL_UTIL.serverUrl()+ "sync_record_list",username,password);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
			exception = true;
		}
		String result = RestClient.feed;
		if(result!=null){
			Log.i("PostExecute: ", result);
			JSONObject data_json = null;
			String status = "";
			try {
				data_json = new JSONObject(result);
				status = data_json.getString("status");
			} catch (JSONException e1) {
				e1.printStackTrace();
				exception = true;
			}
			// If parsing failed, status is "" and data_json is never used.
			if(status.equals("1")){
				Log.e("Submit Code", "Result: " + status);
				try {
					JSONArray jsonArray = data_json.getJSONArray("records");
					int length = 0;
					if (jsonArray != null) {
						Log.e("Test Json", "seeds_j is not null");
						length = jsonArray.length();
						for(int i = 0;i<length;i++){
							JSONObject json_temp = new JSONObject(jsonArray.get(i).toString());
							Log.e("Test Json", "Json String: " + jsonArray.get(i).toString());
							Record record = Record.convertFromJSONRecord(json_temp);
							records.add(record);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					exception = true;
				}

				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				if(!exception){
					// Unlike the list task, no table is cleared first; records are handed to
					// sync_records only if the request and parse raised no error.
					db.sync_records(records);
				}
				// The database opened on the worker thread is left open and passed to this
				// runnable, which reads the count and closes it.
				activity.runOnUiThread(new Runnable() {
					public void run() {

						int num = db.get_record_unread_num();
						// A zero count shows the plain view-messages label; for example a count of
						// 3 shows it with "(3)" appended.
						if (num == 0)
							bt_check_record.setText("查看消息");
						else
							bt_check_record.setText("查看消息" + "(" + num + ")");
						db.close();
					}
				});
			}
			else{
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "同步失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}else{
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
