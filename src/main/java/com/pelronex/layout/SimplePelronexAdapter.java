package com.pelronex.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.example.pelronex.Util;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivity;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.URL_UTIL;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Binds a seed row from the adapter data plus the seed and stage stored in SQLite. It also loads
 * the seed image and wires the row click and share. The context must be an Activity.
 */
public class SimplePelronexAdapter extends SimpleAdapter {

	Context con;
	SelectPicPopupWindow menuWindow;
	private IWXAPI api;

	private LayoutInflater mInflater;
	
	public SimplePelronexAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		con = context;
	}
	

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// ------- get seed base view ------
		View v = super.getView(position, convertView, parent);		
		// A recycled row holds the view to rebind in its tag, so the row is bound a second time
		// into that view. SimpleAdapter inflates a fresh one if the tag is null.
		if(convertView != null){
			View v1 = (View) convertView.getTag();
			v = super.getView(position, v1, parent);
		}
		RelativeLayout rootLayout = (RelativeLayout) v.findViewWithTag("rootLL1");
		TextView titleView =(TextView) ((ViewGroup)v.findViewWithTag("rootLL2")).getChildAt(0);
		// The seed id text must parse as a long and name a stored seed. The listeners read it at
		// click time.
		final TextView seed_id =(TextView) ((ViewGroup)v.findViewWithTag("rootLL2")).getChildAt(1);
		
		
		rootLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), SeedActivity.class);
				intent.putExtra("SEED_ID", seed_id.getText().toString());
				intent.putExtra("ACTIVITY_FROM", "ownPelronexActivity");
				// Opens the seed detail and finishes this screen. The origin is always sent as
				// "ownPelronexActivity".
				con.startActivity(intent);
				((Activity)con).finish();
			}
		});
		
		// -------- get seed info from sqlite --------
		DatabaseImp db = new DatabaseImp(con);
		db.open();
		Seed seed =  db.get_seed_with_id(Long.parseLong(seed_id.getText().toString()));
		// A sync refilling the seed table may have no row for it yet: the row keeps its texts.
		if(seed == null){
			db.close();
			return v;
		}
		// A seed with no stage row gets an empty stage, with no expired text.
		Bonus_Stage stage = db.get_stage_with_seedid(seed.getId());
		// The share footer and its divider are shown only while the expired text is exactly
		// "false", and hidden again in a recycled row for any other seed.
		LinearLayout footer = (LinearLayout) v.findViewWithTag("rootLL3");
		View line = ((ViewGroup)v.findViewWithTag("rootLL4")).getChildAt(0);
		if("false".equals(stage.getExpired())){
			footer.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		} else {
			footer.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		db.close();
		
		// ----------set image_str using asyncImageLoader--------
		ImageView iv_seed = (ImageView) ((ViewGroup)v.findViewWithTag("rootLL1")).getChildAt(0);
		
		String imgUrl = URL_UTIL.imgUrl() + "seed_image/" + seed.getImage_str();
		
		// when load the image, first find in cache of sdcard,otherwise download from server and store to sdcard
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(con);
		
	    File sdCardDir = Environment.getExternalStorageDirectory();
	    try {
			File cacheDir = new File(sdCardDir.getCanonicalPath() + "/pelronex");
	
			if(!cacheDir.exists())
			cacheDir.mkdirs();
	
			// If resolving the canonical path throws, no cache directory is set, but file caching
			// is still switched on below.
			asyncImageLoader.setCachedDir(sdCardDir.getCanonicalPath() + "/pelronex");
		} catch (IOException e) {
			e.printStackTrace();
		}
		asyncImageLoader.setCache2File(true);
		
		asyncImageLoader.downloadImage(imgUrl, true, new AsyncImageLoader.ImageCallback() {  
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {  
            	// A failed load shows the fallback picture rather than whatever image the recycled
            	// row held.
            	if(bitmap != null)
            		iv_seed.setImageBitmap(bitmap);
            	else
            		iv_seed.setImageResource(R.drawable.picture_fail_small);
            }  
        });  
		
		
		
		// add on click event listener for share button  -----------
		Button share =(Button) ((ViewGroup)v.findViewWithTag("rootLL3")).getChildAt(1);
		share.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				
				// register to wechat
				api = WXAPIFactory.createWXAPI(view.getContext(), "YOUR_WECHAT_APP_ID", false);					
				// A new api instance is created and registered on every share click.
				api.registerApp("YOUR_WECHAT_APP_ID");

				menuWindow = new SelectPicPopupWindow((Activity) con, new View.OnClickListener() {

					public void onClick(View v) {
						
						
					SharedPreferences sharedPref = con.getSharedPreferences("mypref", Context.MODE_PRIVATE);
					Long user_id = sharedPref.getLong("userid", 0);
					String nickname =sharedPref.getString("nickname","");
					String user_account =sharedPref.getString("username","");
					
					// first get money from db
					DatabaseImp db = new DatabaseImp(con);
					db.open();
					// The seed and stage are reloaded on click, so the amount matches the database
					// at that moment. A missing stage row (an empty stage, with no id) gives 0.0.
					Seed seed =  db.get_seed_with_id(Long.parseLong(seed_id.getText().toString()));
					Bonus_Stage stage = db.get_stage_with_seedid(seed.getId());
					db.close();
					
					Double md = 0.0;
					if (stage.getId() != null)
						md = stage.getAmount();
					// ------------ implement share event ---------
					final Double money = md;
					
					menuWindow.dismiss();
					switch(v.getId()){
					case R.id.imageButton1:
						
						// generate web page object
						WXWebpageObject webpage = new WXWebpageObject();
						// For user 7 and seed 42 this is serverUrl() + "wechat_invent/7/42". An
						// unset userid gives 0.
						webpage.webpageUrl = URL_UTIL.serverUrl() + "wechat_invent/"+user_id+"/"+seed_id.getText().toString();
						
						WXMediaMessage msg = new WXMediaMessage(webpage);
						
						// Falls back to the login name when no nickname is stored. The amount
						// prints as a Double, e.g. 12.5 gives "12.5元" and no stage gives "0.0元".
						if(!nickname.equals("")){
							msg.title = nickname + "邀请您参与商品分红，分红金额为" + money+"元";
						}else{
							msg.title = user_account + "邀请您参与商品分红，分红金额为" + money+"元";
						}
						msg.description = seed.getName();
						
						// set thumb image 
						Bitmap thumb = null;
				        File sdCardDir = Environment.getExternalStorageDirectory();
				        try {
				            // The thumbnail comes from <seed id>.jpg in the cache directory. A
				            // missing file throws, is caught, and leaves thumb null for the logo
				            // fallback below.
				            FileInputStream fis = new FileInputStream(sdCardDir.getCanonicalPath()
				                    + "/pelronex/" + seed.getId()+".jpg");
				            if(fis!=null){
					            Bitmap bmp = BitmapFactory.decodeStream(fis);
					            fis.close();
				
					            // Scales to 150×150 regardless of aspect ratio, then recycles the
					            // full-size bitmap. A file that does not decode leaves thumb null.
					            if(bmp!=null){
					                thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
					                bmp.recycle();
					            }
				            }
				            else {
				            	 thumb = BitmapFactory.decodeResource(con.getResources(), R.drawable.logo91);
				            } 
				        } catch (IOException e) {
				            e.printStackTrace();
				        }
				        
				        if(thumb==null){
			                thumb =  BitmapFactory.decodeResource(con.getResources(), R.drawable.logo91);
			            }
	                    msg.thumbData = Util.bmpToByteArray(thumb, true);
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage"); 
						req.message = msg;
						// Sends to a chat session.
						req.scene =  SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
						
						break;
				}
					
					
				
				}
			});
			//显示窗口
			menuWindow.showAtLocation(((Activity) con).
                    findViewById(R.id.RelativeLayout1),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				

			}});
		

		return v;
	}
	
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
