/*
 * Lets a logged-in user caption one chosen image and queue it as a picture post in a community.
 * readExtras takes the image URI, its source ("picture" or "camera") and the community ids from
 * the Intent and reads the current uid, opening LoginActivity when it is null; onActivityResult
 * re-reads the uid after login. The finish button, throttled through lastClickTime, runs submit,
 * which turns the URI into a file path and calls postPictureDiscuss. That method hands a parameter
 * map and the image path to the download service, closes the page and posts an event.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确定上传图片页面
 */
public class PhotoUploader extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private EditText contentEdit;
	private ImageView backView, finishView, imageView;
	private String from;
	private Uri imageUri;
	private String userId;
	private int loginRequestCode=1;

	private String communityId; // 块型社区ID
	private String communitySectionId; // 板块ID
	private String toAllDiscuss; // 返回全部讨论交流页面


	/**
	 * Time in ms of the last accepted tap on the finish button; starting at 0 lets the first tap
	 * through.
	 */
	private long lastClickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photouploader);
		readExtras();
		initViews();
		// Result code 2 is set up front, so the caller receives it however this page is later
		// closed.
		setResult(2);
	}

	private void startLogin() {
		Intent intentLogin = new Intent(PhotoUploader.this,
				LoginActivity.class);
		startActivityForResult(intentLogin,loginRequestCode);
		Toast.makeText(PhotoUploader.this, getString(R.string.login_posted),
				Toast.LENGTH_SHORT).show();
	}

	private void readExtras() {
		Intent intent = getIntent();
		imageUri = intent.getData();
		from = intent.getStringExtra("from");
		communityId = intent.getStringExtra("communityid");
		communitySectionId = intent.getStringExtra("communitysectionid");
		toAllDiscuss = intent.getStringExtra("toalldiscuss");
		// 用户id
		userId = ApiUrls.CURRENT_USER.uid;
		// A null uid means nobody is logged in; the login screen opens on top, and submit checks
		// again before posting.
		if (userId == null) {
			startLogin();
		}

	}

	private void initViews() {
		// 标题
		titleView = (TextView) findViewById(R.id.title);
		contentEdit = (EditText) findViewById(R.id.content);
		backView = (ImageView) findViewById(R.id.back);
		finishView = (ImageView) findViewById(R.id.btnRight);
		imageView = (ImageView) findViewById(R.id.img);
		finishView.setVisibility(View.VISIBLE);
		finishView.setImageResource(R.drawable.btn_finish);
		titleView.setText("图片描述");
		backView.setOnClickListener(this);
		finishView.setOnClickListener(this);
		imageView.setImageURI(imageUri);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btnRight:
			long time = System.currentTimeMillis();
			// Taps closer than 1.5 s apart are dropped: after a tap accepted at t, one at t+1000
			// ms is ignored and one at t+1600 ms submits again.
			if (time - lastClickTime > 1500) {
				lastClickTime = time;
				submit();
			}
			break;
		}
	}

	private void submit() {
		String path = "";
		String[] proj = { MediaStore.MediaColumns.DATA };
		Cursor cursor = null;
		// A "picture" source is a content URI and must be resolved to a file path through the DATA
		// column; so is a "camera" source that PhotoUploaderDialog put in the media store.
		if (from != null && (from.equals("picture") || imageUri != null && "content".equals(imageUri.getScheme()))) {
			try {
				// Reads the DATA column of the first row; if the query or read throws, the error
				// is printed and path stays an empty string.
				cursor = getContentResolver().query(imageUri, proj, null, null,
						null);
				int column_index = cursor.getColumnIndex(proj[0]);
				cursor.moveToFirst();
				path = cursor.getString(column_index);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();

				}
			}
		} else if (from != null && from.equals("camera") && imageUri != null) {
			// A file URI from the camera already carries the path.
			path = imageUri.getPath();
		}
		// Login is checked after the path is resolved; without a uid nothing is sent and the login
		// screen opens again.
		if (userId == null) {
			startLogin();
			return;
		}
		try {
			postPictureDiscuss(path, ApiUrls.ADD_DISCUSS_URL);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void postPictureDiscuss(String mPath, String mUrl)
			throws Exception {
		DiscussBookListBean bean = new DiscussBookListBean();
		Map<String, String> maps = new HashMap<String, String>();
		List<String> imageList = new ArrayList<String>();
		// The request key is computed from the salt constant followed by the uid, so it depends on
		// userId being set.
		maps.put(
				"key",
				CommonUtils.computeKey((ApiUrls.SALT_VALUE + userId)
						.getBytes()));
		maps.put("userid", userId);
		maps.put("communityid", communityId);
		if (!TextUtils.isEmpty(communitySectionId)) {
			maps.put("communitysectionid", communitySectionId);
		}
		maps.put("discusstype", "2");

		String content = contentEdit.getText().toString();
		try {
			// Non-empty captions are URL-encoded as UTF-8; if encoding throws, the raw text is
			// sent, and an empty caption is sent unchanged.
			if (!TextUtils.isEmpty(content)) {
				content = URLEncoder.encode(content, "utf-8");
			}
		} catch (Exception e) {
		}
		maps.put("content", content);
		// The service receives a list, but this page always puts exactly one path in it.
		imageList.add(mPath);

		Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
		intent.setPackage(getPackageName());
		// Type 15 together with the "contentmap" and "imagelist" entries of the "content" bundle
		// make up the request the service receives.
		intent.putExtra("type", 15);
		Bundle b = new Bundle();
		b.putSerializable("contentmap", (Serializable) maps);
		b.putStringArrayList("imagelist", (ArrayList<String>) imageList);
		intent.putExtra("content", b);
		startService(intent);
		finish();
		// The event is posted after finish() and carries a new DiscussBookListBean with nothing
		// set on it.
		EventBus.getDefault().post(bean);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code of 2 counts as a return from login, whatever the request code; the uid
		// is then re-read from the shared current user.
		if(resultCode==2) {//登录调用的界面
			userId = ApiUrls.CURRENT_USER.uid;
			Log.i("PhotoUploader","result=="+userId);
		}
	}
}
