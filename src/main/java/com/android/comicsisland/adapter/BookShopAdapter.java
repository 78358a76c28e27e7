/*
 * List adapter with two modes, chosen by the constructor. The Context constructor builds a
 * BookShopAdapter2, and every list call delegates to it. The Fragment constructor leaves that
 * field null, and the adapter then serves its own game list. getCount, getItem and getView all
 * branch on whether sections is set, and no method ever clears it, so a Fragment-built adapter
 * stays in game mode. In game mode getView binds one row per game, and a tap runs openGame, which
 * starts GameDetailsActivity with the game's fields.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.GameDetailsActivity;
import com.android.comicsisland.bean.BookShopBean;
import com.android.comicsisland.bean.GameCenterListBean;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the store: made with a Context it shows the store's sections (a title and a grid of
 * covers per section, drawn by BookShopAdapter2); made with a Fragment it shows the game
 * centre's games, one picture and name per cell of the two-column list, a tap opening the game.
 */
public class BookShopAdapter extends BaseAdapter {

    private Context context;
    private Fragment fragment;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    private int screenWidth;
    private int screenHeight;

    /** Section mode: draws the sections. */
    private BookShopAdapter2 sections;

    /** Game mode: width of one cell and the ad group the games were requested for. */
    private int itemWidth;
    private String adGroupId;
    private final List<GameCenterListBean> games = new ArrayList<GameCenterListBean>();

    public BookShopAdapter(Context context, int screenWidth, int screenHeight, ImageLoader imageLoader,
                           DisplayImageOptions options) {
        this.context = context;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.imageLoader = imageLoader == null ? ImageLoader.getInstance() : imageLoader;
        this.options = options;
        // Creating the sections here puts the adapter in section mode from the start, even before
        // setList is called.
        this.sections = new BookShopAdapter2(context, screenWidth, screenHeight, this.imageLoader, options);
    }

    public BookShopAdapter(Fragment fragment, int itemWidth, ImageLoader imageLoader, DisplayImageOptions options,
                           String adGroupId) {
        this.fragment = fragment;
        this.itemWidth = itemWidth;
        this.imageLoader = imageLoader == null ? ImageLoader.getInstance() : imageLoader;
        this.options = options;
        this.adGroupId = adGroupId;
    }

    /** Section mode: shows these sections. */
    public void setList(List<BookShopBean> books) {
        // Only a Context-built adapter can show sections; in game mode this call does nothing.
        if (context == null) {
            return;
        }
        // A fresh BookShopAdapter2 on each call replaces the earlier sections rather than adding
        // to them; the given list is copied before it is handed over.
        sections = new BookShopAdapter2(context, screenWidth, screenHeight, imageLoader, options);
        if (books != null) {
            sections.addBooks(new ArrayList<BookShopBean>(books));
        }
    }

    /** Game mode: appends a page of games. */
    public void addItems(List<GameCenterListBean> items) {
        // Pages are appended in arrival order; null adds nothing.
        if (items != null) {
            games.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return sections != null ? sections.getCount() : games.size();
    }

    @Override
    public Object getItem(int position) {
        return sections != null ? sections.getItem(position) : games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (sections != null) {
            return sections.getView(position, convertView, parent);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_shop_game, parent, false);
        }
        final GameCenterListBean game = games.get(position);
        // An entry with no id (a name only) is a label: no picture, no tap.
        boolean label = TextUtils.isEmpty(game.id);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.game_image);
        imageView.setVisibility(label ? View.GONE : View.VISIBLE);
        TextView nameView = (TextView) convertView.findViewById(R.id.game_name);
        TextView descView = (TextView) convertView.findViewById(R.id.game_desc);
        // With a known cell width the picture gets a 2:1 box, for example 540 wide gives 270 high;
        // otherwise the layout's own size stands.
        if (itemWidth > 0) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth / 2;
            imageView.setLayoutParams(params);
        }
        // The promotion image is preferred; the plain image url is the fallback.
        String picture = TextUtils.isEmpty(game.promotionimage) ? game.imageurl : game.promotionimage;
        imageLoader.displayImage(picture, imageView, options);
        nameView.setText(game.name);
        descView.setText(game.description);
        // The listener and the clickable flag are set on every bind because rows are recycled: a
        // label that reuses a game's row must lose that row's tap.
        convertView.setOnClickListener(label ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGame(v.getContext(), game);
            }
        });
        convertView.setClickable(!label);
        return convertView;
    }

    private void openGame(Context ctx, GameCenterListBean game) {
        // The fragment's activity is used as the starting context while it is attached; otherwise
        // the clicked view's context is used.
        if (fragment != null && fragment.getActivity() != null) {
            ctx = fragment.getActivity();
        }
        // A game without download urls sends a null apkUrl.
        String apkUrl = game.getDownloadurls() != null ? game.getDownloadurls().getAndroid() : null;
        Intent intent = new Intent(ctx, GameDetailsActivity.class);
        intent.putExtra("appId", game.id);
        intent.putExtra("appName", game.name);
        intent.putExtra("apkUrl", apkUrl);
        intent.putExtra("size", game.size);
        intent.putExtra("imageurl", game.imageurl);
        intent.putExtra("packagename", game.packagename);
        intent.putExtra("ad", adGroupId);
        ctx.startActivity(intent);
    }
}
