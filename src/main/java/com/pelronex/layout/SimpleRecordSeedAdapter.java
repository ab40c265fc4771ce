/*
 * A SimpleAdapter that binds each row as usual and then decorates it from values held in hidden
 * text views of the row. Rows are drawn one of two ways, chosen by the exact class name of the
 * host context. Under RecordSeedActivity, a row shows either a withdrawal, with a bank, WeChat or
 * Alipay icon, or a seed bonus, with a downloaded seed image. Under any other host, a row shows a
 * seed with its image. Each bind opens the database, loads the record whose id is parsed from the
 * row, and sets a click listener. That listener starts CapitalDetailActivity or SeedActivity and
 * then finishes the host, so the context must be an Activity.
 */
package com.pelronex.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Alipay_Deposit;
import com.pelronex.models.Seed;
import com.pelronex.models.Withdraw;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.participate.SeedActivity;
import com.pelronex.tabs.CapitalDetailActivity;
import com.pelronex.util.AlipayDepostTypeEnum;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.URL_UTIL;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class SimpleRecordSeedAdapter extends SimpleAdapter{
	
	/**
	 * Host context, used to compare its class name, to start activities and to be cast to Activity
	 * so it can be finished.
	 */
	Context con;
	
	public SimpleRecordSeedAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to){
	      super(context,data,resource,from,to);
	      con = context;
	}

	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		  View v = super.getView(position, convertView, parent);
		  // For a recycled row, the row is bound again using the view stored in its tag, and that
		  // second result replaces the first.
		  if(convertView!=null){
			  v=super.getView(position, (View)convertView.getTag(), parent);
		  }
		  // The comparison is on the exact runtime class name, so any other class, subclass
		  // included, takes the seed-only branch below.
		  String class_name=con.getClass().getName();
		  if(class_name.equals("com.pelronex.tabs.RecordSeedActivity")){
			  // Views are found by container tag plus child index, so the row layout must keep
			  // rootLL3 with at least five children in this order.
			  TextView type = (TextView) ((ViewGroup) v.findViewWithTag("rootLL3")).getChildAt(3);		
			  TextView amount_msg = (TextView) ((ViewGroup) v.findViewWithTag("rootLL3")).getChildAt(0);
			  final LinearLayout linearLayout4 = (LinearLayout) v.findViewWithTag("rootLL4");
			  final TextView seed_id = (TextView) ((ViewGroup) v.findViewWithTag("rootLL5")).getChildAt(1);
			  final ImageView iv_seed= (ImageView) ((ViewGroup) v.findViewWithTag("rootLL4")).getChildAt(0);
			  TextView withdraw_type = (TextView) ((ViewGroup) v.findViewWithTag("rootLL3")).getChildAt(4);
			  // All three withdrawal states render the same way; a type that is neither these nor
			  // Seed_bonus gets no icon or listener set here.
			  if(type.getText().equals("Withdraw_request")||type.getText().equals("Withdraw_approve")||type.getText().equals("Withdraw_reject")){
				  amount_msg.setText("提现");
				  // The database stays open for both sub-branches and is closed once after them;
				  // listeners capture objects that are already loaded, so clicks need no database.
				  DatabaseImp db=new DatabaseImp(v.getContext());
				  db.open();
				  if(withdraw_type.getText().equals("Withdraw")){
					// In this branch the row's id field holds a withdrawal id; a non-numeric value
					// makes parseLong throw NumberFormatException.
					final  Long withdrawid=Long.parseLong(seed_id.getText().toString());
			          final Withdraw withdraw=db.get_widthdraw_with_id(withdrawid);
			          WithdrawAccount account=db.get_widthdraw_account_with_id(withdraw.getAccount_id());
			          // Bank codes map to their own icons, and any other code gets the generic
			          // card icon.
			          if(account.getBank().equals("abc")){
			        	  iv_seed.setImageResource(R.drawable.abc);
			          }
			          else if(account.getBank().equals("boc")){
			        	  iv_seed.setImageResource(R.drawable.boc);
			          }
			          else if(account.getBank().equals("icbc")){
			        	  iv_seed.setImageResource(R.drawable.icbc);
			          }
			          else if(account.getBank().equals("ccb")){
			        	  iv_seed.setImageResource(R.drawable.ccb);
			          }
			          else if(account.getBank().equals("cmb")){
			        	  iv_seed.setImageResource(R.drawable.cmb);
			          }
			          else{
			        	  iv_seed.setImageResource(R.drawable.bankcard_l);  
			          }
			          linearLayout4.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// Amount is sent negated as text, e.g. an amount of 100 becomes
								// "-100"; the host is finished after the start, so back does not
								// return to this list.
								Intent intent=new Intent(con,CapitalDetailActivity.class);
								intent.putExtra("type", "提现到银行卡");
								intent.putExtra("id", ""+withdraw.getId());
								intent.putExtra("amount","-"+withdraw.getAmount());
								// The detail screen gets the withdrawal date formatted as
								// yyyy-MM-dd HH:mm:ss, followed by the label.
								intent.putExtra("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(withdraw.getDate())+"  提现到银行卡");
								intent.putExtra("tab", "2");
								intent.putExtra("ACTIVITY_FROM", "records");
								con.startActivity(intent);
								((Activity) con).finish();
							}
					  });
				  }
				  else if(withdraw_type.getText().equals("Pay_Deposit")){
					  // Here the same id field holds an Alipay_Deposit id rather than a withdrawal
					  // id.
					  final Long depositid=Long.parseLong(seed_id.getText().toString());
					  final Alipay_Deposit deposit=db.get_alipay_with_id(depositid);
					  // Only the type "wechat" gets the WeChat icon; every other type, including
					  // unknown ones, shows the Alipay icon.
					  if(deposit.getType().equals("wechat")) {
						  iv_seed.setImageResource(R.drawable.wechat_pay_l);
					  } 
					  else
					  {
						  iv_seed.setImageResource(R.drawable.ali_pay_l);
					  }
					  linearLayout4.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent=new Intent(con,CapitalDetailActivity.class);
								// The label is built from the display name of the deposit type,
								// and the same text is appended to the date below.
								intent.putExtra("type", "提现到"+AlipayDepostTypeEnum.getName(deposit.getType()));
								intent.putExtra("id", deposit.getId()+"");
								intent.putExtra("amount","-"+deposit.getAmount());
								intent.putExtra("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(deposit.getDate())+"  提现到"+AlipayDepostTypeEnum.getName(deposit.getType()));
								intent.putExtra("tab", "2");
								intent.putExtra("ACTIVITY_FROM", "records");
								con.startActivity(intent);
								((Activity) con).finish();
							}
					  });
				  }
				  db.close();
			  }
			  else if(type.getText().equals("Seed_bonus")){
				  amount_msg.setText("分红金额变更");
				  // For bonus rows the id field holds a seed id.
				  Long seedid=Long.parseLong(seed_id.getText().toString());
				  DatabaseImp db=new DatabaseImp(v.getContext());
				  db.open();
				  Seed s=db.get_seed_with_id(seedid);
				  // Only the Seed is needed, so the database is closed before the slow image
				  // download starts.
				  db.close();
				  String imgUrl=URL_UTIL.imgUrl()+"seed_image/"+s.getImage_str();
				  
				  AsyncImageLoader loader=new AsyncImageLoader(con);
				  // Downloaded images are cached in a "pelronex" folder on external storage; if
				  // getCanonicalPath throws, the error is only printed and setCachedDir is
				  // skipped.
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
				  // The callback falls back to a failure placeholder when no bitmap could be
				  // loaded.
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
				  linearLayout4.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent(con,SeedActivity.class);
						intent.putExtra("SEED_ID", seed_id.getText().toString());
						// Passes the host's simple class name, e.g.
						// "com.pelronex.tabs.RecordSeedActivity" becomes "RecordSeedActivity".
						intent.putExtra("ACTIVITY_FROM", class_name.substring(class_name.lastIndexOf(".")+1));
						con.startActivity(intent);
						((Activity) con).finish();
					}
				  });
			  }
		 }
		 else
		 {
			  // Rows under other hosts use a different layout: the seed id is in rootLL3 child 1,
			  // and the image and click target are in rootLL2.
			  TextView seed_id = (TextView) ((ViewGroup) v.findViewWithTag("rootLL3")).getChildAt(1);			
			  LinearLayout linearLayout2 = (LinearLayout) v.findViewWithTag("rootLL2");
			  final LinearLayout linearLayout7 = (LinearLayout) v.findViewWithTag("rootLL7");
			  Long seedid=Long.parseLong(seed_id.getText().toString());
			  DatabaseImp db=new DatabaseImp(v.getContext());
			  db.open();
			  Seed s=db.get_seed_with_id(seedid);
			  db.close();
			  final ImageView iv_seed= (ImageView) ((ViewGroup) v.findViewWithTag("rootLL2")).getChildAt(0);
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
			  linearLayout2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent(con,SeedActivity.class);
						intent.putExtra("SEED_ID", seed_id.getText().toString());
						// Sends the same simple class name as the bonus branch, so SeedActivity
						// can tell which screen opened it.
						intent.putExtra("ACTIVITY_FROM", class_name.substring(class_name.lastIndexOf(".")+1));
						con.startActivity(intent);
						((Activity) con).finish();
					}
			  });
		}
		// Returns the row after decoration; the image may still be filled in later by the loader
		// callback.
		return v;
     }
}
