/*
 * Runs the home screen: showing a share prompt on arrival, the balance and a bonus record list,
 * navigation buttons and a QR scan entry. onCreate reads intent extras and, for a seed id with
 * invitation "false" or "true", offers a WeChat text or webpage share built from the local
 * DatabaseImp seed. onResume recomputes the balance from the "mypref" preferences, rebuilds the
 * record list from the database on every resume, and starts SyncUserTask when online. The scan
 * popup either opens the camera scanner or goes gallery pick, then crop, then onActivityResult,
 * then setPicToView, which decodes the code and opens SeedActivity or fetches the seed in the
 * background.
 */
package com.pelronex.tabs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.example.pelronex.Util;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleRecordAdapter;
import com.pelronex.main.MoneyRecordMainActivity;
import com.pelronex.models.Bonus;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivity;
import com.pelronex.qr_codescan.MipcaActivityCapture;
import com.pelronex.tasks.AndroidLoginVersionTask;
import com.pelronex.tasks.GetSeedByIdTask;
import com.pelronex.tasks.SyncUserTask;
import com.pelronex.util.Arith;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;
import com.pelronex.util.URL_UTIL;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

public class HomeActivity extends BaseActivity {
	
	/**
	 * Sent to the scanner as ROLE_SUBMISSION; no code in this class assigns it again.
	 */
	private String role = "son";
	/**
	 * These start as empty strings so the equals checks in onCreate work when an extra is absent.
	 */
	private String msg = "";
	private String activity_from = "";
	private String seed_id = "";
	private String inv = "";
	
	private TextView account,textView2;
	private LinearLayout sweep;
	private LinearLayout invitation;
	private LinearLayout collection;
	private LinearLayout linearLayout1;
	private RelativeLayout relativeLayout1;
	private ListView listView; 
	private LinearLayout linearLayout20;
	
    /**
     * Request codes that onActivityResult uses to tell the gallery pick from the crop result.
     */
    private final static int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private final static int PHOTO_REQUEST_CUT = 3;// 结果

	/**
	 * Holds the cropped image returned by the crop activity, read by setPicToView for decoding.
	 */
	private Bitmap bitmap;
	private ProgressDialog pd;
	private IWXAPI api;

