/*
 * Runs a live camera preview and feeds each frame to one ZXing reader. The camera opens only once
 * the preview surface exists, either at once in onResume or later in surfaceCreated, and onPause
 * releases it. The first frame that decodes turns the frame callback off and hands its text to
 * handleDecode. handleDecode checks the layout and looks the seed up locally; if the seed is not
 * there, it starts a background GetSeedByIdTask.
 */
package com.pelronex.qr_codescan;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.example.pelronex.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivity;
import com.pelronex.tabs.DecodeFormatManager;
import com.pelronex.tasks.GetSeedByIdTask;
import com.pelronex.util.BaseActivity;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The camera scanner: each preview frame is decoded with ZXing until a code is read. A seed's code
 * (22 or 58 characters: type, seed id, code; types 01 and 02 only with their code) opens the seed as
 * HomeActivity's picture decoder does; any other code, or a seed the server refuses, goes back to the
 * home tab with a message.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * seed_id, activity_from and log come from the starting Intent and are used only by
	 * onBackPressed.
	 */
	private String seed_id;
	private String activity_from;
	private String log;
	private SurfaceView preview_view;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera now and waiting for the callback.
	 */
	private boolean hasSurface = false;
	/**
	 * Opened by initCamera and released and nulled in onPause, so it is null while the activity is
	 * paused.
	 */
	private Camera camera;
	private MultiFormatReader multiFormatReader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		Intent i = getIntent();
		seed_id = i.getStringExtra("SEED_ID");
		activity_from = i.getStringExtra("ACTIVITY_FROM");
		log = i.getStringExtra("log");

		preview_view = (SurfaceView) findViewById(R.id.preview_view);

		// The one hint limits decoding to one-dimensional codes, QR codes and Data Matrix.
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
		Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>();
		decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
		decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
		decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = preview_view.getHolder();
		// If the surface survived the pause, surfaceCreated will not fire again, so the camera
		// must be opened here.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared first so that no further frame reaches onPreviewFrame during
			// teardown; releasing the camera frees it for other apps.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e("MipcaActivityCapture", e.toString());
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		// Full-frame luminance source: it reads the first width-times-height bytes of the preview
		// buffer, with no cropping and no mirroring.
		Camera.Size size = camera.getParameters().getPreviewSize();
		Result rawResult;
		try {
			rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
		} catch (ReaderException e) {
			// No code in this frame, so the callback stays on and the next frame is tried.
			return;
		} finally {
			multiFormatReader.reset();
		}
		// Cleared before handling so that later frames cannot decode and start a second
		// handleDecode.
		camera.setPreviewCallback(null);
		handleDecode(rawResult.getText());
	}

	/** The same rules as HomeActivity's picture decoder. */
	private void handleDecode(String resultString) {
		String type = "";
		// For example, "04" followed by the 20 digits "00000000000000000123" is 22 characters long
		// and passes with type "04". The same layout starting "01" is refused unless 36 more
		// characters follow, making 58.
		if ((resultString.length() == 22 || resultString.length() == 58)
				&& Pattern.compile("0[0-5]").matcher(resultString.substring(0, 2)).matches()
				&& Pattern.compile("[0-9]*").matcher(resultString.substring(2, 22)).matches()
				&& (resultString.length() == 58 || !resultString.startsWith("01") && !resultString.startsWith("02"))) {
			type = resultString.substring(0, 2);
		} else {
			refuse();
			return;
		}
		Long seedId;
		try {
			// Leading zeros parse away, giving 123 in the example above; twenty nines exceed the
			// long range, hence the catch.
			seedId = Long.parseLong(resultString.substring(2, 22));
		} catch (NumberFormatException e) { // an id beyond the long range
			refuse();
			return;
		}
		// In 58-character codes the last 36 characters are the code, except for types 00 and 03,
		// which ignore them.
		String code = (type.equals("00") || type.equals("03") || resultString.length() == 22) ? "" : resultString.substring(22, 58);

		DatabaseImp db = new DatabaseImp(this);
		db.open();
		Seed seed = db.get_seed_with_id(seedId);
		db.close();
		if (seed != null) {
			Intent intent = new Intent(this, SeedActivity.class);
			intent.putExtra("SEED_ID", "" + seedId);
			if (type.equals("01") || type.equals("02")) {
				intent.putExtra("code", code);
			}
			intent.putExtra("ACTIVITY_FROM", "MipcaActivityCapture");
			intent.putExtra("type", type);
			startActivity(intent);
			finish();
		} else {
			SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
			String username = sharedPref.getString("username", "");
			String password = sharedPref.getString("password", "");
			// Runs on a new thread with the username and password saved in the "mypref"
			// preferences, plus the type and the code.
			GetSeedByIdTask task = new GetSeedByIdTask(this, username, password, seedId + "", type, code);
			(new Thread(task)).start();
		}
	}

	/** Back to the home tab with the message that the code can't be used. */
	public void refuse() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		intent.putExtra("msg", "这个二维码用不了，换一个试试？");
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent;
		// A log extra of "1" returns to the SeedActivity given by SEED_ID and ACTIVITY_FROM; any
		// other value, null included, goes to the home tab.
		if ("1".equals(log)) {
			intent = new Intent(this, SeedActivity.class);
			intent.putExtra("SEED_ID", seed_id);
			intent.putExtra("ACTIVITY_FROM", activity_from);
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
		}
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}
}
