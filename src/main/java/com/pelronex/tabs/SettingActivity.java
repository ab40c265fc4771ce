/*
 * Personal-centre page. It shows the stored avatar, the display name and the account, and binds
 * each row to the page it opens. When the device is online it also starts SyncRecordNumTask on a
 * background thread with the stored credentials and the message button.
 */
package com.pelronex.tabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.main.MainActivity;
import com.pelronex.main.ReceiverMainActivity;
import com.pelronex.main.SenderMainActivity;
import com.pelronex.merchant.ChangeCurrentRoleActivity;
import com.pelronex.tasks.SyncRecordNumTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

/**
 * 个人中心(MainActivity 的第四个标签页). 每一行打开自己的页面并结束本页, 那些页面返回时回到 CURRENT_TAB "3"
 */
public class SettingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_new);

		SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		ImageView head_photo = (ImageView) findViewById(R.id.head_photo);
		String profile_img = sharedPref.getString("profile_img", "");
		// A literal "null" is treated as no image, the same as an empty string.
		if (profile_img != null && !profile_img.equals("") && !profile_img.equals("null")) {
			byte[] bitmapArray = Base64.decode(profile_img, Base64.DEFAULT);
			Bitmap b = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
			head_photo.setImageBitmap(b);
		} else {
			head_photo.setImageResource(R.drawable.img);
		}
		String username = sharedPref.getString("username", "");
		// With no nickname stored, the username is shown as the name.
		String nickname = sharedPref.getString("nickname", "");
		((TextView) findViewById(R.id.nickname)).setText(nickname.equals("") ? username : nickname);
		((TextView) findViewById(R.id.account)).setText(username);

		open(R.id.own_pelronex, new Intent(this, OwnPelronexActivity.class));
		open(R.id.own_share, new Intent(this, SenderMainActivity.class));
		open(R.id.own_receive, new Intent(this, ReceiverMainActivity.class));
		open(R.id.own_collect, new Intent(this, FavoriteSeedActivity.class).putExtra("flag", "setting"));
		open(R.id.own_withdraw, new Intent(this, ChangeWithdrawActivity.class));
		open(R.id.own_invitation, new Intent(this, InvitationRegisterActivity.class));
		open(R.id.business, new Intent(this, BussinessActivity.class));
		open(R.id.own_change, new Intent(this, ChangeCurrentRoleActivity.class));
		open(R.id.own_setting, new Intent(this, SetActivity.class));

		// 查看消息(n): SyncRecordNumTask merges the records and shows the unread count; the button opens 动态
		open(R.id.bt_check_record, new Intent(this, MainActivity.class).putExtra("CURRENT_TAB", "2"));
		// When offline the sync does not start and the button keeps its layout text.
		if (new Networking(this).isNetworkOnline()) {
			new Thread(new SyncRecordNumTask(this, username, sharedPref.getString("password", ""),
					(Button) findViewById(R.id.bt_check_record))).start();
		}
	}

	/**
	 * Each Intent is built once in onCreate and reused on every click. Finishing after the start
	 * means this page is not left under the opened one.
	 */
	private void open(int id, final Intent intent) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
				finish();
			}
		});
	}
}
