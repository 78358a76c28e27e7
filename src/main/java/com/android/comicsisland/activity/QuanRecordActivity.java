/*
 * Two-page screen that shows PresentBalanceFragment and PresentHistoryFragment in a ViewPager,
 * with a RadioGroup of two tabs kept in step with the page. Checking a tab moves the pager through
 * onCheckedChanged. Selecting a page calls selectTab through onPageSelected, which checks the
 * matching radio button if it is not already checked. The "flag" intent extra picks the starting
 * tab: "2" opens the second tab, and any other value or a missing extra opens the first. Back,
 * from either the key or the back image, just finishes.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.comicsisland.fragment.PresentBalanceFragment;
import com.android.comicsisland.fragment.PresentHistoryFragment;
import com.android.comicsisland.fragment.ShelfPagerAdapter;
import com.android.comicsisland.listener.PageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class QuanRecordActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, PageChangeListener {
    /**
     * Tags passed to selectTab, which compares them by reference first and then with equals.
     */
    public static String putTag = "pay_record_put";
    public static String useTag = "pay_record_use";
    private RadioGroup tabGroup;
    /**
     * Static so that the static selectTab can reach them; each onCreate overwrites them with this
     * instance's buttons.
     */
    public static RadioButton putRadio, useRadio;
    private ViewPager viewPager;
    //数据源

    public List<Fragment> fragments = new ArrayList<Fragment>();

    private ImageView backButton;

    private long backPressTime = 0l;

    private String sourceFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_record);
        // A missing extra defaults to "1", the first tab.
        sourceFlag = getIntent().getStringExtra("flag") == null ? "1" : getIntent().getStringExtra("flag");
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fragments.add(PresentBalanceFragment.newInstance());
        fragments.add(PresentHistoryFragment.newInstance());
        tabGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
        putRadio = (RadioButton) findViewById(R.id.bar_put);
        useRadio = (RadioButton) findViewById(R.id.bar_use);
        tabGroup.setOnCheckedChangeListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        ShelfPagerAdapter adapter = new ShelfPagerAdapter(getSupportFragmentManager(), viewPager, fragments);
        adapter.setPageListener(this);
        viewPager.setAdapter(adapter);

        // The first tab is checked before the flag is read; for flag "2", the later check of the
        // second tab moves the pager to page 1.
        putRadio.setChecked(true);
        // sourceFlag cannot be null here but may be empty, in which case the first-tab default
        // stands.
        if (!TextUtils.isEmpty(sourceFlag)) {
            switch (sourceFlag) {
                case "1":
                    putRadio.setChecked(true);
                    break;
                case "2":
                    useRadio.setChecked(true);
                    break;
                default:
                    putRadio.setChecked(true);
                    break;
            }
        }
    }

    @Override
    protected void onResponse(String result, int tag) {
        super.onResponse(result, tag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The two tab ids map to pages 0 and 1; any other id is ignored.
        if (checkedId == R.id.bar_put) {
            viewPager.setCurrentItem(0);
        } else if (checkedId == R.id.bar_use) {
            viewPager.setCurrentItem(1);
        }
    }

    public static void selectTab(String tag) {
        if (tag == putTag || tag.equals(putTag)) {
            if (!putRadio.isChecked()) {
                putRadio.setChecked(true);
            }
        } else if (tag == useTag || tag.equals(useTag)) {
            if (!useRadio.isChecked()) {
                useRadio.setChecked(true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes; repeats from a held key fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The page index is shifted by one, so page 0 picks the first tab and page 1 the second;
        // any other position is ignored.
        switch (position + 1) {
            case 1:
                selectTab(QuanRecordActivity.putTag);
                break;
            case 2:
                selectTab(QuanRecordActivity.useTag);
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
