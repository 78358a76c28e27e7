/*
 * Shows a bottom-anchored chooser for taking a photo or picking one from the gallery, then routes
 * the image onward by where the request came from. Camera captures are written to temp.jpg on
 * external storage and copied into the media store by handleCameraResult; gallery picks arrive as
 * content URIs. When from is "ComicDIYHomeActivity", the image first passes through startClip and
 * ClipPhoteActivity, and the crop result, read back from temp.jpg, is stored and sent on to
 * DiyActivity or PhotoUploader; otherwise it goes straight to PhotoUploader. The community ids
 * read in onCreate are forwarded each time.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.Toast;

import com.android.comicsisland.utils.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class PhotoUploaderDialog extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request codes for the four results onActivityResult tells apart; they must stay distinct or
	 * one branch would catch another's result.
	 */
	private int requestCamera = 1, requestPicture = 2, requestCameraCrop = 3,
			requestDiyCrop = 4;
	private Button cameraButton, pictureButton, cancelButton;
	private String from;
	/**
	 * Same file that openCamera asks the camera to write and startClip overwrites; tempUri points
	 * the crop branches back at it.
	 */
	private static final String TEMP_IMAGE_URL = "file://"
			+ Environment.getExternalStorageDirectory().getPath()
			+ "/temp.jpg";
	private Uri tempUri;
	private String communityId; // 块型社区ID
	private String communitySectionId; // 板块ID
	private String toAllDiscuss; // 返回全部讨论交流页面

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photouploader_dialog);
		// Full width, content height and bottom gravity make this activity's window sit like a
		// sheet at the foot of the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		communityId = intent.getStringExtra("communityid");
		communitySectionId = intent.getStringExtra("communitysectionid");
		toAllDiscuss = intent.getStringExtra("toalldiscuss");
		initViews();
	}

	private void initViews() {
		tempUri = android.net.Uri.parse(TEMP_IMAGE_URL);
		cameraButton = (Button) findViewById(R.id.mBtn_camera);
		cancelButton = (Button) findViewById(R.id.mBtn_cancel);
		pictureButton = (Button) findViewById(R.id.mBtn_picture);
		cameraButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		pictureButton.setOnClickListener(this);
	}

	/**
	 * 调用拍照
	 */
	private void openCamera() {
		// The capture is written to a file on external storage, so nothing is started unless
		// storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory().getPath(), "temp.jpg"));
				intent.putExtra("orientation", 0);
				// EXTRA_OUTPUT asks the camera app to write the full image to temp.jpg instead of
				// returning it in the result Intent.
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, requestCamera);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(PhotoUploaderDialog.this,
						getString(R.string.no_path), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(PhotoUploaderDialog.this,
					getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mBtn_camera:
			openCamera();
			break;
		case R.id.mBtn_picture:
			try {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, requestPicture);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.mBtn_cancel:
			finish();
			break;
		}
	}

	/**
	 * Called for every successful activity result; a cancelled capture is not processed.
	 */
	public void handleCameraResult(int requestCode) {
		// 用户点击了从照相机获取
		if (requestCode == requestCamera) {
			// Reads back the file openCamera asked the camera to fill.
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/temp.jpg");
			Uri imageUri = null;
			try {
				// insertImage copies the capture into the media store; a null return leaves
				// imageUri null.
				String inserted = MediaStore.Images.Media.insertImage(
						getContentResolver(), picture.getAbsolutePath(), null,
						null);
				if (inserted != null) {
					imageUri = Uri.parse(inserted);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// The DIY flow crops first and needs both mounted storage and a media-store URI; if
			// either is missing nothing happens and the chooser stays open.
			if (from != null && from.equals("ComicDIYHomeActivity")) { // DIY
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED) && imageUri != null) {
					startClip(imageUri, requestCameraCrop, 0);
				}
			} else { // 快捷漫画
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent intent = null;
					// In this branch from is not "ComicDIYHomeActivity", so PhotoUploader is the
					// target.
					if (from != null && from.equals("ComicDIYHomeActivity")) {
						intent = new Intent(
								PhotoUploaderDialog.this, DiyActivity.class);
					} else {
						intent = new Intent(
								PhotoUploaderDialog.this,
								PhotoUploader.class);
					}
					intent.putExtra("communityid", communityId);
					if (!TextUtils.isEmpty(communitySectionId)) {
						intent.putExtra("communitysectionid",
								communitySectionId);
					}
					intent.putExtra("toalldiscuss", toAllDiscuss);
					intent.setData(imageUri);
					// "camera" tells PhotoUploader how to resolve the URI; here it is the
					// media-store content URI, or null if insertImage returned null.
					intent.putExtra("from", "camera");
					startActivity(intent);
					finish();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// The camera result is handled before the data check below because, with EXTRA_OUTPUT,
			// the camera may return no Intent.
			handleCameraResult(requestCode);
		}
		Intent intent = null;
		try {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// 用户点击了从图库获取
				if (requestCode == requestPicture) {
					if (from != null && from.equals("ComicDIYHomeActivity")) { // DIY
						// Gallery images for DIY are cropped starting from the content URI;
						// passing 1 tells startClip to decode from that URI rather than from
						// temp.jpg.
						startClip(data.getData(), requestDiyCrop, 1);
					} else { // 快捷漫画
						Uri uri = data.getData();
						intent = null;
						if (from != null
								&& from.equals("ComicDIYHomeActivity")) {
							intent = new Intent(
									PhotoUploaderDialog.this,
									DiyActivity.class);
						} else {
							intent = new Intent(
									PhotoUploaderDialog.this,
									PhotoUploader.class);
						}
						intent.putExtra("communityid", communityId);
						if (!TextUtils.isEmpty(communitySectionId)) {
							intent.putExtra("communitysectionid",
									communitySectionId);
						}
						intent.putExtra("toalldiscuss", toAllDiscuss);
						intent.setData(uri);
						intent.putExtra("from", "picture");
						startActivity(intent);
						finish();
					}
				}
				// The crop result is read from temp.jpg through tempUri, stored as a new
				// media-store image and forwarded with from "camera", which PhotoUploader resolves
				// through the content resolver.
				if (requestCode == requestCameraCrop) {
					// check the SD card
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Log.i("TestFile",
								"SD card is not avaiable/writeable right now.");
						return;
					}
					Bitmap bitmap = loadBitmap(tempUri);
					Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
							getContentResolver(), bitmap, null, null));
					intent = null;
					if (from != null && from.equals("ComicDIYHomeActivity")) {
						intent = new Intent(
								PhotoUploaderDialog.this, DiyActivity.class);
					} else {
						intent = new Intent(
								PhotoUploaderDialog.this,
								PhotoUploader.class);
					}
					intent.putExtra("communityid", communityId);
					if (!TextUtils.isEmpty(communitySectionId)) {
						intent.putExtra("communitysectionid",
								communitySectionId);
					}
					intent.putExtra("toalldiscuss", toAllDiscuss);
					intent.setData(uri);
					intent.putExtra("from", "camera");
					startActivity(intent);
					finish();
				}
				if (requestCode == requestDiyCrop) { // 获取客户端返回的ratio值
					intent = new Intent(
							PhotoUploaderDialog.this, DiyActivity.class);
					Bitmap bitmap = loadBitmap(tempUri);
					intent.setData(Uri.parse(MediaStore.Images.Media
							.insertImage(getContentResolver(), bitmap, null,
									null)));
					intent.putExtra("communityid", communityId);
					if (!TextUtils.isEmpty(communitySectionId)) {
						intent.putExtra("communitysectionid",
								communitySectionId);
					}
					intent.putExtra("toalldiscuss", toAllDiscuss);
					// ratio is returned by the crop screen, defaults to 1.0 when absent, and is
					// passed on to DiyActivity.
					float ratio = data.getFloatExtra("ratio", 1.0f);
					intent.putExtra("from", "picture");
					intent.putExtra("ratio", ratio);
					startActivity(intent);
					finish();
				}
			}
		} catch (Exception e) {
			// Any exception in these branches, such as a failed decode or media-store insert, is
			// printed and the chooser stays open.
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the source into temp.jpg and opens ClipPhoteActivity for the crop; the int from
	 * parameter shadows the field, with 1 meaning decode from the URI (gallery) and any other
	 * value decode the temp.jpg path (camera).
	 */
	public void startClip(Uri uri, int requestCode, int from) {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/temp.jpg";
		Bitmap bitmap = null;
		if (from == 1) {
			bitmap = ImageUtils.loadScaledFromUri(uri, this, true);
		} else {
			bitmap = ImageUtils.loadScaledBitmap(path, this, true);
		}
		// A null bitmap means decoding failed; an alert is shown and no crop screen starts.
		if (bitmap == null) {
			Dialog dialog = null;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("解码图片失败(图片尺寸过大)");
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface,
						int which) {
					dialogInterface.dismiss();
				}
			});
			dialog = builder.create();
			dialog.show();
		} else {
			// The decoded bitmap overwrites temp.jpg before the crop screen is opened with the
			// original URI.
			ImageUtils.saveBitmapToFile(bitmap, path);
			Intent intent = new Intent(this, ClipPhoteActivity.class);
			intent.setData(uri);
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Decodes the whole stream with no options; returns null when the URI cannot be opened or the
	 * data cannot be decoded.
	 */
	private Bitmap loadBitmap(Uri uri) {
		Bitmap tmpBitmap = null;
		try {
			tmpBitmap = BitmapFactory
					.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return tmpBitmap;
	}

}
