/*
 * Screen for composing a community post: text with an emoji panel, pickers that insert a topic, an
 * @user or a 《book》 at the caret, and a draggable photo grid whose last entry is always an "add
 * picture" tile. Chosen topics and users are kept in searchTopics and searchAts; on submit or
 * draft save, parseTopics and parseAts turn the text into index/length records that carry those
 * ids. Photos arrive by three routes: EventBus lists of paths, the camera result, and a
 * crop-then-DIY chain that replaces the tapped slot. Submitting sends a BlogListBean to the in-app
 * service and posts it on EventBus. Saving a draft writes the bean as JSON to a file and adds a
 * BLOG_DRAFT row.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.adapter.EmojiAdapter;
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.AtItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.SearchAtBean;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.TopicItemBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.userfunction.RoleLevelSync;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.BitmapUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.ImageUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.DragGridView;
import com.android.comicsisland.widget.DragGridView.OnChanageListener;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlogNoticeSendActivity extends BaseActivity implements OnClickListener {

	private ImageView pictureButton;
	private ImageView photoButton;
	private ImageView faceButton;
	private ImageView topicButton;
	private ImageView atButton;
	private ImageView bookButton; // 选择书籍
	private ImageView backButton;
	private EditText contentEdit;
	private DragGridView photoGrid;
	private PhotoAdapter adapter;
	private TextView showTv;
	private GridView emojiGrid;
	private KeyboardListenRelativeLayout rootLayout;
    private DisplayImageOptions imageOptions;
	// 表情图标
	private String[] emojis = new String[] { " ,,Ծ‸Ծ,,  ", "╬▔皿▔) ", "Σ( ° △ °|||)", "（￣工￣lll）", " ( ＿ ＿)ノ｜", "ˋ▽ˊ　", " _(:3 」∠)_  ",
			"（´∀｀*) ", "(*′▽`)", "╮（╯＿╰）╭", "(o>▽<)", "(>◇< )", "(>▽<)", "(;>△<)",
			"( >з<)", "(o>ェ<)", "(＞д＜)", "(>皿<)", "(/_＜。)", "(ノ_<)", "(＞。☆)", "(-ω- )",
			"(*ω* )", "( ^ω^)", "(;ω;)", "(。ω。)", "(￣ω￣)", "(〃ω〃)", "(≧ω≦)", "( ＞ω＜)",
			"(′ω`)", "(/ω＼)", "(/ω＼)", "(/ω＼)", "(ΦωΦ)", "(Ｕ△Ｕ●)", "(ＵДＵ◎)", "(′▽`〃)"
			, "(　′ｏ`)", "(′ε` )", "(′ー`)", "( ′θ`)", "(*′ノ0`)", "( ′ロ` )", "(′～`；）",
			"(′︿`)", " (｀･д･´) ", "(′ｍ`）", "(′0ノ`*)", "（´∀｀*) ", "(●′ω`●) ", " (′へ`、 )", "(　；′⌒`)" };

	/**
	 * Request codes passed to startActivityForResult; each one selects its own branch in
	 * onActivityResult, so the values must stay distinct.
	 */
	private final int REQUEST_PHOTO = 1, REQUEST_TOPIC = 2, REQUEST_AT = 3, REQUEST_CROP = 4, REQUEST_DIY = 5, REQUEST_BOOK = 6 ;
	private Uri tempPhotoUri;

	/**
	 * Built once, when the class loads. startClip writes its scaled bitmap to the same
	 * external-storage path, and the REQUEST_CROP branch decodes it back through tempPhotoUri.
	 */
	private static final String TEMP_PHOTO_URI = "file://" + Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";

	/**
	 * The grid holds at most this many photos plus the add tile, so the trimming loops stop at a
	 * count of MAX_PHOTOS + 1 (31).
	 */
	private static final int MAX_PHOTOS = 30;
	private String communityId;
	private String communitySectionId;
	private String toAllDiscuss;
	/**
	 * Incremented for each new PhotoItem, so every photo gets its own index; defaultItem uses a
	 * fixed 100 instead.
	 */
	private int nextImageId = 0;

	private int picCount = 0;
	/**
	 * Topics picked through the topic screen or passed in the intent; parseTopics copies their ids
	 * onto matching #...# spans.
	 */
	private List<SearchTopicBean> searchTopics = new ArrayList<SearchTopicBean>();
	private List<TopicItemBean> topicItems = new ArrayList<TopicItemBean>();
	private List<SearchAtBean> searchAts = new ArrayList<SearchAtBean>();
	private List<AtItemBean> atItems = new ArrayList<AtItemBean>();
	/**
	 * Grid position of the photo sent to cropping; the REQUEST_DIY result replaces the item at
	 * this position.
	 */
	private int clickedPosition;
	public DatabaseOperator database;
	/**
	 * Set by readLinkPermission; only the submit path writes it to the bean, as "1" or "0".
	 */
	private boolean haveLink = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_notice_send);
		// The database is opened here for the life of the screen, and saveDraft uses it.
		database = DatabaseOperator.getInstance(getApplicationContext());
		database.open();
		initContentViews();

		// Registration lets onEventMainThread receive any List<String> posted on the default bus;
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.imgbg)
                .showImageOnFail(R.drawable.imgbg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
		adapter = new PhotoAdapter();
		photoGrid.setAdapter(adapter);
		// 最后一项为添加图片按钮
		adapter.addItem(defaultItem);
		photoGrid.setOnChangeListener(new OnChanageListener() {
			@Override
			public void onChange(int from, int to) {
				// Drag handler: the item at "from" is saved first, the items between are shifted
				// one slot toward "from" by adjacent swaps, and the saved item is then written
				// into "to". Example: from=0, to=2 on [A,B,C] gives [B,C,A]. The add-picture entry
				// always stays last, so a drag that starts on or reaches it is ignored.
				int last = adapter.getList().size() - 1;
				if (from == last || to == last) {
					return;
				}
				PhotoItem temp = adapter.getList().get(from);
				if (from < to) {
					for (int i = from; i < to; i++) {
						Collections.swap(adapter.getList(), i, i + 1);
					}
				} else if (from > to) {
					for (int i = from; i > to; i--) {
						Collections.swap(adapter.getList(), i, i - 1);
					}
				}
				adapter.getList().set(to, temp);
				adapter.notifyDataSetChanged();
			}
		});
		tempPhotoUri = Uri.parse(TEMP_PHOTO_URI);
		// Runs after the content views exist. It may open login and finish when no user id is set;
		// onCreate still goes on to readLinkPermission.
		initViews();
		readLinkPermission();
	}

	/**
	 * Scans the role list for the first entry whose userfunctiontype is "4", sets haveLink from
	 * whether its own is "1", and stops there. If no entry matches, haveLink stays false. Any
	 * exception, such as a null list or field, is only printed.
	 */
	private void readLinkPermission() {
		try {
			int count = RoleLevelSync.roles.size();
			for (int i=0;i<count;i++){
				if (RoleLevelSync.roles.get(i).userfunctiontype.equals("4")){
					if (RoleLevelSync.roles.get(i).own.equals("1")){
						haveLink = true;
					}else {
						haveLink = false;
					}
					break;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void initViews() {
		pictureButton = (ImageView) findViewById(R.id.blog_picture_bt);
		photoButton = (ImageView) findViewById(R.id.blog_photo_bt);
		faceButton = (ImageView) findViewById(R.id.blog_face_btn);
		topicButton = (ImageView) findViewById(R.id.blog_topic_btn);
		atButton = (ImageView) findViewById(R.id.blog_at_btn);
		bookButton = (ImageView) findViewById(R.id.blog_book_btn);

		atButton.setOnClickListener(this);
		pictureButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		faceButton.setOnClickListener(this);
		topicButton.setOnClickListener(this);
		bookButton.setOnClickListener(this);
		// finish() does not stop this method, so logoutIfInvalidUser still runs after a missing
		// login is handled.
		if (ApiConstants.CURRENT_USER.uid == null) {
			startActivity(new Intent(this,LoginActivity.class));
			Toast.makeText(this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show();
			finish();
		}
		logoutIfInvalidUser("BlogNoticeSendActivity");
	}

	private void initContentViews() {
		contentEdit = (EditText) findViewById(R.id.topic_content_et);
		photoGrid = (DragGridView) findViewById(R.id.topic_small_picture_show);
		backButton = (ImageView) findViewById(R.id.topic_back);
		showTv = (TextView) findViewById(R.id.topic_show_tv);
		// A non-empty "FromTopic" extra only changes the title and the hint; nothing is put into
		// the text.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("FromTopic"))) {
			((TextView) findViewById(R.id.blog_notice_send_title)).setText("Submit话题");
			contentEdit.setHint("#" + getIntent().getStringExtra("FromTopic") + "#");
		}
		backButton.setOnClickListener(this);
		showTv.setOnClickListener(this);

		// Both extras are required. The topic is registered so parseTopics can attach its id, but
		// only when the title equals a whole #...# match, hashes included. The caret is placed
		// after the prefilled title.
		if (getIntent().getStringExtra("topicid") != null && getIntent().getStringExtra("title") != null) {
			String topicId = getIntent().getStringExtra("topicid");
			String title = getIntent().getStringExtra("title");
			searchTopics.add(new SearchTopicBean(topicId, title));
			contentEdit.setText(title);
			contentEdit.setSelection(title.length());
		}
		emojiGrid = (GridView) findViewById(R.id.gridView);
		emojiGrid.setAdapter(new EmojiAdapter(emojis));
		rootLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root);

		emojiGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Inserts only while the editor has focus. Unlike the picker inserts, the caret
				// then goes to the end of the whole text, not just after the emoji.
				if (null != contentEdit && contentEdit.hasFocus()) {
					// 在编辑框当前光标处添加选中的表情
					int index = contentEdit.getSelectionStart();
					String oldText = contentEdit.getText().toString();
					String newText = CommonUtils.insertAt(oldText, emojis[arg2], index);
					contentEdit.setText(newText);
					contentEdit.setSelection(newText.length());
				}
			}
		});
		rootLayout.setOnKeyboardStateChangedListener(new IOnKeyboardStateChangedListener() {

			@Override
			public void onKeyboardStateChanged(int state) {
				// Only state -3 is handled: it hides the emoji panel if it is showing. Other
				// states are ignored.
				switch (state) {
				case -3: // 隐藏键盘
					// 如果表情面板显示则隐藏
					if (null != emojiGrid) {
						if (emojiGrid.getVisibility() == View.VISIBLE)
							emojiGrid.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called on the main thread for lists of file paths. Each path becomes a type "0" item. The
	 * add tile is removed, the new items appended, and the tile re-added so it stays last.
	 */
	public void onEventMainThread(List<String> photos) {
		if (null == photos || photos.isEmpty() || adapter == null)
			return;

		// 去掉添加按钮再添加图片
		List<PhotoItem> newItems = new ArrayList<PhotoItem>();
		for (int i = 0; i < photos.size(); i++) {
			newItems.add(new PhotoItem(photos.get(i), nextImageId++, "0"));
		}
		adapter.removeItem(adapter.getCount() - 1);
		adapter.addList(newItems);
		adapter.addItem(defaultItem);

		// 数量超出上限时移除多余的图片
		boolean overFlag = false;
		// Drops photos from just before the tile, so the newest ones go first. Example: 28 photos
		// + tile = 29; adding 5 gives 34, three are removed to reach 31, and the toast is shown.
		while (adapter != null && adapter.getCount() > 31) {
			adapter.removeItem(adapter.getCount() - 2);
			overFlag = true;
		}
		if (overFlag) {
			ToastUtil.showLong(this, getString(R.string.upload_photo_over21));
		}
	}

	/**
	 * 启动裁剪照片
	 *
	 * @param uri
	 */
	public void startClip(Uri uri, int REQ) {
		String storePath = Environment.getExternalStorageDirectory().getPath();
		storePath = storePath + "/temp.jpg";
		// If the image cannot be decoded, only a dialog is shown and no crop screen opens.
		Bitmap bitmap = ImageUtils.loadScaledFromUri(uri, BlogNoticeSendActivity.this,true);
		if (bitmap==null){
			AlertDialog.Builder builder = new AlertDialog.Builder(BlogNoticeSendActivity.this);
			builder.setMessage("解码图片失败(图片尺寸过大)");
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}else {
			// The scaled bitmap is saved to the temp path; the crop screen itself receives the
			// original uri.
			ImageUtils.saveBitmapToFile(bitmap, storePath);
			Intent intent = new Intent(BlogNoticeSendActivity.this, ClipPhoteActivity.class);
			intent.setData(uri);
			startActivityForResult(intent, REQ);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored for every request code.
		if (Activity.RESULT_OK == resultCode && data != null) {
			switch (requestCode) {
			case REQUEST_CROP:
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						// The cropped bitmap is read back from the temp file and inserted into
						// MediaStore to get a content uri for DiyActivity. Any exception is
						// swallowed, which leaves the grid unchanged.
						Bitmap bitmap= BitmapUtils.decodeUri(tempPhotoUri, this);
						String url =MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
						Uri u = Uri.parse(url);
						Intent diyIntent = new Intent(this, DiyActivity.class);
						// The community id, section id and discuss flag are forwarded as they
						// stand; the section id only when it is non-empty.
						diyIntent.putExtra("communityid", communityId);
						if (!TextUtils.isEmpty(communitySectionId)) {
							diyIntent.putExtra("communitysectionid", communitySectionId);
						}
						diyIntent.putExtra("toalldiscuss", toAllDiscuss);
						diyIntent.setData(u);
						diyIntent.putExtra("from", "camera");
						startActivityForResult(diyIntent, REQUEST_DIY);
					} catch (Exception e) {
					}
				} else {
					Log.i("TestFile", "SD card is not avaiable/writeable right now.");
				}
				break;

			case REQUEST_PHOTO: {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// A camera intent with no output uri returns a thumbnail in the "data" extra.
					// In that case the thumbnail is saved as a compressed file and its uri used
					// instead.
					Uri uri = data.getData();
					if (uri == null) {
						Bundle bundle = data.getExtras();
						Bitmap bit = (Bitmap) bundle.get("data");
							uri= ImageUtils.saveCompressedImage(this,bit, Environment.getExternalStorageDirectory()+"/manhuadao/saveimage", true);
					}

					if (adapter != null && uri != null) {
						// 插入到添加按钮之前
						adapter.insertItem(new PhotoItem(ImageUtils.getFilePathFromUri(uri, this), nextImageId++, "0"), Math.max(adapter.getCount() - 1, 0));
					}
					boolean overFlag = false;
					// Same trimming as onEventMainThread: newest photos before the tile are
					// removed until 30 photos remain.
					while (adapter != null && adapter.getCount() > MAX_PHOTOS + 1) {
						adapter.removeItem(adapter.getCount() - 2);
						overFlag = true;
					}
					if (overFlag) {
						ToastUtil.showLong(this, getString(R.string.upload_photo_over21));
					}

				} else {
					Log.i("TestFile", "SD card is not avaiable/writeable right now.");
				}
				break;
			}

			case REQUEST_TOPIC:
				String topicId = data.getStringExtra("id");
				String topicContent = data.getStringExtra("content");
				// An id of "-1" is not registered for id matching, but its text is still inserted.
				if (!topicId.equals("-1"))
					searchTopics.add(new SearchTopicBean(topicId, topicContent));
				if (null != contentEdit && contentEdit.hasFocus()) {
					// 在编辑框当前光标处插入选中的话题
					int index = contentEdit.getSelectionStart();
					String oldText = contentEdit.getText().toString();
					String newText = CommonUtils.insertAt(oldText, topicContent, index);
					contentEdit.setText(newText);
					contentEdit.setSelection(index + topicContent.length());
				}
				break;

			case REQUEST_AT:
				String userId = data.getStringExtra("id");
				String nickName = "@" + data.getStringExtra("screenname");
				// Records each user id only once. parseAts finds every occurrence of a name
				// anyway, so a repeat entry would yield duplicate @ records.
				boolean flag = false;
				for (int i = 0; i < searchAts.size(); i++) {
					flag = userId.equals(searchAts.get(i).id) ? true : flag;
				}
				if (!flag)
					searchAts.add(new SearchAtBean(userId, nickName));
				if (null != contentEdit && contentEdit.hasFocus()) {
					// 在编辑框当前光标处插入@的用户
					int index = contentEdit.getSelectionStart();
					String oldText = contentEdit.getText().toString();
					String newText = CommonUtils.insertAt(oldText, nickName, index);
					contentEdit.setText(newText);
					contentEdit.setSelection(index + nickName.length());
				}
				break;

			case REQUEST_DIY: // Diy
				Uri diyUri = data.getData();
				// Replaces the photo opened for cropping with the edited image, marked type "1".
				if (diyUri != null)
					adapter.replaceItem(new PhotoItem(diyUri.getPath(), nextImageId++, "1"), clickedPosition);
				break;

			case REQUEST_BOOK: // 选择书籍
				String bookName = "《"+data.getStringExtra("bookname")+"》";
				if (null != contentEdit && contentEdit.hasFocus()) {
					// 在编辑框当前光标处插入选中的书名
					int index = contentEdit.getSelectionStart();
					String oldText = contentEdit.getText().toString();
					String newText = CommonUtils.insertAt(oldText, bookName, index);
					contentEdit.setText(newText);
					contentEdit.setSelection(index + bookName.length());
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.blog_picture_bt: // 图片
			Intent gotoIntent = new Intent();
			gotoIntent.setClass(BlogNoticeSendActivity.this, ImgFileListActivity.class);
			// Started without a result code; no onActivityResult branch handles it, and photo
			// paths reach this screen through onEventMainThread.
			startActivity(gotoIntent);
			break;
		case R.id.blog_photo_bt: // 拍照
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent, REQUEST_PHOTO);
			break;
		case R.id.blog_topic_btn: // 话题
			Intent topicIntent = new Intent(this, BlogTopicListActivity.class);
			startActivityForResult(topicIntent, REQUEST_TOPIC);
			break;
		case R.id.blog_at_btn: // @爪子
			Intent atIntent = new Intent(this, BlogAtListActivity.class);
			startActivityForResult(atIntent, REQUEST_AT);
			break;
		case R.id.blog_face_btn: // 表情
			// Hides the soft keyboard first, so the emoji panel shows in its place.
			KeyboardUtils.hideSoftInput(contentEdit, this);
			if (null != emojiGrid && emojiGrid.getVisibility() == View.GONE)
				emojiGrid.setVisibility(View.VISIBLE);
			break;
		case R.id.blog_book_btn: // 选择书籍
			Intent bookIntent = new Intent(this, SelectDiscussBookActivity.class);
			bookIntent.putExtra("from", 1);
			startActivityForResult(bookIntent, REQUEST_BOOK);
			break;
		case R.id.topic_back: // 返回
			String backStr= contentEdit.getText().toString().trim();
			// Trimmed empty text exits without a prompt, even when photos are attached.
			if (TextUtils.isEmpty(backStr)){
				finish();
			}else {
				showSaveDraftDialog(backStr);
			}
			break;
		case R.id.topic_show_tv: // 确定
			// Without a login, this opens the login screen and returns, leaving the composer open.
			if (ApiConstants.CURRENT_USER.uid == null) {
				startActivity(new Intent(this,LoginActivity.class));
				Toast.makeText(this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show();
				return;
			}
			String basicStr = contentEdit.getText().toString().trim();
			if (TextUtils.isEmpty(basicStr)) {
				ToastUtil.showLong(this, getString(R.string.content_null));
				return;
			}
			// The 500-character limit is checked on the trimmed text, before any spaces are added
			// after topics.
			if (basicStr.length() > 500) {
				ToastUtil.showLong(this, getString(R.string.content_not_over_500));
				return;
			}

			// 解析话题
			topicItems = parseTopics(basicStr);
			StringBuffer sb = new StringBuffer(basicStr);
			// Adds a space after each topic. parseTopics already shifted each begin index by the
			// number of earlier matches, so every insert lands after its own topic. Example: "#a#
			// x #b#" gives indexes 0 and 7; inserting at 3 and then at 10 yields "#a#  x #b# ".
			for (int i = 0; i < topicItems.size(); i++) {
				int index = Integer.parseInt(topicItems.get(i).beginindex);
				index+=Integer.parseInt(topicItems.get(i).length);
				sb.insert(index," ");
			}
			basicStr = sb.toString();
			//解析@
			atItems = parseAts(basicStr);
			// 解析图片
			try {
				// Every item except the trailing add tile is a picture.
				picCount = adapter == null ? 0 : adapter.getList().size() - 1;
				BlogListBean blogListBean = new BlogListBean();
				blogListBean.id = "-1";
				if (picCount > 0) {
					ArrayList<WeiboPicUrlBean> list = new ArrayList<WeiboPicUrlBean>();
					for (int i = 0; i < picCount; i++) {
						// The item type goes along with each path: "0" for a picked or camera
						// photo, "1" for a DIY-edited one.
						list.add(new WeiboPicUrlBean(adapter.getList().get(i).path, adapter.getList().get(i).type));
					}
					blogListBean.picurls = list;
				}

				ArrayList<AtBean> list1 = new ArrayList<AtBean>();
				for (int i = 0; i < atItems.size(); i++) {
					AtBean atBean = new AtBean(atItems.get(i).length, atItems.get(i).beginindex, atItems.get(i).userid);
					list1.add(atBean);
				}
				blogListBean.ats = list1;

				ArrayList<TopicBean> list2 = new ArrayList<TopicBean>();
				for (int i = 0; i < topicItems.size(); i++) {
					TopicBean topicBean = new TopicBean(topicItems.get(i).length, topicItems.get(i).topicid == null ? "" : topicItems.get(i).topicid, topicItems.get(i).beginindex, topicItems
							.get(i).topiccontent == null ? "" : topicItems.get(i).topiccontent);
					list2.add(topicBean);
				}
				blogListBean.topics = list2;

				String content = basicStr.toString();
				blogListBean.content = content;

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
				blogListBean.createtime = str;
				blogListBean.type = "1";
				blogListBean.userid = ApiConstants.CURRENT_USER.uid;
				blogListBean.profileimageurl = ApiConstants.CURRENT_USER.profileimageurl;
				blogListBean.screenname = ApiConstants.CURRENT_USER.screenname;
				blogListBean.havelink = haveLink?"1":"0";

				if (picCount == 0) {
					// setPackage limits the action to this app. The two branches differ only in
					// the "type" extra: 23 with no pictures, 22 otherwise.
					Intent intentNoPic = new Intent("com.android.comicsisland.download.DownloadService");
					intentNoPic.setPackage(getPackageName());
					intentNoPic.putExtra("type", 23);
					intentNoPic.putExtra("BlogListBean", blogListBean);
					startService(intentNoPic);
				} else {
					Intent intentPic = new Intent("com.android.comicsisland.download.DownloadService");
					intentPic.setPackage(getPackageName());
					intentPic.putExtra("type", 22);
					intentPic.putExtra("BlogListBean", blogListBean);
					startService(intentPic);
				}
				// If any step above throws, the exception is printed and the screen stays open, so
				// nothing is sent or posted.
				EventBus.getDefault().post(blogListBean);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 解析话题
	 * @param content
	 * @return
	 */
	private ArrayList<TopicItemBean>  parseTopics(String content) {
		// The non-greedy pattern pairs hashes left to right: "#a##b#" gives "#a#" and "#b#", and
		// "##" gives an empty topic.
		Pattern p = Pattern.compile("#(.*?)#"); // 按指定模式在字符串查找
		Matcher m = p.matcher(content);
		ArrayList<TopicItemBean> list = new ArrayList<TopicItemBean>();
		int start = 0;
		while (m.find()) {
			String str = m.group();
			// Each loop adds a leading space to content, so this index is the original position
			// plus the number of earlier matches. That offset is the one the callers' space
			// insertion needs.
			int index = content.indexOf(str, start);
			int end = str.length();
			TopicItemBean topicItemBean = new TopicItemBean();
			topicItemBean.beginindex = "" + (index + 0);
			topicItemBean.length = "" + end;
			topicItemBean.topiccontent = str;
			topicItemBean.topicid = "";
			list.add(topicItemBean);
			start = Integer.parseInt(topicItemBean.beginindex) + Integer.parseInt(topicItemBean.length);
			content = " " + content;
		}
		// A topic id is attached only when the whole match, hashes included, equals a recorded
		// topic's content. If two recorded topics share that content, the later one's id wins.
		for (int i = 0; i < searchTopics.size(); i++) {
			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).topiccontent.equals(searchTopics.get(i).content)) {
					list.get(j).topicid = searchTopics.get(i).id;
				}
			}
		}
		return list;
	}

	/**
	 *    解析@
	 * @param contentStr
	 * @return
	 */
	private ArrayList<AtItemBean> parseAts(String contentStr) {
		// Results are grouped by recorded user, not ordered by position. A name also matches
		// inside a longer one; for example, "@ab" is found in "@abc".
		ArrayList<AtItemBean> mAtList = new ArrayList<AtItemBean>();
		for (int i = 0; i < searchAts.size(); i++) {
			int start = 0;
			while (contentStr.indexOf(searchAts.get(i).screenname, start) != -1) {
				AtItemBean atItem = buildAtItem(contentStr, start, searchAts.get(i).screenname, i);
				mAtList.add(atItem);
				// Moves past the current match, so each occurrence is counted once.
				start = contentStr.indexOf(searchAts.get(i).screenname, start) + searchAts.get(i).screenname.length();
			}
		}
		return mAtList;
	}

	/**
	 * Repeats the caller's search from start. It returns null only if nothing is found, which the
	 * caller's loop condition has already ruled out.
	 */
	private AtItemBean buildAtItem(String contentStr, int start, String selection, int i) {
		AtItemBean item = null;
		int index = contentStr.indexOf(selection, start);
		if (index != -1) {
			item = new AtItemBean();
			item.userid = searchAts.get(i).id;
			item.beginindex = String.valueOf(index);
			item.length = String.valueOf(searchAts.get(i).screenname.length());
		}
		return item;
	}

	/**
	 * Adapter over PhotoItem for the drag grid; the add/insert/replace helpers do nothing if the
	 * base list is null.
	 */
	class PhotoAdapter extends BaseListAdapter<PhotoItem> {
		public void addItem(PhotoItem s) {
			if (list != null) {
				list.add(s);
				notifyDataSetChanged();
			}
		}

		public void insertItem(PhotoItem s, int position) {
			if (list != null) {
				list.add(position, s);
				notifyDataSetChanged();
			}
		}

		public void replaceItem(PhotoItem s, int position) {
			if (list != null) {
				list.set(position, s);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getContentView() {
			return R.layout.simple_image_item_layout;
		}

		@Override
		public void setLayoutParams(View view) {
			// Square cells, four across, sized from the screen width minus 50dp. Example: a width
			// of 1080 and a dip2px result of 150 give 930 / 4 = 232.
			int wid = (screenWidth - DensityUtils.dip2px(view.getContext(), 50.0F)) / 4;
			view.setLayoutParams(new AbsListView.LayoutParams(wid, wid));
		}

		@Override
		public void initView(View view, final int position, ViewGroup parent) {
			ImageView img = (ImageView) getView(view, R.id.simple_image_item);
			ImageView delete = (ImageView) getView(view, R.id.simple_image_item_delete);
			// Type "2" is the add tile: it shows a fixed drawable and hides its delete button.
			if (getItem(position).type.equals("2")) {
				delete.setVisibility(View.GONE);
				// 添加图片按钮
				imageLoader.displayImage("drawable://2131230935", img);
			} else {
				delete.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file://" + getItem(position).path, img, imageOptions, null);
			}
			
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the item bound to this cell; the list stays in sync because the grid
					// refreshes after each change.
					list.remove(getItem(position));
					notifyDataSetChanged();
				}
			});
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The last cell is the add tile and opens the picker. Any other cell opens
					// cropping, and clickedPosition is recorded only when a uri was found.
					if (position == getCount() - 1) {
						// 打开文件选择页面
						Intent gotoIntent = new Intent();
						gotoIntent.setClass(BlogNoticeSendActivity.this, ImgFileListActivity.class);
						startActivity(gotoIntent);
					} else {
						// 打开裁剪界面
						String filePath = getItem(position).path;
                        Uri uri = BitmapUtils.fileToUri(BlogNoticeSendActivity.this, new File(filePath));
						if (uri!=null){
							clickedPosition = position;
							startClip( uri, REQUEST_CROP);
						}

					}
				}
			});
		}
	}

	/**
	 * One grid entry. type is "0" for a picked or camera photo, "1" for a DIY-edited image and "2"
	 * for the add tile.
	 */
	class PhotoItem {
		public String path;
		public int index;
		public String type; // 继续添加=2

		public PhotoItem(String path, int index, String type) {
			super();
			this.path = path;
			this.index = index;
			this.type = type;
		}
	}

	/**
	 * The single add-tile instance. As a field initializer it exists before onCreate adds it to
	 * the adapter.
	 */
	private PhotoItem defaultItem = new PhotoItem("", 100, "2");

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the emoji panel is visible, any key press only hides it and is consumed.
		if (null != emojiGrid && emojiGrid.getVisibility() == View.VISIBLE)
			emojiGrid.setVisibility(View.GONE);
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back works like the back button: empty text exits, otherwise the draft dialog is
			// shown.
			String backStr= contentEdit.getText().toString().trim();
			if (TextUtils.isEmpty(backStr)){
				finish();
			}else {
				showSaveDraftDialog(backStr);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * 是否保存到草稿提示框
	 */
	private void showSaveDraftDialog(final String content){
		AlertDialog.Builder builder = new AlertDialog.Builder(BlogNoticeSendActivity.this);
		builder.setMessage("是否要保存至草稿箱？");
		builder.setTitle(getResources().getString(R.string.app_name));
		// Builds the same bean as submit, but without the login check, the length check or
		// havelink. Both buttons finish the screen, and so does a failed save.
		builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					// 解析话题
					topicItems = parseTopics(content);
					StringBuffer sb = new StringBuffer(content);
					for (int i = 0; i < topicItems.size(); i++) {
						int index = Integer.parseInt(topicItems.get(i).beginindex);
						index+=Integer.parseInt(topicItems.get(i).length);
						sb.insert(index," ");
					}
					//解析@
					atItems = parseAts(sb.toString());
					// 解析图片
					picCount = adapter == null ? 0 : adapter.getList().size() - 1;
					BlogListBean blogListBean = new BlogListBean();
					blogListBean.id = "-1";
					if (picCount > 0) {
						ArrayList<WeiboPicUrlBean> list = new ArrayList<WeiboPicUrlBean>();
						for (int i = 0; i < picCount; i++) {
							list.add(new WeiboPicUrlBean(adapter.getList().get(i).path, adapter.getList().get(i).type));
						}
						blogListBean.picurls = list;
					}

					ArrayList<AtBean> list1 = new ArrayList<AtBean>();
					for (int i = 0; i < atItems.size(); i++) {
						AtBean atBean = new AtBean(atItems.get(i).length, atItems.get(i).beginindex, atItems.get(i).userid);
						list1.add(atBean);
					}
					blogListBean.ats = list1;

					ArrayList<TopicBean> list2 = new ArrayList<TopicBean>();
					for (int i = 0; i < topicItems.size(); i++) {
						TopicBean topicBean = new TopicBean(topicItems.get(i).length, topicItems.get(i).topicid == null ? "" : topicItems.get(i).topicid, topicItems.get(i).beginindex, topicItems
								.get(i).topiccontent == null ? "" : topicItems.get(i).topiccontent);
						list2.add(topicBean);
					}
					blogListBean.topics = list2;

					String content = sb.toString();
					blogListBean.content = content;

					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());
					String str = formatter.format(curDate);
					blogListBean.createtime = str;
					blogListBean.type = "1";
					blogListBean.userid = ApiConstants.CURRENT_USER.uid;
					blogListBean.profileimageurl = ApiConstants.CURRENT_USER.profileimageurl ;
					blogListBean.screenname = ApiConstants.CURRENT_USER.screenname;

					saveDraft(blogListBean);

				}catch (Exception e){
					e.printStackTrace();
				}
				dialog.dismiss();
				BlogNoticeSendActivity.this.finish();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				BlogNoticeSendActivity.this.finish();

			}
		});
		builder.create().show();

	}

	/**
	 * Uses the next id after the largest BLOG_DRAFT ID (0 if no row is returned). The bean JSON is
	 * written to DownloadPath/draft/ under a file named by that id. The row stores the directory
	 * and the id, so the file name is recovered from the id. The file is written before the
	 * insert, so a failed insert can leave a file with no row.
	 */
	private void saveDraft(BlogListBean blogListBean) {
		try{
				int MAX_ID=0;
				String sql = "select max(ID) AS IDMAX from BLOG_DRAFT";
				Cursor c = database.rawQuery(sql,null);
				if(c.moveToNext()){
					MAX_ID = c.getInt(c.getColumnIndex("IDMAX")) + 1;
				}
			    String line = JsonUtils2.toJson(blogListBean);
				String filePath = PrefsUtils.getString(this,"DownloadPath","path","")+"/draft/";
				CommonUtils.writeFile(filePath, String.valueOf(MAX_ID), line);
				ContentValues contentValues = new ContentValues();
				contentValues.put("JSONPATH", filePath);
				contentValues.put("ID", MAX_ID);
				database.insertRow("BLOG_DRAFT", contentValues );
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	}
