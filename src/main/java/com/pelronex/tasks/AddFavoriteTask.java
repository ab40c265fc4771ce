/*
 * Asks the server to add a seed to the user's favorites and updates the like button to match. run
 * blocks while RestClient makes the request, then reads the reply from the static RestClient.feed
 * field instead of a return value. On status "1" it posts UI work that changes the button
 * according to flag and stores the new Favorite locally; other outcomes post a failure or
 * connection toast. All view, toast and database work is handed back through runOnUiThread.
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Favorite;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(11)
public class AddFavoriteTask implements Runnable{


	private Activity activity;
	private String seed_id;
	private Button ib_like_seed;
	/**
	 * Selects the button change on success: 1 disables the button as already favorited, 0 turns it
	 * into a remove-favorite control, and any other value leaves it unchanged.
	 */
	private int flag;
	private String user_account;

	public AddFavoriteTask(Activity activity, String user_account, String seed_id, Button ib_like_seed, int flag){

		this.activity = activity;
		this.user_account = user_account;
		this.seed_id = seed_id;
		this.ib_like_seed = ib_like_seed;
		this.flag = flag;
	}
	
	@Override
	public void run() {
		
		try {
			Log.e("addFavurite",user_account+"   "+seed_id);
			RestClient.connect_add_favorite(URL_UTIL.serverUrl()+"add_favorite", user_account, seed_id);
			
		} catch (Exception e) {
			
			Log.i("doInBackground: ", e.toString());
		}
		// Read after the call returns; a null value means no reply was stored and leads to the
		// connection-error toast.
		String result = RestClient.feed;
		
		if (result != null){
			Log.i("PostExecute: ", result);
			
			String code = "";
			String favorite_id = "";
			
			try {
				JSONObject json = new JSONObject(result);				
				code = json.getString("status");			
				favorite_id = json.getString("favorite_id");
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			// Only a status "1" reply carries the favorite's id; a failure reply may have none.
			final Long id = code.equals("1") ? Long.parseLong(favorite_id) : null;
		
			if(code.equals("1")){
				
				Log.e("Submit Code", "Result: " + code);
				
				activity.runOnUiThread(new Runnable() {
					@SuppressLint("ResourceAsColor")
					public void run() {
						
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// BitmapFactory.Options.inMutable is an API 11 field, which the TargetApi
						// and NewApi annotations on the class cover.
						opts.inMutable = true;
					
						if(flag==1){
							ib_like_seed.setText("已收藏");
							ib_like_seed.setTextColor(activity.getResources().getColor(R.color.note));
							ib_like_seed.setBackgroundResource(R.drawable.set_dis_button_style);
							ib_like_seed.setClickable(false);
						}
						
						if(flag==0){
							ib_like_seed.setText("取消收藏");
							// A later tap reads the current user from "mypref" and starts
							// RemoveFavoriteTask on a new thread for the same seed and button.
							ib_like_seed.setOnClickListener(new View.OnClickListener() {					
								@Override
								public void onClick(View arg0) {
																	
									SharedPreferences sharedPref = activity.getSharedPreferences(
											"mypref", Context.MODE_PRIVATE);
									Long user_id = sharedPref.getLong("userid", 0);
									String user_account = sharedPref.getString("username", "");
									
									try {
										
										RemoveFavoriteTask task = new RemoveFavoriteTask(activity,user_account,seed_id,ib_like_seed);
										Thread t = new Thread(task);
										t.start();											//get result from server
										
									} catch (Exception e) {
										
										Log.e("SubmitCodeActivity", e.toString());	
									}										
								}					
							});
						}							
						
						// The local row pairs the server id with the seed id, e.g. favorite_id
						// "12" and seed_id "7" give Favorite(12, 7); it is written on the UI
						// thread inside this posted runnable.
						DatabaseImp db = new DatabaseImp(activity);
				        db.open();
						db.create_favorite(new Favorite(id,Long.parseLong(seed_id)));
						db.close();   		
		    	        		
						Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
				
					}
				});

			}else{
				
				// Covers status "0", any other code, and an unparsable reply, where code stays
				// empty.
				activity.runOnUiThread(new Runnable() {
					public void run() {		
						
						Toast.makeText(activity, "收藏失败", Toast.LENGTH_SHORT).show();	
					}
				});											
			}
										
			try {		
				Thread.sleep(1000);		

			} catch (InterruptedException e) {

				e.printStackTrace();
			}			
		} else {
			
			activity.runOnUiThread(new Runnable() {
				public void run() {		
					
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();	
				}
			});					
		}		
	}
}
