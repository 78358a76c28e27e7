/*
 * Feeds a list of shop sections, each drawn as a row with a vertical title and a GridView of books
 * laid out in one line. addBooks appends sections and turns each section's bigbooksjson into its
 * book list, plus one trailing extra cell. getView sizes the grid from the screen width measured
 * in the constructor and wires the clicks. Taps on the title, the arrow or the trailing cell go
 * through openTarget, which picks a screen from the section's targetmethod. Taps on any other cell
 * open the detail screen for that book.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.ResultSearchActivity;
import com.android.comicsisland.bean.BookShopBean;
import com.android.comicsisland.bean.BookShopGridViewBean;
import com.android.comicsisland.utils.DensityUtils;
import com.comics.hotoon.oversea.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表Adapter
 */
public class BookShopAdapter2 extends BaseAdapter {
	/**
	 * Sections in display order; addBooks only appends, so positions stay stable for the grid
	 * click handlers that look sections up by index.
	 */
	private List<BookShopBean> bookList = new ArrayList<BookShopBean>();
	/**
	 * Holds only the grid adapter made for the most recently bound row; each bind replaces it.
	 */
	private BookShopGridAdapter2 gridAdapter;
	private int screenWidth;
	private int screenHeight;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private Context context;
	private int itemHeight;
	private int itemWidth;
	private int itemSpacing;

	public BookShopAdapter2(Context context, int screenWidth, int screenHeight, ImageLoader imageLoader,
			DisplayImageOptions displayOptions) {
		super();
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.context = context;
		this.imageLoader = imageLoader;
		this.displayOptions = displayOptions;
		// Sizes scale with a 480-pixel reference width. Example with screenWidth 480 and
		// dip2px(20) giving 40: itemWidth = (480 - 40 - 36) / 3 = 134, itemHeight = (480 - 76) *
		// 186 / 404 + 40 + 10 = 236, itemSpacing = 12. Integer division truncates at each step.
		itemWidth  = (screenWidth - DensityUtils.dip2px(context,20)  - 36 * screenWidth / 480) / 3;
		itemHeight = (screenWidth - screenWidth * 76 / 480) * 186 / 404 + DensityUtils.dip2px(context,20) + 10;
		itemSpacing = 12 * screenWidth / 480;
	}

