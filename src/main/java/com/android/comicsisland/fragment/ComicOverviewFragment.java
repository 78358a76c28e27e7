/*
 * Shows one book's overview: its brief, update status, an optional video entry, an author row, and
 * two horizontal lists of related books (one by subject, one by author). A book handed to
 * setPendingBook is kept until firstResumeVisible looks up the views and, when the network is up,
 * binds it and posts a related-books query. The query result arrives in finishQuery, which fills
 * the two adapters. Views must exist before bindBook or finishQuery run, because both write
 * straight to the view fields. Clicks open the book, author or video detail screens, and onDestroy
 * detaches the listeners and releases both adapters.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.activity.AnimeDetailActivity;
import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.adapter.BookCoverAdapter;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.RecommendBean;
import com.android.comicsisland.bean.RemLikeBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.ImageOptions;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.peltario.radiusimage.CircleImageView;
import com.android.comicsisland.widget.ExpandTextView;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.SpaceItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the most recent non-null book offered in pendingBook, and the book actually shown in book;
 * related-book results update the two list sections in place.
 */
public class ComicOverviewFragment extends BaseQueryFragment2 <BigBookBean> implements View.OnClickListener {
    private View rootView;
    private RecyclerView authorComicList;
    private RecyclerView hotList;
    /**
     * Not filled item by item: each successful response with a non-empty subject list replaces
     * this reference outright.
     */
    private List<RecommendBean> hotBooks = new ArrayList(0);
    private List<RecommendBean> authorBooks = new ArrayList();
    /**
     * Only setPendingBook assigns this, and only with non-null values, so it keeps the last book
     * offered; firstResumeVisible and retryLoad bind it.
     */
    private BigBookBean pendingBook;
    /**
     * Assigned only by bindBook; loadRelatedBooks, openAuthorDetail and openAnimePlay do nothing
     * while it is still null.
     */
    private BigBookBean book;
    //
    private ExpandTextView briefView;
    private View briefLine;
    private TextView updateCycleView;
    private TextView authorView;
    private CircleImageView authorHeadIcon;
    private View updateTipLayout;
    //
    private View animPlayLayout;
    private View animPlayLayGap;
    private View authorLayout;
    private View hotListGap;
    private TextView hotListTitle;
    private View authorComicListGap;
    private TextView authorComicListTitle;
    //
    private BookCoverAdapter hotListAdapter;
    private BookCoverAdapter authorComicListAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_comic_overview, container, false);
        return rootView;
    }

    /**
     * Must run before bindBook and finishQuery, since both dereference these fields without null
     * checks; firstResumeVisible calls it first.
     */
    public void initViews(){

        briefView = (ExpandTextView) rootView.findViewById(R.id.comicOverView_brief);
        briefLine =rootView.findViewById(R.id.comicOverView_briefLine);
        updateCycleView = (TextView) rootView.findViewById(R.id.comicOverView_updateCycle);
        authorView = (TextView) rootView.findViewById(R.id.comicOverView_authorLay_author);
        authorHeadIcon = (CircleImageView) rootView.findViewById(R.id.comicOverView_authorLay_headIcon);
        updateTipLayout = rootView.findViewById(R.id.comicOverView_updateTipLay);

        animPlayLayout = rootView.findViewById(R.id.comicOverView_animPlayLay);
        animPlayLayout.setOnClickListener(this);
        animPlayLayGap = rootView.findViewById(R.id.comicOverView_animPlayLayGap);

        authorLayout = rootView.findViewById(R.id.comicOverView_authorLay);
        authorLayout.setOnClickListener(this);
        hotList = (RecyclerView) rootView.findViewById(R.id.comicOverView_hotList);

        hotListGap = rootView.findViewById(R.id.comicOverView_hotListGap);
        hotListTitle = (TextView) rootView.findViewById(R.id.comicOverView_hotListTitle);

        authorComicListGap = rootView.findViewById(R.id.comicOverView_authorComicListGap);
        authorComicListTitle = (TextView) rootView.findViewById(R.id.comicOverView_authorComicListTitle);
        authorComicList = (RecyclerView) rootView.findViewById(R.id.comicOverView_authorComicList);

        // Both related lists use the same cover layout and a horizontal layout manager with
        // 12-unit item spacing; nested scrolling is off on both.
        hotListAdapter = new BookCoverAdapter(R.layout.layout_vertical_coverimg);
        hotList.setAdapter(hotListAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        hotList.setLayoutManager(linearLayoutManager);
        hotList.setHasFixedSize(true);
        hotList.setNestedScrollingEnabled( false );
        hotList.addItemDecoration(new SpaceItemDecoration( 12 ,0));
        hotListAdapter.setOnItemClickListener(new RecyclerItemListeners.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int pos) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra( "bigBookId", hotListAdapter.getItem( hotListAdapter.getDataPosition( pos)).getBigbook_id());
                // Only hot-list clicks pass this posId extra; author-list clicks go through
                // openBookDetail, which sends the book id alone.
                intent.putExtra( "posId", "1002" );
                startActivity(intent);

            }
        });

        authorComicListAdapter = new BookCoverAdapter(R.layout.layout_vertical_coverimg);
        authorComicList.setAdapter(authorComicListAdapter);
        LinearLayoutManager lm2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false);
        lm2.setSmoothScrollbarEnabled(true);
        lm2.setAutoMeasureEnabled(true);
        authorComicList.setLayoutManager(lm2);
        authorComicList.setHasFixedSize(true);
        authorComicList.setNestedScrollingEnabled( false );
        authorComicList.addItemDecoration(new SpaceItemDecoration( 12 ,0));
        authorComicListAdapter.setOnItemClickListener(new RecyclerItemListeners.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int pos) {
                //作者其他作品
                openBookDetail( authorComicListAdapter.getItem( authorComicListAdapter.getDataPosition( pos)) );
            }
        });
    }

    @Override
    public void setPendingBook( BigBookBean bigBook) {
        if( bigBook!=null ){
            pendingBook =bigBook;

        }
    }
    @Override
    public boolean hasPendingBook(){
        return pendingBook!=null;
    }

    @Override
    public void firstResumeVisible() {
        initViews();
        if(NetUtils.isNetworkAvailable(getActivity())){
            bindBook( pendingBook );
            loadRelatedBooks();
        }

    }
    @Override
    public void resumeVisible(){

    }

    @Override
    public void pauseVisible() {

    }

    /**
     * A null book leaves every view unchanged. The update tip is shown only when updatedetail is
     * non-empty: with updatedetail "Weekly" and progresstype "0" it shows the finished string,
     * with any other progresstype it shows "Weekly". These views are only ever made visible here,
     * never hidden again.
     */
    public void bindBook(BigBookBean bigBook ) {
        if ( bigBook!=null ) {
            book =bigBook;
            briefView.updateText( bigBook.bigbook_brief);
            if( !TextUtils.isEmpty( bigBook.updatedetail) ){
                briefLine.setVisibility( View.VISIBLE );
                updateTipLayout.setVisibility( View.VISIBLE );
                if( "0".equals( bigBook.progresstype)){
                    updateCycleView.setText(R.string.book_updata_end);
                }else{
                    updateCycleView.setText( bigBook.updatedetail );
                }
            }

            // The video row and its gap are shown only when vedioid is non-empty, so openAnimePlay
            // is reachable only with a video id.
            boolean noMeida = TextUtils.isEmpty( bigBook.vedioid );
            animPlayLayout.setVisibility( noMeida ?View.GONE :View.VISIBLE);
            animPlayLayGap.setVisibility( noMeida ?View.GONE :View.VISIBLE);


            // The author row's visibility depends on authoruserid, while the name text is set from
            // bigbook_author in every case, and the round head icon shows the book's coverurl.
            boolean noAuthor = TextUtils.isEmpty( bigBook.authoruserid);
            authorLayout.setVisibility( noAuthor ?View.GONE :View.VISIBLE);
            authorView.setVisibility( !noAuthor ?View.VISIBLE :View.GONE);
            authorView.setText( bigBook.bigbook_author );
            if( !TextUtils.isEmpty( bigBook.coverurl)){
                ImageLoader.getInstance().displayImage( bigBook.coverurl, authorHeadIcon,  ImageOptions.getDefaultOptions(), null);
            }

        }

    }

    /**
     * Posts a body like {"bigbookid":[id],"authorname":[author],"subjectname":[subject]}, with
     * each value in a one-element array, URL-encoded as UTF-8. reqParam is cleared first, so no
     * earlier parameters ride along. Nothing is sent when book is null or the network is down, and
     * the reply is handled in finishQuery.
     */
    public void loadRelatedBooks(){

        if (book != null) {
            JSONObject jObj = new JSONObject();
            try {
                JSONArray bigBookid = new JSONArray();
                bigBookid.put(book.bigbook_id);
                JSONArray books = new JSONArray();
                books.put(book.bigbook_author);
                JSONArray subjects = new JSONArray();
                subjects.put(book.subject_name);
                jObj.put("bigbookid", bigBookid);
                jObj.put("authorname", books);
                jObj.put("subjectname", subjects);
            } catch (JSONException e) {
            }
            if (NetUtils.isNetworkAvailable(getActivity())) {
                reqParam.clear();
                try {
                    String userpost = URLEncoder.encode(jObj.toString(), "utf-8");
                    exePostQuery(ApiConstants.API_BASE_URL + ApiConstants.GLTJ_PATH, userpost, false, -1);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

    }



    /**
     * Acts only on a response whose code is "200". Its info object is parsed into RemLikeBean.
     * Each list is applied only when it is non-empty, so an empty or missing list leaves that
     * section as it was.
     */
    @Override
    protected void finishQuery(String result, int index) {
        super.finishQuery(result,index);
        if (result != null ) {
            String code = NetUtils.getJsonString(result, "code");
            if ("200".equals(code)) {
                String info = NetUtils.getJsonString(result, "info");
                RemLikeBean remLikeBean = JsonUtils2.parseObject(info, RemLikeBean.class);
                if (remLikeBean != null) {
                    if(remLikeBean.getSubjectBigBooks()!=null && remLikeBean.getSubjectBigBooks().size()>0) {
                        hotBooks.clear();
                        hotBooks = remLikeBean.getSubjectBigBooks();
                        // Inside this branch the list is known to be non-null and non-empty, so
                        // the list, its gap and its title all become visible; the author branch
                        // below works the same way.
                        hotList.setVisibility(  hotBooks ==null  ?View.GONE : View.VISIBLE);
                        hotListGap.setVisibility( hotBooks ==null  ?View.GONE : View.VISIBLE);
                        hotListTitle.setVisibility( hotBooks ==null  ?View.GONE : View.VISIBLE);
                        hotListAdapter.setData( hotBooks);
                    }

                    if (remLikeBean.getAuthorBigBooks() != null && remLikeBean.getAuthorBigBooks().size() > 0) {
                        authorBooks.clear();
                        authorBooks = remLikeBean.getAuthorBigBooks();
                        authorComicList.setVisibility( authorBooks ==null  ?View.GONE : View.VISIBLE);
                        authorComicListGap.setVisibility( authorBooks ==null  ?View.GONE : View.VISIBLE);
                        authorComicListTitle.setVisibility( authorBooks !=null  ?View.VISIBLE : View.GONE);
                        authorComicListAdapter.setData(authorBooks);
                    }
                }
            }
        }

    }
    @Override
    public void onClick(View view) {
        // checkConnected opens the system network settings, and repeat reruns binding and loading
        // through retryLoad.
        switch ( view.getId() ){
            case R.id.comicOverView_authorLay:
                openAuthorDetail();
                break;
            case R.id.comicOverView_animPlayLay:
                openAnimePlay();
                break;
            case R.id.checkConnected:
                NetworkSettingsUtils.openNetworkSettings(getActivity());
                break;
            case R.id.repeat:
                retryLoad();
                break;
        }
    }

    /**
     * Repeats the binding and loading steps of firstResumeVisible but skips initViews, so views
     * must already exist; loadRelatedBooks still checks the network on its own.
     */
    public void retryLoad() {
        bindBook( pendingBook );
        loadRelatedBooks();
    }


    /**
     * The guard checks the author name, but the extra passed is authoruserid, which is what
     * decides whether the author row is visible.
     */
    public void openAuthorDetail(){
        if( book !=null && !TextUtils.isEmpty( book.bigbook_author )) {
            Intent it = new Intent( getActivity(), TalentDetailActivity.class );
            it.putExtra("userid", book.authoruserid);
            startActivity(it);
        }
    }

    public void openAnimePlay() {
        if( book !=null  ) {
            getActivity().startActivity((new Intent(getActivity(), AnimeDetailActivity.class))
                    .putExtra("videoid",
                            book.vedioid));
        }

    }

    /**
     * Reached from author-list clicks; a null item opens nothing.
     */
    public void openBookDetail(RecommendBean bigBook ){
        if( bigBook!=null ) {
            Intent it = new Intent(getActivity(), BookDetailActivity.class);
            it.putExtra("bigBookId", bigBook.getBigbook_id());
            startActivity(it);
        }
    }


    /**
     * The null checks cover a fragment destroyed before initViews ever ran. Listeners are cleared
     * and adapters released before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (hotListAdapter != null) {
            hotListAdapter.setOnItemClickListener( (RecyclerItemListeners.OnItemClickListener)null);
            hotListAdapter.setOnItemLongClickListener((RecyclerItemListeners.OnItemLongClickListener) null);
            hotListAdapter.release();
        }
        if (authorComicListAdapter != null) {
            authorComicListAdapter.setOnItemClickListener((RecyclerItemListeners.OnItemClickListener) null);
            authorComicListAdapter.setOnItemLongClickListener((RecyclerItemListeners.OnItemLongClickListener) null);
            authorComicListAdapter.release();

        }
        if (animPlayLayout != null) {
            animPlayLayout.setOnClickListener(null);
        }
        if (authorLayout != null) {
            authorLayout.setOnClickListener(null);
        }

        super.onDestroy();
    }
}
