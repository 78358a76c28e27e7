/*
 * Shows a week of comic updates as seven swipeable pages, with a matching tab strip that scrolls
 * sideways. onCreate builds the day entries from today's weekday in initTabs, inflates one tab
 * view per entry in buildTabViews, then creates one UpdateFragment per entry in initPager, so tab
 * i, page i and entry i always describe the same day. Tab clicks move the pager, and page changes
 * call selectTab, which centres the strip and marks the selected tab. When the strip reports its
 * layout is done, onViewFinish opens index 6, or index 5 between 00:00 and 00:29.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.R;
import com.android.comicsisland.fragment.UpdateFragment;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.widget.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 周漫更新
 */
public class UpdateActivity extends BaseActivity implements ColumnHorizontalScrollView.LayoutFinishListener {
    /**
     * Fixed width in pixels given to every tab view. onCreate sets it before buildTabViews reads
     * it.
     */
    private int tabWidth = 0;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<DayTab> tabs = new ArrayList<>();
    /**
     * Index of the highlighted tab. It is still 0 when buildTabViews first runs, so tab 0 starts
     * selected until onViewFinish moves the selection.
     */
    private int selectedIndex = 0;
    private ViewPager viewPager;
    private boolean isEarlyMorning = false;//现在是否为0点到0点半这个时间段

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        showLevelDialog(34528);
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(UpdateActivity.this, SearchActivity.class);
                startActivity(i);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Converting 55dp to pixels gives tabs the same physical width on every screen density.
        tabWidth = DensityUtils.dip2px(this, 55.0F);
        // The order is required: the later steps use the views found here, and both buildTabViews
        // and initPager read the tabs list that initTabs fills.
        initViews();
        initTabs();
        buildTabViews();
        initPager();
    }

    private void initViews() {
        AppUtils.trackEvent(this, "46", "41");
      /*
       * 导航条
       * */
        columnScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        // Registers this activity so the scroll view can call onViewFinish, which selects the
        // opening page once the tabs are laid out.
        columnScrollView.setLayoutFinishListener(this);
        tabContainer = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        moreColumnsLayout = (LinearLayout) findViewById(R.id.ll_more_columns);
        columnLayout = (RelativeLayout) findViewById(R.id.rl_column);
        moreColumnsButton = (ImageView) findViewById(R.id.button_more_columns);
        moreColumnsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(UpdateActivity.this, ChannelActivity.class);
                startActivity(i);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        shadeLeft = (ImageView) findViewById(R.id.shade_left);
        shadeRight = (ImageView) findViewById(R.id.shade_right);
    }

    /**
     * Fills seven entries starting from tomorrow: indices 0 to 4 are the next five days, index 5
     * is yesterday, and index 6 is today. Date codes run from 0 for Sunday to 6 for Saturday,
     * unlike Calendar's 1 to 7. For example, on Wednesday (DAY_OF_WEEK 4) the list goes THU "4"
     * through MON "1", then "2" for Tuesday and "3" for Wednesday itself.
     */
    private void initTabs() {
        Calendar cal = Calendar.getInstance();
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        //由当前时间推算
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                tabs.add(new DayTab("MON", "1"));//索引0
                tabs.add(new DayTab("TUE", "2"));//索引1
                tabs.add(new DayTab("WED", "3"));//索引2
                tabs.add(new DayTab("THU", "4"));//索引3
                tabs.add(new DayTab("FRI", "5"));//索引4
                tabs.add(new DayTab("YSTD ", "6"));//索引5 现在 的显示昨天 ，索引6的显示2DAE
                tabs.add(new DayTab("2DAE", "0"));//索引6
                break;
            case Calendar.MONDAY:
                tabs.add(new DayTab("TUE", "2"));//索引0
                tabs.add(new DayTab("WED", "3"));//索引1
                tabs.add(new DayTab("THU", "4"));//索引2
                tabs.add(new DayTab("FRI", "5"));//索引3
                tabs.add(new DayTab("SAT", "6"));//索引4
                tabs.add(new DayTab("YSTD ", "0"));//索引5 现在 的显示昨天 ，索引6的显示2DAE
                tabs.add(new DayTab("2DAE", "1"));//索引6
                break;
            case Calendar.TUESDAY:
                tabs.add(new DayTab("WED", "3"));//索引0
                tabs.add(new DayTab("THU", "4"));//索引1
                tabs.add(new DayTab("FRI", "5"));//索引2
                tabs.add(new DayTab("SAT", "6"));//索引3
                tabs.add(new DayTab("SUN", "0"));//索引4
                tabs.add(new DayTab("YSTD ", "1"));//索引5 现在 的显示昨天 ，索引6的显示2DAE
                tabs.add(new DayTab("2DAE", "2"));//索引6
                break;
            case Calendar.WEDNESDAY:
                tabs.add(new DayTab("THU", "4"));//索引0
                tabs.add(new DayTab("FRI", "5"));//索引1
                tabs.add(new DayTab("SAT", "6"));//索引2
                tabs.add(new DayTab("SUN", "0"));//索引3
                tabs.add(new DayTab("MON", "1"));//索引4
                tabs.add(new DayTab("YSTD ", "2"));//索引5 现在 的显示昨天 ，索引6的显示2DAE
                tabs.add(new DayTab("2DAE", "3"));//索引6
                break;
            case Calendar.THURSDAY:
                tabs.add(new DayTab("FRI", "5"));//索引0
                tabs.add(new DayTab("SAT", "6"));//索引1
                tabs.add(new DayTab("SUN", "0"));//索引2
                tabs.add(new DayTab("MON", "1"));//索引3
                tabs.add(new DayTab("TUE", "2"));//索引4
                tabs.add(new DayTab("YSTD ", "3"));//索引5 现在 的显示昨天 ，索引6的显示2DAE
                tabs.add(new DayTab("2DAE", "4"));//索引6
                break;
            case Calendar.FRIDAY:
                tabs.add(new DayTab("SAT", "6"));//索引0
                tabs.add(new DayTab("SUN", "0"));//索引1
                tabs.add(new DayTab("MON", "1"));//索引2
                tabs.add(new DayTab("TUE", "2"));//索引3
                tabs.add(new DayTab("WED", "3"));//索引4
                tabs.add(new DayTab("YSTD ", "4"));//索引5 现在 的显示昨天 ，索引6的显示2DAE
                tabs.add(new DayTab("2DAE", "5"));//索引6
                break;
            case Calendar.SATURDAY:
                tabs.add(new DayTab("SUN", "0"));//索引0
                tabs.add(new DayTab("MON", "1"));//索引1
                tabs.add(new DayTab("TUE", "2"));//索引2
                tabs.add(new DayTab("WED", "3"));//索引3
                tabs.add(new DayTab("THU", "4"));//索引4
                tabs.add(new DayTab("YSTD ", "5"));//索引5 现在 的显示昨天 ，索引6的显示2DAE
                tabs.add(new DayTab("2DAE", "6"));//索引6
                break;
        }
    }

    /**
     * Needs measured tab views, which is why it is only called after layout (from onViewFinish)
     * and on page changes.
     */
    private void selectTab(int pos) {
        selectedIndex = pos;
        View tabView = tabContainer.getChildAt(pos);
        // This local shadows the tabWidth field and uses the measured width instead of the
        // configured one.
        int tabWidth = tabView.getMeasuredWidth();
        // Scrolls so the tab's centre lines up with the screen's centre. For example, with left
        // 330, width 110 and screenWidth 720, the result is 330 + 55 - 360 = 25. Tabs near the
        // start give a negative value.
        int newScrollX = tabView.getLeft() + tabWidth / 2 - screenWidth / 2;
        columnScrollView.smoothScrollTo(newScrollX, 0);
        //更新选择装态
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View v = tabContainer.getChildAt(i);
            v.setSelected((pos == i ? true : false));
        }
    }

    /**
     * Each fragment gets the tab's title as "name" and its day code as "date". Any exception is
     * printed and onCreate carries on.
     */
    private void initPager() {
        try {
            fragments.clear();
            int count = tabs.size();
            for (int i = 0; i < count; i++) {
                Bundle data = new Bundle();
                data.putString("name", tabs.get(i).title);
                data.putString("date", tabs.get(i).date);
                UpdateFragment tfragment = new UpdateFragment();
                tfragment.setArguments(data);
                fragments.add(tfragment);
            }
            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(adapter);
            // pageChangeListener is a field set when the activity is constructed, so it already
            // exists here.
            viewPager.setOnPageChangeListener(pageChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Runs for swipes and also for setCurrentItem calls from tab clicks, so the strip follows
        // the pager either way.
        @Override
        public void onPageSelected(int position) {
            viewPager.setCurrentItem(position);
            selectTab(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * 绑定tab 和 显示在顶部栏
     */
    private void buildTabViews() {
        // Clears old tab views so a rebuild does not add a second set.
        tabContainer.removeAllViews();
        int count = tabs.size();
        columnScrollView.setParam(this, screenWidth, tabContainer, shadeLeft, shadeRight, moreColumnsLayout, columnLayout);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            // Inflated without a parent. The fixed-width layout params are applied when the view
            // is added below.
            LinearLayout tabview = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bookshelf_update_tab_item, null);
            final TextView textView = (TextView) tabview.findViewById(R.id.textView);
            textView.setText(tabs.get(i).title);
            if (selectedIndex == i) {
                tabview.setSelected(true);
            }
            // Marks only the clicked view. The inner i shadows the outer one, so the matched index
            // is the clicked tab's position, and it is used directly as the page index.
            tabview.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //更新选择装态
                    for (int i = 0; i < tabContainer.getChildCount(); i++) {
                        View v1 = tabContainer.getChildAt(i);
                        if (v1 != v) {
                            v1.setSelected(false);
                        } else {
                            v1.setSelected(true);
                            viewPager.setCurrentItem(i);
                        }
                    }
                }
            });
            // Inserting at index i keeps the child order aligned with tabs and fragments, which
            // selectTab and the click handler rely on.
            tabContainer.addView(tabview, i, params);
        }
    }


    /**
     * Holds one tab view per DayTab, in the same order as the tabs list.
     */
    LinearLayout tabContainer;
    private ColumnHorizontalScrollView columnScrollView;
    RelativeLayout columnLayout;
    LinearLayout moreColumnsLayout;
    private ImageView moreColumnsButton;
    public ImageView shadeLeft;
    public ImageView shadeRight;

    /**
     * Pairs the text shown on a tab with the day code sent to its fragment as the "date" argument.
     */
    class DayTab {
        public DayTab(String title, String extra, String date) {
            this.title = title;
            this.extra = extra;
            this.date = date;
        }

        public DayTab(String title, String date) {
            this.title = title;
            this.date = date;
        }

        public String title;
        public String extra;
        public String date;
    }

    /**
     * Pages come straight from the given list, so the list must be filled before setAdapter, as
     * initPager does.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            fragmentManager = fm;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every existing page as stale on
            // notifyDataSetChanged, so all pages are rebuilt after setFragments.
            return POSITION_NONE;
        }

        /**
         * The old fragments are removed in one transaction and executed immediately. That way the
         * manager no longer holds them when the pager rebuilds its pages, and getItem supplies the
         * new list's fragments.
         */
        public void setFragments(ArrayList<Fragment> fragments) {
            if (this.fragments != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (Fragment f : this.fragments) {
                    ft.remove(f);
                }
                ft.commit();
                fragmentManager.executePendingTransactions();
            }
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    /**
     * 当导航条的布局都初始化好后，滑动导航条
     */
    @Override
    public void onViewFinish() {
        // Picks the opening page by the clock: 00:00 to 00:29 opens yesterday's tab (index 5), and
        // any other time opens today's (index 6). For example, 00:15 gives hour 0 and minute 15,
        // so index 5; 00:45 and 23:10 both give index 6.
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        if (hour<1&&minute <30) {
            isEarlyMorning = true;
        }
        // Any exception from moving the pager or strip is ignored, so the first page and first tab
        // stay shown.
        try {
            if (isEarlyMorning) {
                // The pager is moved first, then selectTab centres the strip and updates the
                // selection.
                viewPager.setCurrentItem(5);
                selectTab(5);
            } else {
                viewPager.setCurrentItem(6);
                selectTab(6);
            }
        } catch (Exception e) {
        }
    }


}
