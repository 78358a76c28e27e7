/*
 * Hosts the book store screen: a three-page ViewPager of recommend, rank and category fragments
 * kept in step with a RadioGroup of tab buttons. Checking a tab moves the pager, and selecting a
 * page checks the tab and recolors the tab text. Grid scroll callbacks from the pages set
 * topOffsetState, which page selection reads when styling. A check-in flow also runs through
 * server responses: the 10016 reward list opens a result dialog, its button requests user info
 * (10015), that leads to a sign-in dialog offering a share, and an OK activity result then
 * requests 10017 for the share reward. EventBus is registered in onCreate and unregistered in
 * onDestroy, and string events from it switch tabs.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.adapter.MainPagerAdapter;
import com.android.comicsisland.bean.SignShareBean;
import com.android.comicsisland.bean.SignSkusBean;
import com.android.comicsisland.fragment.CategoryFragment;
import com.android.comicsisland.fragment.RankTabFragment;
import com.android.comicsisland.fragment.RecommendFragment;
import com.android.comicsisland.firebase.FirebaseAnalyticsHelper;
import com.android.comicsisland.loginandshare.ShareHelper;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DialogUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.RadioGroupUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.view.CheckResultDialog;
import com.android.comicsisland.view.GetDaodanDialog;
import com.android.comicsisland.view.SignInDialog;
import com.peltario.comic.compoents.widget.AspectRatioImageView;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BookStoreActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    public static final String bookListTag = "bookList";
    public static final String animatorTag = "animator";
    /**
     * Posting this string on EventBus makes onEventMainThread switch to the list tab.
     */
    public static final String topListTag = "toplist";
    private static final String searchTabTag = "sctab";

    private ImageView searchButton;

    private RadioGroup tabGroup;
    private RadioButton recommendTab;
    private RadioButton categoryTab;

    private RadioButton listTab;
    /**
     * Id of the last tab handled by onCheckedChanged. The equality guard there stops a page change
     * from re-running the tab logic when onPageSelected checks the tab already recorded.
     */
    private int checkedId;
    private RelativeLayout rootView;

    public LinearLayout topLayout;


    //签到分享制霸
    private GetDaodanDialog daodanDialog;
    /**
     * presentCount and signDaysText hold the last skutype 4 entry of the sign-in response's skus
     * list, and handleShareResult parses them again, so it depends on handleSignInResult having
     * run first.
     */
    private String presentCount = "";
    private String signDaysText = "";
    /**
     * calcQuantity and signDays come from the check-in reward list in parseSignSkus and feed the
     * sign-in and fallback dialogs. They stay null until that response arrives.
     */
    private String calcQuantity;
    private String signDays;
    private SignInDialog signInDialog;
    private boolean guideEnabled = true;

    /**
     * 0 while the visible grid sits at its top and 1 once it has scrolled away; set by
     * onGridScrolled and read by onPageSelected.
     */
    private int topOffsetState;
    private ViewPager viewPager;

    /**
     * Page order here must match the child order of the tab RadioGroup, because tab and page are
     * matched by index in both directions.
     */
    public List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        showLevelDialog(34523);
        // Paired with the unregister in onDestroy; this activity receives String events in
        // onEventMainThread.
        EventBus.getDefault().register(this);
        fragments.add(new RecommendFragment());
        fragments.add(new RankTabFragment());
        fragments.add(new CategoryFragment());
        tabGroup = (RadioGroup) findViewById(R.id.tab);
        tabGroup.setOnCheckedChangeListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A limit equal to the page count (3) keeps every fragment alive when switching tabs,
        // instead of the default of one page on each side.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(this);

        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(),fragments));
        bindViews();
        // Checking the first tab fires onCheckedChanged, which records checkedId and moves the
        // pager to page 0; the pager's onPageSelected then styles the tab buttons bound above.
        tabGroup.check(R.id.nav_tabGroup_recommend);
    }

    /**
     * Overlays a full-screen guide image on rootView, so bindViews must have run first. The
     * overlay stays until tapped, and only a tap writes the has_show_sex_guideImage flag.
     */
    private void showSexGuide() {

        AspectRatioImageView imageView = new AspectRatioImageView(getApplicationContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setAspectRatio(1.77f);
        imageView.setBackgroundResource(R.drawable.sex_guide);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                rootView.removeView(imageView);
                putBooleanPref("has_show_sex_guideImage", true);
            }
        });
    }

    /**
     * Estimates the pixels scrolled by assuming every row has the height of the first visible one:
     * the first visible position times that height, plus how far that row's top sits above the
     * grid. Example: position 3, height 200 and top -50 give 600 + 50 = 650. At least one item
     * must be laid out, since the view found for the first position is used directly.
     */
    public int getScrollOffset(GridLayoutManager layoutManager) {
        int first = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(first);
        int top = view.getTop();
        return first * view.getHeight() - top;
    }

    private void bindViews() {
        topLayout = (LinearLayout) findViewById(R.id.topLay);
        rootView = (RelativeLayout) findViewById(R.id.bookStore_rootView);

        recommendTab = (RadioButton) findViewById(R.id.nav_tabGroup_recommend);
        listTab = (RadioButton) findViewById(R.id.nav_tabGroup_list);
        categoryTab = (RadioButton) findViewById(R.id.nav_tabGroup_category);

        searchButton = (ImageView) findViewById(R.id.main_search);
    }

    /**
     * A zero or negative estimate counts as resting at the top and only clears topOffsetState.
     * Otherwise the state becomes 1, and the search icon and recommend-highlighted tab colors are
     * applied only when offSet is below -10, so -15 recolors and -5 does not.
     */
    public void onGridScrolled(GridLayoutManager layoutManager, int offSet) {
        if (getScrollOffset(layoutManager) <= 0) {
            topOffsetState = 0;
        } else {
            topOffsetState = 1;
            if (offSet < -10) {
                searchButton.setImageResource(R.drawable.btn_search_color);
                recommendTab.setTextColor(getResources().getColor(R.color.new_text_color5));
                listTab.setTextColor(getResources().getColor(R.color.c3));
                categoryTab.setTextColor(getResources().getColor(R.color.c3));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Null responses are dropped before dispatch. 10016 carries the check-in reward list, 10015
     * the sign-in result from requestUserInfo, and 10017 the share result requested in
     * onActivityResult.
     */
    @Override
    protected void onResponse(String json, int eventType) {
        super.onResponse(json, eventType);
        if (json == null)
            return;
        if (eventType == 10016) {
            parseSignSkus(json);
        } else if (eventType == 10015) {
            handleSignInResult(json);
        } else if (eventType == 10017) {
            handleShareResult(json);
        }
    }

    /**
     * Handles the check-in reward list. On code 200 it parses info.data, keeps the last entry
     * whose skutype is "4", stamps the check time in preferences, shows the result dialog and
     * posts "checked" on EventBus. Any other code does nothing, and an exception thrown while
     * parsing, for example from a null list or skutype, is logged and no dialog appears.
     */
    public void parseSignSkus(String result) {
        try {
            if ("200".equals(CommonUtils.getJsonValue(result, "code"))) {
                String info = CommonUtils.getJsonValue(result, "info");
                String skusString = CommonUtils.getJsonValue(info, "data");
                List<SignSkusBean> list = JsonUtils2.fromJson(skusString, new TypeToken<ArrayList<SignSkusBean>>() {
                }.getType());
                for (int i = 0; i < list.size(); i++) {
                    String skutype = list.get(i).skutype;
                    if (skutype.equals("4")) {
                        calcQuantity = list.get(i).calcquantity;
                        signDays = list.get(i).days;
                    }
                }
                putStringPref("login_check", CommonUtils.getCurrentTime());
                final CheckResultDialog dialog = new CheckResultDialog(this);
                dialog.setOnCheckClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestUserInfo();
                    }
                });
                dialog.show();
                // This activity's own onEventMainThread also receives this string and ignores it,
                // since it matches neither tag handled there.
                EventBus.getDefault().post("checked");
                // Per-user preferences keyed by the current uid record the check time and clear
                // the pending-check flag.
                PrefsUtils.putUserValue(BookStoreActivity.this, "is_login_check_time", ApiConstants.CURRENT_USER.uid, CommonUtils.getCurrentTime());
                PrefsUtils.putUserValue(BookStoreActivity.this, "is_login_check", ApiConstants.CURRENT_USER.uid, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the signed-in user's info with event type 10015. When the request fails, the
     * fallback dialog is shown with the reward values saved by parseSignSkus.
     */
    public void requestUserInfo() {
        RequestApi.requestUserInfo(BookStoreActivity.this, ApiConstants.CURRENT_USER, new RequestApi.FailureCallback() {
            @Override
            public void onFailure() {
                showDaodanDialog(calcQuantity, signDays);
            }
        }, true, 10015);
    }

    /**
     * EventBus delivers String events here on the main thread. The list tag checks the list tab,
     * and its onCheckedChanged moves the pager there. "genres" sets page 2 directly, and
     * onPageSelected then checks the category tab.
     */
    public void onEventMainThread(String type) {
        if (type != null) {
            if (topListTag.equals(type)) {
                tabGroup.check(R.id.nav_tabGroup_list);
                categoryTab.setTextColor(getResources().getColor(R.color.c3));
                recommendTab.setTextColor(getResources().getColor(R.color.c3));
                listTab.setBackgroundResource(R.drawable.main_tab_bg_selector);
            } else if ("genres".equals(type)) {
                viewPager.setCurrentItem(2);
            }
        }
    }


    /**
     * Moves the pager to the page whose index equals the checked button's child position, then
     * tracks analytics for the book list and recommend tabs. Because onPageSelected checks the tab
     * again, the id guard keeps the two callbacks from repeating this work.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (this.checkedId == checkedId)
            return;
        this.checkedId = checkedId;
        viewPager.setCurrentItem(RadioGroupUtils.indexOfChildId(tabGroup, checkedId));
        if (checkedId == R.id.nav_tabGroup_bookList) {
            AppUtils.trackEvent2(this, "44");
        } else if (checkedId == R.id.nav_tabGroup_recommend) {
            AppUtils.trackEvent2(this, "41");
            FirebaseAnalyticsHelper.getInstance(this).logEvent("Hotoon_Featured", "点击顶部推荐Featured按钮事件");
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Checks the tab at the same child index, then styles the tabs. The recommend tab's background
     * is reset except on page 0 while the grid is at its top. In both offset states the selected
     * page's tab text gets new_text_color5 and the rest get c3 (page 0 recommend, page 1 list, any
     * other category). Pages 1 and 2 also reset their own tab background and log a selection
     * event.
     */
    @Override
    public void onPageSelected(int position) {
        // Positions past the last tab button skip the tab check, but the styling below still runs.
        if(position < tabGroup.getChildCount()){
            int newCheckedId = RadioGroupUtils.getChildIdAt(tabGroup, position);
            tabGroup.check(newCheckedId);
            View child = tabGroup.getChildAt(position);
            if(child instanceof RadioButton){
                String btnText = ((RadioButton) child).getText().toString();
                if(!btnText.contains("榜单") && btnText.contains("分类")) {
                }
            }
        }

        if (position != 0 || topOffsetState != 0) {
            recommendTab.setBackgroundResource(R.drawable.main_tab_bg_selector);
        }
        if (topOffsetState == 0) {
            if (position == 0) {
                setTabTextColor(recommendTab, R.color.new_text_color5);
                setTabTextColor(listTab, R.color.c3);
                setTabTextColor(categoryTab, R.color.c3);
            } else if (position == 1) {
                setTabTextColor(recommendTab, R.color.c3);
                setTabTextColor(listTab, R.color.new_text_color5);
                setTabTextColor(categoryTab, R.color.c3);
            }else{
                setTabTextColor(recommendTab, R.color.c3);
                setTabTextColor(listTab, R.color.c3);
                setTabTextColor(categoryTab, R.color.new_text_color5);
            }
        } else if (position == 0) {
            setTabTextColor(recommendTab, R.color.new_text_color5);
            setTabTextColor(listTab, R.color.c3);
            setTabTextColor(categoryTab, R.color.c3);
        } else if (position == 1) {
            setTabTextColor(recommendTab, R.color.c3);
            setTabTextColor(listTab, R.color.new_text_color5);
            setTabTextColor(categoryTab, R.color.c3);
        }else{
            setTabTextColor(recommendTab, R.color.c3);
            setTabTextColor(listTab, R.color.c3);
            setTabTextColor(categoryTab, R.color.new_text_color5);
        }
        if(position == 1){
            listTab.setBackgroundResource(R.drawable.main_tab_bg_selector);
            FirebaseAnalyticsHelper.getInstance(this).logEvent("Hotoon_Top", "点击顶部榜单Top按钮事件");
        }else if(position == 2){
            categoryTab.setBackgroundResource(R.drawable.main_tab_bg_selector);
            FirebaseAnalyticsHelper.getInstance(this).logEvent("Hotoon_Genres", "点击顶部分类Genres按钮事件");
        }
    }

    private void setTabTextColor(TextView tabTv, int resId){
        tabTv.setTextColor(getResources().getColor(resId));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * A first, non-repeated back press returns false without reaching super.onKeyDown. Repeated
     * back events and all other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Logs the search tap and opens the search screen with the argument "1". The View parameter
     * lets it be bound as a click handler.
     */
    public void startSreach(View v) {
        FirebaseAnalyticsHelper.getInstance(this).logEvent("Hotoon_Search", "点击书城页Search按钮进入Search页面");
        SearchActivity.start3(this,"1");
    }
    /**
     * Handles the 10015 response: on code 200 it reads info.skus and takes the last skutype 4
     * entry's quantity and days. A present count above zero shows the success dialog that offers
     * sharing. Zero, a non-200 code, or any exception, such as parseInt on a missing or
     * non-numeric value, falls back to the daodan dialog. Example: quantity "5" and days "7" give
     * a bean with present 5, so the button text shows 5.
     */
    public void handleSignInResult(String result) {
        try {
            String code = CommonUtils.getJsonValue(result, "code");
            if ("200".equals(code)) {
                String infoJson = CommonUtils.getJsonValue(result, "info");
                String skusString = CommonUtils.getJsonValue(infoJson, "skus");
                List<SignSkusBean> list = JsonUtils2.fromJson(skusString, new TypeToken<ArrayList<SignSkusBean>>() {
                }.getType());
                for (int i = 0; i < list.size(); i++) {
                    String skutype = list.get(i).skutype;
                    if (skutype.equals("4")) {
                        presentCount = list.get(i).calcquantity;
                        signDaysText = list.get(i).days;
                    }
                }
                SignShareBean signShareBean = new SignShareBean(Integer.parseInt(signDaysText), Integer.parseInt(presentCount));
                if (signShareBean.getPresent() > 0) {
                    // The gift and validity lines use the reward-list values from parseSignSkus;
                    // only the button text uses this response's present count.
                    showSignInSuccessDialog(signShareBean, calcQuantity, signDays);
                } else {
                    showDaodanDialog(calcQuantity, signDays);
                }
            } else {
                showDaodanDialog(calcQuantity, signDays);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showDaodanDialog(calcQuantity, signDays);
        }
    }

    /**
     * Handles the 10017 response. On code 200 it rebuilds the bean from the values saved by
     * handleSignInResult and shows the share-success dialog if the present is positive. If those
     * fields still hold their empty defaults, parseInt throws and the exception is only logged.
     */
    public void handleShareResult(String result) {
        try {
            String code = CommonUtils.getJsonValue(result, "code");
            if ("200".equals(code)) {
                SignShareBean signShareBean = new SignShareBean(Integer.parseInt(signDaysText), Integer.parseInt(presentCount));
                if (signShareBean != null && signShareBean.getPresent() > 0) {
                    showSignShareSuccessDialog(signShareBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the dialog in signInDialog so onDestroy can dismiss it. The button closes it and
     * shares with way "signshare" and platform code 10002. The finishing check avoids attaching a
     * window to an activity that is going away.
     */
    public void showSignInSuccessDialog(SignShareBean bean, String calc, String daystext) {
        signInDialog = new SignInDialog(this);
        signInDialog.setTitle(getResources().getString(R.string.sigin_suc_title));
        signInDialog.setGift(String.format(getResources().getString(R.string.sigin_gift_tip), calc));
        signInDialog.setValidDate(String.format(getResources().getString(R.string.validDate_days), daystext));
        signInDialog.setBtnText(String.format(getResources().getString(R.string.sigin_share_btn_text), bean.getPresent() + ""));
        signInDialog.setCancelable(true);
        signInDialog.setCanceledOnTouchOutside(true);
        signInDialog.setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInDialog.dismiss();
                shareToPlatform("signshare", 10002);
            }
        });
        if (!isFinishing()) {
            signInDialog.show();
        }
    }

    /**
     * Builds the fallback dialog from the given reward values and keeps it for dismissal in
     * onDestroy. It is not shown while the activity is finishing.
     */
    public void showDaodanDialog(String calc, String days) {
        daodanDialog = new GetDaodanDialog(this, calc, days);
        if (!isFinishing()) {
            daodanDialog.show();
        }
    }

    /**
     * Reuses the signInDialog field in state 2. Unlike the sign-in dialog, the gift and validity
     * lines come from the bean, and the button only closes it.
     */
    public void showSignShareSuccessDialog(SignShareBean bean) {
        signInDialog = new SignInDialog(this);
        signInDialog.setState(2);
        signInDialog.setTitle(getResources().getString(R.string.sigin_share_suc_title));
        signInDialog.setGift(String.format(getResources().getString(R.string.sigin_gift_tip), bean.getPresent() + ""));
        signInDialog.setValidDate(String.format(getResources().getString(R.string.validDate_days), bean.getDays() + ""));
        signInDialog.setBtnText(getResources().getString(R.string.know));
        signInDialog.setCancelable(true);
        signInDialog.setCanceledOnTouchOutside(true);
        signInDialog.setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInDialog.dismiss();
            }
        });
        if (!isFinishing()) {
            signInDialog.show();
        }
    }

    /**
     * Passes the share text, a download page link and a logo image link to ShareHelper, along with
     * the share way and platform code.
     */
    public void shareToPlatform(String shareWay, int platform) {
        ShareHelper.share(this, shareWay,
                platform, getResources().getString(R.string.sharesoftcontent),
                "https://m.download.example/download.html",
                "http://images.example/book/logo/logo3.jpg");
    }

    /**
     * Any OK result, whatever its request code, triggers the user fans request as event 10017 with
     * no failure callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            RequestApi.requestUserFans(this, ApiConstants.CURRENT_USER, null, true, 10017);
        }
    }

    /**
     * Dismisses both sign-in flow dialogs so they do not outlive the activity's window, and
     * unregisters from EventBus to match the register in onCreate.
     */
    @Override
    public void onDestroy() {
        DialogUtils.dismiss(signInDialog);
        DialogUtils.dismiss(daodanDialog);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Exceptions from the default back handling are caught and dropped so a back press cannot
     * crash the screen.
     */
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
        }
    }
}
