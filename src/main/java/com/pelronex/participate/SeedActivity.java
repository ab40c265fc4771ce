/*
 * Shows one seed's details, looked up by a numeric id from the intent, with its bonus stage, and
 * wires up the favorite, WeChat invite, call, link or route, and participate actions. onCreate
 * copies the intent extras into fields (activity_from, flag, type, code, tab and the captial_*
 * values), and the click handlers later forward them to the next screen. It also sends the user to
 * the main screen when the stage has no id. onResume reloads the seed and stage from the local
 * database each time the screen comes to the front, sets the text and visibility from status,
 * expiry, recursion and the online flag, and attaches the listeners. Both back handlers map
 * activity_from to a screen and tab to open, then finish this one.
 */
package com.pelronex.participate;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.example.pelronex.Util;
import com.example.pelronex.wxapi.WXPayEntryActivity;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.main.ReceiverMainActivity;
import com.pelronex.main.SenderMainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Person;
import com.pelronex.models.Seed;
import com.pelronex.qr_codescan.MipcaActivityCapture;
import com.pelronex.tabs.CapitalDetailActivity;
import com.pelronex.tabs.FavoriteSeedActivity;
import com.pelronex.tabs.IntroduceActivity;
import com.pelronex.tabs.OwnPelronexActivity;
import com.pelronex.tabs.ResetAddressActivity;
import com.pelronex.tabs.RouteActivity;
import com.pelronex.tasks.AddFavoriteTask;
import com.pelronex.tasks.CodeSubmitTask;
import com.pelronex.tasks.RemoveFavoriteTask;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.AsyncImageLoader.ImageCallback;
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
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

@SuppressLint({ "InlinedApi", "NewApi", "SimpleDateFormat" }) 
@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
public class SeedActivity extends BaseActivity{

	// Seed row, loaded in onCreate and again on every onResume. The click listeners read this
	// field when clicked, so they use the most recent load.
	private Seed seed;
	// Raw SEED_ID extra. It must match [0-9]+ before any lookup; otherwise onResume sends the user
	// to MainActivity.
	private String seed_id;
	// Source screen key. It chooses the back destination and is passed on to the route, scan,
	// introduce, payment and address screens.
	private String activity_from;
	// Chooses how the participate button behaves in onResume: null or "", "00", "01"/"02" and
	// "04"/"05" each have a branch, and any other value gets the scan intent. "03" also hides the
	// participate, invite and favorite buttons.
	private String type;
	// Tab index for the sender and receiver invitation screens. "0", "1" and "2" pass through
	// unchanged, and any other value maps to "0".
	private String flag;
	// Read from the intent only when activity_from is bonus_pelronex. It is sent back to
	// CapitalDetailActivity and to RouteActivity when non-empty.
	private String tab;
	// Role passed to CodeSubmitTask. Nothing in this class reassigns it.
	private String role = "son";
	private TextView tv_seed_name;
	private ImageView tv_seed_img;
	private ImageView invation;
	private TextView tv_seed_amount;
	private Button ib_like_seed;
	private TextView tv_seed_date;
	private TextView tv_seed_desc;
	private TextView textView4;
	private TextView textView5;
	private LinearLayout linlay;
	private LinearLayout linlay1;
	private TextView details;
	private ImageView imageView1;
	private TextView telephone;
	private LinearLayout call_phone;
	// Sent back to FavoriteSeedActivity as "flag" by onBackPressed(View) when non-empty. It is
	// also forwarded to the route, payment and address screens.
	private String favorite_activity_from;
	// The captial_* fields start as "", so the CapitalDetailActivity intent carries "" rather than
	// null when the extras were absent. RouteActivity receives them only when non-empty.
	String captial_id = "";
	String captial_type ="";
	String captial_money = "";
	String captial_date ="";
	// Code extra, handed to CodeSubmitTask and forwarded to the route, payment and address
	// screens.
	private String code;
	private LinearLayout link_url;
	private LinearLayout introduce;
	private LinearLayout sweep;
	private ImageView imageView7;
	private TextView textView7;
	// The popup most recently opened by the invite, call or link handlers. itemsOnClick dismisses
	// it before sharing.
	SelectPicPopupWindow menuWindow;
	private ProgressDialog pd;
	
	// Side length in pixels of the share thumbnail. The cached image is scaled to 150x150 whatever
	// its aspect ratio.
	private static final int THUMB_SIZE = 150;
	// Created and registered in onCreate. itemsOnClick sends the share request through it.
	private IWXAPI api;
	
	// Intent extra key for the seed id. The same literal "SEED_ID" is also written by hand in
	// several listeners.
	public static final String EXTRAS_SEED_ID="SEED_ID";
	public static final String EXTRAS_ACTIVITY_FROM="ACTIVITY_FROM";
	private final String mMode = "00";

