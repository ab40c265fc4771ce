/*
 * Turns a Bitmap into PNG bytes for share requests, optionally recycling the bitmap.
 */
package com.example.pelronex;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/*
 * helpers for the WeChat share requests
 */
public class Util {

	/**
	 * PNG bytes of the bitmap; null (no thumbnail) for a null bitmap, e.g. a share thumbnail that was
	 * not cached.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG ignores the quality argument, so 100 has no effect. The bitmap is recycled only
		// after compress has read it, and the caller must not use it afterwards when needRecycle
		// is true.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
