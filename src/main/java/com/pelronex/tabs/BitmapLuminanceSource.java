/*
 * Turns an Android Bitmap into the one-byte-per-pixel grey image ZXing decodes from: the
 * constructor reads every pixel once and stores its luminance, and getRow and getMatrix then hand
 * out slices of, or the whole of, that stored array.
 */
package com.pelronex.tabs;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * A picture's luminance for ZXing: one byte a pixel, (R + 2G + B) / 4, row by row.
 */
public class BitmapLuminanceSource extends LuminanceSource {

	/**
	 * Width times height bytes in row order, so pixel (x, y) sits at index y * width + x.
	 */
	private final byte[] luminances;

	public BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int[] pixels = new int[getWidth() * getHeight()];
		bitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
		luminances = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// Alpha is ignored. For pixel 0xFF804020, R=128, G=64 and B=32 give (128 + 128 + 32) /
			// 4 = 72. The largest sum is 1020, so the result stays within 0..255; values above 127
			// read as negative Java bytes, but the bits are the same.
			luminances[i] = (byte) ((((p >> 16) & 0xff) + 2 * ((p >> 8) & 0xff) + (p & 0xff)) / 4);
		}
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (row == null || row.length < getWidth()) {
			row = new byte[getWidth()];
		}
		// Row y starts at y * width. A caller's buffer is reused only when it is at least width
		// long.
		System.arraycopy(luminances, y * getWidth(), row, 0, getWidth());
		return row;
	}

	@Override
	public byte[] getMatrix() {
		// The stored array itself is returned, so writes into it change what getRow returns later.
		return luminances;
	}
}