	// Back handler taking a View, for use as a click target. It mirrors onBackPressed(), but also
	// forwards favorite_activity_from and handles ownPelronexActivity. Any new source screen should
	// be added to both methods.
	public void onBackPressed(View view) { 
		Intent intent = null;
		if (activity_from != null && activity_from.equals("participate")) {
			intent = new Intent(this, MainActivity.class); 
			intent.putExtra("CURRENT_TAB", "1");
		} else if (activity_from != null && activity_from.equals("record")) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "2");
		} else if (activity_from != null && activity_from.equals("MipcaActivityCapture")) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
		} else if (activity_from != null && activity_from.equals("favoriteSeedActivity")) {
			Log.i("FavoriteSeedActivity", "FavoriteSeedActivity");
			intent = new Intent(this, FavoriteSeedActivity.class);
			if (favorite_activity_from !=null && !favorite_activity_from.equals("")) {
				intent.putExtra("flag", favorite_activity_from);
			}
		} else if (activity_from != null && activity_from.equals("ownPelronexActivity")) {
			Log.i("OwnPelronexActivity", "OwnPelronexActivity");
			intent = new Intent(this, OwnPelronexActivity.class);
		} else if (activity_from != null && activity_from.equals("SendInvitationActivity")) {
			intent = new Intent(this, SenderMainActivity.class);
			if (flag .equals("0")) {
				intent.putExtra("tab", "0");
			} else if (flag .equals("1")) {
				intent.putExtra("tab", "1");
			} else if (flag .equals("2")) {
				intent.putExtra("tab", "2");
			} else {
				intent.putExtra("tab", "0");
			}
		} else if (activity_from != null && activity_from.equals("ReceiveInvitationActivity")) {
			intent = new Intent(this, ReceiverMainActivity.class);
			if (flag .equals("0")) {
				intent.putExtra("tab", "0");
			} else if (flag .equals("1")) {
				intent.putExtra("tab", "1");
			} else if (flag .equals("2")) {
				intent.putExtra("tab", "2");
			} else {
				intent.putExtra("tab", "0");
			}
		} else if (activity_from != null && activity_from.equals("samecity")) {
			intent = new Intent(this, MainActivity.class); 
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", "2");
		} else if (activity_from != null && activity_from.equals("popular")) {
			intent = new Intent(this, MainActivity.class); 
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", "1");
		} else if (activity_from != null && activity_from.equals("recommended")) {
			intent = new Intent(this, MainActivity.class); 
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", "0");
		} else if (activity_from != null && activity_from.equals("RecordActivity")) {
			intent = new Intent(this, MainActivity.class); 
			intent.putExtra("CURRENT_TAB", "2");
			intent.putExtra("tab", "0");
		} else if (activity_from != null && activity_from.equals("RecordSeedActivity")) {
			intent = new Intent(this, MainActivity.class); 
			intent.putExtra("CURRENT_TAB", "2");
			intent.putExtra("tab", "2");
		} else if (activity_from != null && activity_from.equals("RecordPelronexActivity")) {
			intent = new Intent(this, MainActivity.class); 
			intent.putExtra("CURRENT_TAB", "2");
			intent.putExtra("tab", "1");
		} else if (activity_from != null && (activity_from.equals("bonus_pelronex") || activity_from.equals("home"))) {
			// The captial_* values captured in onCreate are sent back so the capital detail screen
			// can rebuild its entry. The tab extra is sent only for bonus_pelronex.
			intent = new Intent(this, CapitalDetailActivity.class); 
			intent.putExtra("ACTIVITY_FROM", activity_from);
			if (activity_from.equals("bonus_pelronex")) {
				intent.putExtra("tab", tab);
			}
			intent.putExtra("type", captial_type);
			intent.putExtra("id", captial_id);
			intent.putExtra("amount", captial_money);
			intent.putExtra("date", captial_date);
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
		}
		startActivity(intent);
		finish();
    }
	
	// System back. It has a "HomeActivity" branch, leading to the same tab 0 the View variant
	// reaches by default. An ownPelronexActivity source has no branch here, so it falls to the
	// final else and opens MainActivity on tab 0 instead of OwnPelronexActivity.
	@Override
	public void onBackPressed() {
		Intent intent = null;
		// Each branch builds a fresh intent instead of popping the back stack, so the destination
		// depends only on activity_from, flag, tab and the captial_* fields.
		if (activity_from != null && activity_from.equals("HomeActivity")) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
		} else if (activity_from != null && activity_from.equals("participate")) {
			intent = new Intent(this, MainActivity.class); 
			intent.putExtra("CURRENT_TAB", "1");
		} else if (activity_from != null && activity_from.equals("record")) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "2");
		} else if (activity_from != null && activity_from.equals("MipcaActivityCapture")) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
		} else if (activity_from != null && activity_from.equals("favoriteSeedActivity")) {
			Log.i("FavoriteSeedActivity", "FavoriteSeedActivity");
			intent = new Intent(this, FavoriteSeedActivity.class);
		} else if(activity_from != null && activity_from.equals("SendInvitationActivity")) { 
			intent = new Intent(this, SenderMainActivity.class); 
			if (flag .equals("0")) {
				intent.putExtra("tab", "0");
			} else if (flag .equals("1")) {
				intent.putExtra("tab", "1");
			} else if (flag .equals("2")) {
				intent.putExtra("tab", "2");
			} else {
				intent.putExtra("tab", "0");
			}
			
		} else if(activity_from != null && activity_from.equals("ReceiveInvitationActivity")) { 
			intent = new Intent(this, ReceiverMainActivity.class); 
			if (flag .equals("0")) {
				intent.putExtra("tab", "0");
			} else if (flag .equals("1")) {
				intent.putExtra("tab", "1");
			} else if (flag .equals("2")) {
				intent.putExtra("tab", "2");
			} else {
				intent.putExtra("tab", "0");
			}
			
		} else if (activity_from != null && activity_from.equals("samecity")) {
			intent = new Intent(this, MainActivity.class); 
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", "2");
		} else if (activity_from != null && activity_from.equals("popular")) {
			intent = new Intent(this, MainActivity.class); 
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", "1");
		} else if (activity_from != null && activity_from.equals("recommended")) {
			intent = new Intent(this, MainActivity.class); 
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", "0");
		} else if (activity_from != null && activity_from.equals("RecordActivity")) {
			intent = new Intent(this, MainActivity.class); 
			intent.putExtra("CURRENT_TAB", "2");
			intent.putExtra("tab", "0");
		} else if (activity_from != null && activity_from.equals("RecordSeedActivity")) {
			intent = new Intent(this, MainActivity.class); 
			intent.putExtra("CURRENT_TAB", "2");
			intent.putExtra("tab", "2");
		} else if (activity_from != null && activity_from.equals("RecordPelronexActivity")) {
			intent = new Intent(this, MainActivity.class); 
			intent.putExtra("CURRENT_TAB", "2");
			intent.putExtra("tab", "1");
		} else if (activity_from != null && (activity_from.equals("bonus_pelronex") || activity_from.equals("home"))) {
			intent = new Intent(this, CapitalDetailActivity.class); 
			intent.putExtra("ACTIVITY_FROM", activity_from);
			if (activity_from.equals("bonus_pelronex")) {
				intent.putExtra("tab", tab);
			}
			intent.putExtra("type", captial_type);
			intent.putExtra("id", captial_id);
			intent.putExtra("amount", captial_money);
			intent.putExtra("date", captial_date);
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
		}
		
		// finish() right after startActivity removes this screen from the back stack, so returning
		// to it needs a new intent with SEED_ID.
		startActivity(intent);
		finish();
	}
	
	// Copies the intent into fields before onResume, which runs next and depends on seed_id, type,
	// flag and activity_from.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seed_test);
		
		//get activity title bar
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		 
		//get seed id and go to details page accoding to seed id
		Intent intent=getIntent();
		seed_id=intent.getStringExtra(EXTRAS_SEED_ID);
		//activity from
		activity_from = intent.getStringExtra(EXTRAS_ACTIVITY_FROM);
		// The ACTIVITY_FROM extra is required, because equals is called on it directly. tab is
		// read only for bonus_pelronex.
		if (activity_from .equals("bonus_pelronex")) {
			tab = intent.getStringExtra("tab");
		}
		// Each optional extra replaces its field only when present, so absent extras keep the
		// defaults: null for flag, type, code and favorite_activity_from, and "" for the captial_*
		// fields.
		if (intent.getStringExtra("flag")!=null) {
			flag = intent.getStringExtra("flag");
		}
		if (intent.getStringExtra("type") != null) {
			type = intent.getStringExtra("type");
		}
		if (intent.getStringExtra("code") != null) {
			code = intent.getStringExtra("code");
		}
		if (intent.getStringExtra("favorite_activity_from") != null) {
			favorite_activity_from = intent.getStringExtra("favorite_activity_from");
		}
		if (intent.getStringExtra("captial_id") != null) {
			captial_id = intent.getStringExtra("captial_id");
		}
		if (intent.getStringExtra("captial_type") != null) {
			captial_type = intent.getStringExtra("captial_type");
		}
		if (intent.getStringExtra("captial_money") != null) {
			captial_money = intent.getStringExtra("captial_money");
		}
		if (intent.getStringExtra("captial_date") != null) {
			captial_date = intent.getStringExtra("captial_date");
		}
		
		// Registration comes before any share, because itemsOnClick calls api.sendReq.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		//get textview and imageview when create page
		tv_seed_name=(TextView)findViewById(R.id.tv_seed_name);
		tv_seed_img=(ImageView)findViewById(R.id.tv_seed_img);

		invation = (ImageView)findViewById(R.id.inv);
		tv_seed_amount=(TextView)findViewById(R.id.tv_seed_amount);
		ib_like_seed=(Button) findViewById(R.id.ib_like_seed);
		tv_seed_date=(TextView)findViewById(R.id.tv_seed_date);
		tv_seed_desc=(TextView)findViewById(R.id.tv_seed_desc);
		textView4=(TextView)findViewById(R.id.textView4);
		textView5=(TextView)findViewById(R.id.textView5);
		linlay =(LinearLayout)findViewById(R.id.linlay);
		linlay1 =(LinearLayout)findViewById(R.id.linlay1);
		details=(TextView)findViewById(R.id.details);
		imageView1=(ImageView)findViewById(R.id.imageView1);
		telephone=(TextView)findViewById(R.id.telephone);
		call_phone=(LinearLayout)findViewById(R.id.call_phone);
		link_url =(LinearLayout)findViewById(R.id.link_url);
		introduce =(LinearLayout)findViewById(R.id.introduce);
		sweep =(LinearLayout)findViewById(R.id.sweep);
		imageView7=(ImageView)findViewById(R.id.imageView7);
		textView7=(TextView)findViewById(R.id.textView7);
		
		details.setEnabled(true);
		
		//create seed and bonus stage object
		DatabaseImp db = new DatabaseImp(this);
		db.open();
		// An id that is not all digits is left to the digit check in onResume, which sends the
		// user back to the main screen.
		if (Pattern.compile("[0-9]+").matcher(seed_id).matches()) {
			// This seed load only matters while onCreate runs, because onResume reloads both seed
			// and stage.
			seed=db.get_seed_with_id(Long.parseLong(seed_id));
			Bonus_Stage stage = db.get_stage_with_seedid(Long.parseLong(seed_id));
			// get_stage_with_seedid yields a stage whose id is null when no stage row exists. In
			// that case the user goes to MainActivity tab 0 with a msg extra. Calling finish()
			// inside onCreate makes Android skip onStart and onResume, so the screen is never
			// filled.
			if (stage.getId() == null) {
				Intent i = new Intent();
				i.setClass(this, MainActivity.class);
				i.putExtra("CURRENT_TAB", "0");
				i.putExtra("msg", "商品还没有发布");
				startActivity(i);
				finish();
			}
		}
		// Closed here; onResume opens its own connection.
		db.close();
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// Rebuilds the whole screen on each resume, including the listeners, so a status or favorite
	// change made elsewhere shows once the user comes back.
	@Override
	protected void onResume() {
		super.onResume();
		DatabaseImp db = new DatabaseImp(this);
		db.open();
		Log.i("SeedActivity", "Seed id: " + seed_id);
		//判断输入的字符串是否只含数字
		Pattern pattern = Pattern.compile("[0-9]+"); 
		// A non-digit id such as "12a" or "abc" leads straight to MainActivity tab 0 with a msg
		// extra, and none of the views below are set up.
		if(!pattern.matcher(seed_id).matches()){
			
			Intent i2 = new Intent(this, MainActivity.class);
			i2.putExtra("CURRENT_TAB", "0");
			i2.putExtra("msg", "这个二维码用不了，换一个试试？");
			startActivity(i2);
			finish();
		} else {
			seed = db.get_seed_with_id(Long.parseLong(seed_id));
			//create bonus stage object
			Bonus_Stage stage = db.get_stage_with_seedid(Long.parseLong(seed_id));

			// Order matters. A Disabled seed wins over an expired stage, and only the expired
			// branch also hides the date and the sweep row. The invite button is made visible only
			// in the active branch.
			if (seed.getSeed_status().equals("Disabled")) {
				// A disabled seed or an expired stage swaps linlay for linlay1.
				linlay.setVisibility(View.GONE);
				linlay1.setVisibility(View.VISIBLE);
			} else if (stage.getExpired().equals("true")) {
				linlay.setVisibility(View.GONE);
				linlay1.setVisibility(View.VISIBLE);
				tv_seed_date.setVisibility(View.GONE);
				sweep.setVisibility(View.GONE);
			} else {
				// Pattern letters are A–Z and a–z, so the Chinese text is copied literally. Only
				// yyyy, MM and dd are replaced, with the four-digit year and the two-digit month
				// and day.
				tv_seed_date.setText(new SimpleDateFormat("分红活动截止于：yyyy年MM月dd日").format(stage.getExpire_date()));
				// A recursive stage gets the multi-level label and shows the invite button only
				// when getSupported() is 1. A single-level stage always shows it. The percentage
				// is inserted as stored, so 10 gives "(10%)".
				if (stage.getRecursive().equals("true")) {
					textView4.setText("多层分红(" + stage.getPercentage() + "%)");
					if (seed.getSupported()==1) {
						invation.setVisibility(View.VISIBLE);
					}
				} else {
					textView4.setText("单层分红(" + stage.getPercentage() + "%)");
					invation.setVisibility(View.VISIBLE);
				}
			}
			
			//whether this is online or offline
			if (seed.getOnline().equals("true")) {
				textView5.setText("线上");
				details.setText("商品链接： 点击打开链接");
				imageView1.setVisibility(View.GONE);
				telephone.setText("联系方式： " + seed.getContact());
			} else {
				textView5.setText("线下");
				details.setText("地址： " + seed.getAddress());
				telephone.setText("联系方式： " + seed.getContact());
			}
			
			//如果商品无人转发，不能邀请红包。
			if (stage.getSeed_id() == null) {
				invation.setVisibility(View.GONE);
			}
			
			// Applied after every earlier visibility change, so type "03" always hides these three
			// buttons.
			if (type != null && type .equals("03")) {
				introduce.setVisibility(View.GONE);
				invation.setVisibility(View.GONE);
				ib_like_seed.setVisibility(View.GONE);
			}
			
			
			//set text and image view for present seed or bonus stage object
			
			tv_seed_name.setText(seed.getName());
			tv_seed_desc.setText(seed.getDescription());
			tv_seed_amount.setText(stage.getAmount()+"");
			ConnectivityManager connMgr = (ConnectivityManager)
			
			getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			String sdState = Environment.getExternalStorageState();
			
				
					// Image address is the image base URL, then "seed_image/", then the seed's
					// image string.
					String imgUrl=URL_UTIL.imgUrl()+"seed_image/"+seed.getImage_str();
					AsyncImageLoader loader=new AsyncImageLoader(getApplicationContext());
					File sdCardDir = Environment.getExternalStorageDirectory();
					
					try {
						// Images are cached under <external storage>/pelronex. The share thumbnail
						// in itemsOnClick is read from this same directory, so both paths must
						// stay in step.
						File dir = new File(sdCardDir.getCanonicalPath() + "/pelronex");
						
						if(!dir.exists())
						{
						dir.mkdirs();
						}
						
						// The cache directory is set only when the canonical path resolves; an
						// IOException just logs and skips it.
						loader.setCachedDir(sdCardDir.getCanonicalPath() + "/pelronex");
						
					} catch (IOException e) {
						e.printStackTrace();
					}					
					
	
					loader.setCache2File(true);
					loader.downloadImage(imgUrl,true, new ImageCallback() {
							
						
							@Override
							public void onImageLoaded(Bitmap bitmap, String imageUrl) {
								// A null bitmap, for example after a failed download, shows the
								// fallback drawable so the view is never left empty.
								if (bitmap!=null) {
									tv_seed_img.setImageBitmap(bitmap);
								}
								else
								{
									//set default image
									
									tv_seed_img.setImageResource(R.drawable.picture_fail_small);
								}	
							}
						});
			
			//long click to copy url text
			details.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					// Copies the details text exactly as displayed, label prefix included. For an
					// offline seed that is the address line with its prefix.
					ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					cm.setText(details.getText().toString());
					Toast.makeText(getApplicationContext(), "复制成功" , Toast.LENGTH_SHORT).show();
					return true;
				}
				
			});
			
			// Read once per resume. It fixes both the button label and whether a tap starts
			// RemoveFavoriteTask or AddFavoriteTask until the next resume.
			Boolean like = db.favorite_exist(seed_id);
			
			ConnectivityManager connMgr2 = (ConnectivityManager)
					
					getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// Captured now, so the click handlers check connectivity as it was when the screen
			// resumed, not at the moment of the tap.
			final NetworkInfo networkInfo2 = connMgr2.getActiveNetworkInfo();
			
			if (like) {
				ib_like_seed.setText("取消收藏");
				
				ib_like_seed.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (networkInfo2!=null) {
							
							SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
							
							String user_account = sharedPref.getString("username", "");
							
							
							try {
								// Runs on a new plain Thread with the stored username, which is ""
								// when none is saved. The button is handed to the task.
								RemoveFavoriteTask task = new RemoveFavoriteTask(SeedActivity.this, user_account, seed_id, ib_like_seed);				
								Thread t = new Thread(task);
								t.start();
							} catch (Exception e1) {
						        Log.e("SubmitCodeActivity", e1.toString());
							}
							
						}
						else {
							Toast.makeText(getApplicationContext(), "网络链接错误", Toast.LENGTH_SHORT).show();
						}
					
					}
				});
				
				
			} else {
				ib_like_seed.setText("收  藏");
				ib_like_seed.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (networkInfo2!=null) {
							
							SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);

							String user_account = sharedPref.getString("username", "");
							
							
							try {
								// Same pattern as removal: the stored username, the seed id and
								// the button go to AddFavoriteTask on its own thread.
								AddFavoriteTask task = new AddFavoriteTask(SeedActivity.this, user_account, seed_id, ib_like_seed, 0);				
								Thread t = new Thread(task);
								t.start();
							} catch (Exception e1) {
						        Log.e("SubmitCodeActivity", e1.toString());
							}
							
						}
						else {
							Toast.makeText(getApplicationContext(), "网络链接错误", Toast.LENGTH_SHORT).show();
						}
					
					
					}
				});
			}
			
			
			
			// Closed after the last lookup in onResume. The later handlers that need the database
			// open their own DatabaseImp.
			db.close();
			
			
			//邀请朋友点击监听事件
			invation.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						//分享好友
						menuWindow = new SelectPicPopupWindow(SeedActivity.this, itemsOnClick);
						menuWindow.showAtLocation(SeedActivity.this.findViewById(R.id.scorll),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

					}
				});
			
			//电话监听事件
			telephone.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The telephone text and the call_phone row open the same popup with the
					// seed's contact. callPhoneClick places the call.
					menuWindow = new SelectPicPopupWindow(SeedActivity.this, callPhoneClick, seed.getContact(), 0);
					menuWindow.showAtLocation(SeedActivity.this.findViewById(R.id.scorll),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
				}
			});
			
			call_phone.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					menuWindow = new SelectPicPopupWindow(SeedActivity.this, callPhoneClick, seed.getContact(), 0);
					menuWindow.showAtLocation(SeedActivity.this.findViewById(R.id.scorll),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
				}
			});
			
			// Opens IntroduceActivity with only the seed id and source and finishes this screen.
			// type, code, flag and the captial_* values are not carried.
			sweep.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(SeedActivity.this, IntroduceActivity.class);
					i.putExtra("SEED_ID", seed_id);
					i.putExtra("ACTIVITY_FROM", activity_from);
					startActivity(i);
					finish();
				}
			});
			
			//商品链接监听事件
					details.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if (seed.getOnline().equals("true")) {
								//定义PopupWindow对象
								menuWindow = new SelectPicPopupWindow(SeedActivity.this, linkUrlClick, seed.getLink_for_sale(), 1);
								menuWindow.showAtLocation(SeedActivity.this.findViewById(R.id.scorll),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
								
							} else {
								Intent i = new Intent(SeedActivity.this, RouteActivity.class);
								i.putExtra("ACTIVITY_FROM", activity_from);
								i.putExtra("SEED_ID", seed_id);
								i.putExtra("end", seed.getAddress());
								i.putExtra("type", type);
								i.putExtra("code", code);
								i.putExtra("flag", flag);
								if (tab != null && !tab.equals("")) {
									i.putExtra("tab", tab);
								}
								if (captial_id != null && !captial_id.equals("")) {
									i.putExtra("captial_id", captial_id);
								}
								if (captial_type != null && !captial_type.equals("")) {
									i.putExtra("captial_type", captial_type);
								}
								if (captial_money != null && !captial_money.equals("")) {
									i.putExtra("captial_money", captial_money);
								}
								if (captial_date != null && !captial_date.equals("")) {
									i.putExtra("captial_date", captial_date);
								}
								i.putExtra("favorite_activity_from", favorite_activity_from);
								startActivity(i);
								finish();
							}
							
						}
					});
			
			//商品链接监听事件
			link_url.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if (seed.getOnline().equals("true")) {
								//定义PopupWindow对象
								menuWindow = new SelectPicPopupWindow(SeedActivity.this, linkUrlClick, seed.getLink_for_sale(), 1);
								menuWindow.showAtLocation(SeedActivity.this.findViewById(R.id.scorll),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
								
							} else {
								Intent i = new Intent(SeedActivity.this, RouteActivity.class);
								i.putExtra("ACTIVITY_FROM", activity_from);
								i.putExtra("SEED_ID", seed_id);
								i.putExtra("end", seed.getAddress());
								i.putExtra("type", type);
								i.putExtra("code", code);
								i.putExtra("flag", flag);
								if (tab != null && !tab.equals("")) {
									i.putExtra("tab", tab);
								}
								if (captial_id != null && !captial_id.equals("")) {
									i.putExtra("captial_id", captial_id);
								}
								if (captial_type != null && !captial_type.equals("")) {
									i.putExtra("captial_type", captial_type);
								}
								if (captial_money != null && !captial_money.equals("")) {
									i.putExtra("captial_money", captial_money);
								}
								if (captial_date != null && !captial_date.equals("")) {
									i.putExtra("captial_date", captial_date);
								}
								i.putExtra("favorite_activity_from", favorite_activity_from);
								startActivity(i);
								finish();
							}
							
						}
					});
			
			// The participate button depends on type. With no type, both pay_bonus cases start the
			// same scan intent. pay_bonus "true" only hides imageView7 and shows the price label,
			// e.g. price 9.9 gives "立即支付¥9.9并分红".
			if ((type == null) || type.equals("")) {
				if (seed.getPay_bonus().equals("true")) {
					//直接分红
					imageView7.setVisibility(View.GONE);
					textView7.setText("立即支付¥" +  seed.getPrice() + "并分红");
					
					introduce.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(SeedActivity.this, MipcaActivityCapture.class);
							intent.putExtra("SEED_ID", seed_id);
							intent.putExtra("ROLE_SUBMISSION", "son");
							intent.putExtra("ACTIVITY_FROM", activity_from);
							intent.putExtra("log", "1");
							// CLEAR_TOP: if a MipcaActivityCapture instance is already in the
							// task, the activities above it are removed and that instance receives
							// the intent.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
							startActivity(intent);
							finish();
						}
					});
				} else {
					introduce.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(SeedActivity.this, MipcaActivityCapture.class);
							intent.putExtra("SEED_ID", seed_id);
							intent.putExtra("ROLE_SUBMISSION", "son");
							intent.putExtra("ACTIVITY_FROM", activity_from);
							intent.putExtra("log", "1");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
							startActivity(intent);
							finish();
						}
					});
				}
				
			} else if ((type != null) && type .equals("00")) {
				if (type != null && type .equals("00") && seed.getPay_bonus().equals("true")) {
					imageView7.setVisibility(View.GONE);
					textView7.setText("立即支付¥" +  seed.getPrice() + "并分红");
				}
				
				introduce.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(SeedActivity.this, MipcaActivityCapture.class);
						intent.putExtra("SEED_ID", seed_id);
						intent.putExtra("ROLE_SUBMISSION", "son");
						intent.putExtra("ACTIVITY_FROM", activity_from);
						intent.putExtra("log", "1");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						startActivity(intent);
						finish();
					}
				});
			} else if ((type != null) && (type.equals("01") || type.equals("02"))) {
			imageView7.setVisibility(View.GONE);
			textView7.setText("立即分红");
			final SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);

			final String username = sharedPref.getString("username", "");
			final String password =sharedPref.getString("password", "");
			
			introduce.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new CodeSubmitTask(
							SeedActivity.this, 
							username, 
							password, 
							seed_id, 
							role,
							code,
							type,
							activity_from,
							v,
							pd).execute();
				}
			});
		} else if ((type != null) && ( type.equals("04") || type.equals("05"))) {
			imageView7.setVisibility(View.GONE);
			textView7.setText("立即支付¥" +  seed.getPrice() + "并分红");
			introduce.setOnClickListener(mClickListener);
		}  else {
				introduce.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(SeedActivity.this, MipcaActivityCapture.class);
						intent.putExtra("SEED_ID", seed_id);
						intent.putExtra("ROLE_SUBMISSION", "son");
						intent.putExtra("ACTIVITY_FROM", activity_from);
						intent.putExtra("log", "1");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						startActivity(intent);
						finish();
					}
				});
			}
		}
		

	}
	// Builds a WeChat transaction id from the prefix and the current millisecond count, e.g.
	// "webpage" plus that count. With a null prefix it returns just the count.
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	// Payment gate. It loads the signed-in person by the stored person_id. With a non-empty
	// address it opens WXPayEntryActivity with all context extras and pay_activity_from "seed".
	// Otherwise it shows a dialog whose button opens ResetAddressActivity with the same extras.
	private OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
			
			String person_id = sharedPref.getString("person_id", "");
			
			DatabaseImp db = new DatabaseImp(getApplicationContext());
			db.open();
			Person person = db.findPersonById(Long.parseLong(person_id));
			db.close();
			
			// A person id with no matching row shows a toast and keeps the user here.
			if (person == null) {
				Toast.makeText(getApplicationContext(), "系统异常，请稍后重试", Toast.LENGTH_SHORT).show();
			} else {
				//检查个人信息
				if (person.getAddress() != null && !person.getAddress() .equals("")) {
					
					Intent intent = new Intent();
					intent.setClass(SeedActivity.this, WXPayEntryActivity.class);
					intent.putExtra(EXTRAS_SEED_ID, seed_id);
					intent.putExtra("type", type);
					intent.putExtra("flag", flag);
					intent.putExtra(EXTRAS_ACTIVITY_FROM, activity_from);
					intent.putExtra("pay_activity_from", "seed");
					intent.putExtra("captial_id", captial_id);
					intent.putExtra("captial_type", captial_type);
					intent.putExtra("captial_money", captial_money);
					intent.putExtra("captial_date", captial_date);
					intent.putExtra("code", code);
					intent.putExtra("favorite_activity_from", favorite_activity_from);
					startActivity(intent);
					finish();
					
					
				} else {
					//提示地址未设定
					String title = "提示";
					String message = "您先设置收货地址才能购买商品";
					
					AlertDialog ad = new AlertDialog.Builder(SeedActivity.this, R.style.PDTheme)
			        .setTitle(title)
			        .setMessage(message)
			        .setPositiveButton(R.string.positive, 
			        			new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int whichButton) {
			        	  	Intent intent = new Intent();
							intent.setClass(SeedActivity.this, ResetAddressActivity.class);
							intent.putExtra(EXTRAS_SEED_ID, seed_id);
							intent.putExtra("type", type);
							intent.putExtra("flag", flag);
							intent.putExtra(EXTRAS_ACTIVITY_FROM, activity_from);
							intent.putExtra("pay_activity_from", "seed");
							intent.putExtra("captial_id", captial_id);
							intent.putExtra("captial_type", captial_type);
							intent.putExtra("captial_money", captial_money);
							intent.putExtra("captial_date", captial_date);
							intent.putExtra("code", code);
							intent.putExtra("favorite_activity_from", favorite_activity_from);
							startActivity(intent);
							finish();
			          }
			        }).show();
					
					// Set after show(), so back and outside taps cannot dismiss the dialog; only
					// the positive button leaves it.
					ad.setCancelable(false);
					// Looks up the platform title divider by name to tint it with the theme
					// colour. If the dialog has no such view, findViewById gives null and the tint
					// is skipped.
					int dividerId = ad.getContext().getResources()
							.getIdentifier("android:id/titleDivider", null, null);
					
					View divider = ad.findViewById(dividerId);
					if (divider != null) {
						divider.setBackgroundColor(getResources().getColor(
								R.color.theme));
					}
				}
			}
			
		}

	};
	
	public static final int PLUGIN_VALID = 0;
			
	public static final int PLUGIN_NOT_INSTALLED = -1;
	
	public static final int PLUGIN_NEED_UPGRADE = 2;
	
	//实现分享监听
	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences sharedPref = getSharedPreferences(
					"mypref", Context.MODE_PRIVATE);
			// 获取userID;
			Long user_id = sharedPref.getLong("userid", 0);
			String nickname = sharedPref.getString("nickname", "");
			String user_account = sharedPref.getString("username", "");
			DatabaseImp db = new DatabaseImp(SeedActivity.this);
			db.open();
			Bonus_Stage bonus_Stage = db.get_stage_with_seedid(seed.getId());
			db.close();
			// With no stage row found (an empty stage, with no id), the invitation text reports 0.0.
			Double amount = 0.00;
			if (bonus_Stage.getId() != null) {
				amount = bonus_Stage.getAmount();
			}

			menuWindow.dismiss();

			switch (v.getId()) {

			case R.id.imageButton1:
				WXWebpageObject webpage = new WXWebpageObject();
				// Invitation link is the server URL, "wechat_invent/", the user id, "/" and the
				// seed id. User 12 and seed 34 give serverUrl + "wechat_invent/12/34".
				webpage.webpageUrl = URL_UTIL.serverUrl() + "wechat_invent/"
						+ user_id + "/" + seed.getId();
				WXMediaMessage msg = new WXMediaMessage(webpage);

				// The sender's nickname is used, or the account name when the nickname is "". The
				// amount is a Double, so 5 appears as "5.0".
				if (!nickname.equals("")) {
					msg.title = nickname + "邀请您参与商品分红，分红金额为" + amount
							+ "元";
				} else {
					msg.title = user_account + "邀请您参与商品分红，分红金额为" + amount
							+ "元";
				}

				msg.description = seed.getName();

				// 读取缓存的seed图片并生成缩略图
				Bitmap thumb = null;
				File sdCardDir = Environment.getExternalStorageDirectory();

				try {
					// Reads <seed id>.jpg from the pelronex cache directory. A decoded image is
					// scaled to THUMB_SIZE square and the full-size bitmap is recycled to free its
					// memory.
					FileInputStream fis = new FileInputStream(
							sdCardDir.getCanonicalPath() + "/pelronex/"
									+ seed.getId() + ".jpg");
					if (fis != null) {
						Bitmap bmp = BitmapFactory.decodeStream(fis);
						fis.close();
						if (bmp != null) {
							thumb = Bitmap.createScaledBitmap(bmp,
									THUMB_SIZE, THUMB_SIZE, true);
							bmp.recycle();
						}
					} else {
						thumb = BitmapFactory.decodeResource(getResources(),
								R.drawable.logo91);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A missing or undecodable cache file leaves thumb null, and the logo is sent.
				if (thumb == null) {
					thumb = BitmapFactory.decodeResource(getResources(),
							R.drawable.logo91);
				}

				// The thumbnail is converted to bytes and attached to the message.
				msg.thumbData = Util.bmpToByteArray(thumb, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// A distinct transaction id for each request, made from the "webpage" prefix and
				// the current time.
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// WXSceneSession sends to a single chat, as opposed to Moments or favorites.
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);

				break;

			default:
				break;
			}

		}

	};
	
	//商品链接监听事件
	private OnClickListener linkUrlClick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Opens the seed's sale link with ACTION_VIEW; Android picks the handling app, e.g. a
			// browser for an http link.
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(seed.getLink_for_sale()));
            startActivity(it);
		}
		
	};
	//电话监听事件
	private OnClickListener callPhoneClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// ACTION_CALL dials the seed's contact at once, without the dialer's confirm step.
			// Android allows this only when the app holds the CALL_PHONE permission.
			Intent phoneIntent = new Intent("android.intent.action.CALL", 
					Uri.parse("tel:" + seed.getContact()));
			startActivity(phoneIntent);
		}
	};
}
