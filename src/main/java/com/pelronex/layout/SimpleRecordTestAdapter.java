/*
 * A SimpleAdapter for invitation and recommendation records that, after the base binding, reads
 * hidden text views in the row to finish drawing it. The message depends on whether the row's
 * receiver is the logged-in user, read from the "mypref" preferences, and on the seed's stage
 * flag. The profile picture comes either from Base64 text in the row or from GetProfileImgTask on
 * a new thread. Button groups are shown or hidden according to the record type and status. The
 * seed image is downloaded through AsyncImageLoader. Clicks open SeedActivity, claim the bonus
 * through RecordRecomTask, or add a favorite through AddFavoriteTask. The context must be an
 * Activity, because it is cast to Activity for those tasks and for finish().
 */
package com.pelronex.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivity;
import com.pelronex.tasks.AddFavoriteTask;
import com.pelronex.tasks.GetProfileImgTask;
import com.pelronex.tasks.RecordRecomTask;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.URL_UTIL;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SimpleRecordTestAdapter extends SimpleAdapter{
	
	Context con;
	ProgressDialog pd;
	
	public SimpleRecordTestAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to){
	      super(context,data,resource,from,to);
	      con = context;
	}

	 @SuppressLint("ResourceAsColor")
	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		  View v = super.getView(position, convertView, parent);
		  if(convertView!=null){
			  // For a recycled row, the row is bound again using the view stored in its tag, and
			  // that result replaces the first.
			  v=super.getView(position, (View)convertView.getTag(), parent);
		  }
		  final LinearLayout linearLayout11 = (LinearLayout) v.findViewWithTag("rootLL11");
		  // Forced visible on every bind so a recycled row cannot keep an earlier visibility.
		  linearLayout11.setVisibility(View.VISIBLE);
		  
		  TextView msg = (TextView) ((ViewGroup) v.findViewWithTag("rootLL11")).getChildAt(0);
		  final TextView seed_id = (TextView) ((ViewGroup) v.findViewWithTag("rootLL4")).getChildAt(1);
		  final TextView type = (TextView) ((ViewGroup) v.findViewWithTag("rootLL7")).getChildAt(3);
		  final TextView receiver=(TextView) ((ViewGroup) v.findViewWithTag("rootLL7")).getChildAt(2);
		  final TextView record_id = (TextView) ((ViewGroup) v.findViewWithTag("rootLL7")).getChildAt(4);
		  final TextView record_status = (TextView) ((ViewGroup) v.findViewWithTag("rootLL7")).getChildAt(5);
		  
		  // One connection serves the stage, seed and favorite lookups and is closed only after
		  // all of them.
		  final DatabaseImp db=new DatabaseImp(v.getContext());
		  db.open();	
		  String receiver_account=receiver.getText().toString();
		  SharedPreferences sharedPref = con.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		  // Credentials default to empty strings when none are stored, and are passed to
		  // RecordRecomTask on claim.
		  final String username=sharedPref.getString("username", "");
		  final String password=sharedPref.getString("password", "");
		  // When the receiver is someone else, the row reads as that person's thank-you, and
		  // invitation replies mention a bonus. When the current user is the receiver, the row
		  // reads as a recommendation.
		  if(!receiver_account.equals(username)){
			  if(type.getText().toString().equals("Reply_invitation")){
				  msg.setText("谢谢你的邀请，我已经购买，现在给你分红啦！");
			  }
			  else{
			 	 msg.setText("谢谢你的邀请，我已经接受啦！");
			  }
		  }
		  else {
			  // Only the exact string "true" counts as recursive; a seed with no stage row stored (its
			  // empty stage has no flag) counts as not recursive.
			  boolean recursive="true".equals(db.get_stage_with_seedid(Long.parseLong(seed_id.getText().toString())).getRecursive());
	          if(recursive){
	        	  msg.setText("我已经的到分红了，还不错，你也来看看吧～");
	          }
	          else
	          {
	        	  msg.setText("我觉得这个商品还不错，你也来看看吧～");
	          }
		  }
		  
		  final TextView img = (TextView) ((ViewGroup) v.findViewWithTag("rootLL4")).getChildAt(3);
		  final TextView userId = (TextView) ((ViewGroup) v.findViewWithTag("rootLL4")).getChildAt(4);
		  String profile_img = img.getText().toString();
		  String user_id=userId.getText().toString();
		  final ImageView imageView= (ImageView) ((ViewGroup) v.findViewWithTag("rootLL10")).getChildAt(0);
		  // Profile text is either Base64 image bytes or empty/"null"; bytes that BitmapFactory
		  // cannot decode yield a null bitmap, which clears the image.
		  if(!profile_img.equals("")&&!profile_img.equals("null")){
			  byte[] bitmapArray;
			  bitmapArray = Base64.decode(profile_img, Base64.DEFAULT);
			  Bitmap b= BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
			  imageView.setImageBitmap(b);
		  }
		  else if(!user_id.equals(""))
		  {
			  try {
				  // With no inline image but a user id, the picture is fetched on a plain
				  // background thread; the task receives the ImageView to fill.
				  GetProfileImgTask task=new GetProfileImgTask((Activity)con,user_id,imageView);
				  Thread t=new Thread(task);
				  t.start();
			  }
			  catch (Exception e1) {
				  Log.e("ParticipateActivity", e1.toString());
			  }
		  }
		  
		  // Reply_invitation rows hide the action bar (LL8) and show the claim bar (LL9) while
		  // Pending, or LL12 once Replied; other statuses keep whatever visibility the row already
		  // had.
		  if(type.getText().toString().equals("Reply_invitation")){
			  if(record_status.getText().toString().equals("Pending")){
				  final LinearLayout linearLayout8 = (LinearLayout) v.findViewWithTag("rootLL8");
				  linearLayout8.setVisibility(View.GONE);
				  final LinearLayout linearLayout9 = (LinearLayout) v.findViewWithTag("rootLL9");
				  linearLayout9.setVisibility(View.VISIBLE);
			  }else if(record_status.getText().toString().equals("Replied")){
				  final LinearLayout linearLayout8 = (LinearLayout) v.findViewWithTag("rootLL8");
				  linearLayout8.setVisibility(View.GONE);
				  final LinearLayout linearLayout12 = (LinearLayout) v.findViewWithTag("rootLL12");
				  linearLayout12.setVisibility(View.VISIBLE);
			  }
		  }
		  else if(type.getText().toString().equals("Send_invitation")){
			  final LinearLayout linearLayout8 = (LinearLayout) v.findViewWithTag("rootLL8");
			  linearLayout8.setVisibility(View.VISIBLE);
			  final LinearLayout linearLayout9 = (LinearLayout) v.findViewWithTag("rootLL9");
		      linearLayout9.setVisibility(View.GONE);
		      final LinearLayout linearLayout12 = (LinearLayout) v.findViewWithTag("rootLL12");
			  linearLayout12.setVisibility(View.GONE);
		  }
		
		  Seed s=db.get_seed_with_id(Long.parseLong(seed_id.getText().toString()));
		  Boolean like=db.favorite_exist(seed_id.getText().toString());
		  db.close();
		  
		  final ImageView iv_seed= (ImageView) ((ViewGroup) v.findViewWithTag("rootLL1")).getChildAt(0);
	      ConnectivityManager connMgr = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
		  // Connectivity is sampled once at bind time; both click handlers below test this
		  // snapshot, not the state at click time.
		  final NetworkInfo info = connMgr.getActiveNetworkInfo();
		  // A sync refilling the seed table may have no row for it yet: the image is left as it is.
		  if(s!=null){
			  String imgUrl=URL_UTIL.imgUrl()+"seed_image/"+s.getImage_str();
		  
			  AsyncImageLoader loader=new AsyncImageLoader(con);
			  File sdCardDir = Environment.getExternalStorageDirectory();
			  try {
				 File destDir=new File(sdCardDir.getCanonicalPath()+"/pelronex");
				 if (!destDir.exists()) {
				    destDir.mkdirs();
				 }
			     loader.setCachedDir(sdCardDir.getCanonicalPath()+"/pelronex");
			  } catch (IOException e) {
			    e.printStackTrace();
			  }
			  loader.setCache2File(true);
			  loader.downloadImage(imgUrl, true, new AsyncImageLoader.ImageCallback() {  
			  public void onImageLoaded(Bitmap bitmap, String imageUrl) {
			  if (bitmap != null) {
			  	iv_seed.setImageBitmap(bitmap);
			  }
			  else
			  {
			  	iv_seed.setImageResource(R.drawable.picture_fail_small);
			  }
			  }  
			  });  
		  }
		  
		  // The simple class name sent as ACTIVITY_FROM by both SeedActivity launchers below.
		  final String class_name=con.getClass().getName();
		  LinearLayout linearLayout1 = (LinearLayout) v.findViewWithTag("rootLL1");
		  linearLayout1.setOnClickListener(new View.OnClickListener() {
							
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(con,SeedActivity.class);
				intent.putExtra("SEED_ID", seed_id.getText().toString());
				// Passes the simple class name, e.g. "com.pelronex.tabs.RecordActivity" becomes
				// "RecordActivity".
				intent.putExtra("ACTIVITY_FROM", class_name.substring(class_name.lastIndexOf(".")+1));
				con.startActivity(intent);
				((Activity) con).finish();
			}
		  });
	
		  // The row view is handed to RecordRecomTask along with the record's seed, receiver and
		  // record ids.
		  final View view=v;
		  Button receive_money = (Button) ((ViewGroup) v.findViewWithTag("rootLL9")).getChildAt(1);
		  receive_money.setOnClickListener(new View.OnClickListener() {
					
			  @Override
			  public void onClick(View arg0) {
				  if (info != null) {
					  try {
						  // Runs with no extra arguments; everything the claim needs goes through
						  // the constructor.
						  new RecordRecomTask((Activity)con,username,password,seed_id.getText().toString(),receiver.getText().toString(),record_id.getText().toString(),view,pd).execute(new String[0]);
					  } catch (Exception e) {
						  Log.e("RecordActivity", e.toString());
					  }
				  } else {
				  	 Toast.makeText(con, "网络链接错误", Toast.LENGTH_SHORT).show();
				  }
			  }
		  });
		  
		  // The first child of the action bar opens the seed, the same as tapping the image area.
		  Button submit = (Button) ((ViewGroup) v.findViewWithTag("rootLL8")).getChildAt(0);
		  submit.setOnClickListener(new View.OnClickListener() {
								
			  @Override
			  public void onClick(View arg0) {
				  Intent intent=new Intent(con,SeedActivity.class);
				  intent.putExtra("SEED_ID", seed_id.getText().toString());
				  intent.putExtra("ACTIVITY_FROM", class_name.substring(class_name.lastIndexOf(".")+1));
				  con.startActivity(intent);
				  ((Activity) con).finish();
			  }
		   });
		  
		  final Button collection=(Button) ((ViewGroup) v.findViewWithTag("rootLL8")).getChildAt(1);
		  // Text colour is reset first, so only already-favorited seeds keep the muted note
		  // colour.
		  collection.setTextColor(con.getResources().getColor(R.color.text_color));
		  // Already-favorited seeds get a disabled-looking button that cannot be clicked; others
		  // get a listener that adds the favorite.
		  if(like){
			  collection.setText("已收藏"); 
			  collection.setTextColor(con.getResources().getColor(R.color.note));
			  collection.setBackgroundResource(R.drawable.set_dis_button_style);
			  collection.setClickable(false);
		  }
		  else
		  {	
			  collection.setOnClickListener(new View.OnClickListener(){

				  @Override
				  public void onClick(View arg0) {
					  if (info != null) {
						  // The username is read again from preferences at click time, rather than
						  // using the value captured at bind.
						  String user_account=con.getSharedPreferences("mypref",Context.MODE_PRIVATE).getString("username", "");
						  try {
							  // The task receives the button so it can update it after adding the
							  // favorite.
							  AddFavoriteTask task=new AddFavoriteTask((Activity)con,user_account,seed_id.getText().toString(),collection,1);
							  Thread t = new Thread(task);
						      t.start();
						  } catch (Exception e) {
							  Log.e("SubmitCodeActivity", e.toString());
						  }
					  } else {
						  Toast.makeText(con, "网络链接错误", Toast.LENGTH_SHORT).show();
					  }
				  }  
			  });
		  }
		  // Returns the row; the images may still arrive later from the loader callback or the
		  // profile task.
		  return v;
     }
}
