/*
 * Shows a grid of comic categories above a ViewPager with one list page per category, plus a
 * RadioGroup of ranking tabs. The category list comes from a single GET query. finishQuery routes
 * it by request code into parseCategories, which fills the adapter and builds the pages in the
 * same order, so category index i and page i match. Tapping a category and swiping a page both go
 * through the same steps: clear the old highlight, mark the new one, update currentCategoryId, and
 * pass the category's id and name to that page. initViews must run before loadCategories, because
 * the load uses stateView and the parse fills views made in initViews.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.android.comicsisland.adapter.CategoryLeftAdapter;
import com.android.comicsisland.adapter.FragmentListAdapter;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.CategoryLeftBean;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.firebase.FirebaseAnalyticsHelper;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.MultiStateView;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.c_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.peltario.comic.bubble.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseQueryFragment implements RadioGroup.OnCheckedChangeListener {

    private CategoryLeftAdapter categoryAdapter;
    private RecyclerView recyclerView;
    private MultiStateView stateView;
    private ViewPager viewPager;
    private FragmentListAdapter<List<VisitBookModel>> pagerAdapter;
    private RadioGroup tabGroup;
    private DisplayImageOptions imageOptions;
    /**
     * Request code for the category query; failQuery and finishQuery compare against it so that
     * only this request changes the state view or triggers parsing.
     */
    private int reqCodeCategory = 111;
    private int reqCodeOther = 222;
    /**
     * Holds the id of the highlighted category. A tap on the category whose id matches it returns
     * early. The first parsed entry sets it, and every later selection updates it.
     */
    public String currentCategoryId = "";
    /**
     * Numeric string for the checked ranking tab. reportTabStatistics parses it with
     * Integer.parseInt, so it must stay a plain integer.
     */
    public String tabType = "1";
    /**
     * Holds one TabListFragment per parsed category, indexed like the adapter data, so
     * updateSelectedCategory and onCheckedChanged can look a page up by its category index.
     */
    private List<Fragment> fragments=new ArrayList<>();
    /**
     * Holds the RadioGroup id handled last. It starts at 0, so the first check made in initViews
     * is never skipped as a repeat.
     */
    private int checkedTab = 0;
    public View topView;
    /**
     * Set only by category item clicks; reportTabStatistics reads it to pick the category sent
     * with the tab event.
     */
    private int selectedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.drawable.loading_bookrack);
        registIntoPageTagAction(34537);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.comics.hotoon.oversea.R.layout.layout_fragment_category, null);
    }

    public void initViews(){
        topView = getView().findViewById(com.comics.hotoon.oversea.R.id.category_topView);
        viewPager=(ViewPager)getView().findViewById(com.comics.hotoon.oversea.R.id.categorylist_viewPager);
        // Keeps three pages on each side of the current one alive, so nearby category lists are
        // not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(pageChangeListener);
        stateView = (MultiStateView) getView().findViewById(com.comics.hotoon.oversea.R.id.recycle_stateview);
        recyclerView = (RecyclerView)getView().findViewById(com.comics.hotoon.oversea.R.id.left_recyclerview);
        categoryAdapter = new CategoryLeftAdapter(com.comics.hotoon.oversea.R.layout.category_top_item);
        categoryAdapter.a(new c_2.e() {
            @Override
            public void OnItemClick(View view, int position) {
                // Later lookups in this handler use the index from d(position), but the pager
                // below is moved with the raw click position.
                selectedPosition = categoryAdapter.d(position);
                //已经选中的不再请求
                if (categoryAdapter.c(selectedPosition)==null || currentCategoryId.equals(String.valueOf(((CategoryLeftBean)categoryAdapter.c(selectedPosition)).id))) {
                    return;
                }
                // Clears every row whose selected flag is "1" and refreshes only those rows, so
                // the old highlight disappears without redrawing the whole grid.
                for (int i = 0; i < categoryAdapter.b(); i++) {
                    //取消选中状态
                    if (((CategoryLeftBean)categoryAdapter.c(i)).selected.equals("1")) {
                        ((CategoryLeftBean)categoryAdapter.c(i)).selected = "0";
                        categoryAdapter.notifyItemChanged(i);
                    }
                }
                ((CategoryLeftBean)categoryAdapter.c(selectedPosition)).selected = "1";
                categoryAdapter.notifyItemChanged(selectedPosition);
                currentCategoryId = ((CategoryLeftBean)categoryAdapter.c(selectedPosition)).id;
                // If this changes the page, onPageSelected fires and repeats the highlight and
                // filter steps for that position.
                viewPager.setCurrentItem(position);
                updateSelectedCategory(selectedPosition);
                // A click at position 0 logs an extra analytics event on top of the selection.
                if(position==0){
                    FirebaseAnalyticsHelper.getInstance(getActivity()).logEvent("Genres_All","点击全部All按钮事件");
                }
            }
        });
        recyclerView.setAdapter(categoryAdapter);
        // Lays the category rows out in four columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        tabGroup = (RadioGroup)getView().findViewById(com.comics.hotoon.oversea.R.id.tab_group);
        tabGroup.setOnCheckedChangeListener(this);
        // Because checkedTab is still 0, this check runs onCheckedChanged in full. fragments is
        // still empty then, so no page is notified.
        tabGroup.check(com.comics.hotoon.oversea.R.id.tab_hot);
    }
    /**
     * Passes the id and name of category currentIndex to the page at the same index. Exceptions,
     * such as an index out of range before any pages exist or a page that is not a
     * TabListFragment, are printed and ignored.
     */
    private void updateSelectedCategory(int currentIndex){
            try {
                TabListFragment tabFragment = (TabListFragment) fragments.get(currentIndex);
                if (tabFragment != null) {
                    CategoryLeftBean bean = (CategoryLeftBean) categoryAdapter.c(currentIndex);
                    tabFragment.setFilter(bean.id, bean.name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
    @Override
    public void firstResumeVisible() {
        // Runs on the first visible resume only: builds the views, then starts the category
        // request that needs them.
        initViews();
        loadCategories();
    }

    @Override
    public void resumeVisible() {
        // Reloads on later resumes only when the adapter exists and b() reports 0, so a failed
        // first load gets another try.
        if (categoryAdapter != null&&categoryAdapter.b()==0) {
            loadCategories();
        }
    }

    @Override
    public void pauseVisible() {

    }

    private void loadCategories() {
        // The request starts only when no load is showing and the network is up. Otherwise the
        // else branch runs, and it shows the not-connected toast in both cases.
        if(!stateView.isLoadingView() && CommonUtils.isNetworkConnected(getActivity())){
            stateView.setViewState(MultiStateView.ViewState.LOADING);
            // reqParam is shared with the base query class, so it is cleared first to keep values
            // from an earlier request out of this one.
            reqParam.clear();
            reqParam.put("adgroupid", "131");
            reqParam.put("maxtargetmethod", "99");
            reqParam.put("platformtype",String.valueOf(platformType()));
            exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.GET_PROAD_PATH, false, reqCodeCategory);
        } else {
            ToastUtil.showShort(getActivity(), getString(com.comics.hotoon.oversea.R.string.net_not_connect));
            onLoadFailed();
        }
    }

    @Override
    protected void failQuery(Throwable t, String strMsg, int requestId, String strResult) {
        super.failQuery(t, strMsg, requestId, strResult);
        // Only a failed category request resets the state view; failures for other codes change
        // only what the base class handles.
        if(requestId == reqCodeCategory){
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
            onLoadFailed();
        }
    }

    @Override
    protected void finishQuery(String json, int requestCode) {
        super.finishQuery(json, requestCode);
        // The loading state ends for every request code, even one that is not parsed here.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        if(requestCode == reqCodeOther){

        }else if(requestCode == reqCodeCategory){
            parseCategories(json);
        }
    }

    /**
     * Expects a JSON object with "code" and "info". Only code "200" is accepted, and "info" is
     * parsed as a list of BookShopBannerBean. Each entry's targetargument becomes a category id
     * and its name the label. Any exception during parsing leaves the views as they are.
     */
    private void parseCategories(String json) {
        try {
            String code = CommonUtils.getJsonValue(json, "code");
            if ("200".equals(code)) {
                String tagJson = CommonUtils.getJsonValue(json, "info");
                // Rejects "info" values of two characters or fewer, such as an empty array "[]",
                // before Gson runs.
                if (!TextUtils.isEmpty(tagJson)&&tagJson.length()>2) {
                    List<BookShopBannerBean> bannerbeans = JsonUtils2.fromJson(tagJson,
                            new TypeToken<ArrayList<BookShopBannerBean>>() {
                            }.getType());
                    if (bannerbeans == null)
                        return;
                    if (bannerbeans.isEmpty())
                        return;
                    List<CategoryLeftBean> topDatas = new ArrayList<>();
                    for (int i = 0; i < bannerbeans.size(); i++) {
                        // Entry 0 is created with selected "1" and becomes currentCategoryId, so
                        // the first category starts highlighted and matches pager page 0.
                        if (i == 0) {
                            currentCategoryId = bannerbeans.get(i).targetargument;
                            topDatas.add(new CategoryLeftBean(bannerbeans.get(i).targetargument, bannerbeans.get(i).name, "1"));
                        } else {
                            topDatas.add(new CategoryLeftBean(bannerbeans.get(i).targetargument, bannerbeans.get(i).name));
                        }

                    }
                    categoryAdapter.d(topDatas);
                    // Builds one page per category with the "subject" and "subject_name"
                    // arguments. For example, three entries give pages 0, 1 and 2 for categories
                    // 0, 1 and 2.
                    for (int i = 0; i < topDatas.size(); i++) {
                        Bundle bundle = new Bundle();
                        bundle.putString("subject", topDatas.get(i).id);
                        bundle.putString("subject_name", topDatas.get(i).name);
                        TabListFragment tabFragment = new TabListFragment();
                        tabFragment.setArguments(bundle);
                        fragments.add(tabFragment);
                    }
                    pagerAdapter = new FragmentListAdapter<>(getActivity().getSupportFragmentManager(), fragments);
                    viewPager.setAdapter(pagerAdapter);
                    // Page 0 is shown after setAdapter without firing onPageSelected, so its
                    // filter is applied here directly.
                    updateSelectedCategory(0);
                }
            }
        } catch (Exception e) {
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Runs on swipes and on setCurrentItem calls that change the page. It resets every
            // selected flag, marks the page's category, and redraws the whole grid, so the
            // highlight always follows the visible page.
            for (int i = 0; i < categoryAdapter.b(); i++) {
                //取消选中状态
                ((CategoryLeftBean)categoryAdapter.c(i)).selected = "0";
            }
            ((CategoryLeftBean)categoryAdapter.c(position)).selected = "1";
            categoryAdapter.notifyDataSetChanged();
            currentCategoryId = ((CategoryLeftBean)categoryAdapter.c(position)).id;
            viewPager.setCurrentItem(position);
            updateSelectedCategory(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    //加载失败的回调
    public void onLoadFailed() {
    }

    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeats loadCategories, with the same loading and network checks.
            loadCategories();
        }
    };
    View.OnClickListener settingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetworkSettingsUtils.openNetworkSettings(getActivity());
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ignores a check of the tab that is already active, so the analytics event and the page
        // notification run only on a real change.
        if (checkedTab == checkedId)
            return;
        switch (checkedId) {
            case com.comics.hotoon.oversea.R.id.tab_hot:
                tabType = "1";
                checkedTab = com.comics.hotoon.oversea.R.id.tab_hot;
                break;
            case com.comics.hotoon.oversea.R.id.tab_favorite:
                tabType = "2";
                checkedTab = com.comics.hotoon.oversea.R.id.tab_favorite;
                break;
            default:
                break;
        }
        reportTabStatistics();
        // Notifies the visible page with onActivityResult, request 0 and result 1, but only when
        // that page index exists in fragments.
        if (fragments != null && viewPager.getCurrentItem()<fragments.size()) {
            Fragment f = fragments.get(viewPager.getCurrentItem());
            if (f != null) {
                f.onActivityResult(0, 1, new Intent());
            }
        }
    }

    public void reportTabStatistics(){
        String tabName = null;
        // Tabs 1 to 4 each get a fixed name; any other value leaves tabName null.
        int tabTypeInt = Integer.parseInt(tabType);
        if (tabTypeInt == 1) {
            tabName = "推荐";
        } else if (tabTypeInt == 2) {
            tabName = "人气";
        } else if (tabTypeInt == 3) {
            tabName = "完结";
        } else if (tabTypeInt == 4) {
            tabName = "免费";
        }
        if(categoryAdapter.c(selectedPosition)!=null){
            // The sent tab index is zero-based. For example, tabType "2" gives tabTypeInt 2, so
            // "1" is reported together with that tab's name.
            AppUtils.trackEvent(getActivity(), "43", null, ((CategoryLeftBean)categoryAdapter.c(selectedPosition)).id, ((CategoryLeftBean)categoryAdapter.c(selectedPosition)).name, String.valueOf(tabTypeInt-1), tabName);
        }
    }
}
