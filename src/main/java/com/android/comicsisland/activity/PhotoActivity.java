/*
 * Shows the image files of one folder as a four-column grid of tickable cells and hands the chosen
 * paths back. onCreate reads a FileTraversal from the "data" extra, and initViews wraps each of
 * its paths in a PhotoBean and feeds them to GridAdapter. Tapping a cell flips the bean's isCheck
 * flag, adds or removes its path in checkedPaths so the two stay in step, and refreshes the count.
 * The complete button posts checkedPaths on the EventBus, then closes every open
 * ImgFileListActivity and this activity.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.PhotoBean;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.logic.FileTraversal;
import com.android.comicsisland.utils.DensityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {

	private Bundle extras;
	private FileTraversal fileTraversal;
	private List<String> paths;
	private GridAdapter adapter;
	private TextView titleView, countView;
	private GridView gridView;
	private DisplayImageOptions displayOptions;
	private Button completeButton;
	/**
	 * Paths in the order they were ticked; this same list object is what gets posted on
	 * completion.
	 */
	private List<String> checkedPaths=new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photogrally);
		displayOptions=new ImageOptionsBuilder().buildOptionsWithDiskFlag(R.color.new_text_color1,false,false);
		extras = getIntent().getExtras();
		// Without extras, paths stays null and the grid is left empty.
		if (extras != null) {
			fileTraversal = extras.getParcelable("data");
			paths = fileTraversal.filePaths;
		}
		initViews();
	}

	public void initViews() {
		// 标题
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.photo_));
		countView = (TextView) findViewById(R.id.count);
		countView.setText(String.format(
				getString(R.string.check_photo_count), 0));
		completeButton = (Button) findViewById(R.id.complete);
		completeButton.setOnClickListener(PhotoActivity.this);
		gridView=(GridView) findViewById(R.id.gridView);
		adapter=new GridAdapter();
		gridView.setAdapter(adapter);
		if(paths!=null&&!paths.isEmpty()){
			List<PhotoBean> list=new ArrayList<PhotoBean>();
			for(int i=0;i<paths.size();i++){
				PhotoBean bean=new PhotoBean();
				bean.imagePath=paths.get(i);
				list.add(bean);
			}
			adapter.addList(list);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.complete:
			// Subscribers receive the live checkedPaths list itself, holding exactly the paths
			// ticked at this moment.
			EventBus.getDefault().post(checkedPaths);
			//关闭相册浏览页面和图片选择列表页面
			ActivityStack.getInstance().finishActivitiesOfClass(ImgFileListActivity.class);
			finish();
			break;
		}
	}

	class GridAdapter extends BaseListAdapter<PhotoBean> {

		@Override
		public int getContentView() {
			return R.layout.listview_item_photoactivity;
		}

		@Override
		public void setLayoutParams(View view) {
			// 四列正方形格子
			int imgWidth =(screenWidth - DensityUtils.dpToPx(view.getContext(), 50.0F))/4;
			view.setLayoutParams(new AbsListView.LayoutParams(imgWidth, imgWidth));
		}

		@Override
		public void initView(View convertView, int position, ViewGroup parent) {
			final PhotoBean photo=getItem(position);
			ImageView imgView=(ImageView) getView(convertView, R.id.imageView);
			final ImageView checkBox=(ImageView) getView(convertView, R.id.checkBox);
			// Cell views are recycled, so the check image is set from the bean on every bind
			// instead of keeping a previous position's state.
			if(photo.isCheck){
				checkBox.setBackgroundResource(R.drawable.check_pressed);
			}else{
				checkBox.setBackgroundResource(R.drawable.check_normal);
			}
			imageLoader.displayImage("file://"+photo.imagePath, imgView, displayOptions, null);
			imgView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The bean and its check view are captured for this bind; bean flag, path list
					// and image change together so a later rebind shows the same state.
					if(photo.isCheck){
						checkedPaths.remove(photo.imagePath);
						photo.isCheck=false;
						checkBox.setBackgroundResource(R.drawable.check_normal);
					}else{
						checkedPaths.add(photo.imagePath);
						photo.isCheck=true;
						checkBox.setBackgroundResource(R.drawable.check_pressed);
					}
					// E.g. ticking three cells and then unticking one shows a count of 2.
					countView.setText(String.format(getString(R.string.check_photo_count), checkedPaths.size()));
				}});
		}

	}

}
