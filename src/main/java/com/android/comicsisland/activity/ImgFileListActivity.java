/*
 * Lists the device's image folders and opens a folder's pictures when one is tapped. onCreate
 * builds the list view first and then fills its adapter from ImageFileLoader's folder scan. Each
 * row shows the folder path and uses the folder's first file as a cover. A tap passes the chosen
 * FileTraversal to PhotoActivity as a Parcelable.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.logic.FileTraversal;
import com.android.comicsisland.logic.ImageFileLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ImgFileListActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{
	private TextView titleView;
	private ListView listView;
	private FileListAdapter adapter;
	private ImageFileLoader fileScanner;
	private List<FileTraversal> imageFiles;
	private DisplayImageOptions imageOptions;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imgfilelist);
		// The color resource is passed where the placeholder goes, and covers are read from local
		// files.
		imageOptions = new ImageOptionsBuilder().buildOptionsWithDiskFlag(R.color.new_text_color1,false,false);
		initViews();
		// Must run after initViews, because the folders are added only when the adapter exists.
		loadImageFiles();
	}
	private void initViews(){
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.list_photo));
		listView = (ListView) findViewById(R.id.listView);
		adapter = new FileListAdapter();
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
	}
	private void loadImageFiles(){
		fileScanner = new ImageFileLoader(this);
		imageFiles = fileScanner.getImageFolders();
		// A null or empty scan leaves the list blank.
		if(imageFiles!=null&&!imageFiles.isEmpty()&&adapter!=null){
			adapter.addList(imageFiles);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0,View arg1,int arg2,long arg3) {
		Intent intent = new Intent(this,PhotoActivity.class);
		Bundle bundle = new Bundle();
		// The adapter was filled from this same list, so a row position indexes the matching
		// folder.
		bundle.putParcelable("data",imageFiles.get(arg2));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	class FileListAdapter extends BaseListAdapter<FileTraversal> {
		@Override
		public int getContentView() {
			return R.layout.listview_imagefilelist;
		}
		@Override
		public void initView(View v, int position,ViewGroup parent) {
			FileTraversal fileTraversal = getItem(position);
			ImageView coverView = (ImageView) getView(v, R.id.cover);
			TextView fileNameView = (TextView) getView(v, R.id.fileName);
			if(fileTraversal!=null){
				fileNameView.setText(fileTraversal.path);
				if(fileTraversal.filePaths!=null&&!fileTraversal.filePaths.isEmpty()){
					imageLoader.displayImage("file://"+fileTraversal.filePaths.get(0), coverView,imageOptions,null);
				}
			}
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
	public void onClick(View v) {
		switch (v.getId()) {
		// The back control closes the screen.
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
