/*
 * Saves the page the user is viewing as a collection entry. The page title, URL and a preview
 * image arrive as intent extras, and the title can be edited before Add inserts a row into the
 * SEARCH_COLLECTION table. When the insert returns a nonzero id, the screen shows a toast, posts
 * the string "1" on the default EventBus and closes. onCreate gets the shared DatabaseOperator
 * instance and opens it before anything reads or writes.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

public class CollectionBaiduSearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText editText;
    private TextView urlView, addButton;
    private ImageView imageView;
    private String imageUri, pageName, currentUrl;
    private DatabaseOperator database;
    private DisplayImageOptions displayOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_baidu_search);
        database = DatabaseOperator.getInstance(getApplicationContext());
        database.open();
        // The same drawable is shown while loading and on failure, and images are cached on disk.
        // RGB_565 stores two bytes per pixel instead of four.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.shdow).showImageOnFail(R.drawable.shdow).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        // readExtras must fill imageUri before initViews starts loading it, and fillViews needs
        // the views that initViews finds.
        readExtras();
        initViews();
        fillViews();
        // Debug log only: counts every row of SEARCH_COLLECTION at start-up.
        LogUtils2.debug("devuser", "collections search ==============" + database.rawQuery("select * from SEARCH_COLLECTION", (String[]) null).getCount());
    }

    public void readExtras() {
        Intent intentData = getIntent();
        Uri uri = intentData.getParcelableExtra("imageuri");

        // A missing "imageuri" extra becomes an empty string, which onClick then stores as an
        // empty image path.
        imageUri = uri != null ? uri.toString() : "";
        pageName = intentData.getStringExtra("name");
        currentUrl = intentData.getStringExtra("currenturl");
    }

    public void initViews() {
        addButton = (TextView) findViewById(R.id.add);
        addButton.setOnClickListener(this);

        urlView = (TextView) findViewById(R.id.url);
        editText = (EditText) findViewById(R.id.editText);
        imageView = (ImageView) findViewById(R.id.imageView);
        // imageLoader is inherited and not declared in this class.
        imageLoader.displayImage(imageUri, imageView, displayOptions, null);
    }

    public void fillViews() {
        editText.setText(pageName);
        urlView.setText(currentUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without saving, and returning true consumes the key.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // 4 is KEYCODE_BACK.
        if ((keyCode) == 4) {
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add:
                ContentValues values = new ContentValues();
                values.put("URL", currentUrl);
                // Every row added from this screen gets TYPE 1.
                values.put("TYPE", 1);
                // Drops the first 7 characters of the image uri (the "file://" prefix)
                values.put("IMAGEPAHT", !TextUtils.isEmpty(imageUri) ? imageUri.substring(7) : "");
                // The stored name is the edited, trimmed text, not the original "name" extra.
                values.put("NAME", editText != null ? editText.getText().toString().trim() : "");
                long id = database.insertRow("SEARCH_COLLECTION", values);
                LogUtils2.debug("devuser", "URL=======insert==========" + currentUrl);
                // If insertRow returns 0 the screen stays open and shows no message.
                if (id != 0) {
                    ToastUtil.showShort(this, getString(R.string.search_collection));
                    EventBus.getDefault().post("1");
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
