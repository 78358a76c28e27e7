/*
 * Shows a compact reply box with an emoticon grid and posts the typed text as a reply to a
 * discussion. The target comes from the starting Intent: either a DiscussBookListBean under
 * "DiscussBookListBean", or an id and user id under "id" and "userid", with an optional
 * "screenname" used for the hint. The send button checks the login state and rejects empty text,
 * then sendReply posts with request code -1, which handleResponse routes to handleReplyResult. On
 * code "200" that method posts a string on EventBus, sets a result for the caller and closes the
 * screen.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.comicsisland.adapter.EmojiAdapter;
import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyActivity extends BaseActivity implements View.OnClickListener {
	private KeyboardListenRelativeLayout rootLayout;
	private EditText inputEdit;
	private ImageView sendButton;
	private GridView emoticonGrid;
	/**
	 * Each cell of the emoticon grid shows one of these strings. The grid's click position indexes
	 * straight into this array, so the adapter and the array must keep the same order.
	 */
	private String[] emoticons = new String[] {
			" ,,Ծ‸Ծ,,  ", "╬▔皿▔) ",
			"Σ( ° △ °|||)", "（￣工￣lll）", " ( ＿ ＿)ノ｜", "ˋ▽ˊ　",
			" _(:3 」∠)_  ", "（´∀｀*) ", "(*′▽`)",
			"╮（╯＿╰）╭", "(o>▽<)", "(>◇< )", "(>▽<)", "(;>△<)",
			"( >з<)", "(o>ェ<)", "(＞д＜)", "(>皿<)", "(/_＜。)",
			"(ノ_<)", "(＞。☆)", "(-ω- )", "(*ω* )", "( ^ω^)",
			"(;ω;)", "(。ω。)", "(￣ω￣)", "(〃ω〃)", "(≧ω≦)",
			"( ＞ω＜)", "(′ω`)", "(/ω＼)", "(/ω＼)", "(/ω＼)",
			"(ΦωΦ)", "(Ｕ△Ｕ●)", "(ＵДＵ◎)", "(′▽`〃)", "(　′ｏ`)",
			"(′ε` )", "(′ー`)", "( ′θ`)", "(*′ノ0`)", "( ′ロ` )",
			"(′～`；）", "(′︿`)", " (｀･д･´) ", "(′ｍ`）", "(′0ノ`*)",
			"（´∀｀*) ", "(●′ω`●) ", " (′へ`、 )", "(　；′⌒`)" };
	/**
	 * When set, replies go to this bean's discussion and author with isdiscussreplay "1", and the
	 * bean takes precedence over discussId and replyUserId.
	 */
	private DiscussBookListBean discussBean;
	private String discussId;
	private String replyUserId;
	private String screenName;
	/**
	 * Holds the text of the last send attempt, so handleReplyResult can return it to the caller.
	 */
	private String content;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		// The window fills the width but takes only the height its content needs.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		discussBean = (DiscussBookListBean) getIntent().getSerializableExtra(
				"DiscussBookListBean");
		discussId = getIntent().getStringExtra("id");
		replyUserId = getIntent().getStringExtra("userid");
		screenName = getIntent().getStringExtra("screenname");
		initViews();
	}

	private void sendReply(String useid, String content, String replyuserid,
			String discussid, String isdiscussreplay) {
		// Without a network the method returns without sending anything or showing a message.
		if (CommonUtils.isNetworkAvailable(this)) {
			// extraParams is cleared so that entries left by an earlier request are not carried
			// into this one.
			extraParams.clear();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userid", useid);
				jsonObject.put("discussid", discussid);
				jsonObject.put("replyuserid", replyuserid);
				jsonObject.put("content", content);
				jsonObject.put("isdiscussreplay", isdiscussreplay);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// Request code -1 is the only code that handleResponse acts on in this activity.
				postRequest(ApiConstants.BASE_URL
						+ ApiConstants.REPLY_DISCUSS, jsonObject.toString(), true,
						-1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	protected void handleResponse(String response, int whichRequest) {
		super.handleResponse(response, whichRequest);
		switch (whichRequest) {
		case -1:
			handleReplyResult(response);
			break;
		}
	}

	private void handleReplyResult(String response) {
		try {
			if (response != null) {
				// A null body or any code other than "200" is ignored: no message is shown and the
				// screen stays open for another try.
				if (JsonUtils2.getString(response, "code").equals("200")) {
					// A reply sent from the id extras posts "6" and returns result code 10 with
					// the sent text under "content". A reply to a DiscussBookListBean posts "5"
					// and returns RESULT_OK with an Intent carrying "isDiscuss" true.
					if (discussBean == null) {
						EventBus.getDefault().post("6");
						ToastUtil.showSuccess(ReplyActivity.this, getString(R.string.reply_success1));
						Intent intent = new Intent();
						intent.putExtra("content", content);
						setResult(10, intent);
						finish();
					}else {
						EventBus.getDefault().post("5");
						ToastUtil.showSuccess(ReplyActivity.this, getString(R.string.reply_success1));
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						intent.putExtra("isDiscuss", true);
						finish();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void handleError(Throwable t, String errMsg, int whichRequest) {
		// A request error only hides the loading indicator. The typed text is left in place, so
		// the user can send again.
		dismissLoading();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view in the window consumes, such as taps on empty areas, close the
		// screen without sending.
		finish();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void initViews() {
		inputEdit = (EditText) findViewById(R.id.input);
		if (!CommonUtils.isEmpty(screenName)) {
			// The hint is joined without spaces, so a screen name of "reader" shows
			// "Replyreader:".
			inputEdit.setHint("Reply" + screenName+":");
		}
		sendButton = (ImageView) findViewById(R.id.send);
		sendButton.setOnClickListener(this);
		emoticonGrid = (GridView) findViewById(R.id.gridView);
		emoticonGrid.setAdapter(new EmojiAdapter(emoticons));
		rootLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root);
		emoticonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long id) {
				// Emoticons are inserted only while the text field has focus; otherwise a tap does
				// nothing.
				if (inputEdit == null || !inputEdit.hasFocus()) {
					return;
				}
				// The insertion point is the start of the current selection, which is the cursor
				// position when nothing is selected.
				int index = inputEdit.getSelectionStart();
				String result = CommonUtils.insertAt(inputEdit.getText().toString(),
						emoticons[position], index);
				inputEdit.setText(result);
				// After the text is replaced, the cursor moves to the end of the text, not to just
				// after the inserted emoticon.
				inputEdit.setSelection(result.length());
			}
		});
		rootLayout
				.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
					@Override
					public void onKeyboardStateChanged(int state) {
						// Other keyboard states leave the grid as it is.
						switch (state) {
							// keyboard hidden
							case -3:
								if (emoticonGrid != null
										&& emoticonGrid.getVisibility() == View.VISIBLE) {
									emoticonGrid.setVisibility(View.GONE);
								}
								break;
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// While the grid is visible, any key (not only Back) closes the grid and is consumed. A
		// key's usual action runs only once the grid is gone.
		if (emoticonGrid != null && emoticonGrid.getVisibility() == View.VISIBLE) {
			result = true;
			emoticonGrid.setVisibility(View.GONE);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.face:
				// The keyboard is hidden first so the grid takes its place. Pressing again while
				// the grid is already shown changes nothing.
				KeyboardUtils.hideKeyboard(inputEdit, this);
				if (emoticonGrid != null
						&& emoticonGrid.getVisibility() == View.GONE) {
					emoticonGrid.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.send:
				content = inputEdit.getText().toString().trim();
				// A missing user id counts as logged out: the login screen opens and nothing is
				// sent, even if text was typed.
				if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
					Intent intent = new Intent(ReplyActivity.this, LoginActivity.class);
					startActivity(intent);
					Toast.makeText(ReplyActivity.this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
					return;
				}
				// The text is trimmed, so a reply made only of spaces is rejected here.
				if (CommonUtils.isEmpty(content)) {
					ToastUtil.showText(this, getString(R.string.reply_null));
				}else {
					// If neither the bean nor both id extras are present, the tap sends nothing
					// and shows no message.
					if (discussBean != null) {
						sendReply(ApiConstants.CURRENT_USER.uid, content,
								discussBean.userid, discussBean.id,"1");
					}else if (discussId != null && replyUserId != null) {
						sendReply(ApiConstants.CURRENT_USER.uid, content,
								replyUserId, discussId,"0");
					}
				}
				break;
		}
	}


}
