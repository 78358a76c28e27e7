/*
 * Bottom menu for choosing how to start a community post: a DIY photo upload, an image-and-text
 * post, or a post about a book. The community id, section id and "toalldiscuss" flag arrive as
 * intent extras and are forwarded unchanged to the chosen screen. The one exception is that when
 * "from" is 2, the section id is replaced by a fixed value for each choice. Picking an option
 * launches the next screen and closes this menu; cancel, the empty area and the back key only
 * close it.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class WriteDiscussActivity extends BaseActivity implements View.OnClickListener{
	private Button diyButton, imageTextButton, discussBookButton, cancelButton;
    private View emptyLayout;
    private String communityId, communitySectionId, toAllDiscuss;
    /**
     * Caller tag from the "from" extra, defaulting to 0 when absent. Only the value 2 changes
     * behavior, by forcing the section id.
     */
    private int from = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_discuss);
		Intent intent = getIntent();
		from = intent.getIntExtra("from", 0);
		communityId = intent.getStringExtra("communityid");
        communitySectionId = intent.getStringExtra("communitysectionid");
		toAllDiscuss = intent.getStringExtra("toalldiscuss");
		initViews();
	}
	
	public void initViews() {
		diyButton = (Button)findViewById(R.id.diy);
        imageTextButton = (Button)findViewById(R.id.imageText);
        discussBookButton = (Button)findViewById(R.id.discussBook);
        cancelButton = (Button)findViewById(R.id.cancel);
        emptyLayout = findViewById(R.id.empty_layout);
        diyButton.setOnClickListener(this);
        imageTextButton.setOnClickListener(this);
        discussBookButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        emptyLayout.setOnClickListener(this);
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
		// Every key other than back goes to the default handling. Back closes the menu and returns
		// true, so it is consumed here.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			finish();
		} 
		return true; 
	} 

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.diy:
			// The "from" extra is overwritten here with a string naming the DIY home screen; it is
			// not the int read in onCreate.
			Intent intent = new Intent(this, PhotoUploaderDialog.class);
			intent.putExtra("from", "ComicDIYHomeActivity");
            intent.putExtra("communityid", communityId);
            // With from == 2, the fixed section ids are "4" for DIY, "1" for image-and-text and
            // "2" for the book post. Otherwise the caller's section id, possibly null, is passed
            // on.
            if (from == 2) {
                intent.putExtra("communitysectionid", "4");
            } else {
                intent.putExtra("communitysectionid", communitySectionId);
            }
			intent.putExtra("toalldiscuss", toAllDiscuss);
			startActivity(intent);
			// Closing after the launch means that backing out of the next screen skips this menu.
			finish();
			break;
            
        case R.id.imageText:
			intent = new Intent(this, BlogNoticeSendActivity.class);
            intent.putExtra("communityid", communityId);
            if (from == 2) {
                intent.putExtra("communitysectionid", "1");
            } else {
                intent.putExtra("communitysectionid", communitySectionId);
            }
			intent.putExtra("toalldiscuss", toAllDiscuss);
			startActivity(intent);
			finish();
			break;
            
        case R.id.discussBook:
			intent = new Intent(this, SelectDiscussBookActivity.class);
            intent.putExtra("communityid", communityId);
            if (from == 2) {
                intent.putExtra("communitysectionid", "2");
            } else {
                intent.putExtra("communitysectionid", communitySectionId);
            }
			intent.putExtra("toalldiscuss", toAllDiscuss);
			startActivity(intent);
			finish();
			break;
            
		case R.id.cancel:
			finish();
			break;
            
		case R.id.empty_layout:
			finish();
			break;	
		}
	}
}
