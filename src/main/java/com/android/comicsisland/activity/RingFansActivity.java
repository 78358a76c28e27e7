/*
 * Shows a screen with a back arrow, a title taken from the launching intent's "title" extra, and a
 * TalentFansFragment placed into the rootView container with its FROM_FANS argument set to
 * FROM_NOTICE.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.R;
import com.android.comicsisland.fragment.TalentFansFragment;
import com.android.comicsisland.utils.FragmentUtils;

/**
 * 粉丝圈
 */
public class RingFansActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content view is set, so it comes
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fan);
		initViews();
		TalentFansFragment recommendUpFragment = new TalentFansFragment();
		Bundle bundle=new Bundle();
		bundle.putString(TalentFansFragment.FROM_FANS,TalentFansFragment.FROM_NOTICE);
		recommendUpFragment.setArguments(bundle);
		// The fragment's canonical class name serves as its tag in the container.
		FragmentUtils.addFragmentToContainer(
				getSupportFragmentManager(),
				recommendUpFragment,
				TalentFansFragment.class.getCanonicalName(),
				R.id.rootView);
	}
	
	private void initViews(){
		// Without a "title" extra this is null, and the title view then shows empty text.
		String tag = getIntent().getStringExtra("title");
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView trt = (TextView) findViewById(R.id.title);
		trt.setText(tag);
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	
}
