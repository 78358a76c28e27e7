/*
 * Lets the user pick a comic from their collection to share for a reward, or ask for a random one.
 * onCreate opens the shared database, builds image options and the grid with a header, then
 * loadCollections reads MY_COLLECTION rows with FIRST = 1 into CollectionBean objects, sorts them
 * newest read first, and either hands them to the adapter or shows the empty view. Tapping a comic
 * calls ShareForRewardActivity.start4 with its BIGMID and "1"; the header's random button calls it
 * with null and "2". onResume attaches or detaches a full-window night mask according to a stored
 * preference.
 */
package com.android.comicsisland.activity;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.adapter.CollectionAdapter;
import com.android.comicsisland.adapter.CollectionItemDecoration;
import com.android.comicsisland.bean.CollectionBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DateUtils;
import com.android.comicsisland.utils.SharedPrefUtil;
import com.quadelia.hfrecyleviewlib.HeaderSpanSizeLookup;
import com.quadelia.hfrecyleviewlib.OnItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Description: 选择要分享的漫画
 */
public class TaskCenterShareActivity extends AppCompatActivity implements View.OnClickListener {
	private RecyclerView recyclerView;
	private CollectionAdapter adapter;
	private DisplayImageOptions imageOptions;
	public DatabaseOperator dbHelper;
	/**
	 * Reused on each load; loadCollections clears it before filling so rows are never duplicated.
	 */
	private List<CollectionBean> collections = new ArrayList<>();
    /**
     * Created once in onResume and reused, so showNightMask and hideNightMask always act on the
     * same view.
     */
    private View nightMask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_center_share);
		// The database is opened here because loadCollections queries it right after initViews.
		dbHelper = DatabaseOperator.getInstance(this);
		dbHelper.open();
		// The bookrack drawable covers loading, empty URI and failure; images are cached on disk
		// but not in memory.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_bookrack).showImageForEmptyUri(R.drawable.loading_bookrack)
				.showImageOnFail(R.drawable.loading_bookrack).cacheInMemory(false)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		initViews();
		loadCollections();
	}

    @Override
    protected void onResume() {
        super.onResume();
        if(nightMask==null){
            nightMask = new View(this);
            nightMask.setBackgroundColor(getResources().getColor(
                    R.color.night_mode_bg));
        }
        // Read on every resume so a night mode change made elsewhere takes effect when the user
        // comes back; false when the key is absent.
        boolean isnight_model = SharedPrefUtil.getBooleanOrDefault(this, "isNightModel1712", false);
        if (isnight_model){
            showNightMask();
        }else {
            hideNightMask();
        }
    }

    public void showNightMask() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // If the mask is still attached from an earlier resume, addView throws because the view
        // already has a parent; the exception is printed and the mask stays in place.
        try {
            ((ViewGroup) getWindow().getDecorView()).addView(nightMask,
                    params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideNightMask() {
        // Removing the mask from the window's top view restores normal colors; any exception is
        // printed.
        try {
            ((ViewGroup) getWindow().getDecorView())
                    .removeView(nightMask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void initViews() {
		// The share tip comes from a JSON file under the stored download path: its freeparams
		// object, then that object's selectsharetips value; if that yields an empty value, the tip
		// is hidden further down.
		String content = CommonUtils.readFileContent(PrefsUtils.getString(this, "DownloadPath", "path", "")+"/change/comicShareCP.txt");
		String freeparams = CommonUtils.getJsonValue(content,"freeparams");
		String shareTips = CommonUtils.getJsonValue(freeparams,"selectsharetips");
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("选择你要分享的漫画");
		adapter = new CollectionAdapter(R.layout.bookshelf_collect_item, ImageLoader.getInstance(),imageOptions);
		recyclerView = (RecyclerView) findViewById(R.id.collect_book_recyview);
		recyclerView.setAdapter(adapter);
		// Three items per row; the span lookup is given both the adapter and the manager, and is
		// set on the manager before the manager is set on the list.
		GridLayoutManager manager = new GridLayoutManager(this, 3);
		HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup();
		headerSpanSizeLookup.setAdapter(adapter);
		headerSpanSizeLookup.setLayoutManager(manager);
		manager.setSpanSizeLookup(headerSpanSizeLookup);
		recyclerView.setLayoutManager(manager);
		int topSpace = com.quadelia.hfrecyleviewlib.util.DensityUtils.dp2px(10);
		recyclerView.setPadding(0, 0, -com.quadelia.hfrecyleviewlib.util.DensityUtils.dp2px(14), 0);
		recyclerView.addItemDecoration(new CollectionItemDecoration(com.quadelia.hfrecyleviewlib.util.DensityUtils.dp2px(34), com.quadelia.hfrecyleviewlib.util.DensityUtils.dp2px(27), topSpace));
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void OnItemClick(View view, int position) {
				// the header view occupies the first position
				if (adapter.getHeaderView() != null){
					position--;
				}
				// Example: with the header at position 0, a tap on position 1 becomes index 0, the
				// first collection; BIGMID is turned into a string and "1" marks a chosen comic.
				ShareForRewardActivity.start4(TaskCenterShareActivity.this,((CollectionBean) adapter.getItem(position)).BIGMID+"","1");
			}
		});
		// The header is added to the adapter and then searched for its random button and tip, so
		// both live inside the grid's first row.
		View headerView = LayoutInflater.from(this).inflate(R.layout.activity_task_share_header, null);
		adapter.addHeaderView(headerView);
		headerView.findViewById(R.id.random_share).setOnClickListener(this);
		TextView tip = (TextView) headerView.findViewById(R.id.share_tips);
		if(TextUtils.isEmpty(shareTips)){
			tip.setVisibility(View.GONE);
		} else {
			tip.setVisibility(View.VISIBLE);
			tip.setText(shareTips);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.random_share:
				// A random share passes no comic id and mode "2".
				ShareForRewardActivity.start4(this,null,"2");
				break;
		}
	}

	//查询书架数据
	private void loadCollections() {
		// Clearing first keeps a repeated load from appending the same rows again.
		collections.clear();
		Cursor cursor = null;
		try {
			// The SQL orders by the raw readtime column; the list is sorted again below by parsed
			// time.
			String sql = "select * from MY_COLLECTION where FIRST = 1 order by readtime desc";
			cursor = dbHelper.rawQuery(sql, (String[]) null);
			// Each column is looked up by name on every row, so the order of columns in the table
			// does not matter.
			while (cursor.moveToNext()) {
				CollectionBean book = new CollectionBean();
				book.UPDATAPARTNAME = cursor.getString(cursor.getColumnIndex("UPDATAPARTNAME"));
				book.setFIRST(cursor.getInt(cursor.getColumnIndex("FIRST")));
				book.setBIGMID(cursor.getInt(cursor.getColumnIndex("BIGMID")));
				book.setBIGMNAME(cursor.getString(cursor.getColumnIndex("BIGMNAME")));
				book.setLASTSELECT(cursor.getString(cursor.getColumnIndex("LASTSELECT")));
				book.setMID(cursor.getInt(cursor.getColumnIndex("MID")));
				book.setMNAME(cursor.getString(cursor.getColumnIndex("MNAME")));
				book.setSUPERSCRIPT(cursor.getString(cursor.getColumnIndex("SUPERSCRIPT")));
				book.setCID(cursor.getInt(cursor.getColumnIndex("CID")));
				book.setCNAME(cursor.getString(cursor.getColumnIndex("CNAME")));
				book.setAUTHOR(cursor.getString(cursor.getColumnIndex("AUTHOR")));
				book.setCLICKPID(cursor.getInt(cursor.getColumnIndex("CLICKPID")));
				book.setLOGOURL(cursor.getString(cursor.getColumnIndex("LOGOURL")));
				book.setCATE(cursor.getInt(cursor.getColumnIndex("CATE")));
				book.setREADMODE(cursor.getInt(cursor.getColumnIndex("READMODE")));
				book.setREADWAY(cursor.getInt(cursor.getColumnIndex("READWAY")));
				book.setLASTUPCID(cursor.getInt(cursor.getColumnIndex("LASTUPCID")));
				book.setREADTIME(cursor.getString(cursor.getColumnIndex("READTIME")));
				book.setLASTUPTIME(cursor.getString(cursor.getColumnIndex("LASTUPTIME")));
				book.setUPFLAG(cursor.getInt(cursor.getColumnIndex("UPFLAG")));
				book.setCNUM(cursor.getInt(cursor.getColumnIndex("CNUM")));
				book.setPROCESSTYPE(cursor.getString(cursor.getColumnIndex("PROCESSTYPE")));
				book.setScore(cursor.getString(cursor.getColumnIndex("SCORE")));
				//服务器更新数
				book.setUpdateNum(cursor.getString(cursor.getColumnIndex("UPDATEPARTNUM")));
				book.setCOMMUNITYSECTIONID(cursor.getInt(cursor.getColumnIndex("COMMUNITYSECTIONID")));
				book.isComic = true; //收藏表的都是漫画
				collections.add(book);
			}
			// The comparator passes its arguments swapped to Long.compare, giving newest first:
			// for parsed times 2000 and 1000, compare(2000, 1000) returns Long.compare(1000, 2000)
			// = -1, so 2000 sorts ahead.
			Collections.sort(collections, new Comparator(){
				public int compare(Object object1, Object object2)
				{
					return compareReadTime((CollectionBean)object1,(CollectionBean)object2);
				}
				public int compareReadTime(CollectionBean object1, CollectionBean object2){
					return Long.compare(DateUtils.parseTime(object2.getREADTIME()), DateUtils.parseTime(object1.getREADTIME()));
				}
			});
			// With no rows the empty view is shown and the adapter receives no data.
			if (collections.isEmpty()) {
				findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.empty_view).setVisibility(View.GONE);
				if (adapter != null) adapter.setData(collections);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed in finally so it is released even when reading or sorting
			// throws.
			if (cursor != null) cursor.close();
		}
	}


}
