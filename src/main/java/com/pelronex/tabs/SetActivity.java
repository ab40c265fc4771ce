/*
 * Settings screen for a logged-in user. It shows the stored profile photo and the app's version
 * name, and opens one sub-screen per setting row, finishing itself each time. The update row hands
 * the current versionCode and the shared static dialog to AndroidVersionTask. The service row
 * opens a popup that places a phone call. Logout, wired in onResume, keeps only the saved account
 * in preferences, clears local records, deletes the app's external folder, unsets the push account
 * and asks for the package to restart.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.tasks.AndroidVersionTask;
import com.pelronex.util.BaseActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;

public class SetActivity extends BaseActivity{
    private LinearLayout nickname, address, account_pass;
    private LinearLayout head, checkUpdate, conn_service, gestures, passcode;
    private TextView logout;
    /**
     * Static, so every instance shares one reference; getpDialog returns the same object that is
     * handed to AndroidVersionTask.
     */
    private static ProgressDialog pd = null;
    SelectPicPopupWindow menuWindow;	//呼入界面自定义组件
    private ImageView head_photo;
    private TextView textView1;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		logout = (TextView)findViewById(R.id.logout);
		checkUpdate = (LinearLayout)findViewById(R.id.check_update);
		nickname = (LinearLayout)findViewById(R.id.nickname);
		address = (LinearLayout)findViewById(R.id.address);
		account_pass = (LinearLayout)findViewById(R.id.account_pass);
		head = (LinearLayout)findViewById(R.id.head);
		head_photo = (ImageView)findViewById(R.id.head_photo);
		conn_service = (LinearLayout)findViewById(R.id.conn_service);
		gestures = (LinearLayout)findViewById(R.id.gestures);
		textView1 = (TextView)findViewById(R.id.textView1);
		passcode = (LinearLayout)findViewById(R.id.passcode);
		
		SharedPreferences sharedPref = this.getSharedPreferences("mypref", 0);
		String profile_img = sharedPref.getString("profile_img", "");
		// Three forms count as no photo: null, the empty string and the literal text "null". In
		// those cases the default drawable is shown.
		if(profile_img != null && !profile_img.equals("") && !profile_img.equals("null")) {
			byte[] bitmapArray;
			// The preference holds the image as Base64 text. BitmapFactory returns null for bytes
			// it cannot decode, which leaves the view without an image.
			bitmapArray = android.util.Base64.decode(profile_img, Base64.DEFAULT);
			Bitmap b = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
			head_photo.setImageBitmap(b);
		}
		else{
			head_photo.setImageResource(R.drawable.img);
		}
		
		PackageInfo pInfo = null;
		try {
			pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String version = pInfo.versionName;
		// Shows the human-readable versionName, while the update check below uses the integer
		// versionCode.
		textView1.setText("应用更新  "+version);
		checkUpdate.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Stays 0 if the package lookup fails, and that 0 is still passed to the task.
				int version = 0;
				try {
					version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				try{
					new AndroidVersionTask(SetActivity.this,version,pd).execute();
				}catch(Exception e){
					Log.e("SetActivity", e.toString());
				}
			}
		});
		
		// This row and the others below start their screen and finish this one, so SetActivity
		// runs onCreate again when it is next opened.
		nickname.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(SetActivity.this,ResetNicknameActivity.class);
				startActivity(intent);
				SetActivity.this.finish();
			}
		});
		
		address.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(SetActivity.this,ResetAddressActivity.class);
				startActivity(intent);
				SetActivity.this.finish();
			}
		});
		
		account_pass.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(SetActivity.this,ResetPassActivity.class);
				startActivity(intent);
				SetActivity.this.finish();
			}
		});
		
		head.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(SetActivity.this,HeadPhotoActivity.class);
				startActivity(intent);
				SetActivity.this.finish();
			}
		});
		
		conn_service.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The popup receives callPhoneClick as its listener, so the call is placed only
				// from a click inside the popup.
				menuWindow = new SelectPicPopupWindow(SetActivity.this, callPhoneClick, "01000000000", 3);
				menuWindow.showAtLocation(findViewById(R.id.conn_service), Gravity.CENTER | Gravity.BOTTOM, 0, 0);
			}
		});
		
		gestures.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(SetActivity.this,GestureSetActivity.class);
				startActivity(intent);
				SetActivity.this.finish();
			}
		});
		
		passcode.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(SetActivity.this,UpdatePasscodeActivity.class);
				startActivity(intent);
				SetActivity.this.finish();
			}
		});
	}
    
    public static ProgressDialog getpDialog() {
    	return pd;
    }
	
	/**
	 * Uses the CALL action, which dials straight away without the dialer's confirmation and needs
	 * the CALL_PHONE permission.
	 */
	private OnClickListener callPhoneClick = new OnClickListener() {
		public void onClick(View arg0) {
			Toast.makeText(getApplicationContext(), "01000000000", Toast.LENGTH_SHORT).show();
	    	Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + "01000000000"));
	    	startActivity(phoneIntent);
        } 
	};
	
	public void onBackPressed() {
    	Intent intent = new Intent(SetActivity.this,MainActivity.class);
    	intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
		this.finish();
    }
    
    public void onBackPressed(View view) {
    	Intent intent = new Intent(SetActivity.this,MainActivity.class);
    	intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
		this.finish();
    }
    
    @Override
    protected void onResume() {
        super.onResume();

    	// Set in onResume, so the listener is replaced on each resume; the confirmation dialog is
    	// built fresh on each click.
    	logout.setOnClickListener(new OnClickListener(){
    		public void onClick(View arg0) {
    			String title = "登出";
				String message = "确定要登出当前用户吗?";

				AlertDialog ad = new AlertDialog.Builder(SetActivity.this, R.style.PDTheme)
						.setTitle(title)
						.setMessage(message)
						.setIcon(R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.positive,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										// Reads the account before clearing, then writes it back,
										// so it is the only preference that survives logout.
										// commit writes synchronously before the database and file
										// steps run.
										SharedPreferences sharedPref = SetActivity.this.getSharedPreferences("mypref", 0);
										String account = sharedPref.getString("account", "");
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.clear();
										editor.putString("account", account);
										editor.commit();
										
										DatabaseImp db = new DatabaseImp(SetActivity.this);
										db.open();
										db.clear_record();
										db.close();
										
										try {
											// Removes the app's "pelronex" folder on external
											// storage, including everything under it.
											File dir = new File(Environment.getExternalStorageDirectory().getCanonicalPath() + "/pelronex");
											delete(dir);
										}catch (IOException e) {
        									e.printStackTrace();
        								}
										// Uses the account read before the preferences were
										// cleared.
										MiPushClient.unsetUserAccount(getApplicationContext(), account, "");
										finish();
										// finish closes this screen first, then the activity
										// manager is asked to restart this app's own package.
										ActivityManager am = (ActivityManager)SetActivity.this.getSystemService(ACTIVITY_SERVICE); 
										am.restartPackage(getPackageName()); 
									}
								}).setNegativeButton(R.string.negative, null)
						.show();
				// Called after show, so the back key and outside touches cannot dismiss it; the
				// user must pick a button.
				ad.setCancelable(false);
				// getIdentifier returns 0 when the platform has no title divider, findViewById
				// then yields null, and the null check skips the recolouring.
				int dividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);  
				View divider = ad.findViewById(dividerId);  
				if (divider != null) {
					divider.setBackgroundColor(SetActivity.this.getResources().getColor(R.color.theme));
				}
    		}
    	});
    }

    /**
     * A file is deleted directly. A directory has its children deleted first, because File.delete
     * fails on a non-empty directory, and then itself; listFiles returning null is treated like an
     * empty directory. For dir/a/b.jpg the order is b.jpg, a, dir. A path that does not exist
     * matches neither branch and nothing happens.
     */
    public void delete(File file) {  
    	if(file.isFile()) {     
    	    file.delete();     
    	    return;  
    	}  
    	if(file.isDirectory()) {     
    	    File[] childFiles = file.listFiles();     
    	    if (childFiles == null || childFiles.length == 0) {         
    	        file.delete();         
    	        return;     
    	    }     
    	    for(int i = 0; i < childFiles.length; i++) {         
    	        delete(childFiles[i]);     
    	    }     
    	    file.delete();  
    	}
    }
}
