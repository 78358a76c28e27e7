/*
 * Hosts three pages (recommend, section and history) in a ViewPager that is kept in step with a
 * RadioGroup of tabs. Checking a tab moves the pager, shows or hides the toolbar's right icon and
 * reports an action event. Swiping the pager checks the matching tab, which loops back into
 * onCheckedChanged, where the checkedId guard stops repeat work. A page's index is its radio
 * button's child index, so the group's child order must match the fragment list order. The right
 * icon, active only on the history tab, hands the history fragment an onActivityResult call with
 * HistoryFragment.REQUEST_CODE.
 */
package com.peltario.comic.bubble;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peltario.bubble.middleware.BubbleMiddleware;
import com.peltario.bubble.middleware.model.BubbleActionEvent;
import com.peltario.bubble.middleware.report.ActionReporter;
import com.peltario.comic.bubble.adapter.MainPagerAdapter;
import com.peltario.comic.bubble.fragment.HistoryFragment;
import com.peltario.comic.bubble.fragment.RecommendFragment;
import com.peltario.comic.bubble.fragment.SectionFragment;
import com.peltario.comic.bubble.ui.LayoutUtils;
import com.peltario.comic.compoents.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 气泡小说 主入口
 */

public class BubbleStoryMainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private ImageView rightSpace;
    /**
     * Last tab id handled; it starts at 0, which no resource id equals, so the first check always
     * gets through the guard.
     */
    private int checkedId;
    private String uid;
    /**
     * List order is page order, and it must line up with the RadioGroup's child order.
     */
    private List<BaseFragment<String>> fragments = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bubble_main);
        initViews();

    }

    private void initViews(){

        uid = getIntent().getStringExtra("uid");
        String specialId = this.getIntent().getStringExtra("specialId");
        String categoryId = getIntent().getStringExtra("categoryId");

        // Reported each time the views are built, so on every onCreate, including after
        // recreation.
        BubbleActionEvent event = new BubbleActionEvent(106);
        ActionReporter actionReporter = BubbleMiddleware.getActionReporter();
        actionReporter.report(event);

        RecommendFragment recommendFragment = new RecommendFragment();
        Bundle bundle = new Bundle();
        // Missing extras fall back: categoryId becomes "" and specialId becomes "931".
        bundle.putString("categoryid",categoryId == null ? "" : categoryId);
        bundle.putString("specialId", specialId == null ? "931" : specialId);
        bundle.putString("uid", uid);
        bundle.putString(BubbleSectionDetailActivity.TYPE_KEY, "1");
        recommendFragment.setArguments(bundle);
        fragments.add(recommendFragment);
        fragments.add(new SectionFragment());
        fragments.add(new HistoryFragment());

        viewPager = (ViewPager) findViewById(R.id.bubbleMain_viewPager);
        // The limit equals the page count (3), so no page is torn down while swiping between tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));

        tabGroup = (RadioGroup) findViewById(R.id.bubbleMainTabGroup);
        rightSpace = (ImageView) findViewById(R.id.bubbleToolbar_RightSpace);
        tabGroup.setOnCheckedChangeListener(this);
        // The listener is already set, so this call fires onCheckedChanged: it moves to the
        // recommend page, hides the right icon and reports event 102.
        tabGroup.check(R.id.bubbleMainTabGroup_recommend);

        rightSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is the gate, and it is VISIBLE only while the history tab is checked.
                if (v.getVisibility() == View.VISIBLE) {
                    // The history tab's child index is used as the fragment index, which relies on
                    // both lists being in the same order.
                    int index = LayoutUtils.indexOfChildWithId(tabGroup, R.id.bubbleMainTabGroup_history);
                    fragments.get(index).onActivityResult(HistoryFragment.REQUEST_CODE, Activity.RESULT_OK, null);
                }
            }
        });
        TextView titleView = (TextView)findViewById(R.id.bubbleToolbar_title);
        ImageView rightView = (ImageView)findViewById(R.id.bubbleToolbar_RightSpace);
        if(titleView != null){
            String title = titleView.getContext().getResources().getString(R.string.novel_bubble);
            titleView.setText(title);
        }
        if(rightView != null){
            rightView.setImageResource(R.drawable.ic_rubbish);
        }
        // Pushes the uid into every fragment through setData, right after they are constructed and
        // before the pager shows them.
        propagateUid(uid);
    }

    public void propagateUid(String uid){
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setData(uid);
        }
    }
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Breaks the loop: when onPageSelected checks the button that is already current, nothing
        // repeats.
        if (this.checkedId != checkedId) {
            this.checkedId = checkedId;
            int index = LayoutUtils.indexOfChildWithId(tabGroup, checkedId);
            boolean isHistory = (checkedId == R.id.bubbleMainTabGroup_history);
            viewPager.setCurrentItem(index);
            // INVISIBLE rather than GONE keeps the icon's space, so the toolbar layout does not
            // shift between tabs.
            rightSpace.setVisibility(isHistory ? View.VISIBLE : View.INVISIBLE);

            ActionReporter actionReporter = BubbleMiddleware.getActionReporter();
            if (checkedId == R.id.bubbleMainTabGroup_history) {
                actionReporter.report(new BubbleActionEvent(104));
            } else if (checkedId == R.id.bubbleMainTabGroup_recommend) {
                actionReporter.report(new BubbleActionEvent(102));
            } else if (checkedId == R.id.bubbleMainTabGroup_category) {
                actionReporter.report(new BubbleActionEvent(103));
            }

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A page with no matching radio button leaves the tabs unchanged.
        if (position < tabGroup.getChildCount()) {
            tabGroup.check(LayoutUtils.getChildIdAt(tabGroup, position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void onBackClick(View v){
        finish();
    }
}
