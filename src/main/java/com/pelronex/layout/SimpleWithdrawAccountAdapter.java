/*
 * Binds each withdrawal-account row through SimpleAdapter, then decorates it from the local
 * database. The account id is read from the second child of the view tagged "rootLL1", its
 * WithdrawAccount is loaded, and the row gets a bank logo and a status marker. Only when the
 * hosting context's class is WithdrawBankActivity does the row also show a delete control, which
 * asks for confirmation and then runs DeleteWithdrawAccountTask with the stored credentials. Each
 * getView call opens and closes its own database connection.
 */
package com.pelronex.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.tasks.DeleteWithdrawAccountTask;

import java.util.List;
import java.util.Map;

public class SimpleWithdrawAccountAdapter extends SimpleAdapter {

	/**
	 * Hosts the confirmation dialog and is cast to Activity for the delete task, so the adapter
	 * must be built with an Activity wherever the delete control can appear.
	 */
	private Context con;

	public SimpleWithdrawAccountAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		con = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		ViewGroup rootLL1 = (ViewGroup) v
				.findViewWithTag("rootLL1");
		TextView account_id = (TextView) rootLL1.getChildAt(1);
		// The bound id text must parse as a long; an empty or non-numeric value throws
		// NumberFormatException out of getView.
		final long accountId = Long.parseLong(account_id.getText().toString());

		Log.e("getView", "Account id: " + accountId);

		DatabaseImp db = new DatabaseImp(v.getContext());
		db.open();
		WithdrawAccount account = db.get_widthdraw_account_with_id(accountId);
		// Closed before any view work, since only the loaded account object is used after this
		// point.
		db.close();
		// A sync refilling the account table may have no row for it yet: the row keeps its texts.
		if (account == null) {
			return v;
		}

		ViewGroup rootLL2 = (ViewGroup) v
				.findViewWithTag("rootLL2");
		ImageView bank_logo = (ImageView) rootLL2.getChildAt(0);
		// Exact, case-sensitive match on the bank code, so "ABC" falls through to the own_card
		// drawable, as does any unlisted code.
		if (account.getBank().equals("abc")) {
			bank_logo.setImageResource(R.drawable.abc);
		} else if (account.getBank().equals("boc")) {
			bank_logo.setImageResource(R.drawable.boc);
		} else if (account.getBank().equals("icbc")) {
			bank_logo.setImageResource(R.drawable.icbc);
		} else if (account.getBank().equals("ccb")) {
			bank_logo.setImageResource(R.drawable.ccb);
		} else if (account.getBank().equals("cmb")) {
			bank_logo.setImageResource(R.drawable.cmb);
		} else {
			bank_logo.setImageResource(R.drawable.own_card);
		}

		ViewGroup rootLL3 = (ViewGroup) v
				.findViewWithTag("rootLL3");
		TextView check = (TextView) rootLL3.getChildAt(0);
		// The first child of rootLL3 is hidden only when the status is exactly "Valid", and shown
		// again for any other status, as a recycled row may have hidden it.
		if (account.getStatus().equals("Valid")) {
			check.setVisibility(View.GONE);
		} else {
			check.setVisibility(View.VISIBLE);
		}

		// Compares the context's exact runtime class name, so a subclass of WithdrawBankActivity
		// does not match.
		if (con.getClass().getName()
				.equals("com.pelronex.tabs.WithdrawBankActivity")) {
			rootLL3 = (ViewGroup) v.findViewWithTag("rootLL3");
			TextView delete = (TextView) rootLL3.getChildAt(1);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					String title = "删除";
					String message = "确定要删除该银行卡吗？";
					AlertDialog ad = new AlertDialog.Builder(con, R.style.PDTheme)
							.setTitle(title)
							.setMessage(message)
							.setIcon(R.drawable.ic_dialog_alert)
							.setPositiveButton(R.string.positive,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											// Credentials are read when the user confirms, not
											// when the row is bound; a missing entry is sent as
											// "".
											SharedPreferences sharedPref = con
													.getSharedPreferences(
															"mypref",
															Activity.MODE_PRIVATE);
											String username = sharedPref
													.getString("username", "");
											String password = sharedPref
													.getString("password", "");

											ProgressDialog pd = null;
											
											// accountId is the final value captured in this
											// getView call, and each bind installs a fresh
											// listener, so a recycled row deletes the account it
											// currently shows.
											new DeleteWithdrawAccountTask(
											(Activity) con, username, password,
											accountId, v, pd).execute();
											
										}
									}).setNegativeButton(R.string.negative, null).show();
					// Set after show(), so from then on only the buttons dismiss the dialog.
					ad.setCancelable(false);
					
					// Finds the platform title divider by resource name; where that lookup finds
					// no view, the recoloring is skipped.
					int dividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
					View divider = ad.findViewById(dividerId);
					if (divider != null) {
						divider.setBackgroundColor(con.getResources().getColor(R.color.theme));
					}
				}
			});
		}

		return v;
	}
}
