/*
 * Binds rows of a history list whose adapter positions index the inherited collection list first,
 * then any search records appended after it. Search rows show a locally stored image and hide the
 * delete button. Collection rows with MID 0 are promotions. Of those, CNAME "11" rows are filled
 * only when their updateNum matches an ad's imageUrl in one of the two ad lists, reporting an
 * exposure to that list's listener. Other rows show read progress from CNAME and an update line.
 * They also carry a click handler that opens CommunityComicActivity for the entry's community
 * section.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.CommunityComicActivity;
import com.android.comicsisland.advert.AdBean;
import com.android.comicsisland.advert.AdInterface;
import com.android.comicsisland.bean.CollectionBean;
import com.android.comicsisland.bean.SearchCollectionBean;
import com.android.comicsisland.widget.TipTextView;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HistoryListAdapter extends BaseListAdapter<CollectionBean> {

  private List<Object> firstAds = null;
  private List<Object> secondAds = null;
  private AdInterface firstAdListener;
  private AdInterface secondAdListener;
  private List<SearchCollectionBean> searchResults = null;
  private DisplayImageOptions displayOptions;
  private ImageLoader imageLoader;
  private Context context;


  public HistoryListAdapter(DisplayImageOptions displayOptions, ImageLoader imageLoader,
      Context context) {
    this.displayOptions = displayOptions;
    this.imageLoader = imageLoader;
    this.context = context;

  }

  /**
   * Converts the adapter position to a search-list index by subtracting the collection size; for
   * example, 4 collection rows and position 6 give index 2. Indexes outside the search list are
   * ignored. The list passed to setSearchResults is modified in place.
   */
  public void removeSearchResult(int position) {
    if (null != searchResults) {
      int index = position - (list != null ? list.size() : 0);
      if (index >= 0 && index < searchResults.size()) {
        searchResults.remove(index);
        notifyDataSetChanged();
      }
    }
  }

  /**
   * Keeps the caller's list by reference. No notifyDataSetChanged is issued here.
   */
  public void setSearchResults(List<SearchCollectionBean> searchResults) {
    this.searchResults = searchResults;
  }

  public void setFirstAdListener(AdInterface listener) {
    this.firstAdListener = listener;
  }

  /**
   * Each element is later cast to AdBean, so the list must hold only AdBean objects.
   */
  public void setFirstAds(List<Object> firstAds) {
    this.firstAds = firstAds;
  }

  public void setSecondAdListener(AdInterface listener) {
    this.secondAdListener = listener;
  }

  public void setSecondAds(List<Object> secondAds) {
    this.secondAds = secondAds;
  }

  /**
   * The sum of both sources. initView and removeSearchResult rely on collection rows preceding
   * search rows.
   */
  @Override
  public int getCount() {
    return (list == null ? 0 : list.size()) + (searchResults != null ? searchResults.size() : 0);
  }

  @Override
  public int getContentView() {
    return R.layout.history_listview_item;
  }

  @Override
  public void initView(View view, int position, ViewGroup parent) {
    final TextView nameTv = getView(view, R.id.bookName);
    TextView readPart = getView(view, R.id.readPart);
    TextView bookshelf_ad = getView(view, R.id.bookshelf_ad);
    TextView updataPart = getView(view, R.id.updataPart);
    final ImageView bgImg = getView(view, R.id.imageView);
    TipTextView textUpdate = getView(view, R.id.text_update);
    ImageView updateTips = getView(view, R.id.updatetips);
    ImageView deleteBtd = getView(view, R.id.delete);

    // Unlike getCount, this reads list without a null check, so list must be set before rows are
    // bound.
    int listSize = list.size();
    // A null or empty search list routes all positions to the collection branch, even those at or
    // past listSize.
    if (null != searchResults && !searchResults.isEmpty() && position >= listSize) {
      // 搜索记录
      int index = position - listSize;
      SearchCollectionBean bean = searchResults.get(index);
      if (null != bean) {
        deleteBtd.setVisibility(View.GONE);
        bookshelf_ad.setVisibility(View.GONE);
        nameTv.setText(bean.name);
        updateTips.setVisibility(View.GONE);
        readPart.setText("");
        // Search rows show a fixed string resource in the update line.
        updataPart.setText(parent.getContext().getString(R.string.baidu_url));
        // 加载本地存储的搜索记录图片
        imageLoader.displayImage("file://" + bean.imagepaht, bgImg, displayOptions, null);
      }
    } else {
      final CollectionBean item = getItem(position);
      if (!TextUtils.isEmpty(item.SUPERSCRIPT)) {
        textUpdate.setVisibility(View.VISIBLE);
        textUpdate.setText(item.SUPERSCRIPT);
      } else {
        // INVISIBLE keeps the badge's space in the row.
        textUpdate.setVisibility(View.INVISIBLE);
      }

      if (item.MID == 0) {
        deleteBtd.setVisibility(View.GONE);
        if ("11".equals(item.CNAME)) {
          bookshelf_ad.setVisibility(View.VISIBLE);
          readPart.setVisibility(View.INVISIBLE);
          // Fields are blanked before the ad lookup, so a recycled row never keeps the previous
          // row's text or cover.
          nameTv.setText("");
          bookshelf_ad.setText("");
          updataPart.setText("");
          imageLoader.displayImage(null, bgImg, displayOptions, null);
          if (firstAds != null && firstAds.size() > 0) {
            // Both ad lists are scanned in full, so one URL present in both lists reports two
            // exposures; with no match the fields stay empty.
            for (int k = 0; k < firstAds.size(); k++) {
              final AdBean ad = (AdBean) firstAds.get(k);
              if (TextUtils.equals(item.updateNum, ad.imageUrl)) {
                nameTv.setText(item.MNAME);
                bookshelf_ad.setText(getItem(position).AUTHOR);
                imageLoader.displayImage(item.updateNum, bgImg, displayOptions, null);
                updataPart.setText(item.PROCESSTYPE);
                if (null != firstAdListener) {
                  firstAdListener.onExposured(view, ad.imageUrl);
                }
              }
            }
          }
          if (secondAds != null && !secondAds.isEmpty()) {
            for (int k = 0; k < secondAds.size(); k++) {
              final AdBean ad = (AdBean) secondAds.get(k);
              if (TextUtils.equals(item.updateNum, ad.imageUrl)) {
                nameTv.setText(item.MNAME);
                bookshelf_ad.setText(getItem(position).AUTHOR);
                imageLoader.displayImage(item.updateNum, bgImg, displayOptions, null);
                updataPart.setText(item.PROCESSTYPE);
                if (null != secondAdListener) {
                  secondAdListener.onExposured(view, ad.imageUrl);
                }
              }
            }
          }
        } else {
          bookshelf_ad.setVisibility(View.VISIBLE);// 收藏列表中的推广展示
          readPart.setVisibility(View.VISIBLE);
          // Promotions inside the collection reuse fields: AUTHOR as the label, updateNum as the
          // cover URL, Score in the read-progress slot and PROCESSTYPE in the update line.
          bookshelf_ad.setText(item.AUTHOR);
          imageLoader.displayImage(item.updateNum, bgImg, displayOptions, null);
          nameTv.setText(item.MNAME);
          readPart.setText(item.Score);
          updataPart.setText(item.PROCESSTYPE);
        }
      } else {
        bookshelf_ad.setVisibility(View.GONE);
        readPart.setVisibility(View.VISIBLE);
        nameTv.setText(item.MNAME);
        if (item.UPFLAG > 0) {
          updateTips.setVisibility(View.VISIBLE);
        } else {
          updateTips.setVisibility(View.GONE);
        }
        // UPDATAPARTNAME is formatted into the updata_partnum string resource.
        updataPart.setText(String.format(parent.getContext().getString(R.string.updata_partnum),
            item.UPDATAPARTNAME));
        imageLoader.displayImage(list.get(position).LOGOURL, bgImg, displayOptions, null);
        // CNAME "0" selects the read_not text. Any other value is formatted into read_partnum.
        if ("0".equals(item.CNAME)) {
          readPart.setText(parent.getContext().getString(R.string.read_not));
        } else {
          readPart.setText(
              String.format(parent.getContext().getString(R.string.read_partnum), item.CNAME));
        }
        // The icon and click listener below are set on every bind, so a recycled button always
        // reflects this row's item.
        deleteBtd.setVisibility(View.GONE);
        deleteBtd
            .setImageDrawable(parent.getContext().getResources().getDrawable(R.drawable.shelf_to_community));
        // The listener captures this bind's item, so a click uses the row as last bound. It passes
        // community id "2", the item's COMMUNITYSECTIONID as a string, and BIGMNAME as the title.
        deleteBtd.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(context, CommunityComicActivity.class);
            intent.putExtra("communityid", "2");
            intent.putExtra("communitysectionid", String.valueOf(item.COMMUNITYSECTIONID));
            intent.putExtra("title", item.BIGMNAME);
            context.startActivity(intent);
          }
        });
      }
    }

  }
}
