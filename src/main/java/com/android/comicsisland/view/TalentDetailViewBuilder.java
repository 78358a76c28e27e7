/*
 * Builds a vertical profile header from a UserTalentInfoBean with up to three stacked sections:
 * authored works, collected comics and collected topics. Each section is created by an init method
 * and filled by its matching update method. Callers chain initData, then the init methods in the
 * order the sections should appear, then the update methods. Each update method reads both
 * mDetailModel and the views its init method stored, so it must come after that init and after a
 * model is set. Cover taps open BookDetailActivity and topic taps open CommunityBlogActivity;
 * section headers open list screens that receive their list through the nested DataHolder instead
 * of the Intent.
 */
package com.android.comicsisland.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.CollectListActivity;
import com.android.comicsisland.activity.CommunityBlogActivity;
import com.android.comicsisland.activity.CommunityListActivity;
import com.android.comicsisland.adapter.TopicCardAdapter;
import com.android.comicsisland.bean.UserTalentInfoBean;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalentDetailViewBuilder extends LinearLayout implements View.OnClickListener {

	private Context mContext;
	//模型添加
	private UserTalentInfoBean mDetailModel;
	private  LinearLayout worksView, worksCountView, collectView, collectCountView, topicView, topicCountView;
	private  ImageView worksImage1, worksImage2, worksImage3, collectImage1, collectImage2, collectImage3;
	private  TextView worksCount, collectCount, talent_bookName1, talent_bookName2, talent_bookName3, talent_bookName21, talent_bookName22, talent_bookName23, topicCount;
	public DisplayImageOptions options;
	/**
	 * Image options for every cover loaded by setCollectWorksData and setCollectCommicData; built
	 * once in init.
	 */
	private DisplayImageOptions options2 ;

	private RecyclerView recyclerView;
	private TopicCardAdapter adapter;

	/**
	 * All three constructors funnel into the three-argument one, which calls init, so a view
	 * created from code or from XML gets the same setup.
	 */
	public TalentDetailViewBuilder(Context context) {
		this(context, null);
	}

	public TalentDetailViewBuilder(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TalentDetailViewBuilder(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	private	void  init (Context context){
		mContext=context;
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves decoded
		// cover memory. A missing or failed URL shows the loading_bookrack drawable, and bitmaps
		// are cached on disc only, not in memory.
		options2 = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(com.peltario.comic.bubble.R.drawable.loading_bookrack).showImageOnFail(com.peltario.comic.bubble.R.drawable.loading_bookrack).cacheInMemory(false).cacheOnDisc(true).build();
		// Vertical orientation stacks the sections top to bottom in the order the init methods are
		// called.
		setOrientation(VERTICAL);
	}
	
	public   TalentDetailViewBuilder initData(UserTalentInfoBean model){
		// A null model is ignored, so an earlier model stays in place; if none was ever set, the
		// update methods have no model to read.
		if (model!=null) {
			mDetailModel=model;
		}
		return  this;
	}
	
	
	//添加作品部分to RootView
	public  TalentDetailViewBuilder initWorksView(){
		// Inflating with a null parent drops the XML root's layout_ attributes, so addView
		// supplies full width and wrap-content height explicitly.
		View  view=inflate(mContext, R.layout.talent_header_works, null);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.worksView = (LinearLayout) view.findViewById(R.id.root_works_view);
        this.worksCountView = (LinearLayout) view.findViewById(R.id.worksView);
        this.worksImage1 = (ImageView) view.findViewById(R.id.talent_smailCoverImg1);
        this. worksImage2 = (ImageView) view.findViewById(R.id.talent_smailCoverImg2);
        this.worksImage3 = (ImageView) view.findViewById(R.id.talent_smailCoverImg3);
        this. talent_bookName1 = (TextView) view.findViewById(R.id.talent_bookName1);
        this.talent_bookName2 = (TextView) view.findViewById(R.id.talent_bookName2);
        this.talent_bookName3 = (TextView) view.findViewById(R.id.talent_bookName3);
        this.worksCount = (TextView) view.findViewById(R.id.works_count);
        // All three covers share one listener that tells them apart by view id; the count
        // container routes to this class's onClick.
        worksImage1.setOnClickListener(view1_coverImgListener);
		worksImage2.setOnClickListener(view1_coverImgListener);
		worksImage3.setOnClickListener(view1_coverImgListener);
		worksCountView.setOnClickListener(this);
		return this;
	}
	
	public  TalentDetailViewBuilder updateWorksView(){
		// Example: a null or empty workslist hides the whole section; with 2 entries the section
		// shows and only the first two slots are filled; with 5 entries only indices 0 to 2 are
		// used.
		worksView.setVisibility((mDetailModel.workslist == null || mDetailModel.workslist.size() == 0)? View.GONE : View.VISIBLE);
		if (mDetailModel.workslist != null && mDetailModel.workslist.size() > 0) {
            worksCount.setText("More");
            // Any size of three or more fills exactly the three fixed views, so extra entries are
            // never read here.
            if (mDetailModel.workslist.size() >= 3) {
            	 setCollectWorksData(worksImage1, talent_bookName1, 0);
            	 setCollectWorksData(worksImage2, talent_bookName2, 1);
            	 setCollectWorksData(worksImage3, talent_bookName3, 2);
            } else if (mDetailModel.workslist.size() == 1) {
            	setCollectWorksData(worksImage1, talent_bookName1, 0);
            } else if (mDetailModel.workslist.size() == 2) {
            	setCollectWorksData(worksImage1, talent_bookName1, 0);
            	setCollectWorksData(worksImage2, talent_bookName2, 1);
            }
        }
		return this;
	}
	
	
	/**
	 * 创建收藏漫画ui
	 */
	public TalentDetailViewBuilder initCollectView(){
		// Same inflate-then-addView pattern as initWorksView, with its own ids for the collected
		// comics section.
		View view=inflate(mContext, R.layout.talent_header_collect, null);
		addView(view,  new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.collectView = (LinearLayout) view.findViewById(R.id.root_collect_view);
		this.collectCountView = (LinearLayout) view.findViewById(R.id.collectView);
		this.collectImage1 = (ImageView) view.findViewById(R.id.talent_smailCoverImg21);
		this.collectImage2 = (ImageView) view.findViewById(R.id.talent_smailCoverImg22);
		this.collectImage3 = (ImageView) view.findViewById(R.id.talent_smailCoverImg23);
		this.talent_bookName21 = (TextView) view.findViewById(R.id.talent_bookName21);
		this.talent_bookName22 = (TextView) view.findViewById(R.id.talent_bookName22);
		this.talent_bookName23 = (TextView) view.findViewById(R.id.talent_bookName23);
		this.collectCount = (TextView) view.findViewById(R.id.collect_commic_count);
		collectImage1.setOnClickListener(view2_coverImgListener);
		collectImage2.setOnClickListener(view2_coverImgListener);
		collectImage3.setOnClickListener(view2_coverImgListener);
		collectCountView.setOnClickListener(this);
		return this;
	}
	
	
	public   TalentDetailViewBuilder   updateCollectView(){
		//UI更新
    	collectView.setVisibility((mDetailModel.collectcomiclist == null || mDetailModel.collectcomiclist.size() == 0) ? View.GONE : View.VISIBLE);
		// Mirrors updateWorksView but reads collectcomiclist, and its name field supplies the
		// caption.
		if (mDetailModel.collectcomiclist != null && mDetailModel.collectcomiclist.size() > 0) {
        	collectCount.setText("More");
        	if (mDetailModel.collectcomiclist.size() >= 3) {
        		 setCollectCommicData(collectImage1, talent_bookName21, 0);
        		 setCollectCommicData(collectImage2, talent_bookName22, 1);
        		 setCollectCommicData(collectImage3, talent_bookName23, 2);
        	} else if (mDetailModel.collectcomiclist.size() == 1) {
        		setCollectCommicData(collectImage1, talent_bookName21, 0);
        	} else if (mDetailModel.collectcomiclist.size() == 2) {
        		setCollectCommicData(collectImage1, talent_bookName21, 0);
        		setCollectCommicData(collectImage2, talent_bookName22, 1);
        	}
		}
		return this;
	}
	
	public  TalentDetailViewBuilder  initTopicView(){
		//收藏话题UI
    	View view=inflate(mContext, R.layout.talent_header_topic, null);
    	addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.topicView = (LinearLayout) view.findViewById(R.id.root_topic_view);
        this.topicCountView = (LinearLayout) view.findViewById(R.id.topicView);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Four columns, so the at most four topics that updateTopicView hands over fit in a single
        // row.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new TopicCardAdapter(R.layout.item_weibo_topic, options);
        recyclerView.setAdapter(adapter);
        // OnItemClick indexes collecttopiclist with the adapter position. This lines up because
        // updateTopicView gives adapter.e the leading entries of that same list in order. The
        // chosen topic's id goes to CommunityBlogActivity as the topicid extra.
        adapter.a(new c_2.e() {
            @Override
            public void OnItemClick(View view, int position) {
            	Intent intent= new Intent(mContext, CommunityBlogActivity.class);
				intent.putExtra("topicid", mDetailModel.collecttopiclist.get(position).id);
				mContext.startActivity(intent);
            }
        });
        this.topicCount = (TextView) view.findViewById(R.id.topic_count);
  	     topicCountView.setOnClickListener(this);
       return  this;
	}
	
	public   TalentDetailViewBuilder   updateTopicView(){
		//话题布局刷新
		topicView.setVisibility((mDetailModel.collecttopiclist == null || mDetailModel.collecttopiclist.size() == 0) ? View.GONE : View.VISIBLE);
		if (mDetailModel.collecttopiclist != null && mDetailModel.collecttopiclist.size() > 0) {
        	// Unlike the other sections, the header shows the full list size formatted into the
        	// total_topics string resource; for example, 7 topics passes "7" even though only 4
        	// appear below.
        	topicCount.setText(String.format(mContext.getString(R.string.total_topics), String.valueOf(mDetailModel.collecttopiclist.size())));
        	List items = new ArrayList<>();
            // Example: with 7 topics a new list gets indices 0 to 3; with 3 topics all are copied.
            // A fresh list is built on each update, so collecttopiclist itself is not what the
            // adapter receives.
            if (mDetailModel.collecttopiclist.size() > 4) {
                for (int i = 0; i < 4; i++) {
                    items.add(mDetailModel.collecttopiclist.get(i));
                }
            } else {
                items.addAll(mDetailModel.collecttopiclist);
            }
            adapter.e(items);
		}
		return this;
	}
	
	/**
	 * 为UI添加作品数据
	 * @param imageView
	 * @param textView
	 * @param index
	 */
	private  void  setCollectWorksData(ImageView imageView, TextView textView, final int index)
	{
		// Visibility is forced on for each filled slot; slots this method is not called for keep
		// whatever visibility they already had.
		imageView.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
        // The final null is the loading-listener argument, so no callback runs when the cover
        // finishes loading.
        ImageLoader.getInstance().displayImage(mDetailModel.workslist.get(index).coverurl, imageView, options2, null);
        textView.setText(mDetailModel.workslist.get(index).bigbook_name);
	}
	
	/**
	 * Same as setCollectWorksData but reads collectcomiclist and uses its name field for the
	 * caption.
	 */
	private  void setCollectCommicData(ImageView imageView, TextView textView, final int index){
    	imageView.setVisibility(View.VISIBLE);
    	textView.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(mDetailModel.collectcomiclist.get(index).coverurl, imageView, options2, null);
		textView.setText(mDetailModel.collectcomiclist.get(index).name);
	}
	

	
	//作品点击事件
	View.OnClickListener  view1_coverImgListener=   new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent= new Intent(mContext, BookDetailActivity.class);
			// Each branch maps one of the three cover ids to its index in workslist. The
			// bigbook_id is turned into a String by the + "" concatenation before it goes into the
			// bigBookId extra.
			if (v.getId()==R.id.talent_smailCoverImg1) {
				intent.putExtra("bigBookId", mDetailModel.workslist.get(0).bigbook_id+"");
			}
			else if (v.getId()==R.id.talent_smailCoverImg2) {
				intent.putExtra("bigBookId", mDetailModel.workslist.get(1).bigbook_id+"");
			}
			else if (v.getId()==R.id.talent_smailCoverImg3) {
				intent.putExtra("bigBookId", mDetailModel.workslist.get(2).bigbook_id+"");
			}
			mContext.startActivity(intent);
		}
	};
	
	View.OnClickListener  view2_coverImgListener =  new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent= new Intent(mContext, BookDetailActivity.class);
			// Same id-to-index mapping for the collected covers, reading the bigbookid field of
			// collectcomiclist.
			if (v.getId()==R.id.talent_smailCoverImg21) {
				intent.putExtra("bigBookId", mDetailModel.collectcomiclist.get(0).bigbookid+"");
			}
			else if (v.getId()==R.id.talent_smailCoverImg22) {
				intent.putExtra("bigBookId", mDetailModel.collectcomiclist.get(1).bigbookid+"");
			}
			else if (v.getId()==R.id.talent_smailCoverImg23) {
				intent.putExtra("bigBookId", mDetailModel.collectcomiclist.get(2).bigbookid+"");
			}
			mContext.startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		// The cases are the ids of the three count containers registered with this listener in the
		// init methods. Each case saves its list in DataHolder and puts the profile's screenname
		// in the title extra.
		switch (v.getId()){
			case R.id.worksView:
				Intent intent= new Intent(mContext, CollectListActivity.class);
				// Type 1 marks the works list; the collectView case sends 2 and the topic case
				// sends no type.
				intent.putExtra("type", 1);
		    	Bundle bundle_2 = new Bundle();
				bundle_2.putString("title", mDetailModel.screenname);
				intent.putExtras(bundle_2);
				// The list itself is not put in the Intent; it is stored under a fixed key and
				// stays retrievable while mDetailModel still references it.
				DataHolder.getInstance().save("workslist", mDetailModel.workslist);
				mContext.startActivity(intent);
				break;
			case R.id.collectView:
				Intent intent1= new Intent(mContext, CollectListActivity.class);
				Bundle bundle_21 = new Bundle();
				intent1.putExtra("type", 2);
				DataHolder.getInstance().save("collectList", mDetailModel.collectcomiclist);
				bundle_21.putString("title", mDetailModel.screenname);
				intent1.putExtras(bundle_21);
				mContext.startActivity(intent1);
				break;
			case R.id.topicView:
				Intent intent2= new Intent(mContext, CommunityListActivity.class);
				Bundle bundle_22 = new Bundle();
				DataHolder.getInstance().save("topicList", mDetailModel.collecttopiclist);
				bundle_22.putString("title", mDetailModel.screenname);
				intent2.putExtras(bundle_22);
				mContext.startActivity(intent2);
				break;
		}

	}





	/**
	 * Process-wide map from a string key to a weakly held object, used to hand the lists above to
	 * the list activities. A later save under the same key replaces the earlier entry. The map is
	 * a plain HashMap with no locking.
	 */
	public static class DataHolder{
		/**
		 * Created eagerly when the class loads, so getInstance always returns this same instance.
		 */
		private final static DataHolder holder=new DataHolder();
		Map<String,WeakReference<Object>> data=new HashMap<String,WeakReference<Object>>();
		void save(String id,Object object){
			// Because the reference is weak, once nothing else holds the object it can be garbage
			// collected, and retrieve then returns null.
			data.put(id, new WeakReference<Object>(object));
		}
		public Object retrieve(String id){
			// Returns null both for a key that was never saved and for an object that has already
			// been collected.
			WeakReference<Object> objectWeakReference=data.get(id);
			if (objectWeakReference!=null){
				return objectWeakReference.get();
			}
			else {
				return null;
			}
		}
		public static DataHolder getInstance(){
			return holder;
		};
	}



}
