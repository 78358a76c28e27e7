/*
 * Lets the user repost an item with an added comment, then sends it. onCreate takes the reposted
 * item from the intent and shows its cover, author and text. initViews fills the edit box with a
 * quoted chain and registers the users mentioned in it. The topic, @user and book pickers return
 * through onActivityResult, which inserts text at the cursor and records the ids. On send,
 * #topics# and @names are found with their positions, local beans are built and posted on
 * EventBus, a reply may be sent, and the download service gets the repost before the screen
 * closes.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.EmojiAdapter;
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.AtItemBean;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.SearchAtBean;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.TopicItemBean;
import com.android.comicsisland.bean.WeiboListBean;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RePostDiscussActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Item being reposted; it is required, since onCreate finishes without it. Its id, userid,
	 * type and typetagid feed both the local beans and the reply request.
	 */
	private BlogItemBean repostBean;
	private ImageView faceButton;
	private ImageView topicButton;
	private ImageView atButton;
	private ImageView bookButton;
	private EditText contentEditText;
	private GridView emojiGrid;

	private TextView titleView;
	private ImageView backButton;
	private TextView sendButton;
	private ImageView coverImage;
	private TextView repostNameView;
	private TextView repostContentView;
	private DisplayImageOptions displayOptions;
	private String repostContent;
	private String author;
	private String coverUrl;// 封面图的URL
	private KeyboardListenRelativeLayout keyboardLayout;
	private CheckBox replyCheckBox;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to know
	 * which picker returned.
	 */
	private final int topicRequestCode = 2, atRequestCode = 3,
			bookRequestCode = 4;
	private String from = "";
	/**
	 * Mirrors the reply checkbox. When true, sending also posts a reply through sendReply.
	 */
	boolean replyEnabled = true;//默认带回复
	/**
	 * Emoji strings shown by EmojiAdapter; the grid's click position indexes this array directly,
	 * so the adapter and this array must keep the same order.
	 */
	private String[] emojiTexts = {
			" ,,Ծ‸Ծ,,  ", "╬▔皿▔) ", "Σ( ° △ °|||)", "（￣工￣lll）",
			" ( ＿ ＿)ノ｜", "ˋ▽ˊ　", " _(:3 」∠)_  ", "（´∀｀*) ", "(*′▽`)",
			"╮（╯＿╰）╭", "(o>▽<)", "(>◇< )", "(>▽<)", "(;>△<)", "( >з<)",
			"(o>ェ<)", "(＞д＜)", "(>皿<)", "(/_＜。)", "(ノ_<)", "(＞。☆)",
			"(-ω- )", "(*ω* )", "( ^ω^)", "(;ω;)", "(。ω。)", "(￣ω￣)",
			"(〃ω〃)", "(≧ω≦)", "( ＞ω＜)", "(′ω`)", "(/ω＼)", "(/ω＼)",
			"(/ω＼)", "(ΦωΦ)", "(Ｕ△Ｕ●)", "(ＵДＵ◎)", "(′▽`〃)", "(　′ｏ`)",
			"(′ε` )", "(′ー`)", "( ′θ`)", "(*′ノ0`)", "( ′ロ` )", "(′～`；）",
			"(′︿`)", " (｀･д･´) ", "(′ｍ`）", "(′0ノ`*)", "（´∀｀*) ",
			"(●′ω`●) ", " (′へ`、 )", "(　；′⌒`)" };
	/**
	 * Topics picked through BlogTopicListActivity as (id, text). parseTopics uses them to attach
	 * ids to the #...# text found in the final content.
	 */
	private List<SearchTopicBean> searchTopicList = new ArrayList<SearchTopicBean>();
	private List<TopicItemBean> topicItemList = new ArrayList<TopicItemBean>();

	private List<SearchAtBean> searchAtList = new ArrayList<SearchAtBean>();
	private List<AtItemBean> atItemList = new ArrayList<AtItemBean>();
	/**
	 * Copied from repostBean.id so handleReplyResult can tag its events.
	 */
	private String repostBlogId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repost_discuss);
		Intent intent = getIntent();
		repostBean = (BlogItemBean) intent.getSerializableExtra("repostBean");
		// Without the item there is nothing to repost, so the activity closes before any view is
		// set up.
		if(repostBean == null){
			finish();
			return;
		}
		repostBlogId = repostBean.id;
		// initViews reads its own intent extras, so it does not depend on the fields set below.
		initViews();
		author = intent.getStringExtra("author");
		repostContent = intent.getStringExtra("repost_content");
		coverUrl = intent.getStringExtra("coverurl");
		from = intent.getStringExtra("from")==null?"":intent.getStringExtra("from");
		displayOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.color.new_text_color1,
				false, ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.RGB_565);
		coverImage = (ImageView) findViewById(R.id.comic_cover);
		imageLoader.displayImage(coverUrl, coverImage, displayOptions, null);
		repostNameView = (TextView) findViewById(R.id.repost_name);
		repostContentView = (TextView) findViewById(R.id.repost_content);
		// String concatenation turns a missing author extra into "@null".
		repostNameView.setText("@" + author);
		repostContentView.setText(repostContent);
	}

	/**
	 * 获得页面控件信息并做相关的设置
	 * 
	 * */
	private void initViews() {
		faceButton = (ImageView) findViewById(R.id.face);
		topicButton = (ImageView) findViewById(R.id.topic);
		atButton = (ImageView) findViewById(R.id.at);
		bookButton = (ImageView) findViewById(R.id.book);

		faceButton.setOnClickListener(this);
		topicButton.setOnClickListener(this);
		atButton.setOnClickListener(this);
		bookButton.setOnClickListener(this);

		contentEditText = (EditText) findViewById(R.id.topic_content_et);
		// Reads the "repostContent" extra, which is separate from the "repost_content" extra shown
		// in the quoted preview.
		String content = getIntent().getStringExtra("repostContent");
		if (content != null) {
			try {
				// Pre-fills a quote chain; for example, atscreenname "tom" and content "hi" give
				// "//@tom:hi".
				contentEditText.setText("//@"
						+ getIntent().getStringExtra("atscreenname") + ":"
						+ content);
				String atid = getIntent().getStringExtra("atid");
				String atscreenname = "@"
						+ getIntent().getStringExtra("atscreenname");
				// Registers the quoted user so that parseAts later finds "@tom" in the text being
				// sent.
				searchAtList.add(new SearchAtBean(atid, atscreenname));
				// The ats in mBundle give positions of mentions inside content. Each userid not
				// yet known is added, with its screenname cut from content; for example,
				// beginindex "3" and length "4" on "hi @amy x" give substring(3,7) = "@amy".
				if (getIntent().getBundleExtra("mBundle") != null
						&& getIntent().getBundleExtra("mBundle")
								.getSerializable("ats") != null) {
					ArrayList<AtBean> list = (ArrayList<AtBean>) getIntent()
							.getBundleExtra("mBundle").getSerializable("ats");
					int i = list.size();
					for (int j = 0; j < i; j++) {
						boolean flag = false;
						for (int k = 0; k < searchAtList.size(); k++) {
							if (list.get(j).userid
									.equals(searchAtList.get(k).id)) {
								flag = true;
								break;
							}
						}
						if (!flag) {
							searchAtList.add(new SearchAtBean(list.get(j).userid,
									content.substring(
											Integer.parseInt(list.get(j).beginindex), 
											Integer.parseInt(list.get(j).beginindex)+Integer.parseInt(list.get(j).length)
								)
									));
						}
					}
				}

			} catch (Exception e) {
				// Any parse or substring failure is only logged. The pre-filled text stays, and
				// users added before the failure stay registered.
				e.printStackTrace();
			}
		}

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.repost_title));
		backButton = (ImageView) findViewById(R.id.back);
		sendButton = (TextView) findViewById(R.id.btnRight_tv);
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setText(getString(R.string.sendview));

		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		emojiGrid = (GridView) findViewById(R.id.gridView);
		// 添加表情的adapter
		emojiGrid.setAdapter(new EmojiAdapter(emojiTexts));
		// 软键盘
		keyboardLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root);
		// 给表情GridView添加点击事件
		emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Emoji are inserted only while the edit box has focus. The cursor is then moved
				// to the end of the whole text, not just past the inserted emoji.
				if (contentEditText != null && contentEditText.hasFocus()) {
					int curPosition = contentEditText.getSelectionStart();
					String content = CommonUtils.insertText(contentEditText.getText()
							.toString(), emojiTexts[position], curPosition);
					contentEditText.setText(content);
					contentEditText.setSelection(content.length());
				}
			}
		});

		// 软键盘收起时隐藏表情输入框
		keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				// Only state -3 is handled, and it hides the grid if it is showing; other states
				// do nothing.
				switch (state) {
				case -3:
					if (emojiGrid != null
							&& emojiGrid.getVisibility() == View.VISIBLE) {
						emojiGrid.setVisibility(View.GONE);
					}
					break;
				}
			}
		});

		replyCheckBox = (CheckBox) findViewById(R.id.reply);
		// Checked by default to match replyEnabled's initial true value; the listener fires only
		// on later changes.
		replyCheckBox.setChecked(true);
		replyCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							replyEnabled = true;
						} else {
							replyEnabled = false;
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and results without data are ignored.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				switch (requestCode) {
				case bookRequestCode:
					String book = data.getStringExtra("bookname");
					// The book name is wrapped in 《》, and the cursor lands right after it:
					// curPosition plus the wrapped length.
					String tempContent = "《"+ book + "》";
					if (contentEditText != null
							&& contentEditText.hasFocus()) {
						int curPosition = contentEditText
								.getSelectionStart();
						String content = CommonUtils.insertText(contentEditText
								.getText().toString(), tempContent,
								curPosition);
						contentEditText.setText(content);
						contentEditText.setSelection(tempContent.length()
								+ curPosition);
					}
					break;
				case topicRequestCode:
					String id = data.getStringExtra("id");
					String topicContent = data.getStringExtra("content");
					// An id of "-1" is not recorded, so the text is still inserted but parseTopics
					// leaves that topic's topicid empty.
					if (!id.equals("-1")) {
						searchTopicList.add(new SearchTopicBean(id,
								topicContent));
					}
					// As with the other pickers, nothing is inserted if the edit box lacks focus,
					// and the selection is then lost.
					if (contentEditText != null
							&& contentEditText.hasFocus()) {
						int curPosition = contentEditText.getSelectionStart();
						String content = CommonUtils.insertText(contentEditText.getText()
								.toString(), topicContent, curPosition);
						contentEditText.setText(content);
						contentEditText.setSelection(curPosition+topicContent.length());
					}
					break;
				case atRequestCode:
					String atId = data.getStringExtra("id");
					String atScreenName = "@"
							+ data.getStringExtra("screenname");
					// The duplicate check is by id, so picking the same user twice registers them
					// once, but "@name" is inserted each time.
					boolean flag1 = false;
					for (int i = 0; i < searchAtList.size(); i++) {
						if (atId.equals(searchAtList.get(i).id)) {
							flag1 = true;
							break;
						}
					}
					if (!flag1) {
						searchAtList.add(new SearchAtBean(atId, atScreenName));
					}
					if (contentEditText != null
							&& contentEditText.hasFocus()) {
						int curPosition = contentEditText.getSelectionStart();
						String content = CommonUtils.insertText(contentEditText.getText()
								.toString(), atScreenName, curPosition);
						contentEditText.setText(content);
						contentEditText.setSelection(curPosition+atScreenName.length());
					}
					break;
				}
			}
		}
	}

	/**
	 * Builds a JSON body with blogid, userid, type "0", content and bloguserid. atlist and
	 * topiclist are added only when non-empty. Sends it with task id -1, which onTaskResult routes
	 * to handleReplyResult. Does nothing when there is no network.
	 */
	private void sendReply(String content, ArrayList<AtBean> atList,
			ArrayList<TopicBean> topicList,  String bloguserid) {
		if (CommonUtils.isNetworkAvailable(this)) {
			// extraParams is shared state from the base class, so it is cleared before each
			// request.
			extraParams.clear();
			JSONObject jsonRoot = new JSONObject();
			try {
				jsonRoot.put("blogid", repostBean.id);
				jsonRoot.put("userid", ApiUrls.CURRENT_USER.uid);
				jsonRoot.put("type", "0");
				jsonRoot.put("content", content);
				jsonRoot.put("bloguserid", bloguserid);
				JSONArray jsonArrayAtList = new JSONArray();
				if (atList != null && atList.size() > 0) {
					for (int i = 0; i < atList.size(); i++) {
						JSONObject jsonObj1 = new JSONObject();
						jsonObj1.put("userid", atList.get(i).userid);
						jsonObj1.put("beginindex", atList.get(i).beginindex);
						jsonObj1.put("length", atList.get(i).length);
						jsonArrayAtList.put(jsonObj1);

					}
					jsonRoot.put("atlist", jsonArrayAtList);
				}

				JSONArray jsonArrayTopicList = new JSONArray();
				if (topicList != null && topicList.size() > 0) {
					for (int i = 0; i < topicList.size(); i++) {
						JSONObject jsonObj1 = new JSONObject();
						jsonObj1.put("topiccontent",
								topicList.get(i).topiccontent);
						jsonObj1.put("topicid", topicList.get(i).topicid);
						jsonObj1.put("beginindex", topicList.get(i).beginindex);
						jsonObj1.put("length", topicList.get(i).length);
						jsonArrayTopicList.put(jsonObj1);
					}
					jsonRoot.put("topiclist", jsonArrayTopicList);
				}

			} catch (JSONException e1) {
				// A JSON error is only logged, and whatever was put so far is still sent.
				e1.printStackTrace();
			}
			try {
				requestWithUserToken(ApiUrls.API_BASE_URL
						+ ApiUrls.BLOG_REPLY_ADD_PATH,
						jsonRoot.toString(), true, -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.face:
			// The keyboard is hidden before the grid is shown; the keyboard listener hides the
			// grid again when it reports state -3.
			KeyboardUtils.hideKeyboard(contentEditText, RePostDiscussActivity.this);
			if(emojiGrid!=null&&emojiGrid.getVisibility()==View.GONE){
				emojiGrid.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.topic:
			startActivityForResult(new Intent(this, BlogTopicListActivity.class), topicRequestCode);
			break;
		case R.id.at:
			startActivityForResult(new Intent(this, BlogAtListActivity.class), atRequestCode);
			break;
		case R.id.book:
			Intent it1 = new Intent(this, SelectDiscussBookActivity.class);
			it1.putExtra("from", 1);
			startActivityForResult(it1, bookRequestCode);
			break;
		case R.id.btnRight_tv:
			// Without a logged-in uid, opens the login screen and sends nothing.
			if ( ApiUrls.CURRENT_USER.uid == null) {
				startActivity(new Intent(this, LoginActivity.class));
				Toast.makeText(this,getString(R.string.login_forward), Toast.LENGTH_SHORT).show();
				break;
			}
			String repostDiscussContent = contentEditText.getText().toString()
					.trim();
			// The check runs on the trimmed text. Empty text falls back to a default string, and
			// text over 500 characters shows a toast and stops the send.
			if (TextUtils.isEmpty(repostDiscussContent)) {
				repostDiscussContent = getString(R.string.content_repost_discuss);
			}else if(repostDiscussContent.length() >500){
				ToastUtil.showLong(RePostDiscussActivity.this,getString(R.string.content_not_over_500));
				break;
			}
			// Parsing the final text means every beginindex is an offset into
			// repostDiscussContent, which is what gets sent.
			topicItemList = parseTopics(repostDiscussContent);
			atItemList = parseAts(repostDiscussContent);
			try {
				BlogListBean blogItemList = new BlogListBean();
				// "-1" marks a locally built item that has no server id yet.
				blogItemList.id = "-1";
				blogItemList.forwardinfo = repostBean;
				ArrayList<AtBean> atBeans = new ArrayList<AtBean>();
				for (int i = 0; i < atItemList.size(); i++) {
					atBeans.add(new AtBean(atItemList.get(i).length,
							atItemList.get(i).beginindex,
							atItemList.get(i).userid));
				}
				blogItemList.ats = atBeans;
				ArrayList<TopicBean> topicBeans = new ArrayList<TopicBean>();
				for (int i = 0; i < topicItemList.size(); i++) {
					// A null topicid or topiccontent becomes "" in the bean.
					topicBeans.add(new TopicBean(topicItemList.get(i).length,
							topicItemList.get(i).topicid==null?"":topicItemList.get(i).topicid,
							topicItemList.get(i).beginindex,
							topicItemList.get(i).topiccontent==null?"":topicItemList.get(i).topiccontent));
				}
				blogItemList.topics = topicBeans;
				blogItemList.content = repostDiscussContent;
				// The creation time comes from the device clock in local time.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String createTime = sdf.format(new Date());
				blogItemList.createtime = createTime;
				blogItemList.type = "3";
				blogItemList.userid = ApiUrls.CURRENT_USER.uid;
				blogItemList.profileimageurl =  ApiUrls.CURRENT_USER.profileimageurl;
				blogItemList.screenname = ApiUrls.CURRENT_USER.screenname;
				// Reposting a repost (type "3") keeps the chain's typetagid; for example, a repost
				// with typetagid "10" stays "10". Otherwise the reposted item's id is used.
				blogItemList.typetagid = repostBean.type!=null&&repostBean.type.equals("3")?repostBean.typetagid:repostBean.id;
				WeiboListBean weiboListBean = new WeiboListBean();
				weiboListBean.id = "-1";
				weiboListBean.userid =  ApiUrls.CURRENT_USER.uid;
				weiboListBean.profileimageurl=  ApiUrls.CURRENT_USER.profileimageurl;
				weiboListBean.content = repostDiscussContent;
				weiboListBean.screenname = ApiUrls.CURRENT_USER.screenname;
				weiboListBean.ats = atBeans;
				weiboListBean.topics = topicBeans;
				// Subscribers receive a local copy of the new post, with the same at and topic
				// lists as the server copy.
				EventBus.getDefault().post(weiboListBean);
				// The reply goes to the "atid" user when one was passed in. Otherwise it goes to
				// the original item's author.
				String bloguserid = CommonUtils.isEmpty(getIntent().getStringExtra("atid"))?repostBean.userid:getIntent().getStringExtra("atid");
				// The reply is sent only while the checkbox is checked; the repost itself is sent
				// either way.
				if(replyEnabled){
					sendReply(repostDiscussContent, atBeans, topicBeans, bloguserid);
				}
				Intent intent = new Intent(
						"com.android.comicsisland.download.DownloadService");
				// The explicit package limits the service intent to this app.
				intent.setPackage(getPackageName());
				intent.putExtra("type", 23);
				intent.putExtra("BlogListBean", blogItemList);
				startService(intent);
				// Type 3 events keyed by the reposted id go out right after the send starts,
				// before any server answer.
				EventBus.getDefault().post(new EventMessage(repostBean.id, 3, ""));
				EventBus.getDefault().post(new BlogEvent(repostBean.id, 3, ""));
				// The screen closes right after sending; any exception above skips this and leaves
				// it open.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void onTaskResult(String result, int TaskId) {
		super.onTaskResult(result, TaskId);
		// The loading dialog is dismissed for every task result, before switching on the id.
		dismissLoadingDialog();
		switch (TaskId) {
		case -1:
	        handleReplyResult(result);

			break;
		}
	}

    private void handleReplyResult(String result) {
        LogUtils2.debug("repost_dev", "Reply结果===============" + result);
        try {
            if (result != null) {
                // Only a "200" code is acted on; any other result is just logged above.
                if ("200".equals(JsonUtils2.getValue(result, "code"))) {
                    ToastUtil.showLong(RePostDiscussActivity.this,getString(R.string.reply_success1));
                    // Type 4 events reuse repostBlogId, the same id as the type 3 events sent on
                    // send.
                    EventBus.getDefault().post(new EventMessage(repostBlogId, 4, ""));
                    EventBus.getDefault().post(new BlogEvent(repostBlogId, 4, ""));
                    KeyboardUtils.closeKeyboard(RePostDiscussActivity.this);
                    finish();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

	/**
	 * The non-greedy pattern pairs each # with the next one; for example, "a #x# b #y#" gives
	 * "#x#" at 2 with length 3 and "#y#" at 8 with length 3. The index comes from indexOf on the
	 * whole content, so a repeated identical topic gets the first occurrence's index each time.
	 */
	private ArrayList<TopicItemBean> parseTopics(String content) {
		ArrayList<TopicItemBean> topicList = new ArrayList<TopicItemBean>();
		Pattern p_topic = Pattern.compile("#(.*?)#");// 匹配话题的正则表达式
		Matcher m_topic = p_topic.matcher(content);
		while (m_topic.find()) {
			String topic = m_topic.group();
			int begin_index = content.indexOf(topic);
			int length = topic.length();
			TopicItemBean item = new TopicItemBean();
			item.beginindex = begin_index + "";
			item.length = length + "";
			item.topiccontent = topic;
			item.topicid = "";
			topicList.add(item);
		}
		// A topicid is filled when a picked topic's content equals the matched text, '#' marks
		// included. Topics that were never picked keep an empty id.
		for (int i = 0; i < searchTopicList.size(); i++) {
			for (int j = 0; j < topicList.size(); j++) {
				if (topicList.get(j).topiccontent
						.equals(searchTopicList.get(i).content)) {
					topicList.get(j).topicid = searchTopicList.get(i).id;
				}
			}
		}
		return topicList;
	}

	private ArrayList<AtItemBean> parseAts(String content) {
		ArrayList<AtItemBean> atList = new ArrayList<AtItemBean>();
		// 把@的昵称都找出来，
		for (int i = 0; i < searchAtList.size(); i++) {
			int a = 0;
			int b = content.indexOf(searchAtList.get(i).screenname, a);
			while (b != -1) {
				atList.add(buildAtItem(content, a,
						searchAtList.get(i).screenname, i));
				a = b + searchAtList.get(i).screenname.length();
				b = content.indexOf(searchAtList.get(i).screenname, a);
			}
		}

		return atList;
	}

	private AtItemBean buildAtItem(String content, int a, String at, int i) {
		// Searching from a gives the same index that parseAts found as b, so when called from
		// there c is never -1 and no null is added.
		int c = content.indexOf(at, a);
		AtItemBean atItemBean = null;
		if (c != -1) {
			atItemBean = new AtItemBean();
			atItemBean.userid = searchAtList.get(i).id;
			atItemBean.beginindex = String.valueOf(c);
			atItemBean.length = String.valueOf(searchAtList.get(i).screenname
					.length());
		}
		return atItemBean;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key pressed while the emoji grid is showing hides the grid and is consumed;
		// otherwise the key goes to the default handling.
		if(emojiGrid!=null&&emojiGrid.getVisibility()==View.VISIBLE){ 
			emojiGrid.setVisibility(View.GONE);
			return true;
		}
	    return super.onKeyDown(keyCode, event);
	}

	class TextIndex {
		public String text;
		public int index;

		public TextIndex(String text, int index) {
			this.text = text;
			this.index = index;
		}
	}
}
