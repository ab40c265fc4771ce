/*
 * Binds two-column rows with SimpleAdapter and paints the first row grey and all the others white.
 */
package com.pelronex.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Binds two-column rows (top promoters, used merchant invitation codes). Row 0 is the caption row
 * and is set apart by its background.
 */
public class SimpleUsedCommercialAdapter extends SimpleAdapter {

	public SimpleUsedCommercialAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Both colours are set on every call, because a recycled view from row 0 would otherwise
		// keep its grey on another row.
		v.setBackgroundColor(position == 0 ? 0xFFEEEEEE : 0xFFFFFFFF);
		return v;
	}
}
