/*
 * Shows two pages in a ViewPager driven by a two-button RadioGroup and keeps the buttons and the
 * pager in step. Checking a button moves the pager in onCheckedChanged. Swiping calls selectTab
 * through pageListener, which checks the matching button and records a tracking event. Checking
 * that button fires onCheckedChanged again, and its setCurrentItem then targets the page already
 * shown. The order of the fragment list fixes the page indexes: history is 0 and collection is 1.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.fragment.ShelfPagerAdapter;
import com.android.comicsisland.fragment.VideoCollectionFragment;
import com.android.comicsisland.fragment.VideoHistoryFragment;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's video history and video collection in two tabs.
 */
public class MineVideosActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Tags accepted by selectTab; any other string leaves the tabs unchanged and records nothing.
     */
    public static String historyTag = "history";
    public static String collectionTag = "collection";

    public RelativeLayout rootLayout;
    public ViewPager viewPager;

    private RadioGroup tabGroup;
    private RadioButton historyButton;
    private RadioButton collectionButton;
    private DatabaseOperator manager;
    /**
     * The order must match the indexes used in onCheckedChanged and onPageSelected.
     */
    public List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_videos);

        VideoHistoryFragment history = new VideoHistoryFragment();
        VideoCollectionFragment collection = new VideoCollectionFragment();
        fragments.add(history);
        fragments.add(collection);

        manager = DatabaseOperator.getInstance(this);
        manager.open();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rootView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
        historyButton = (RadioButton) findViewById(R.id.btnHistory);
        collectionButton = (RadioButton) findViewById(R.id.btnCollection);
        tabGroup.setOnCheckedChangeListener(this);

        // The adapter receives the pager and the fragment list, and page changes arrive through
        // pageListener.
        ShelfPagerAdapter pagerAdapter = new ShelfPagerAdapter(getSupportFragmentManager(), viewPager, fragments);
        pagerAdapter.setPageListener(pageListener);

        // Starts on the collection tab; if its button is not already checked, checking it fires
        // onCheckedChanged, which moves the pager to page 1.
        selectTab(collectionTag);
    }

    public void selectTab(String tab) {
        if (historyTag.equals(tab)) {
            // The isChecked guard avoids firing onCheckedChanged again, but the event is tracked
            // either way.
            if (!historyButton.isChecked())
                historyButton.setChecked(true);
            AppUtils.trackEvent(this, "59", "55", "0");
        } else if (collectionTag.equals(tab)) {
            if (!collectionButton.isChecked())
                collectionButton.setChecked(true);
            AppUtils.trackEvent(this, "59", "55", "1");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Button ids map to fixed pages: history to 0, collection to 1; other ids are ignored.
        switch (checkedId) {
            case R.id.btnHistory:
                viewPager.setCurrentItem(0);
                break;
            case R.id.btnCollection:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    PageChangeListener pageListener = new PageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions other than 0 and 1 are ignored.
            switch (position) {
                case 0:
                    selectTab(historyTag);
                    break;
                case 1:
                    selectTab(collectionTag);
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        boolean flag = false;
        // Only the first back key event closes the activity; repeat events from a held key go to
        // the superclass.
        if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(i, keyEvent);
        }
        return flag;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
}
