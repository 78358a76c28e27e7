/*
 * Builds the novel tab: a fixed row of four shortcut icons, plus a list of recommendation sections
 * fetched from the server. onActivityCreated calls initViews, which wires the views and calls
 * loadData, which sends a token-authenticated GET. The reply arrives in finishQuery or failQuery.
 * A good reply is parsed into NovelOverBean groups, and addSections turns each group into an
 * inflated section appended to bookListLayout. stateView switches between content and an error
 * view whose retry button calls loadData again.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.story.NovelMoreListActivity;
import com.android.comicsisland.activity.story.StoryCategoryActivity;
import com.android.comicsisland.activity.story.StoryDetailActivity;
import com.android.comicsisland.activity.story.StorySearchActivity;
import com.android.comicsisland.activity.story.StoryTopListActivity;
import com.android.comicsisland.bean.NovelBean;
import com.android.comicsisland.bean.NovelOverBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.widget.MultiStateView;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.peltario.comic.bubble.BubbleStoryMainActivity;

import java.util.ArrayList;
import java.util.List;

public class NovelTabFragment extends BaseQueryFragment implements View.OnClickListener{
    /**
     * Switches between loading, content and error layouts. showErrorState finds its retry and
     * settings buttons inside it.
     */
    private MultiStateView stateView;
    /**
     * Shared by every cover image in both section types, so it is built once in initViews before
     * any section is added.
     */
    private DisplayImageOptions imageOptions;
    /**
     * bookListLayout is the vertical container that every recommendation section is appended to.
     * The other four are the shortcut icons that onClick dispatches on.
     */
    private LinearLayout bookListLayout,categoryLayout,searchLayout,popularityLayout,fineLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment under a page tag through the base class. The call sits in
        // onCreate so it happens once per fragment instance.
        registIntoPageTagAction(34538);
    }

    /**
     * The visibility hooks required by the base class are left empty. Loading is driven by
     * onActivityCreated and the retry button instead.
     */
    @Override
    public void firstResumeVisible() {
    }

    @Override
    public void resumeVisible() {
    }

    @Override
    public void pauseVisible() {
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_novel, container,false);
    }

    private void initViews(){
        // Images skip the memory cache but are cached on disk. RGB_565 stores 2 bytes per pixel
        // instead of ARGB_8888's 4, so a 300x400 cover takes about 240 KB instead of 480 KB.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.whites)
                .showImageForEmptyUri(R.color.whites)
                .showImageOnFail(com.peltario.comic.bubble.R.drawable.loading_bookrack)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) //设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .build();
        // getView() is only non-null after onCreateView has returned, which is why initViews runs
        // from onActivityCreated rather than onCreate.
        stateView = (MultiStateView) getView().findViewById(R.id.tabBookList_stateview);
        bookListLayout=(LinearLayout)getView().findViewById(R.id.book_list);
        categoryLayout=(LinearLayout)getView().findViewById(R.id.novel_icon_catagery);
        searchLayout=(LinearLayout)getView().findViewById(R.id.novel_icon_search);
        popularityLayout=(LinearLayout)getView().findViewById(R.id.novel_icon_popularity);
        fineLayout=(LinearLayout)getView().findViewById(R.id.novel_icon_fine);
        categoryLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        popularityLayout.setOnClickListener(this);
        fineLayout.setOnClickListener(this);
        // Loading starts only after all views and listeners exist, because finishQuery and
        // failQuery use stateView and bookListLayout.
        loadData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * Requests the tab's sections with viewtype "6", using the request-parameter map inherited
     * from the base class. With no network nothing is sent and no state change happens here, so
     * the stateView keeps its current state.
     */
    private void loadData(){
        if(CommonUtils.isNetworkAvailable(getActivity())) {
            try {
                // The parameter map is shared by queries through the base class, so leftover keys
                // from an earlier request are cleared first.
                reqParam.clear();
                reqParam.put("viewtype", "6");
                exeGetQueryAddToken(ApiConstants.API_BASE_URL + ApiConstants.CUSTOMER_VIEW_PATH, false, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void failQuery(Throwable t, String strMsg, int errorNo, String path) {
        super.failQuery(t, strMsg, errorNo, path);
        // Only error number -1 switches to the error view. Failures reported with any other number
        // leave the current state as it is.
        if (errorNo == -1) {
            showErrorState();
        }
    }

    @Override
    protected void finishQuery(String content, int flag) {
        super.finishQuery(content, flag);
        // Moves off the loading view before the reply is judged. The branches below may still
        // replace it with the error view.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        try {
            String code=CommonUtils.getJsonString(content,"code");
            // Empty content, or a "code" field other than "200", counts as failure. For example, a
            // body whose code is "500" shows the error view and adds no sections.
            if (TextUtils.isEmpty(content)||!"200".equals(code)) {
                showErrorState();
                return;
            } else {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
            }
            String info = CommonUtils.getJsonString(content, "info");
            // A successful reply without "info" leaves the content view showing with no sections
            // added.
            if (TextUtils.isEmpty(info)) {
                return;
            }
            List<NovelOverBean> novellist = JsonUtils2.fromJson(info, new TypeToken<ArrayList<NovelOverBean>>() {
            }.getType());
            if (novellist != null && !novellist.isEmpty()) {
                addSections(novellist);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorState();
            return;
        }
    }

    /**
     * Dispatches each group in server order. Type "3" needs at least 3 books and type "5" at least
     * 6, and other types are skipped. For example, groups [type 3 with 4 books, type 5 with 5
     * books, type 3 with 3 books] give two three-book sections: the first shows only its first 3
     * books, and the type 5 group is dropped. Sections are appended, so each successful load adds
     * to what is already there.
     */
    private void addSections(List<NovelOverBean> novellist){
        for (int i = 0;i < novellist.size();i++) {
            if (novellist.get(i).novelviewtype.equals("3")){
                if (novellist.get(i).novellist != null &&!novellist.get(i).novellist.isEmpty()&& novellist.get(i).novellist.size()>=3){
                    addThreeItemSection(novellist.get(i));
                }
            } else if (novellist.get(i).novelviewtype.equals("5")){
                if (novellist.get(i).novellist != null &&!novellist.get(i).novellist.isEmpty()&& novellist.get(i).novellist.size()>=6){
                    addSixItemSection(novellist.get(i));
                }
            }
            bookListLayout.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps on the four shortcut icons to their activities, and the checkConnected id to
        // the system network settings.
        switch (v.getId()){
            case R.id.novel_icon_catagery:
                startActivity(new Intent(getActivity(), StoryCategoryActivity.class));
                break;
            case R.id.novel_icon_search:
                startActivity(new Intent(getActivity(), StorySearchActivity.class));
                break;
            case R.id.novel_icon_popularity:
                startActivity(new Intent(getActivity(), StoryTopListActivity.class));
                break;
            case R.id.novel_icon_fine:
                Intent i = new Intent(getActivity(), BubbleStoryMainActivity.class);
                // Reads the user id from ApiConstants.CURRENT_USER, so that object must be set
                // before this icon is tapped.
                i.putExtra("uid", ApiConstants.CURRENT_USER.uid);
                startActivity(i);
                break;
            case R.id.checkConnected:
                NetworkSettingsUtils.openNetworkSettings(getActivity());
                break;
        }
    }

    /**
     * Retries only when no load is already running and the network is up. Otherwise showErrorState
     * runs again, so the error view stays and its buttons are rebound.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!stateView.isLoadingView() && CommonUtils.isNetworkAvailable(getActivity())) {
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                loadData();
            }else{
                showErrorState();
            }
        }};

    View.OnClickListener checkConnectedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetworkSettingsUtils.openNetworkSettings(getActivity());
        }};

    /**
     * Switches to the error layout first and then looks up its buttons inside stateView. Listeners
     * are rebound on every call, so repeated calls are harmless.
     */
    public void showErrorState() {
        stateView.setViewState(MultiStateView.ViewState.ERROR);
        stateView.findViewById(com.peltario.radiusimage.R.id.repeat).setOnClickListener(retryClickListener);
        stateView.findViewById(R.id.checkConnected).setOnClickListener(checkConnectedClickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 三本两行推荐
     */
    private void addSixItemSection(final NovelOverBean novelOverBean){
        // The response callback can arrive after the fragment has left its activity. Without an
        // activity there is no inflater context, so the section is skipped.
        if (getActivity() == null || getActivity().isFinishing()){
            return;
        }
        try {
            // Inflated with no parent, so addView at the end gives it the container's default
            // layout parameters.
            View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.frag_tab_novel_recommend, null);
            TextView item = (TextView) itemLayout.findViewById(R.id.item_title);
            item.setText(novelOverBean.name);
            // Tapping the header opens the full list for this group, identified by its specialid.
            itemLayout.findViewById(R.id.text_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NovelMoreListActivity.class);
                    intent.putExtra("title", novelOverBean.name);
                    intent.putExtra("specialId", novelOverBean.specialid);
                    startActivity(intent);
                }
            });
            RelativeLayout layout1 = (RelativeLayout) itemLayout.findViewById(R.id.novel_over6_layout1);
            RelativeLayout layout2 = (RelativeLayout) itemLayout.findViewById(R.id.novel_over6_layout2);
            RelativeLayout layout3 = (RelativeLayout) itemLayout.findViewById(R.id.novel_over6_layout3);
            RelativeLayout layout4 = (RelativeLayout) itemLayout.findViewById(R.id.novel_over6_layout4);
            RelativeLayout layout5 = (RelativeLayout) itemLayout.findViewById(R.id.novel_over6_layout5);
            RelativeLayout layout6 = (RelativeLayout) itemLayout.findViewById(R.id.novel_over6_layout6);
            // Fits three covers per row after 75dp of margins. For example, on a 1080 px wide
            // screen at density 3, 75dp is 225 px, so each cell is (1080 - 225) / 3 = 285 px wide.
            int itemWidth = (screenWidth - DensityUtils.dip2px(getActivity(), 75.0F)) / 3;
            RelativeLayout[] itemViewArray = {layout1, layout2, layout3, layout4, layout5, layout6};
            setLayoutWidths(itemViewArray, itemWidth);

            ImageView image1 = (ImageView) itemLayout.findViewById(R.id.image1);
            ImageView image2 = (ImageView) itemLayout.findViewById(R.id.image2);
            ImageView image3 = (ImageView) itemLayout.findViewById(R.id.image3);
            ImageView image4 = (ImageView) itemLayout.findViewById(R.id.image4);
            ImageView image5 = (ImageView) itemLayout.findViewById(R.id.image5);
            ImageView image6 = (ImageView) itemLayout.findViewById(R.id.image6);
            // Indices 0 to 5 are safe only because addSections requires at least six books for
            // this section type. Books past the sixth are ignored.
            imageLoader.displayImage(novelOverBean.novellist.get(0).coverurl, image1, imageOptions, null);
            imageLoader.displayImage(novelOverBean.novellist.get(1).coverurl, image2, imageOptions, null);
            imageLoader.displayImage(novelOverBean.novellist.get(2).coverurl, image3, imageOptions, null);
            imageLoader.displayImage(novelOverBean.novellist.get(3).coverurl, image4, imageOptions, null);
            imageLoader.displayImage(novelOverBean.novellist.get(4).coverurl, image5, imageOptions, null);
            imageLoader.displayImage(novelOverBean.novellist.get(5).coverurl, image6, imageOptions, null);

            TextView tx1 = (TextView) itemLayout.findViewById(com.google.android.gms.R.id.text1);
            TextView tx2 = (TextView) itemLayout.findViewById(com.facebook.R.id.text2);
            TextView tx3 = (TextView) itemLayout.findViewById(R.id.text3);
            TextView tx4 = (TextView) itemLayout.findViewById(R.id.text4);
            TextView tx5 = (TextView) itemLayout.findViewById(R.id.text5);
            TextView tx6 = (TextView) itemLayout.findViewById(R.id.text6);
            tx1.setText(novelOverBean.novellist.get(0).name);
            tx2.setText(novelOverBean.novellist.get(1).name);
            tx3.setText(novelOverBean.novellist.get(2).name);
            tx4.setText(novelOverBean.novellist.get(3).name);
            tx5.setText(novelOverBean.novellist.get(4).name);
            tx6.setText(novelOverBean.novellist.get(5).name);

            setItemClickListeners(itemViewArray, novelOverBean.novellist);
            // The view is added only after every field is filled. If any step throws, the empty
            // catch below drops the whole section and nothing half-built appears.
            bookListLayout.addView(itemLayout);

        } catch (Exception ex) {}
    }

    /**
     * 三本小说推荐
     */
    private void addThreeItemSection(final NovelOverBean novelOverBean){
        // Same detached-fragment guard as the six-book section.
        if (getActivity() == null || getActivity().isFinishing()){
            return;
        }
        try {
            View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.frag_tab_novel_hot, null);
            TextView item = (TextView) itemLayout.findViewById(R.id.item_title);
            item.setText(novelOverBean.name);
            itemLayout.findViewById(R.id.text_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NovelMoreListActivity.class);
                    intent.putExtra("title", novelOverBean.name);
                    intent.putExtra("specialId", novelOverBean.specialid);
                    startActivity(intent);
                }
            });
            // Unlike the six-book section, these cells keep the widths from their layout.
            RelativeLayout itemView1 =(RelativeLayout) itemLayout.findViewById(R.id.novel_over3_layout1);
            RelativeLayout itemView2 =(RelativeLayout) itemLayout.findViewById(R.id.novel_over3_layout2);
            RelativeLayout itemView3 =(RelativeLayout) itemLayout.findViewById(R.id.novel_over3_layout3);

            ImageView image1= (ImageView) itemLayout.findViewById(R.id.image1);
            ImageView image2= (ImageView) itemLayout.findViewById(R.id.image2);
            ImageView image3= (ImageView) itemLayout.findViewById(R.id.image3);
            // Indices 0 to 2 rely on addSections having required at least three books.
            imageLoader.displayImage(novelOverBean.novellist.get(0).coverurl, image1, imageOptions, null);
            imageLoader.displayImage(novelOverBean.novellist.get(1).coverurl, image2, imageOptions, null);
            imageLoader.displayImage(novelOverBean.novellist.get(2).coverurl, image3, imageOptions, null);

            TextView tx1 = (TextView) itemLayout.findViewById(R.id.bookname1);
            TextView tx2 = (TextView) itemLayout.findViewById(R.id.bookname2);
            TextView tx3 = (TextView) itemLayout.findViewById(R.id.bookname3);
            tx1.setText(novelOverBean.novellist.get(0).name);
            tx2.setText(novelOverBean.novellist.get(1).name);
            tx3.setText(novelOverBean.novellist.get(2).name);

            TextView autor1 = (TextView) itemLayout.findViewById(R.id.author1);
            TextView autor2 = (TextView) itemLayout.findViewById(R.id.author2);
            TextView autor3 = (TextView) itemLayout.findViewById(R.id.author3);
            autor1.setText(novelOverBean.novellist.get(0).author);
            autor2.setText(novelOverBean.novellist.get(1).author);
            autor3.setText(novelOverBean.novellist.get(2).author);

            TextView summary1=(TextView)itemLayout.findViewById(R.id.summary1);
            TextView summary2=(TextView)itemLayout.findViewById(R.id.summary2);
            TextView summary3=(TextView)itemLayout.findViewById(R.id.summary3);
            summary1.setText(novelOverBean.novellist.get(0).summary);
            summary2.setText(novelOverBean.novellist.get(1).summary);
            summary3.setText(novelOverBean.novellist.get(2).summary);
            // On API 19 and lower, any ellipsize setting is removed from the three summaries.
            // Newer versions keep the setting from the layout.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
                summary1.setEllipsize(null);
                summary2.setEllipsize(null);
                summary3.setEllipsize(null);
            }

            RelativeLayout[] itemViewArray = {itemView1, itemView2, itemView3};
            setItemClickListeners(itemViewArray, novelOverBean.novellist);
            // As in the six-book section, the view is attached last, so a failure in any earlier
            // step adds nothing.
            bookListLayout.addView(itemLayout);

        } catch (Exception ex) {}

    }

    /**
     * Changes the existing layout params in place and sets them again so the view lays out with
     * the new width. Every entry must be non-null and already have params, which inflated children
     * do.
     */
    private void setLayoutWidths(RelativeLayout[] array,int width){
        for (int i=0;i<array.length;i++){
            ViewGroup.LayoutParams layoutParams = array[i].getLayoutParams();
            layoutParams.width = width;
            array[i].setLayoutParams(layoutParams);
        }
    }

    /**
     * Cell i opens the book at novels index i, so novels must hold at least as many entries as the
     * array. The index is copied into a final local so each listener keeps its own position.
     */
    private void setItemClickListeners(RelativeLayout[] array,final List<NovelBean> novels){
        for (int i=0;i<array.length;i++){
            final int index = i;
            if (array[i] != null) {
                array[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), StoryDetailActivity.class);
                        // The detail screen takes the id as a string, so the numeric novelid is
                        // concatenated with "" to convert it.
                        intent.putExtra(StoryDetailActivity.STORY_ID_KEY,novels.get(index).novelid+"");
                        startActivity(intent);
                    }
                });
            } else {
                // Stops at the first missing cell, so cells after a null one get no listener.
                break;
            }
        }

    }

    /**
     * Accepts item clicks and ignores them. Nothing in this class attaches it to an adapter view.
     */
    class EmptyItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }
}
