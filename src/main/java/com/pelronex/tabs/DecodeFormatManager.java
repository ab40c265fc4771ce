/*
 * Fixed sets of ZXing barcode formats grouped by kind, so callers can pick which formats a decoder
 * should try.
 */
package com.pelronex.tabs;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

/**
 * The code formats the QR decoders may be asked for: one-dimensional bar codes, QR codes and Data
 * Matrix codes.
 */
public class DecodeFormatManager {

	/**
	 * Linear formats only. QR and Data Matrix have their own sets so callers can combine whichever
	 * groups they need.
	 */
	public static final Collection<BarcodeFormat> ONE_D_FORMATS = EnumSet.of(BarcodeFormat.UPC_A,
			BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14,
			BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
			BarcodeFormat.CODABAR);
	public static final Collection<BarcodeFormat> QR_CODE_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE);
	public static final Collection<BarcodeFormat> DATA_MATRIX_FORMATS = EnumSet.of(BarcodeFormat.DATA_MATRIX);
}
