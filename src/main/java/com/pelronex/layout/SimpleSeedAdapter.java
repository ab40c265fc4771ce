package com.pelronex.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Seed;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.URL_UTIL;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Fills each row through SimpleAdapter's binding, then reads the bound text back out of the row to
 * decide which parts to show.
 */
public class SimpleSeedAdapter extends SimpleAdapter {

	Context con;

	public SimpleSeedAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		con = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// The seed id comes from the second child of the view tagged "rootLL1", so the row layout
		// must keep that child order. Any id other than "0" must parse as a long.
		ViewGroup rootLL1 = (ViewGroup) v
				.findViewWithTag("rootLL1");
		TextView tv_id = (TextView) rootLL1.getChildAt(1);
		String seedId = tv_id.getText().toString();

		Log.e("getView", "Seed Id: " + seedId);
		
		ViewGroup rootLL5 = (ViewGroup) v
				.findViewWithTag("rootLL5");
		TextView textView3 = (TextView) rootLL5.getChildAt(2);
	
		// An amount bound as exactly the text "0.0" hides the whole rootLL5 group. Any other
		// amount shows it again, as a recycled row may have hidden it.
		if (textView3.getText().toString().equals("0.0")) {
			LinearLayout linearLayout5 = (LinearLayout) v
					.findViewWithTag("rootLL5");
			linearLayout5.setVisibility(View.GONE);
		} else {
			rootLL5.setVisibility(View.VISIBLE);
		}

		DatabaseImp db = new DatabaseImp(v.getContext());
		db.open();
		// Id "0" marks a row with no seed record. There is no lookup and no image, and further
		// down the image, amount and date are hidden.
		if (!seedId.equals("0")) {
			final Seed s = db.get_seed_with_id(Long.parseLong(seedId));
			// A sync refilling the seed table may have no row for it yet: the image is left as it is.
			if (s != null) {
				String seed_img_str = s.getImage_str();
				Log.i("SimpleSeedAdapter", "seed_img_str: " + seed_img_str);
				ViewGroup rootLL2 = (ViewGroup) v
						.findViewWithTag("rootLL2");
				final ImageView iv_seed = (ImageView) rootLL2.getChildAt(0);

				String imgUrl = URL_UTIL.imgUrl() + "seed_image/" + s.getImage_str();
				iv_seed.setTag(imgUrl);
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader(con);
				File sdCardDir = Environment.getExternalStorageDirectory();
				try {
					// Images are cached under a "pelronex" directory on external storage. If the path
					// cannot be resolved, setCachedDir is skipped but the download still runs.
					File file = new File(sdCardDir.getCanonicalPath() + "/pelronex");
					if (!file.exists()) {
						file.mkdirs();
					}
					asyncImageLoader.setCachedDir(sdCardDir.getCanonicalPath()
							+ "/pelronex");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				asyncImageLoader.setCache2File(true);

				// The callback fills the ImageView captured for this row, unless the view has since
				// been bound to another seed's image. A null bitmap shows the failure drawable instead.
				asyncImageLoader.downloadImage(imgUrl, true,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void onImageLoaded(Bitmap bitmap, String imageUrl) {
								if (!imageUrl.equals(iv_seed.getTag())) {
									return;
								}
								if (bitmap != null) {
									iv_seed.setImageBitmap(bitmap);
								} else {
									iv_seed.setImageResource(R.drawable.picture_fail_small);
								}
							}
						});
			}
		}
		// The database is opened and closed again on every getView call.
		db.close();

		if (seedId.equals("0")) {
			ViewGroup rootLL2 = (ViewGroup) v
					.findViewWithTag("rootLL2");
			rootLL2.setVisibility(View.GONE);
			
			rootLL5 = (ViewGroup) v
					.findViewWithTag("rootLL5");
			TextView tv_amount = (TextView) rootLL5.getChildAt(2);
			tv_amount.setVisibility(View.GONE);
			
			ViewGroup rootLL3 = (ViewGroup) v
					.findViewWithTag("rootLL3");
			TextView tv_date = (TextView) rootLL3.getChildAt(1);
			tv_date.setVisibility(View.GONE);
		} else {
			// A recycled row of id "0" left these hidden.
			((ViewGroup) v.findViewWithTag("rootLL2")).setVisibility(View.VISIBLE);
			((ViewGroup) v.findViewWithTag("rootLL5")).getChildAt(2).setVisibility(View.VISIBLE);
			((ViewGroup) v.findViewWithTag("rootLL3")).getChildAt(1).setVisibility(View.VISIBLE);
		}

		return v;
	}
}