	/**
	 * Created only in the sweep click handler; the popup handlers and setPicToView dismiss this
	 * instance.
	 */
	SelectPicPopupWindow menuWindow; // 自定义的弹出框类

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_change);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		/* Intent */
		Intent it = getIntent();
		// A non-empty "msg" extra is shown once as a toast each time the activity is created.
		if(it.getStringExtra("msg")!=null){
			msg = it.getStringExtra("msg");
			 if(!msg.equals("")) {
		        	Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
			        toast.show();
		        }
		}
		
		if(it.getStringExtra("seedId")!=null){
			seed_id = it.getStringExtra("seedId");
		}
		if(it.getStringExtra("invitation")!=null){
			inv = it.getStringExtra("invitation");
		}
		// Invitation "false" with a seed id offers a plain text share; "true" (handled below)
		// offers a webpage link share instead.
		if(inv.equals("false")){
			if(seed_id!=null && !seed_id.equals("")){
				final DatabaseImp db = new DatabaseImp(this);
				db.open();
				// The seed id extra must be a decimal long, since it is parsed directly here.
				final Seed seed = db.get_seed_with_id(Long.parseLong(seed_id));
				db.close();
				String title = "分享";
				String message = "你有新的分红啦！我接受你的邀请，已经成功购买了"+seed.getName()+"，现在给你分红，快去91分红账户收钱吧！";
				AlertDialog ad = new AlertDialog.Builder(this,R.style.PDTheme).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
				    	SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
				    	Long user_id=sharedPref.getLong("userid",0);
				    	
						// 初始化一个WXTextObject对象
						WXTextObject textObj = new WXTextObject();
						textObj.text = "你有新的分红啦！我接受你的邀请，已经成功购买了" + seed.getName()
								+ "，现在给你分红，快去91分红账户收钱吧！";

						// 用WXTextObject对象初始化一个WXMediaMessage对象
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = textObj;
						msg.description = "你有新的分红啦！我接受你的邀请，已经成功购买了" + seed.getName()
								+ "，现在给你分红，快去91分红账户收钱吧！";

						// 构造一个Req
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// Gives the request an id of "text" followed by the current millisecond
						// count, for example "text" then that count.
						req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
						req.message = msg;
						// 调用api接口发送数据到微信
						api.sendReq(req);
					}
				})
				.setNegativeButton(R.string.negative, null).show();
				// With cancel disabled, the back key does not close the prompt; only the two
				// buttons do.
				ad.setCancelable(false);
				
				// The title divider is looked up only after show(), because the dialog's views do
				// not exist before then. It is then tinted with the theme colour, where the
				// platform's dialog has one.
				int dividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
			    View divider = ad.findViewById(dividerId);
			    if (divider != null) {
			    	divider.setBackgroundColor(getResources().getColor(R.color.theme));
			    }
			}
		}
		// For an accepted invitation, the seed's stage amount is read as well, and the share
		// becomes a link carrying the user and seed ids.
		if(inv.equals("true")){
			if(seed_id!=null && !seed_id.equals("")){
				final DatabaseImp db = new DatabaseImp(this);
				db.open();
				final Seed seed = db.get_seed_with_id(Long.parseLong(seed_id));
				final Bonus_Stage stage = db.get_stage_with_seedid(seed.getId());
				db.close();
				// A seed with no stage row gets an empty stage: the share text then gives an
				// amount of 0, as the other share texts do.
				final Double amount = stage.getId() == null ? 0.0 : stage.getAmount();
				
				String title = "分享";
				String message = "您已经成功分得分红，快去邀请您的好友一起参与吧";
				AlertDialog ad = new AlertDialog.Builder(this,R.style.PDTheme).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
				    	SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
				    	Long user_id=sharedPref.getLong("userid", 0);
				    	String nickname = sharedPref.getString("nickname", "");
				    	String user_account = sharedPref.getString("username", "");
				    	
				    	WXWebpageObject webpage = new WXWebpageObject();
						// The link is the server base, "wechat_invent/", the stored user id (0 if
						// none is stored) and the seed id from the intent.
						webpage.webpageUrl = URL_UTIL.serverUrl() + "wechat_invent/" + user_id+"/"+seed_id; 
						WXMediaMessage msg = new WXMediaMessage(webpage);
						// The title names the inviter by nickname, or by account name when no
						// nickname is stored.
						if(!nickname.equals("")){
							msg.title = nickname +"邀请您参与商品分红，分红金额为"+amount+"元"; 
						}
						else{
							msg.title = user_account +"邀请您参与商品分红，分红金额为"+amount+"元";
						}
						msg.description =seed.getName();
						Bitmap thumb = null;
						File sdCardDir = Environment.getExternalStorageDirectory();
						try {
							// If the cached image file is missing or can't be decoded, thumb stays
							// null and the logo below is used instead.
							FileInputStream fis = new FileInputStream(sdCardDir.getCanonicalPath()+"/pelronex/"+seed.getId()+".jpg");
							if(fis!=null){
								Bitmap bmp = BitmapFactory.decodeStream(fis);
								fis.close();
								if(bmp!=null){
									// The cached seed image is shrunk to 150 by 150 for the
									// thumbnail, and the full-size bitmap is recycled at once to
									// release its pixels.
									thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
									bmp.recycle();
								}
							}
							else{
								thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo91);
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						} // 设置缩略图
						// Covers both a missing file (IOException) and an undecodable one (null
						// bitmap).
						if(thumb == null){
							thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo91);
						}
						msg.thumbData = Util.bmpToByteArray(thumb, true);
						// 构造一个Req
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;  //表示分享给朋友
						// 调用api接口发送数据到微信
						api.sendReq(req);
					}
				})
				.setNegativeButton(R.string.negative, null).show();
				ad.setCancelable(false);
				
				int dividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
			    View divider = ad.findViewById(dividerId);
			    if (divider != null) {
			    	divider.setBackgroundColor(getResources().getColor(R.color.theme));
			    }
			}
		}
		
		if(it.getStringExtra("activity_from")!=null){
			activity_from = it.getStringExtra("activity_from");
		}
		// The version check and the "isChecked" flag apply only when the screen was opened with
		// activity_from "CheckAccount".
		int version = 0;
		SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
		if(activity_from.equals("CheckAccount")){
			try {
				// The installed versionCode is handed to AndroidLoginVersionTask, which runs on
				// its own thread so onCreate is not blocked.
				version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e2) {
				e2.printStackTrace();
			}
			try {
				AndroidLoginVersionTask task = new AndroidLoginVersionTask(this,version);
				(new Thread(task)).start();
			} catch (Exception e) {
				Log.e("HomeActivity", e.toString());
			}
			
			SharedPreferences.Editor editor = sharedPref.edit();
			// commit writes the flag synchronously before onCreate goes on.
			editor.putString("isChecked", "true");
			editor.commit();
		}
	
		account = (TextView)findViewById(R.id.account);
		sweep = (LinearLayout)findViewById(R.id.sweep);
		invitation = (LinearLayout)findViewById(R.id.invitation);
		collection = (LinearLayout)findViewById(R.id.collection);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		relativeLayout1 = (RelativeLayout)findViewById(R.id.relativeLayout1);
		listView = (ListView)findViewById(R.id.listview);
		linearLayout20 = (LinearLayout)findViewById(R.id.linearLayout20);
		textView2 = (TextView)findViewById(R.id.textView2);
		// The sweep button opens the popup whose two handlers, sweepClick and photoClick, choose
		// camera scanning or a gallery image.
		sweep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					//实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(HomeActivity.this, sweepClick, photoClick);
				//显示窗口
				menuWindow.showAtLocation(findViewById(R.id.relativeLayout1),
					Gravity.CENTER | Gravity.BOTTOM, 0, 0); //设置layout在PopupWindow中显示的位置
			}
		});
		invitation.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, InvitationActivity.class);
				startActivity(intent);
				// Each navigation handler finishes this activity after starting the next one, so
				// returning home creates it again and onCreate runs anew.
				finish();
			}
		});
		collection.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this , FavoriteSeedActivity.class);
		    	// The "flag" extra tells the favourites screen it was opened from home.
		    	intent.putExtra("flag", "home");
		    	startActivity(intent);
				finish();
			}
		});
		account.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this , MoneyRecordMainActivity.class);
		    	intent.putExtra("ACTIVITY_FROM", "home");
		    	startActivity(intent);
				finish();
			}
		});
		
		// The account text and both layouts lead to the same money record screen with
		// ACTIVITY_FROM "home".
		linearLayout1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this , MoneyRecordMainActivity.class);
		    	intent.putExtra("ACTIVITY_FROM", "home");
		    	startActivity(intent);
				finish();
			}
		});
		
		relativeLayout1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this , MoneyRecordMainActivity.class);
		    	intent.putExtra("ACTIVITY_FROM", "home");
		    	startActivity(intent);
				finish();
			}
		});
	}

	protected void onResume(){
		super.onResume();
	    // 显示用户余额
		SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
        String username =sharedPref.getString("username", "");
        String password =sharedPref.getString("password", "");
        String total_in=sharedPref.getString("total_in", "");
        String total_out = sharedPref.getString("total_out", "");
        String balance = sharedPref.getString("balance", "");
        String total_pending_withdraw = sharedPref.getString("total_pending_withdraw", "");
        
        // Missing values default to "0.0" so that Double.parseDouble below does not fail on an
        // empty string.
        if(total_in.equals("")) total_in = "0.0";
        if(total_out.equals("")) total_out = "0.0";
        if(balance.equals("")) balance = "0.0";
        if(total_pending_withdraw.equals("")) total_pending_withdraw  = "0.0";
        String money = "";
        money = balance;
        // The shown amount combines balance with total_in through Arith.add, then takes
        // total_pending_withdraw and total_out through Arith.sub, each step parsing the previous
        // string result.
        money = Arith.add(Double.parseDouble(money), Double.parseDouble(total_in))+"";
        money = Arith.sub(Double.parseDouble(money), Double.parseDouble(total_pending_withdraw))+"";
        money = Arith.sub(Double.parseDouble(money), Double.parseDouble(total_out))+"";

        if (total_in.equals("")) {
        	account.setText("0.00");
        } else {
        	// Cutting two places after the dot truncates rather than rounds, so there are always
        	// two decimals, in plain digits. For example "12.5" becomes "12.50", "3.14159" becomes
        	// "3.14" and "1.0E7" becomes "10000000.00".
        	money = Arith.money(Double.parseDouble(money));
    		account.setText("¥" + money);
    	}
	    
    	// Final because the item click listener reads this same list, sorted before the adapter is
    	// built, so a click position matches the row shown.
    	final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    	final DatabaseImp db = new DatabaseImp(this);
    	db.open();
    	// With no stored user id the query uses 0.
    	Long user_id = sharedPref.getLong("userid", 0);
		ArrayList<Bonus> bonus_in_list = db.get_bonus_in_list(user_id);
		ArrayList<Bonus> bonus_out_list = db.get_bonus_out_list(user_id);
		for(Bonus b : bonus_in_list){
			// Bonuses whose seed is not in the local database are left out of the list.
			if(db.get_seed_with_id(b.getSeed_id())!=null){
				HashMap<String, String> map = new HashMap<String, String>();
				String name = db.get_seedname_with_id(b.getSeed_id());
				map.put("name",name);
				SimpleDateFormat f =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The date text carries the record type after two spaces; this same string is
				// passed to CapitalDetailActivity on click.
				map.put("date", f.format(b.getDate())+"  收分红");
				map.put("id", b.getSeed_id()+"");
				map.put("type", "收分红");
				// Incoming bonuses show a "+" before the amount and outgoing ones a "-", with the
				// amount as Java prints the value.
				map.put("amount", "+"+b.getAmount());  	
				list.add(map);
			}
		}
		for(Bonus b : bonus_out_list){
			if(db.get_seed_with_id(b.getSeed_id())!=null){
				HashMap<String, String> map = new HashMap<String, String>();
				String name = db.get_seedname_with_id(b.getSeed_id());
				map.put("name",name);
				SimpleDateFormat f =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				map.put("date", f.format(b.getDate())+"  发分红");
				map.put("id", b.getSeed_id()+"");
				map.put("type", "发分红");
				map.put("amount", "-"+b.getAmount());  	
				list.add(map);
			}
		}
		db.close();
		// An empty list hides the list and its header and shows the empty-state layout; otherwise
		// the reverse.
		if(list.size()==0){
			textView2.setVisibility(View.GONE);
			linearLayout20.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		else{
			textView2.setVisibility(View.VISIBLE);
			linearLayout20.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// Both bonus kinds are merged into one list and then ordered by ComparatorDate.
			ComparatorDate c = new ComparatorDate();
			Collections.sort(list,c);
			SimpleRecordAdapter adapter = new SimpleRecordAdapter(
					this,
					list,
					R.layout.custom_record_total_view,
					new String[] { "name", "date", "id", "type", "amount"},
					// 通过R来获取ID
					new int[] { R.id.textView1, R.id.textView3, 
							    R.id.id, R.id.type, R.id.tv_amount });
			listView.setAdapter(adapter);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    		@SuppressWarnings("unchecked")
					public void onItemClick(AdapterView<?> parent, View view, int position,
		    				long id) {
		    		// The row's map supplies the type, seed id, signed amount and date text to the
		    		// detail screen.
		    		HashMap<String, String> map = list.get(position);
		    		Intent intent = new Intent(view.getContext() , CapitalDetailActivity.class);
		    		intent.putExtra("type", map.get("type"));
		    		intent.putExtra("id", map.get("id"));
		    		intent.putExtra("amount", map.get("amount"));
		    		intent.putExtra("date", map.get("date"));
		    		intent.putExtra("ACTIVITY_FROM", "home");
		    		startActivity(intent);
					finish();
		    	}
		    });
		}
		//判断有网无网更新用户信息
		Networking net = new Networking(getApplicationContext());
		// The user sync starts only when Networking reports a connection, using the stored
		// username and password.
		if(net.isNetworkOnline()) {
        	try {
				// The task gets the same account view and list view this method has just filled,
				// plus the "home" label.
				SyncUserTask task = new SyncUserTask(this,username,password,account,"home",listView);
				(new Thread(task)).start();	
        	 } catch (Exception e) {
        		 Log.e("HomeActivity", e.toString());
        	 }
        } 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A null type gives only the millisecond count; otherwise the type is prefixed to it.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
