/*
 * Screen where the user invites someone to share in one seed, identified by the SEED_ID extra that
 * onCreate reads into seed_id. The invite button passes the typed contact and the stored username
 * and password to InvitationTask. The share button opens a popup whose item handler loads the seed
 * and its stage from the local database and sends a WeChat webpage message to a chat. That handler
 * dismisses menuWindow, so it relies on the share button having created the popup first. Back
 * navigation returns to MainActivity or SeedActivity, chosen by the ACTIVITY_FROM extra.
 */
package com.pelronex.participate;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.example.pelronex.Util;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.tasks.InvitationTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.URL_UTIL;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Receive invitation.
 * 
 */
@SuppressLint("NewApi") public class InvitationReceiverActivity extends BaseActivity{

	/**
	 * Same key that onCreate reads and onBackPressed writes as a literal.
	 */
	public static final String EXTRAS_SEED_ID = "SEED_ID";

	private String seed_id;
	/**
	 * Read once from the ACTIVITY_FROM extra; only the value "invitation" sends back navigation to
	 * MainActivity.
	 */
	private String activity_from;
	/**
	 * Handed to InvitationTask as it stands; onDestroy dismisses it only when it is non-null.
	 */
	ProgressDialog pd;
	
	private EditText etContact;
	
	private String email_input;
	
	private IWXAPI api;
	
	/**
	 * Created on each share-button click and dismissed by itemsOnClick before the chosen item is
	 * handled.
	 */
	SelectPicPopupWindow menuWindow;
	/**
	 * Reloaded from the database on every popup click, so it reflects the current row for seed_id.
	 */
	private Seed seed;
	
