/*
 * Shows one picture full-screen, either as an animated gif or as a still image, and lets the user
 * save it to the gallery. onCreate reads the picture address, a bean, a "from" flag and other
 * extras from the launching intent. initViews then picks the source: the bean's first big picture
 * when a bean is present and from is 0, otherwise the url extra. Addresses containing ".gif" are
 * downloaded on a background thread and handed to the gif view on the main thread, and the image
 * loader shows the picture in the plain image view when that fails. The isGif flag, set and reset
 * along that path, tells the save handler which view to take the bitmap from.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.preferences.Md5Utils;
import com.android.comicsisland.gifview.GifImageView;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ImageUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LargeWallpaperActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleView;
    private ImageView saveButton;
    private ImageView imageView;
    private GifImageView gifView;
    private DiscussBookListBean bookBean;
    private RelativeLayout rootView;
    private boolean liked = false;
    private String width,height;
    /**
     * Picture address from the intent; it is the source, and the base of the saved file name,
     * whenever the bean branch is not taken.
     */
    private String url = null;
    /**
     * 0 selects the bean's picture when a bean is present; any other value selects url.
     */
    private int from = 0;

    private DisplayImageOptions displayOptions;
    /**
     * True while the gif view is the one showing the picture; onClick reads the bitmap from the
     * view this flag selects.
     */
    private boolean isGif = false;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_largewallpaper);
		// Options for the image-loader fallback: scaled EXACTLY and decoded as RGB_565, which uses
		// two bytes per pixel.
		displayOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.color.C2, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		width = intent.getStringExtra("width");
		height = intent.getStringExtra("height");
		from = intent.getIntExtra("from", 0);
		bookBean = (DiscussBookListBean) intent.getSerializableExtra("DiscussBookListBean");
		liked = intent.getBooleanExtra("like", false);
		initViews();
	}
	/**
	 * Blocking GET that returns the whole response body, so callers must run it off the main
	 * thread, as initViews does; a stalled read gives up after 5000 ms and surfaces as an
	 * IOException.
	 */
	public static byte[] readUrlBytes(String path) throws IOException {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setReadTimeout(5000);
		InputStream inStream = conn.getInputStream();
		return readStream(inStream);
	}
	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1; for example, a
	 * 2500-byte body is read as 1024, 1024 and 452 bytes.
	 */
	public static byte[] readStream(InputStream inStream) throws IOException {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		// Closing a ByteArrayOutputStream has no effect, and toByteArray still returns every byte
		// written.
		outStream.close();
		return outStream.toByteArray();
	}
	
	
	
	public void initViews() {
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        rootView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.title);
        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gifView = (GifImageView) findViewById(R.id.image_gif);
        
        saveButton = (ImageView) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);

        // The bean branch needs at least one entry in picurls, because entry 0 supplies the
        // address.
        if (bookBean != null && from == 0) {
            titleView.setText(bookBean.title);
            // The match is a substring test on the lowercased address, so "a.GIF?x=1" counts as a
            // gif.
            if (bookBean.picurls.get(0).bigpicture.toLowerCase().indexOf(".gif")!=-1){
                isGif = true;
                gifView.setVisibility(View.VISIBLE);
                // The download runs on its own thread; the gif is shown on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // bytes stays null if the download throws, and the main-thread block then
                        // ends up on one of its fallback paths.
                        byte[] bytes = null;
                        try {
                            bytes = readUrlBytes(bookBean.picurls.get(0).bigpicture);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Copied into a final local so the inner Runnable can capture it.
                        final byte[] csd = bytes;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                try {
					gifView.setBytes(csd); 
					gifView.playGif();
					// A zero width or height (also after a failed download) means the bytes did not
					// decode as a gif, so isGif is reset and the save button will read the plain
					// image view instead.
					if (gifView.getGifWidth() == 0
							|| gifView.getGifHeight() == 0) {
						isGif = false;
						imageView.setVisibility(View.VISIBLE);
						imageLoader.displayImage(bookBean.picurls.get(0).bigpicture, imageView, displayOptions, null);
					}
                } catch (Exception e) {
                	// Any exception from decoding or playing also drops to the image loader, using
                	// the same address.
                	isGif = false;
                    imageView.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(bookBean.picurls.get(0).bigpicture, imageView, displayOptions, null);
                }
                            }
                        });
                    }
                }).start();
            }else {
                imageView.setVisibility(View.VISIBLE);
                imageLoader.displayImage(bookBean.picurls.get(0).bigpicture, imageView, displayOptions, null);
            }
        }else{
            // Reached when there is no bean or from is non-zero; from here on the url extra is the
            // only picture source.
            titleView.setText(bookBean.title);	
            if (url.toLowerCase().indexOf(".gif")!=-1){
                isGif = true;
                gifView.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] bytes = null;
                        try {
                            bytes = readUrlBytes(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final byte[] csd = bytes;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                    try {
    					gifView.setBytes(csd); 
    					gifView.playGif();
						if (gifView.getGifWidth() == 0
								|| gifView.getGifHeight() == 0) {
							isGif = false;
							imageView.setVisibility(View.VISIBLE);
							imageLoader.displayImage(url, imageView,
									displayOptions, null);
						}
                    } catch (Exception e) {
                    	e.printStackTrace();
                    	isGif = false;
    					imageView.setVisibility(View.VISIBLE);
    					imageLoader.displayImage(url, imageView, displayOptions, null);
                    }
                            }
                        });
                    }
                }).start();
                }else {
                    imageView.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(url, imageView, displayOptions, null);
                }
        }
    }
	
	public void onResume() {
		super.onResume();
	}
	public void onPause() {
		super.onPause();
	}
	/**
	 * Back closes the screen; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returning true marks the back key as consumed.
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btnSave:
			// Both views are assigned in initViews, so this check passes after onCreate; the
			// casts below throw if the drawable is not a BitmapDrawable, and the outer catch
			// swallows that.
			if (imageView != null || gifView != null) {
				try {
					Bitmap bitmap = null;
					// Because isGif was reset on a failed decode, a gif that did not play is read
					// from the image view.
					if (!isGif) {
						bitmap = ((BitmapDrawable) imageView.getDrawable())
								.getBitmap();
					}else {
						bitmap = ((BitmapDrawable) gifView.getDrawable())
								.getBitmap();
					}
					// Saving requires the bean's picture list even in the url branch, so with no
					// bean nothing is saved.
					if (null != bitmap && null != bookBean && bookBean.picurls != null && !bookBean.picurls.isEmpty()) {
						Uri uri = null;
						String suffix = null;
						// Only the file extension depends on isGif; the bitmap is whatever the
						// chosen view's drawable holds.
						if (isGif) {
							suffix = ".gif";
						}else {
							suffix = ".jpg";
						}
						if (bookBean != null && from == 0) {
							try {
								// The file name is Md5Utils.getMd5 of the bean's first big picture
								// address plus the suffix, stored under manhuadao/saveimage on
								// external storage.
								uri = ImageUtils.saveImageToGallery(this, bitmap,Environment.getExternalStorageDirectory() + "/manhuadao/saveimage",Md5Utils.getMd5(bookBean.picurls.get(0).bigpicture)+suffix,null);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}
						}else {
							try {
								uri = ImageUtils.saveImageToGallery(this, bitmap,Environment.getExternalStorageDirectory() + "/manhuadao/saveimage",Md5Utils.getMd5(url)+suffix,null);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}
						}
						// A non-null uri is treated as success: a toast is shown and the button
						// switches to its pressed image.
						if (null != uri) {
							ToastUtil.showLong(LargeWallpaperActivity.this,getString(R.string.save_to_photo));
							saveButton.setImageResource(R.drawable.save_bg_pressed);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

}