//[start]=====================实现自定义菜单功能点击事件===============================
	
	//为弹出窗口实现监听类
	private View.OnClickListener sweepClick = new View.OnClickListener(){
		public void onClick(View v) {
			// The popup is dismissed before the scanner starts, and home is finished.
			menuWindow.dismiss();
			/*zxing*/
			Intent intent = new Intent();
	    	intent.setClass(HomeActivity.this, MipcaActivityCapture.class);
	    	// Clearing the top makes an existing scanner instance in the task receive this intent
	    	// instead of a new one being stacked.
	    	intent.putExtra("log","2");
	    	intent.putExtra("ROLE_SUBMISSION", role);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
		    finish();
		}
	};
	
	private View.OnClickListener photoClick = new View.OnClickListener(){
		public void onClick(View v) {
			menuWindow.dismiss();
			// Asks any image picker for one image; the result arrives as PHOTO_REQUEST_GALLERY.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		}
	};
	
	
//[start]===================二维码的方式===================================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the two request codes here are handled; the result code is not checked, so a result
		// with null data is what skips the next step.
		switch (requestCode) {

		case PHOTO_REQUEST_GALLERY:
			// The picked image's Uri goes straight to cropping at 150 pixels.
			if (data != null) {
				// 得到图片的Uri
				Uri uri = data.getData();
				startPhotoZoom(uri, 150);
			}
			break;
		case PHOTO_REQUEST_CUT:
			// The crop result carries the bitmap in its extras, which setPicToView decodes.
			if (data != null)
				setPicToView(data);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void startPhotoZoom(Uri uri, int size) {
		// Requests a square crop of size by size pixels, returned inside the result intent because
		// of "return-data".
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private void setPicToView(Intent picdata) {
		// A crop result without extras only shows the load failure toast here; decoding then
		// proceeds with whatever the bitmap field holds.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			bitmap = extras.getParcelable("data");
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), "图片加载失败", Toast.LENGTH_SHORT);
	        toast.show();
		}
		// 解析二维码或者条码
		MultiFormatReader multiFormatReader = new MultiFormatReader();

		// 解码的参数
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
		// 可以解析的编码类型
		Vector<BarcodeFormat> decodeFormats = null;
		// This branch always builds the format list: one-dimensional barcodes, QR codes and Data
		// Matrix.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();

			// 这里设置可扫描的类型，我这里选择了都支持
			decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
					decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
		}
		// Restricting the reader to these formats through POSSIBLE_FORMATS is what decodeWithState
		// uses below.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		multiFormatReader.setHints(hints);
		// 开始对图像资源解码
		if(bitmap!=null){
			try {
				// The bitmap's luminance is binarized by HybridBinarizer and decoded with the
				// hints set above; no code found throws NotFoundException.
				Result rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))));
				String resultString = rawResult.getText();
				String type = "";
				Long seedId = 0l;
				// The scanned text must be 22 or 58 characters long. Characters 0 to 2 hold the
				// type, 2 to 22 hold a 20-character seed id, and in the long form 22 to 58 hold a
				// 36-character code. Any other length is rejected here, and so are types 01 and
				// 02 without the code they are claimed with.
				if(resultString.length()==22 || resultString.length() == 58){
					// Only the six type prefixes 00 to 05 are accepted; any other prefix rejects
					// the code.
					type = resultString.substring(0, 2);
					if(type.equals("01")||type.equals("02")||type.equals("00")||type.equals("03")||type.equals("04")||type.equals("05")){
						// The seed id part must be digits only before it is parsed. A non-digit
						// anywhere in characters 2 to 22 rejects the code, and an id beyond the long
						// range is rejected where it is parsed.
						Pattern pattern = Pattern.compile("[0-9]*"); 
						// For example "03" followed by twenty digits ending in 123 (22 characters)
						// passes and gives seed id 123, while "01" with the same 22 characters
						// fails, since 01 and 02 need the 58-character form.
						if(pattern.matcher(resultString.substring(2,22)).matches()
								&& (resultString.length() == 58 || !(type.equals("01")||type.equals("02")))){
							// Twenty digits can exceed the long range; that NumberFormatException
							// is caught at the end of the try.
							seedId = Long.parseLong(resultString.substring(2,22));
						}
						else{
							Toast toast = Toast.makeText(getApplicationContext(), "这个二维码用不了，换一个试试？", Toast.LENGTH_SHORT);
							toast.show();
							menuWindow.dismiss();
							return;
						}
					}else{
						Toast toast = Toast.makeText(getApplicationContext(), "这个二维码用不了，换一个试试？", Toast.LENGTH_SHORT);
						toast.show();
						menuWindow.dismiss();
						return;
					}
				}else{
					Toast toast = Toast.makeText(getApplicationContext(), "这个二维码用不了，换一个试试？", Toast.LENGTH_SHORT);
					toast.show();
					menuWindow.dismiss();
					return;
				}
				
				// The stored credentials are used only when the seed has to be fetched from the
				// server.
				SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
		        String username =sharedPref.getString("username", "");
		        String password =sharedPref.getString("password", "");
		        
				DatabaseImp db = new DatabaseImp(this);
	        	db.open();
	        	Seed seed = db.get_seed_with_id(seedId);
	        	db.close();
				// A seed found locally opens SeedActivity straight away with its id, the type and
				// where it came from.
				if(seed!=null){
					// Types 04, 05, 00 and 03 all send the same extras; only 01 and 02 also send
					// the code.
					if(type.equals("04")||type.equals("05")){
						Intent intent = new Intent(HomeActivity.this, SeedActivity.class);
				    	intent.putExtra("SEED_ID",""+seedId);
				    	intent.putExtra("ACTIVITY_FROM", "HomeActivity");
				    	intent.putExtra("type", type);
				    	startActivity(intent);
						finish();
					}else if(type.equals("00")||type.equals("03")){
						Intent intent = new Intent(HomeActivity.this, SeedActivity.class);
				    	intent.putExtra("SEED_ID",""+seedId);
				    	intent.putExtra("ACTIVITY_FROM", "HomeActivity");
				    	intent.putExtra("type", type);
				    	startActivity(intent);
						finish();
					}else if(type.equals("01")||type.equals("02")){
						Intent intent = new Intent(HomeActivity.this, SeedActivity.class);
				    	intent.putExtra("SEED_ID",""+seedId);
				    	// Characters 22 to 58 form the 36-character code, present because 01 and
				    	// 02 passed only in the 58-character form.
				    	intent.putExtra("code", resultString.substring(22,58));
				    	intent.putExtra("ACTIVITY_FROM", "HomeActivity");
				    	intent.putExtra("type", type);
				    	startActivity(intent);
						finish();
					}
				}else if(seed == null){
					// When the seed is not in the local database, it is fetched on a background
					// thread. Types 00 and 03 send an empty code, and every other accepted type
					// sends characters 22 to 58, or an empty code when the text has no code.
					if(type.equals("00") || type.equals("03")){
						// GetSeedByIdTask runs on its own thread with the credentials, seed id as
						// text, type and code.
						GetSeedByIdTask task = new GetSeedByIdTask(this, username, password, seedId+"", type, "");
						(new Thread(task)).start(); 
					}
			    	
					else{
						// Types 04 and 05 may arrive as 22 characters, which is why the length is
						// checked before taking the code.
						GetSeedByIdTask task = new GetSeedByIdTask(this, username, password, seedId+"", type, resultString.length() == 58 ? resultString.substring(22,58) : "");
						(new Thread(task)).start(); 
					}
				}
			} catch (NotFoundException e) {
				// Shown when the image holds no readable code in the allowed formats, asking the
				// user to enlarge and centre it.
				Toast toast = Toast.makeText(getApplicationContext(), "解码失败，请截图的时候放大二维码图片并到方框的正中央", Toast.LENGTH_SHORT);
				toast.show();
				e.printStackTrace();
			} catch (NumberFormatException e) {
				// A seed id outside the long range lands here with the generic unusable-code
				// toast.
				Toast toast = Toast.makeText(getApplicationContext(), "这个二维码用不了，换一个试试？", Toast.LENGTH_SHORT);
				toast.show();
			}
		}else{
			Toast toast = Toast.makeText(getApplicationContext(), "图片加载失败", Toast.LENGTH_SHORT);
	        toast.show();
		}
		// Reached after a decode, a decode failure or a missing bitmap; the early rejections
		// dismiss the popup themselves and return before this line.
		menuWindow.dismiss();
	}	
}
