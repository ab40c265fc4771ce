/*
 * Lets the user set, remove or change a gesture code stored as "gesture_code" in the "mypref"
 * preferences. It also works as the unlock check when opened from MainActivity. onCreate picks one
 * of three setup methods from the "activity_from" and "flag" extras. Each method places a
 * GestureContentView in mGestureContainer, and its callback receives every drawn code as a string.
 * Setting asks for the same code twice, using mIsFirstInput and mFirstPassword; changing first
 * checks the stored code and then runs that same two-step entry. In removal and change modes the
 * reset text offers a logout that clears preferences, local records and a pelronex folder on
 * external storage, unsets the push account and exits the process.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.CircleImageView;
import com.pelronex.util.GestureContentView;
import com.pelronex.util.GestureDrawline.GestureCallBack;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;

public class GestureEditActivity extends BaseActivity implements OnClickListener {
	public final static String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
	public final static String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";
	public static final String PARAM_IS_FIRST_ADVICE = "PARAM_IS_FIRST_ADVICE";
	
	private int 		mParamIntentCode;
	private String 		mParamSetUpcode = null;
	private String 		mParamPhoneNumber;
	
	/**
	 * True until the first valid new code is drawn. onClick on the reset text sets it back to
	 * true, so the next draw starts a fresh pair.
	 */
	private boolean 	mIsFirstInput = true;
	private String 		mFirstPassword = null;
	private String 		mConfirmPassword = null;
	
	private TextView 	mTextTitle;
	private TextView 	mTextCancel;
	private TextView 	mTextReset;

	private TextView 	mTextTip;
	private FrameLayout mGestureContainer;
	private GestureContentView 	mGestureContentView;
	private CircleImageView 	circleImageView;
	
	/**
	 * Used only in change mode. It is false while the old code is being checked and true once it
	 * matched; it is never reset.
	 */
	private boolean oldCodeVerified 			= 	false;
	private ImageButton activity_device_manage_button_menu;
	private TextView 	text_title;
	private String 		flag;
	private String		activity_from;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gesture_edit);
		
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		mTextTitle 	= 	(TextView) findViewById(R.id.text_title);
		mTextReset 	= 	(TextView) findViewById(R.id.text_reset);
		// setOnClickListener makes a view clickable again, so this lasts only until a listener is
		// attached.
		mTextReset.setClickable(false);
		circleImageView = (CircleImageView) findViewById(R.id.head_photo);
		mTextTip 		= 	(TextView) findViewById(R.id.text_tip);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		activity_device_manage_button_menu = (ImageButton) findViewById(R.id.activity_device_manage_button_menu);
		text_title     = (TextView) findViewById(R.id.text_title);
		Intent  intent = getIntent();
		activity_from = intent.getStringExtra("activity_from");
		flag		   = intent.getStringExtra("flag");
		
		SharedPreferences sharedPref  = getSharedPreferences("mypref", 
			    	Context.MODE_PRIVATE);
		    	
		String profile_img = sharedPref.getString("profile_img", "");
		
		// The stored photo is a Base64 string decoded into a bitmap. An empty value or the literal
		// text "null" falls back to the default image.
		if(profile_img != null && !profile_img.equals("") && !profile_img.equals("null")){
		    byte[] bitmapArray;
		    bitmapArray = Base64.decode(profile_img, Base64.DEFAULT);
		    Bitmap b = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		    circleImageView.setImageBitmap(b);
		}else{
			circleImageView.setImageResource(R.drawable.img);
		}
		
		// From GestureSetActivity, flag "0" sets a code, "1" removes it and "2" changes it; any
		// other flag leaves the gesture area empty. From MainActivity the menu button is hidden
		// and removal mode acts as a plain unlock check.
		if(activity_from.endsWith("GestureSetActivity")){
			if(flag.equals("0")){
				setUpViewsSet();
			}else if(flag.equals("1")){
				setUpViewsClose();
			}else if(flag.equals("2")){
				setUpViewsChange();
			}
		}else if(activity_from.endsWith("MainActivity")){
			activity_device_manage_button_menu.setVisibility(View.GONE);
			text_title.setText("手势验证");
			setUpViewsClose();
		}
	}
	
	public void onBackPressed(View view){
		Intent intent = new Intent(this, GestureSetActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed(){
		// When activity_from is exactly "MainActivity", back does nothing, so the unlock check is
		// left only by a correct draw or by logging out. Every other origin returns to
		// GestureSetActivity.
		if(activity_from.equals("MainActivity")){
			
		}else{
			Intent intent = new Intent(this, GestureSetActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private void setUpViewsSet() {
		
		mGestureContentView = new GestureContentView(this, false, "", new GestureCallBack() {

			@Override
			public void onGestureCodeInput(String inputCode) {
                
				// Codes that are empty or shorter than 4 characters are rejected at once, and
				// mIsFirstInput is left unchanged.
				if (!isInputPassValidate(inputCode)) {
					mTextTip.setText(Html.fromHtml("<font color='#db001f'>"+"最少链接4个点, 请重新输入"+"</font>"));
					mGestureContentView.clearDrawlineState(0L);
					return;
				}
				// For example, a first draw "1235" is kept in mFirstPassword. A second "1235"
				// saves it and returns to GestureSetActivity. A second "1236" shakes the tip and
				// keeps the lines for 1.3 s, and the next draw is compared with "1235" again.
				if (mIsFirstInput) {
					mFirstPassword = inputCode;
					updateCodeList(inputCode);
					mGestureContentView.clearDrawlineState(0L);
					// From here on, the reset text calls this activity's onClick, which restarts
					// the two-step entry.
					mTextReset.setOnClickListener(GestureEditActivity.this);
					mTextReset.setText(getString(R.string.reset_gesture_code));
				} else {
					if (inputCode.equals(mFirstPassword)) {
						Toast.makeText(GestureEditActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
						SharedPreferences sharedPref  = getSharedPreferences("mypref", 
						    	Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString("gesture_code", inputCode);
						editor.commit();
						mGestureContentView.clearDrawlineState(0L);
						Intent intent = new Intent(GestureEditActivity.this, GestureSetActivity.class);
						startActivity(intent);
						finish();
					} else {
						mTextTip.setText(Html.fromHtml("<font color='#db001f'>与上一次绘制不一致，请重新绘制"+"</font>"));
					
						// 左右移动动画
						Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.shake);
						mTextTip.startAnimation(shakeAnimation);
						// 保持绘制的线，1.3秒后清除
						mGestureContentView.clearDrawlineState(1300L);
					}
				}
				
				// Reached after the first draw and after a mismatch, so every later draw counts as
				// the confirmation.
				mIsFirstInput = false;
			}


			@Override
            public void checkedSuccess() {
				
                
            }


			@Override
            public void checkedFail() {
               
            }
        });
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);
		updateCodeList("");
	}
	
	@Override
	public void delete(File f) {
		if (f.isFile())
			f.delete();
		else if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files == null || files.length == 0) {
				f.delete();
				return;
			}
			for (int i = 0; i < files.length; i++)
				delete(files[i]);
			f.delete();
		}
	}
	
	private void setUpViewsClose() {
		SharedPreferences sharedPref  = getSharedPreferences("mypref", 
		    	Context.MODE_PRIVATE);
		
		// Read once when the mode is set up, so the callback compares against the code stored at
		// that moment.
		final String gesture_code = sharedPref.getString("gesture_code", "");
        
        mTextTip.setText(Html.fromHtml("<font color='#aaaaaa'>"+"请输入原手势密码"+"</font>"));
    	mTextReset.setText(Html.fromHtml("<font color='#aaaaaa'>"+"忘记密码"+"</font>"));
    	
    	mTextReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String title = "登出";
				String message = "确定要登出当前用户吗?";
				
				
				AlertDialog ad = new AlertDialog.Builder(GestureEditActivity.this, R.style.PDTheme)
				.setTitle(title)
				.setMessage(message)
				.setIcon(R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.positive,new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					
					    SharedPreferences sharedPref  = getSharedPreferences("mypref", 
						    	Context.MODE_PRIVATE);
					    String account = sharedPref.getString("account", "");
					    
					    SharedPreferences.Editor editor = sharedPref.edit();
					    // Only "account" survives this logout. It is read before clear() and put
					    // back in the same editor, and commit applies the clear before the put.
					    editor.clear();
					    editor.putString("account", account);
					    editor.commit();
					    
					    DatabaseImp db = new DatabaseImp(GestureEditActivity.this);
					    db.open();
					    db.clear_record();
					    db.close();
						
					    try {
					    	File pelronexDir =  new File(Environment.getExternalStorageDirectory().getCanonicalPath()+"/pelronex");
					    	delete(pelronexDir);
					    } catch (IOException e) {
					    	e.printStackTrace();
					    }
						
						MiPushClient.unsetUserAccount(getApplicationContext(), account, "");
						
						finish();
						// Ends the whole process after finish(), so no screen of the app keeps
						// running with the cleared state.
						System.exit(0);
				    }
			    }).setNegativeButton(R.string.negative, null).show();
				
				// With this set, only the two buttons can dismiss the dialog.
				ad.setCancelable(false);
				// The title divider is looked up by its platform resource name. getIdentifier
				// returns 0 for an unknown name, findViewById then gives null, and the colour step
				// is skipped.
				int dividerId = ad.getContext().getResources()
		                .getIdentifier("android:id/titleDivider", null, null);
				View divider = ad.findViewById(dividerId);
				if (divider != null) {
					divider.setBackgroundColor(getResources().getColor(R.color.theme));
				}
			}
		});
    	
    	
    	mGestureContentView = new GestureContentView(this, false, "", new GestureCallBack() {

			@Override
			public void onGestureCodeInput(String inputCode) {
                
				// The next steps need activity_from to equal "MainActivity" or
				// "GestureSetActivity" exactly, unlike the endsWith tests in onCreate.
				if (!gesture_code.equals(inputCode)) {
					mTextTip.setText(Html.fromHtml("<font color='#db001f'>"+"密码错误，请重新输入"+"</font>"));
					mGestureContentView.clearDrawlineState(0L);
					return;
				} else {
					// As an unlock check, the stored code is kept and MainActivity opens on tab
					// "0".
					if(activity_from.equals("MainActivity")){
						Intent intent = new Intent(GestureEditActivity.this, MainActivity.class);
						intent.putExtra("CURRENT_TAB", "0");
						startActivity(intent);
						finish();
					}
					
					// Removal overwrites the code with an empty string instead of deleting the
					// key.
					if(activity_from.equals("GestureSetActivity")){
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString("gesture_code", "");
						editor.commit();
						Intent intent = new Intent(GestureEditActivity.this, GestureSetActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
			

			@Override
            public void checkedSuccess() {
				
                
			}


			@Override
            public void checkedFail() {
               
			}
        });
        this.mGestureContentView.setParentView(mGestureContainer);
		
		updateCodeList("");
	}

	/**
	 * 更改图案
	 */
	private void setUpViewsChange() {
		SharedPreferences sharedPref  = getSharedPreferences("mypref", 
		    	Context.MODE_PRIVATE);
		
		mTextTip.setText(Html.fromHtml("<font color='#aaaaaa'>"+"请输入原手势密码"+"</font>"));
        mTextReset.setText(Html.fromHtml("<font color='#aaaaaa'>"+"忘记密码"+"</font>"));
        mTextReset.setClickable(true);
        this.mTextReset.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String title = "登出";
				String message = "确定要登出当前用户吗?";
				
				
				AlertDialog ad = new AlertDialog.Builder(GestureEditActivity.this, R.style.PDTheme)
				.setTitle(title)
				.setMessage(message)
				.setIcon(R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.positive,new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						SharedPreferences sharedPref  = getSharedPreferences("mypref", 
						    	Context.MODE_PRIVATE);
						
						SharedPreferences.Editor editor = sharedPref.edit();
						
						String username = sharedPref.getString("username", "");
						
						// Unlike the removal-mode logout, this one keeps nothing. The push account
						// is unset with "username", and then every preference is cleared.
						MiPushClient.unsetUserAccount(getApplicationContext(), username, "");
						
						/* Reset Preferences */
						editor.clear();
						editor.commit();
						
						/* Finally clear the SQLite database */
						DatabaseImp db = new DatabaseImp(GestureEditActivity.this);
						db.open();
						db.clear_record();
						db.close();
						
						try {
					    	File pelronexDir =  new File(Environment.getExternalStorageDirectory().getCanonicalPath()+"/pelronex");
					    	delete(pelronexDir);
					    } catch (IOException e) {
					    	e.printStackTrace();
					    }
						
						finish();
						System.exit(0);
					}
				}).setNegativeButton(R.string.negative, null).show();
				
				ad.setCancelable(false);
				int dividerId = ad.getContext().getResources()
		                .getIdentifier("android:id/titleDivider", null, null);
				View divider = ad.findViewById(dividerId);
				if (divider != null) {
					divider.setBackgroundColor(getResources().getColor(R.color.theme));
				}
			}
		});
		
        mGestureContentView = new GestureContentView(this, false, "", new GestureCallBack() {
        	
        	// A field of the callback, so the stored code is read once when the callback is built.
        	String gesture_code = sharedPref.getString("gesture_code", "");
        	
			@Override
			public void onGestureCodeInput(String inputCode) {
				
				// There are two phases. Until oldCodeVerified is true, every draw is compared with
				// the stored code. After that, draws follow the set-mode two-step entry, starting
				// with mIsFirstInput still true.
				if(oldCodeVerified) {
					if (!isInputPassValidate(inputCode)) {
						mTextTip.setText(Html.fromHtml("<font color='#db001f'>"+"最少链接4个点, 请重新输入"+"</font>"));
						mGestureContentView.clearDrawlineState(0L);
						return;
					} else {
						if (mIsFirstInput) {
							mFirstPassword = inputCode;
							updateCodeList(inputCode);
							mGestureContentView.clearDrawlineState(0L);
							mTextReset.setOnClickListener(GestureEditActivity.this);
							mTextReset.setText(getString(R.string.reset_gesture_code));
						} else {
							if (inputCode.equals(mFirstPassword)) {
								Toast.makeText(GestureEditActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
								SharedPreferences sharedPref  = getSharedPreferences("mypref", 
								    	Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putString("gesture_code", inputCode);
								editor.commit();
								mGestureContentView.clearDrawlineState(0L);
								Intent intent = new Intent(GestureEditActivity.this, GestureSetActivity.class);
								startActivity(intent);
								finish();
							} else {
								mTextTip.setText(Html.fromHtml("<font color='#db001f'>与上一次绘制不一致，请重新绘制"+"</font>"));
							
								// 左右移动动画
								Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.shake);
								mTextTip.startAnimation(shakeAnimation);
								// 保持绘制的线，1.3秒后清除
								mGestureContentView.clearDrawlineState(1300L);
							}
						}
						
						mIsFirstInput = false;
					}
				}else{
					// The old-code check skips the 4-character rule and needs only an exact match.
					if (!gesture_code.equals(inputCode)) {
						mTextTip.setText(Html.fromHtml("<font color='#db001f'>"+"密码错误，请重新输入"+"</font>"));
						mGestureContentView.clearDrawlineState(0L);
						return;
					} else {
						mGestureContentView.clearDrawlineState(0L);
						// Turns off the logout link while the new code is entered. The first valid
						// draw then attaches this activity as listener, which makes the link
						// clickable again.
						mTextReset.setClickable(false);
						
						mTextTip.setText(Html.fromHtml("<font color='#aaaaaa'>"+"绘制解锁图案"+"</font>"));
						mTextReset.setText(Html.fromHtml("<font color='#aaaaaa'>"+"设置手势密码，防止他人未经授权查看"+"</font>"));
						
						oldCodeVerified = true;
					}
				}
			}


			@Override
            public void checkedSuccess() {
				
                
			}


			@Override
            public void checkedFail() {
               
			}
        });
        this.mGestureContentView.setParentView(mGestureContainer);
		
		updateCodeList("");
	}

	private void setUpListeners() {
		this.mTextCancel.setOnClickListener(this);
		this.mTextReset.setOnClickListener(this);
	}

	private void updateCodeList(String inputCode) {
	}

	@Override
	public void onClick(View v) {

		// Only the reset text is handled. mIsFirstInput goes back to true, so the next draw
		// overwrites mFirstPassword. In change mode oldCodeVerified stays true, so the old code is
		// not asked for again.
		switch (v.getId()) {
		case R.id.text_reset:
			mIsFirstInput = true;
			updateCodeList("");
			mTextTip.setText(getString(R.string.set_gesture_pattern));
			break;
		default:
			break;
		}
	}

	private boolean isInputPassValidate(String inputPassword) {
		// TextUtils.isEmpty treats null and "" alike, so both fail, as do codes of 1 to 3
		// characters.
		if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
			return false;
		}
		return true;
	}
}
