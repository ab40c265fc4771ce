/*
 * Binds each invitation row through SimpleAdapter and then adjusts its views. When the hosting
 * context is SendInvitationActivity, the status, action and image areas are hidden. A profile
 * image is decoded from a Base64 string in the row, or else fetched on a GetProfileImgTask thread.
 * Row and participate clicks open SeedActivity with the seed id, the origin's simple class name
 * and the flag text, then finish the current activity. A DatabaseImp decides whether the favorite
 * button is shown as already collected or starts an AddFavoriteTask, and it supplies the Seed
 * whose image AsyncImageLoader loads through an external-storage file cache.
 */
package com.pelronex.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivity;
import com.pelronex.tasks.AddFavoriteTask;
import com.pelronex.tasks.GetProfileImgTask;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.URL_UTIL;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SimpleInvitationAdapter extends SimpleAdapter {

	/**
	 * Used for class-name checks, resources, preferences and starting activities, and cast to
	 * Activity for finish and the tasks.
	 */
	Context con;

	public SimpleInvitationAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		con = context;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {

		// ------- get seed base view ------
		View v = super.getView(position, convertView, parent);
		// For a recycled row, the base view is bound again into the View held in convertView's
		// tag, so that tag must hold a view of this same layout.
		if(convertView != null){
			View v1 = (View) convertView.getTag();
			v = super.getView(position, v1, parent);
		}
		
		// Compared in full against SendInvitationActivity, and cut after its last dot for
		// ACTIVITY_FROM: "com.pelronex.tabs.SendInvitationActivity" becomes
		// "SendInvitationActivity".
		final String class_name = con.getClass().getName();
		
		// hide the selected text for sendInvitation page
		
		if(class_name.equals("com.pelronex.tabs.SendInvitationActivity")){
			
			// hide invitation text-status ----------------
			LinearLayout ll6 = (LinearLayout) v.findViewWithTag("rootLL6");
			// These areas are only hidden on that screen; nothing in this method sets them
			// visible.
			ll6.setVisibility(View.GONE);
			LinearLayout ll8 = (LinearLayout) v.findViewWithTag("rootLL8");
			ll8.setVisibility(View.GONE);

			ImageView imageView = (ImageView) ((ViewGroup) v.findViewWithTag("rootLL10")).getChildAt(0);
			imageView.setVisibility(View.GONE);

		}

		TextView seedname = (TextView) ((ViewGroup) v.findViewWithTag("rootLL3")).getChildAt(0);
		String seed = seedname.getText().toString();
		Log.e("getView", "Seed Name: " + seed);
		// Row data is read back from bound text views in rootLL4: child 0 is the nickname, 1 the
		// seed id, 2 the flag, 3 the Base64 image and 4 the user id.
		TextView nickView = (TextView) ((ViewGroup) v.findViewWithTag("rootLL4")).getChildAt(0);
		String nick = nickView.getText().toString();
		Log.e("getView", "Nick Name: " + nick);
		final TextView flag = (TextView) ((ViewGroup) v.findViewWithTag("rootLL4")).getChildAt(2);
		final TextView seedid = (TextView) ((ViewGroup) v.findViewWithTag("rootLL4")).getChildAt(1);
		final String seedi = seedid.getText().toString();
		Log.e("getView", "SeedId Name: " + seedi);
		final DatabaseImp db = new DatabaseImp(v.getContext());
		db.open();
		
		// set invitation image
		TextView img = (TextView) ((ViewGroup) v.findViewWithTag("rootLL4")).getChildAt(3);
		TextView userId = (TextView) ((ViewGroup) v.findViewWithTag("rootLL4")).getChildAt(4);
		String profile_img = img.getText().toString();
		String user_id = userId.getText().toString();
		
		ImageView imageView = (ImageView) ((ViewGroup) v.findViewWithTag("rootLL10")).getChildAt(0);
		
		// An empty image string or the literal "null" falls back to fetching by user id; if the
		// user id is also empty, the view keeps whatever bitmap it already had.
		if(!profile_img.equals("") && !profile_img.equals("null")) {
			byte[] bitmapArray = Base64.decode(profile_img, Base64.DEFAULT);
			// decodeByteArray returns null when the bytes are not an image.
			Bitmap b = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
			imageView.setImageBitmap(b);
		} else if(!user_id.equals("")){
			try {
				// The task receives the image view and runs on its own thread; a failure to create
				// or start it is only logged.
				GetProfileImgTask task = new GetProfileImgTask((Activity)con, user_id, imageView);
				Thread t = new Thread(task);
		        t.start();
	        } catch(Exception e) {
	        	Log.e("ParticipateActivity", e.toString());
	        }
		}

		// add root layout event

		LinearLayout rootLayout = (LinearLayout) v.findViewWithTag("rootLL1");
		rootLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The seed id and origin are fixed when the row is bound, while the flag text is
				// read when the click happens.
				Intent intent = new Intent(con, SeedActivity.class);
				intent.putExtra("SEED_ID", seedi);
				intent.putExtra("ACTIVITY_FROM", class_name.substring(class_name.lastIndexOf(".") + 1));
				intent.putExtra("flag", flag.getText().toString());
				con.startActivity(intent);
				((Activity) con).finish();
			}

		});


		// set button for participate and favorite

		Boolean like = db.favorite_exist(seedi);

		// Child 0 of rootLL8 opens the same SeedActivity intent as a row click.
		Button submit = (Button) ((ViewGroup) v.findViewWithTag("rootLL8")).getChildAt(0);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(con, SeedActivity.class);
				intent.putExtra("SEED_ID", seedi);
				// Sends the simple class name plus the row's flag, as the row click does.
				intent.putExtra("ACTIVITY_FROM", class_name.substring(class_name.lastIndexOf(".") + 1));
				intent.putExtra("flag", flag.getText().toString());
				con.startActivity(intent);
				((Activity) con).finish();
			}

		});
		
		final Button collection = (Button) ((ViewGroup) v.findViewWithTag("rootLL8")).getChildAt(1);
		// The normal text color is set first, and the favorite branch may then override it.
		collection.setTextColor(con.getResources().getColor(R.color.text_color));
		// A seed already in favorites gets a label, color and background that look disabled, and
		// no click listener.
		if (like) {
			collection.setText("已收藏");
			collection.setTextColor(con.getResources().getColor(R.color.note));
			// show button as disabled
			collection.setBackgroundResource(R.drawable.set_dis_button_style);
			collection.setClickable(false);
		} else {
			collection.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					// get the current user account

					SharedPreferences sharedPref = con.getSharedPreferences("mypref", Context.MODE_PRIVATE);
					// The username comes from "mypref", defaulting to an empty string; it is
					// passed with the seed id, the button and 1 to an AddFavoriteTask on a new
					// thread.
					String user_account = sharedPref.getString("username", "");
					try {
						AddFavoriteTask task = new AddFavoriteTask((Activity) con, user_account, seedi, collection, 1);
						Thread t = new Thread(task);
						t.start();
					} catch (Exception e) {
						Log.e("SubmitCodeActivity", e.toString());
					}

				}

			});
		}
		// get seed from db
		Seed s = db.get_seed_with_id(Long.parseLong(seedi));
		db.close();
		// A sync refilling the seed table may have no row for it yet: the row is shown without its image.
		if (s == null) {
			return v;
		}

		// ----------set image_str using asyncImageLoader--------
		final ImageView iv_seed = (ImageView) ((ViewGroup) v.findViewWithTag("rootLL1")).getChildAt(0);

		// The URL is the image base URL, then "seed_image/", then the seed's image string.
		String imgUrl = URL_UTIL.imgUrl() + "seed_image/" + s.getImage_str();

		// when load the image, first find in cache of sdcard,otherwise download
		// from server and store to sdcard
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(con);

		// A "/pelronex" directory under external storage is created if missing; if
		// getCanonicalPath throws, no cache directory is set here, but file caching is still
		// switched on.
		File sdCardDir = Environment.getExternalStorageDirectory();
		try {
			File cacheDir = new File(sdCardDir.getCanonicalPath() + "/pelronex");

			if (!cacheDir.exists())
				cacheDir.mkdirs();

			asyncImageLoader.setCachedDir(sdCardDir.getCanonicalPath() + "/pelronex");
		} catch (IOException e) {
			e.printStackTrace();
		}
		asyncImageLoader.setCache2File(true);

		// The callback sets the downloaded bitmap, or the picture_fail_small drawable when the
		// bitmap is null.
		asyncImageLoader.downloadImage(imgUrl, true, new AsyncImageLoader.ImageCallback() {
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null)
					iv_seed.setImageBitmap(bitmap);
				else
					iv_seed.setImageResource(R.drawable.picture_fail_small);

			}
		});

		return v;
	}
}
