/*
 * Sends a role change to the server off the UI thread and moves the user on when it succeeds. run
 * posts the credentials and role to the "update_current_role" endpoint, then takes the response
 * from the static RestClient.feed instead of a return value. It parses the "status" field and, on
 * "1", starts the next screen and finishes the calling activity; any other status shows a toast.
 * ChangeCurrentRoleActivity builds one task per tap and runs it on its own thread.
 */
package com.pelronex.mertasks;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.pelronex.main.MainActivity;
import com.pelronex.merchant.MerchantHomeActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCurrentRoleTask implements Runnable{

	private String username;
	private String password;
	private String current_role;
	private Activity activity;
	
	/**
	 * activity is used both to start the next screen and to post the toast; current_role is
	 * compared case-sensitively with "Merchant".
	 */
	public UpdateCurrentRoleTask(Activity activity, String username, String password, String current_role) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.current_role = current_role;
	}

	@Override
	public void run() {
		
		try {
			RestClient.connect_update_current_role(URL_UTIL.serverUrl() + "update_current_role", username, password, current_role);
        } catch (Exception e) {
            Log.i("doInBackground: ",e.toString());
        }
		
		String result = RestClient.feed;
        
        // A null feed ends run silently, with no navigation and no toast.
        if (result != null) {
            Log.i("PostExecute: ", result);
            
            // Starts empty, so a body that is not JSON or lacks "status" falls through to the
            // toast branch; for example "{}" leaves code as "" and shows the toast.
            String code = "";
            try{
				JSONObject jUser = new JSONObject(result);
				code = jUser.getString("status");
			}catch(JSONException e){
				e.printStackTrace();
			}
            
            if (code.equals("1")) {
            	// On success a non-Merchant role opens MainActivity and a "Merchant" role the
            	// merchant home; either closes this screen.
            	if(!current_role.equals("Merchant")){
					Intent intent_start = new Intent(activity, MainActivity.class);
					activity.startActivity(intent_start);
					activity.finish();
				}else{
					activity.startActivity(new Intent(activity, MerchantHomeActivity.class));
					activity.finish();
				}
            }else{
                // toasts must be shown from the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
		
	}

}