	/**
	 * Appends, then walks every section, including ones added by earlier calls, and re-parses
	 * their bigbooksjson with Gson. A section with empty JSON, or JSON that yields null or an
	 * empty list, keeps its previous list. Example: JSON for three books gives a list of four, the
	 * fourth being the entry added below.
	 */
	public void addBooks(List<BookShopBean> books) {
		bookList.addAll(books);
		for (int i = 0; i < bookList.size(); i++) {
			List<BookShopGridViewBean> groupbean = new ArrayList<BookShopGridViewBean>();
			if (!TextUtils.isEmpty(bookList.get(i).bigbooksjson)) {
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<BookShopGridViewBean>>(){}.getType();
				groupbean = gson.fromJson(bookList.get(i).bigbooksjson, type);//把Json串转换为对象
				if (groupbean != null && !groupbean.isEmpty()) {
					// The added entry becomes the last grid cell, which the grid click handler in
					// getView routes to openTarget instead of a book page.
					BookShopGridViewBean temp = new BookShopGridViewBean();
					temp.name = "111111";
					temp.coverurl = "http://images.example/book/4fm/yjglhd.jpg";
					groupbean.add(temp);
					bookList.get(i).list = groupbean;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BookShopBean item = bookList.get(position);
		BookShopViewHolder holder = null;
		// Inflation and the title height happen only for new views; recycled views keep them and
		// reuse the holder stored in the tag.
		if (convertView == null) {
			holder = new BookShopViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bookshoplist_item, null);
			holder.arrow = (RelativeLayout) convertView.findViewById(R.id.list_arrow);
			holder.titleView = (TextView) convertView.findViewById(R.id.list_title);
			holder.titleView.getLayoutParams().height = itemHeight-5;
			convertView.setTag(holder);
		} else {
			holder = (BookShopViewHolder) convertView.getTag();
		}
		// Listeners are set on every bind, not only at inflation, so a recycled row opens its
		// current section rather than the one it first showed.
		holder.arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTarget(item);
			}
		});
		holder.titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTarget(item);
			}
		});
		if (item.list != null && !item.list.isEmpty()) {
			GridView gridView = (GridView) convertView.findViewById(R.id.horizongridview);
			// The grid's tag carries the section position. The click handler reads it back from
			// the parent because its own position argument is the clicked cell's position, not the
			// row's.
			gridView.setTag(position);
			// The grid is exactly as wide as its cells: four cells of 134 with spacing 12 give
			// (134 + 12) * 4 = 584 pixels, in one row with one column per cell and no stretching.
			gridView.setLayoutParams(new LinearLayout.LayoutParams((itemWidth + itemSpacing) * item.list.size(), itemHeight));
			gridView.setColumnWidth(itemWidth);
			gridView.setHorizontalSpacing(itemSpacing);
			gridView.setStretchMode(GridView.NO_STRETCH);
			gridView.setNumColumns(item.list.size());
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					int index = (Integer) parent.getTag();
					// The last cell index is size - 1. With four entries, cells 0 to 2 open
					// BookDetailActivity with their bigbookid, and cell 3 calls openTarget for the
					// section.
					if (position != item.list.size() - 1){
						Intent intent = new Intent(context,
								BookDetailActivity.class);
						intent.putExtra("bigBookId",
								bookList.get(index).list.get(position).bigbookid);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}else{
						openTarget(bookList.get(index));
					}
				}
			});
			gridAdapter = new BookShopGridAdapter2(context, screenWidth, screenHeight,imageLoader, displayOptions, item.list,gridView);
			gridView.setAdapter(gridAdapter);
		} else {
			GridView gridView = (GridView) convertView.findViewById(R.id.horizongridview);
			gridView.setAdapter(null);
			gridView.setOnItemClickListener(null);
		}
		// Puts one character per line so the title reads top to bottom; "New" becomes "N\ne\nw\n".
		StringBuilder title = new StringBuilder();
		for (int i = 0; i < item.name.length(); i++) {
			title.append(item.name.charAt(i)+"\n");
		}
		holder.titleView.setText(title);
		return convertView;
	}

	/**
	 * Dispatches on targetmethod parsed as an integer. 1 opens targetargument as a URI with
	 * ACTION_VIEW. 2 and 3 open ResultSearchActivity, with type "1" plus selector "subject" or
	 * with type "2". 4 opens BookDetailActivity with targetargument as the book id. Any other
	 * number does nothing.
	 */
	private void openTarget(BookShopBean item) {
		switch (Integer.parseInt(item.targetmethod)) {
		case 1:
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(item.targetargument);
				intent.setData(content_url);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
				// Activity; every branch adds it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(context,context.getString(R.string.url_error), Toast.LENGTH_LONG).show();
			}
			break;
		case 2:
			Intent intent = new Intent(context, ResultSearchActivity.class);
			intent.putExtra("type", "1");
			intent.putExtra("tittle", item.name);
			intent.putExtra("keyword", item.targetargument);
			intent.putExtra("selector", "subject");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		case 3:
			Intent i = new Intent(context, ResultSearchActivity.class);
			i.putExtra("type", "2");
			i.putExtra("keyword", item.targetargument);
			i.putExtra("tittle", item.name);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			break;
		case 4:
			Intent bookIntent = new Intent(context, BookDetailActivity.class);
			bookIntent.putExtra("bigBookId", item.targetargument);
			bookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(bookIntent);
			break;
		}
	}

	class BookShopViewHolder {
		public RelativeLayout arrow;
		public TextView titleView;
	}

}
