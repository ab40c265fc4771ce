/*
 * Binds each fund record row with SimpleAdapter, then picks the row's icon from the hidden type
 * and id text views that the binding filled. Dividend rows and payment rows resolve to a seed
 * through the local database, and the seed's picture loads asynchronously with a cache on external
 * storage. Bank withdrawals look up the bank's logo, and the two other withdraw types get fixed
 * icons. The ImageView's tag records which URL a row is waiting for, so a late image never lands
 * on a recycled row.
 */
package com.pelronex.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Payment;
import com.pelronex.models.Seed;
import com.pelronex.models.Withdraw;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.URL_UTIL;
import com.pelronex.util.WithdrawAccountEnum;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 资金记录列表: 行内隐藏的 id 和 type 决定行图标(种子图片、银行、支付宝、微信)
 */
public class SimpleRecordAdapter extends SimpleAdapter {

	/**
	 * Kept for the database and the image loader that each getView call creates.
	 */
	Context con;

	public SimpleRecordAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		con = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView binds the data first. The type and id read next come from that binding, so
		// the from/to mapping must fill R.id.type and R.id.id.
		View v = super.getView(position, convertView, parent);
		String type = ((TextView) v.findViewById(R.id.type)).getText().toString();
		String id = ((TextView) v.findViewById(R.id.id)).getText().toString();
		final ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
		// Reset to the failure icon on every call, because a recycled view still shows the
		// previous row's image. Types not matched below keep this icon.
		iv.setImageResource(R.drawable.picture_fail_small);

		// The database is opened and closed within each getView call.
		DatabaseImp db = new DatabaseImp(con);
		db.open();
		Seed seed = null;
		// For the two dividend types, the id is itself a seed id. For a payment, it is a payment
		// id whose seed is then looked up; a missing payment leaves the placeholder icon.
		if (type.equals("收分红") || type.equals("发分红")) {
			seed = db.get_seed_with_id(Long.parseLong(id));
		} else if (type.equals("支付")) {
			Payment payment = db.get_payment_with_id(Long.parseLong(id));
			if (payment != null) {
				seed = db.get_seed_with_id(payment.getSeed_id());
			}
		} else if (type.equals("提现到银行卡")) {
			// For a bank withdrawal, the id leads to the withdraw record and then to its account.
			// The account's bank name chooses the logo through WithdrawAccountEnum, with
			// bankcard_l as the fallback.
			Withdraw withdraw = db.get_widthdraw_with_id(Long.parseLong(id));
			WithdrawAccount account = db.get_widthdraw_account_with_id(withdraw.getAccount_id());
			iv.setImageResource(WithdrawAccountEnum.getLogo(account.getBank(), R.drawable.bankcard_l));
		} else if (type.equals("提现到支付宝")) {
			iv.setImageResource(R.drawable.ali_pay_l);
		} else if (type.equals("提现到微信")) {
			iv.setImageResource(R.drawable.wechat_pay_l);
		}
		db.close();

		if (seed != null) {
			// The picture URL is the image host from URL_UTIL, plus seed_image/, plus the seed's
			// image name.
			String imgUrl = URL_UTIL.imgUrl() + "seed_image/" + seed.getImage_str();
			AsyncImageLoader loader = new AsyncImageLoader(con);
			File sdCardDir = Environment.getExternalStorageDirectory();
			try {
				// Images are cached under pelronex on external storage, and the folder is created
				// if it is absent. If the canonical path fails, the error is printed and no cache
				// directory is set here.
				File destDir = new File(sdCardDir.getCanonicalPath() + "/pelronex");
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				loader.setCachedDir(sdCardDir.getCanonicalPath() + "/pelronex");
			} catch (IOException e) {
				e.printStackTrace();
			}
			loader.setCache2File(true);
			// The tag is set before the download starts, so the callback can tell whether this
			// view still belongs to the same URL.
			iv.setTag(imgUrl);
			loader.downloadImage(imgUrl, true, new AsyncImageLoader.ImageCallback() {
				public void onImageLoaded(Bitmap bitmap, String imageUrl) {
					// 行被复用时只设置仍属于这一行的图片
					if (!imageUrl.equals(iv.getTag())) {
						return;
					}
					if (bitmap != null) {
						iv.setImageBitmap(bitmap);
					} else {
						iv.setImageResource(R.drawable.picture_fail_small);
					}
				}
			});
		} else {
			// Clearing the tag drops any pending image from a former row, because its URL no
			// longer matches.
			iv.setTag(null);
		}
		return v;
	}
}