	/**
	 * Shared by all popup items; only imageButton1 does anything, but the database reads and the
	 * dismiss run for every item.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			SharedPreferences sharedPref = getSharedPreferences(
					"mypref", MODE_PRIVATE);
			Long user_id = sharedPref.getLong("userid", 0);
			String nickname = sharedPref.getString("nickname", "");
			String user_account = sharedPref.getString("username", "");
			DatabaseImp db = new DatabaseImp(InvitationReceiverActivity.this);
			db.open();
			// seed_id must be a decimal long, since Long.parseLong throws on null or non-numeric
			// text.
			seed = db.get_seed_with_id(Long.parseLong(seed_id));
			Bonus_Stage bs = db.get_stage_with_seedid(seed.getId());
			db.close();
			// With no stage row (an empty stage, with no id) the title reads "0.0" yuan, because a
			// Double is concatenated into the string.
			Double amount = 0.00;
			if(bs.getId()!=null){
				amount = bs.getAmount();
			}
			menuWindow.dismiss();
			switch (v.getId()) {
			// 分享到微信好友
			case R.id.imageButton1:
				WXWebpageObject web_page = new WXWebpageObject();
				// The link combines the server base, the stored user id (0 when none is stored)
				// and seed_id.
				web_page.webpageUrl = URL_UTIL.serverUrl() + "wechat_invent/" + user_id + "/" + seed_id;
				WXMediaMessage msg = new WXMediaMessage(web_page);
				// The stored nickname is preferred for the title; with none stored, the account
				// name is used instead.
				if(!nickname.equals("")){
					msg.title = nickname + "邀请您参与商品分红，分红金额为" +amount +"元";
				}
				else{
					msg.title = user_account + "邀请您参与商品分红，分红金额为" +amount +"元";
				}
				msg.description = seed.getName();

				Bitmap bmp = null;
				Bitmap thumbBmp = null;
				// The thumbnail is read from <external storage>/pelronex/<seedId>.jpg. A missing
				// file throws FileNotFoundException, an IOException, which is caught below and
				// leaves thumbBmp null.
				File sdCardDir = Environment.getExternalStorageDirectory();
				try {
					FileInputStream fis = new FileInputStream(
							sdCardDir.getCanonicalPath() + "/pelronex/" + seed.getId()
									+ ".jpg");

					if (fis != null) {
						bmp = BitmapFactory.decodeStream(fis);
						fis.close();
						// decodeStream returns null when the file is not a decodable image, which
						// leaves thumbBmp null for the fallback below.
						if (bmp != null) {
							// Scaled to 150x150 with filtering; the full-size bitmap is recycled
							// because only the thumbnail is sent.
							thumbBmp = Bitmap.createScaledBitmap(bmp, 150,
									150, true);
							bmp.recycle();
						}
					} else {
						thumbBmp = BitmapFactory.decodeResource(
								InvitationReceiverActivity.this.getResources(), R.drawable.logo91);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Covers both a missing file and an undecodable one by using the bundled logo.
				if (thumbBmp == null) {
					thumbBmp = BitmapFactory.decodeResource(
							InvitationReceiverActivity.this.getResources(), R.drawable.logo91);
				}
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage"); // transaction字段用与唯一标示一个请求
				req.message = msg;
				// WXSceneSession sends the message to a single chat rather than to the timeline.
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		if (pd != null)
			pd.dismiss();
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_receiver);
		ActionBar actionBar = getActionBar();
		actionBar.hide();

		Intent intent = getIntent();
		seed_id = intent.getStringExtra("SEED_ID");
		activity_from = intent.getStringExtra("ACTIVITY_FROM");

		etContact = (EditText) findViewById(R.id.et_contact);
		
		// create invitation button
		Button bt_Receiver = (Button) findViewById(R.id.bt_invitation_receiver);
		bt_Receiver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				email_input = etContact.getText()
						.toString();

				SharedPreferences sharedPref = getSharedPreferences(
						"mypref", MODE_PRIVATE);
				String username = sharedPref.getString(
						"username", "");
				String password = sharedPref.getString(
						"password", "");

				try {
					new InvitationTask(InvitationReceiverActivity.this,
							username, password, seed_id, email_input, v, pd)
							.execute();
				} catch (Exception e) {
					Log.e("LoginActivity", e.toString());
				}
			}
		});
		
		//微信分享
		api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
		// The same id given to createWXAPI is registered before any sendReq call.
		api.registerApp("WECHAT_APP_ID");
		
		//创建分享按钮
		Button bt_share = (Button) findViewById(R.id.bt_invitation_share);
		bt_share.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// 实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(InvitationReceiverActivity.this,
						itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation(
						InvitationReceiverActivity.this.findViewById(R.id.invitati),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});
	}

	/**
	 * Returns true only when the Bluetooth service, its adapter and the enabled state are all
	 * present; any missing step leaves it false.
	 */
	public boolean isBtEnabled() {
		boolean atLeastOnBtEnabled = false;
		BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bm != null) {
			BluetoothAdapter adapter = bm.getAdapter();
			if (adapter != null) {
				if (adapter.isEnabled()) {
					atLeastOnBtEnabled = true;
				}
			}
		}

		return atLeastOnBtEnabled;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Takes a View so it can serve as a click handler, and navigates exactly as the back key does.
	 */
	public void onBackPressed(View v) {
		if(activity_from != null && activity_from.equals("invitation")){
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
			startActivity(intent);
			finish();
		}else{
		Intent intent = new Intent(this, SeedActivity.class);
		intent.putExtra("SEED_ID", seed_id);
		startActivity(intent);
		finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Starts the target screen and finishes this one instead of calling super, so this screen
		// is not kept on the back stack.
		if(activity_from != null && activity_from.equals("invitation")){
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
			startActivity(intent);
			finish();
		}else{
		Intent intent = new Intent(this, SeedActivity.class);
		intent.putExtra("SEED_ID", seed_id);
		startActivity(intent);
		finish();
		}
	}
	
	/**
	 * Makes the request id unique per call by appending the current time in milliseconds, giving
	 * "webpage" followed by the millisecond digits; a null type yields the digits alone.
	 */
	private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
