/*
 * Screen with three buttons that ends by returning a picture's file path. The camera route stores
 * a target path in photoPath before it starts the capture app. The gallery route gets a content
 * address back and turns it into a path with getPath. onActivityResult checks that the file exists
 * before setResult and finish. photoPath is kept across recreation in the instance-state bundle,
 * since the activity can be rebuilt while the camera app is in front.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.garrivik.data.DirectoryBuilder;

import java.io.File;

/**
 * Picks a picture: take a photo or choose one from the gallery. Returns RESULT_OK with the
 * picture's file path in "photo_path"; cancel returns nothing.
 */
public class SelectPicActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes that let onActivityResult tell the camera's answer from the gallery's answer.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	/**
	 * Serves both as the saved-state key and as the name of the result extra.
	 */
	private static final String KEY_PHOTO_PATH = "photo_path";
	/** 拍照时照片保存的位置 */
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_pop);
		// Restores the path written in onSaveInstanceState; without it, a rebuilt activity would
		// have null here and would reject the camera's result.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
		}
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_PHOTO_PATH, photoPath);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			takePhoto();
			break;
		case R.id.btn_pick_photo:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PICK_PHOTO);
			break;
		// Cancel, and any other view that ends up here, closes the screen without setting a
		// result.
		default:
			finish();
			break;
		}
	}

	private void takePhoto() {
		// 照片写到存储卡上，没有存储卡时不拍
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
			return;
		}
		// The file is named after the current time in milliseconds, which gives each photo a new
		// name in the temp image folder.
		photoPath = new File(DirectoryBuilder.initTempImgDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the picture to this file, which is why the result
		// handler reads photoPath and not the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		startActivityForResult(intent, TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		String picPath = null;
		if (requestCode == TAKE_PHOTO) {
			picPath = photoPath;
		} else if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
			picPath = getPath(data.getData());
		}
		// Covers a gallery item whose path could not be resolved and a camera result whose file
		// was never written.
		if (picPath == null || !new File(picPath).exists()) {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
			return;
		}
		Intent result = new Intent();
		result.putExtra(KEY_PHOTO_PATH, picPath);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * 相册返回的地址换成文件路径
	 */
	private String getPath(Uri uri) {
		// file: addresses already carry the path. Other addresses are looked up in the media
		// store's DATA column, which gives null when the query returns no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
