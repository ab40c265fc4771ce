/*
 * Shows the outcome of a withdrawal or a payment, chosen by the "type" extra. Both paths read
 * cached totals from the mypref preferences, default any missing one to "0.0", and compute a
 * remaining balance with Arith. A withdrawal shows the amount and the target account. A payment
 * loads the seed from the database and shows its name and price. The finish button is wired for
 * either type and returns to MainActivity on tab "0".
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Seed;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.util.Arith;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.WithdrawAccountEnum;


public class WithdrawResultActivity extends BaseActivity{
	
	private String withdraw_account;
	private String withdraw_amount;
	private String withdraw_type;
	private String type;
	private String pay_type;
	private String seed_id;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView textView6;
	private TextView textView7;
	private TextView activity_device_manage_title;
	private Button finish;
	private RelativeLayout relativeLayout1;
	private RelativeLayout relativeLayout2;
	private RelativeLayout relativeLayout3;
	private ImageView imageView1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_result);
		ActionBar actionBar = this.getActionBar();
		// Checked because getActionBar() returns null when the theme has no action bar.
		if(actionBar != null)
		{
			actionBar.hide();
		}
		textView1=(TextView) findViewById(R.id.textView1);
		textView2=(TextView) findViewById(R.id.textView2);
		textView3=(TextView) findViewById(R.id.textView3);
		textView4=(TextView) findViewById(R.id.textView4);
		textView5=(TextView) findViewById(R.id.textView5);
		textView6=(TextView) findViewById(R.id.textView6);
		textView7=(TextView) findViewById(R.id.textView7);
		activity_device_manage_title=(TextView) findViewById(R.id.activity_device_manage_title);
		relativeLayout1=(RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout2=(RelativeLayout) findViewById(R.id.relativeLayout2);
		relativeLayout3=(RelativeLayout) findViewById(R.id.relativeLayout3);
		imageView1=(ImageView) findViewById(R.id.imageView1);
		
		// Mode 0 is MODE_PRIVATE; the four totals are stored as strings, not numbers.
		SharedPreferences sharedPref = getSharedPreferences("mypref", 0);
		String total_in = sharedPref.getString("total_in", "");        
		String total_out = sharedPref.getString("total_out", "");      
		String balance = sharedPref.getString("balance", "");
		String total_pending_withdraw = sharedPref.getString("total_pending_withdraw", "");
		// An empty string becomes "0.0" because Double.parseDouble("") throws
		// NumberFormatException, which the sums below would otherwise hit.
		if (total_in.equals("")) {
			total_in = "0.0";
		}

		if (total_out.equals("")) {
			total_out = "0.0";
		}
		if (balance.equals("")) {
			balance = "0.0";
		}
		if (total_pending_withdraw.equals("")) {
			total_pending_withdraw = "0.0";
		}  
		Intent intent = getIntent();
		type=intent.getStringExtra("type");
		// Any other type leaves the text views as the layout defines them and only wires the
		// finish button.
		if (type.equals("withdraw")) {
			// For union withdrawals account_id is a database id; for alipay and every other type
			// it is the account text, which textView2 shows directly.
			withdraw_account=intent.getStringExtra("account_id");
			withdraw_amount=intent.getStringExtra("withdraw_amount");
			withdraw_type = intent.getStringExtra("withdraw_type");
		    textView4.setText("¥" + withdraw_amount);
			// Remaining = balance + total_in − total_pending_withdraw − total_out −
			// withdraw_amount. For example, 100 + 20 − 10 − 5 − 30 = 75.0.
			// Cut to two digits after the point, in plain digits. This truncates rather than
			// rounds: 75.0 gives "75.00", 12.345 gives "12.34" and 1.0E7 gives "10000000.00".
			String money = Arith.money(Arith.sub(Arith.sub(Arith.sub(Arith.add(Double.parseDouble(balance), Double.parseDouble(total_in)), Double.parseDouble(total_pending_withdraw)), Double.parseDouble(total_out)), Double.parseDouble(withdraw_amount)));
			textView6.setText("¥" + money);
			if (withdraw_type.equals("union")) {
				textView1.setText("储蓄卡");
				DatabaseImp db=new DatabaseImp(getApplicationContext());
		        db.open();
			    // The row read here supplies the bank code, turned into a name by
			    // WithdrawAccountEnum, and the last four characters of the number.
			    WithdrawAccount withdrawAccount = db.get_widthdraw_account_with_id(Long.parseLong(withdraw_account));
			    db.close();
			    
			    textView2.setText(WithdrawAccountEnum.getName(withdrawAccount.getBank()) + " " + "尾号" + withdrawAccount.getAccount_no().substring(withdrawAccount.getAccount_no().length() - 4));
			} else if (withdraw_type.equals("alipay")){
				textView1.setText("支付宝");
				textView2.setText(withdraw_account);
			} else {
				textView1.setText("微信");//微信
				textView2.setText(withdraw_account);
		    }
		}
		else if(type.equals("pay"))
		{
			imageView1.setImageResource(R.drawable.fenhongpay);
			activity_device_manage_title.setText("支付详情");
			textView7.setText("支付并分红成功");
			pay_type=intent.getStringExtra("pay_type");
		    seed_id=intent.getStringExtra("seed_id");
		    DatabaseImp db=new DatabaseImp(getApplicationContext());
	        db.open();
		    Seed seed=db.get_seed_with_id(Long.parseLong(seed_id));
		    db.close();
		    textView1.setText("商品名称");
		    // A name longer than five characters keeps only its last five, so "ABCDEFG" shows
		    // "CDEFG"; shorter names are shown whole.
		    if(seed.getName().length()>5)
		    {
		      textView2.setText(seed.getName().substring(seed.getName().length()-5));
		    }
		    else
		    {
		      textView2.setText(seed.getName());
		    }
		    textView3.setText("支付金额");
		    textView4.setText("¥" + seed.getPrice());
		    textView5.setText("账户余额");
		    // For union, alipay and wechat the price is not deducted from the shown balance. With
		    // balance 100, total_in 20, pending 10 and total_out 5, that shows 105. Any other
		    // pay_type also deducts the price, giving 75 for a price of 30.
		    if(pay_type.equals("union"))
		    {
				String money = Arith.money(Arith.sub(Arith.sub(Arith.add(Double.parseDouble(balance), Double.parseDouble(total_in)), Double.parseDouble(total_pending_withdraw)), Double.parseDouble(total_out)));
				textView6.setText("¥" + money);
				// Set after the money line, this label replaces the heading set on textView1
				// above. The alipay and wechat branches do the same, while the fallback keeps the
				// heading.
				textView1.setText("储蓄卡");
		    }
		    else if(pay_type.equals("alipay"))
		    {
		    	textView1.setText("支付宝");
		    	String money = Arith.money(Arith.sub(Arith.sub(Arith.add(Double.parseDouble(balance), Double.parseDouble(total_in)), Double.parseDouble(total_pending_withdraw)), Double.parseDouble(total_out)));
				textView6.setText("¥" + money);
		    }
		    else if(pay_type.equals("wechat"))
		    {
		    	textView1.setText("微信");
		    	String money = Arith.money(Arith.sub(Arith.sub(Arith.add(Double.parseDouble(balance), Double.parseDouble(total_in)), Double.parseDouble(total_pending_withdraw)), Double.parseDouble(total_out)));
				textView6.setText("¥" + money);
		    }
		    else
		    {
		    	String money = Arith.money(Arith.sub(Arith.sub(Arith.sub(Arith.add(Double.parseDouble(balance), Double.parseDouble(total_in)), Double.parseDouble(total_pending_withdraw)), Double.parseDouble(total_out)), seed.getPrice()));
				textView6.setText("¥" + money); 
		    }
		}
		// The field finish and the method finish() live in separate namespaces, so finish() inside
		// onClick still ends the activity.
		finish=(Button) findViewById(R.id.finish);
		finish.setOnClickListener(new View.OnClickListener(){			
			 @Override
	         public void onClick(View arg0) {		 	              
                  Intent intent = new Intent(WithdrawResultActivity.this, MainActivity.class);
                  // The tab is passed as a string; here it is "0", whereas WithdrawSuccessActivity
                  // passes "3".
                  intent.putExtra("CURRENT_TAB", "0");
                  startActivity(intent); 
                  finish();	             
	         }
		});
	}
}
