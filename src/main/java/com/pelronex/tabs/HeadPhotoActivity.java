/*
 * Changes the avatar. The stored Base64 image is shown, or a default one. A new picture comes from
 * the camera or the gallery. Gallery picks first go through the system crop action to a 150×150
 * square. Camera and crop results both return a small bitmap in the "data" extra. setPicToView
 * shows that bitmap, encodes it as JPEG then Base64, and passes it with the stored credentials to
 * HeadPhotoTask when the device is online.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.main.ConnectionDetector;
import com.pelronex.tasks.HeadPhotoTask;
import com.pelronex.util.BaseActivity;

import java.io.ByteArrayOutputStream;

/**
 * 设置-修改头像：拍照或从相册选取（相册的图片先裁剪成正方形），以Base64上传。
 */
public class HeadPhotoActivity extends BaseActivity {

	/**
	 * These request codes tell onActivityResult which of the three returning activities answered.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;

	private ImageView head_photo;
	private String username, password;
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_photo);

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		head_photo = (ImageView) findViewById(R.id.head_photo);

		SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		username = sharedPref.getString("username", "");
		password = sharedPref.getString("password", "");
		String profile_img = sharedPref.getString("profile_img", "");
		// A stored literal "null" counts as no image, the same as an empty string.
		if (profile_img != null && !profile_img.equals("") && !profile_img.equals("null")) {
			byte[] bitmapArray = Base64.decode(profile_img, Base64.DEFAULT);
			// BitmapFactory returns null for bytes it cannot decode, and the image view then shows
			// nothing.
			head_photo.setImageBitmap(BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length));
		} else {
			head_photo.setImageResource(R.drawable.img);
		}

		findViewById(R.id.make_photo).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 不给EXTRA_OUTPUT时相机在extras的"data"里返回一张小图
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTO_REQUEST_CAMERA);
			}
		});

		findViewById(R.id.local_photo).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. Only a null data Intent stops processing.
		switch (requestCode) {
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				// The gallery returns a content Uri, not a bitmap, so it is cropped first. 150 is
				// the side length of the square.
				startPhotoZoom(data.getData(), 150);
			}
			break;
		case PHOTO_REQUEST_CAMERA:
		// These two share one handler because both deliver the bitmap in the extras under "data".
		case PHOTO_REQUEST_CUT:
			if (data != null)
				setPicToView(data);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startPhotoZoom(Uri uri, int size) {
		// This is an implicit intent handled by any app that offers the crop action. The 1:1
		// aspect and the 150 output size make the result square. "return-data" asks for the bitmap
		// in the result extras instead of a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/** 显示返回的图片并上传 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			head_photo.setImageBitmap(bitmap);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Quality 100 is the least lossy JPEG setting. Base64.DEFAULT wraps the output into
			// lines.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			String img = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);

			ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
			if (cd.isConnectingToInternet()) {
				try {
					// Only errors raised while building or starting the task are caught here.
					new HeadPhotoTask(HeadPhotoActivity.this, username, password, img, head_photo, pd).execute();
				} catch (Exception e) {
					Log.e("HeadPhotoActivity", e.toString());
				}
			} else {
				// When offline, the new picture is already displayed but is not uploaded.
				Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onBackPressed() {
		Intent intent = new Intent(this, SetActivity.class);
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		Intent intent = new Intent(this, SetActivity.class);
		startActivity(intent);
		finish();
	}
}
