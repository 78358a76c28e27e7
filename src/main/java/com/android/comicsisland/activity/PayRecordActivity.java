/*
 * Shows the user's purchase records as two swipeable pages, top-ups and spending, each also
 * selectable through a radio tab. A checked tab moves the ViewPager through onCheckedChanged.
 * onPageSelected, registered with the adapter as its page listener, checks the matching tab
 * through the static selectTab, keeping tabs and pages in step. The flag extra picks the starting
 * tab: 1 for top-ups, 2 for spending. onDestroy clears the static radio fields only if they still
 * belong to this instance.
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

import com.android.comicsisland.fragment.PayRecordFragment;
import com.android.comicsisland.fragment.PayRecordFragment2;
import com.android.comicsisland.fragment.ShelfPagerAdapter;
import com.android.comicsisland.listener.PageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的购买记录 activity
 *
 */
public class PayRecordActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,PageChangeListener{
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private ImageView backButton;
    private String flag;
    /**
     * Page order matters: index 0 belongs to bar_put and index 1 to bar_use, matching
     * setCurrentItem in onCheckedChanged and the mapping in onPageSelected.
     */
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * These are static so that the static selectTab can reach them. They point at the
     * views of the most recently created instance.
     */
    public static RadioButton putRadio, useRadio;
    /**
     * The only tags selectTab acts on; any other value is ignored.
     */
    public static String putTabTag = "pay_record_put", useTabTag = "pay_record_use";
    private long lastClickTime = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_record);
        flag = getIntent().getStringExtra("flag")==null?"1":getIntent().getStringExtra("flag");//flag=1  已充值的记录；flag=2 已消费的记录

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fragments.add(PayRecordFragment.newInstance2());
        fragments.add(PayRecordFragment2.newInstance());
        tabGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
        putRadio =  (RadioButton) findViewById(R.id.bar_put);
        useRadio =  (RadioButton) findViewById(R.id.bar_use);
        tabGroup.setOnCheckedChangeListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        ShelfPagerAdapter adapter = new ShelfPagerAdapter(getSupportFragmentManager(), viewPager, fragments);
        adapter.setPageListener(this);
        viewPager.setAdapter(adapter);
        // The put tab is checked first so that a tab is always set. Flag "2" then checks the use
        // tab, which moves the pager to page 1 through onCheckedChanged.
        putRadio.setChecked(true);
        if (!TextUtils.isEmpty(flag)){
            switch (flag){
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
    protected void onResponse(String result,int td) {
        super.onResponse(result, td);
    }

    @Override
    protected void onDestroy() {
        // Clears a static only if it still points at this instance's button, so a newer instance's
        // references survive this one's teardown.
        if (putRadio == findViewById(R.id.bar_put)) {
            putRadio = null;
        }
        if (useRadio == findViewById(R.id.bar_use)) {
            useRadio = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.bar_put){
            viewPager.setCurrentItem(0);
        }else if (checkedId == R.id.bar_use){
            viewPager.setCurrentItem(1);
        }
    }

    public static void selectTab(String idTag){
        if (putRadio == null || useRadio == null) {
            return;
        }
        // Matches by reference or by equals, so an equal copy of the tag string also works.
        if (idTag == PayRecordActivity.putTabTag || idTag.equals(PayRecordActivity.putTabTag)){
            // Only an unchecked button is checked; an already selected tab is left untouched.
            if (!putRadio.isChecked())
                putRadio.setChecked(true);
        }else if (idTag == PayRecordActivity.useTabTag || idTag.equals(PayRecordActivity.useTabTag)){
            if (!useRadio.isChecked())
                useRadio.setChecked(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Only the first back event finishes the activity and returns true; repeats and other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//点击返回键
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pages are zero-based, so position 0 maps to case 1, the put tab, and position 1 to case
        // 2, the use tab; other positions change nothing.
        switch (position+1) {
            case 1:
                selectTab(putTabTag);
                break;
            case 2:
                selectTab(useTabTag);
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
