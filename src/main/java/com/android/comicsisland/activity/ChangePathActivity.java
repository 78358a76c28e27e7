/*
 * Lets the user browse folders on the device and pick a new download directory, starting from the
 * path saved under "path" in the "DownloadPath" preferences. The path text view holds the current
 * location. Tapping a folder in the list descends into it, and the return button moves to its
 * parent. Both replace the shared currentFiles array that FileListAdapter renders and then refresh
 * it. The enter and confirm buttons pass the shown path, the saved path and the "haveDown" intent
 * flag to PrefsUtils.changeDownloadPath, with mode 0 or 1.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.preferences.PrefsUtils;

import java.io.File;

/**
 * 更换数据存放路径
 */
public class ChangePathActivity extends BaseActivity {

	/**
	 * Set to this in initViews so the anonymous listeners can pass the activity as context to
	 * PrefsUtils.
	 */
	public ChangePathActivity activity;
	private String currentPath;
	private File currentDir;
	/**
	 * Listing of currentDir shared with FileListAdapter; while it is null, getCount reports an
	 * empty list.
	 */
	private File[] currentFiles;

	private TextView pathView;	
	private Button backButton;
	private TextView fileNameView;

	private ListView fileList;
	private FileListAdapter adapter;
	private String savedPath;
	
	/**
	 * Read from the "haveDown" intent extra and passed unchanged to every changeDownloadPath call.
	 */
	private boolean downloadedFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_path);
		Intent intent = getIntent();
		downloadedFlag = intent.getBooleanExtra("haveDown", false);
		initViews();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the stored path when the screen comes back, so the confirm comparison uses the
		// latest saved value; the shown path text is not touched here.
		savedPath = PrefsUtils.getString(activity, "DownloadPath", "path", "");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void initViews() {
		activity = this;
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pathView = (TextView) findViewById(R.id.change_path);
		savedPath = PrefsUtils.getString(activity, "DownloadPath", "path", "");
		pathView.setText(savedPath);

		Button enter = (Button) findViewById(R.id.enter);
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The enter button uses mode 0 and confirm uses mode 1; both pass the displayed
				// path first and the saved path second.
				PrefsUtils.changeDownloadPath(activity,pathView.getText().toString(),savedPath,0,downloadedFlag);
			}
		});

		Button confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm goes ahead only when the shown path differs from the saved one;
				// otherwise it just shows the changepath_curr toast.
				String currPath = pathView.getText().toString();
				if (savedPath != currPath  && !savedPath.equals(currPath)) {
					PrefsUtils.changeDownloadPath(activity,pathView.getText().toString(),savedPath,1,downloadedFlag);
				}else{
					Toast.makeText(ChangePathActivity.this, getString(R.string.changepath_curr), Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button returnTo = (Button) findViewById(R.id.returnto);
		returnTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cuts the text at its last "/" to get the parent, e.g. "/sdcard/comics" becomes
				// "/sdcard" and "/sdcard" becomes ""; text with no "/" also yields "" because
				// Math.max clamps -1 to 0.
				String path = pathView.getText().toString()
						.substring(
								0,
								Math.max(0, pathView.getText().toString()
										.lastIndexOf("/")));
				File file = new File(path);
				// An empty parent means there is no level above, so the changepath_top toast is
				// shown; a non-empty parent that is not a directory gets changepath_notpath.
				if (!(path == "" || "".equals(path))) {
					if (file.isDirectory()) {
						currentPath = file.getAbsolutePath();
						pathView.setText(currentPath);
						currentDir = new File(currentPath);
						currentFiles = currentDir.listFiles();
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(ChangePathActivity.this, getString(R.string.changepath_notpath), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ChangePathActivity.this, getString(R.string.changepath_top), Toast.LENGTH_SHORT).show();
				}
			}
		});

		fileList = (ListView) findViewById(R.id.file_list);
		fileList.setDividerHeight(0);
		// Browsing starts at the saved path, and the folder is created when it is missing so it
		// can be listed.
		currentDir = new File(savedPath);
		if (!currentDir.exists()) {
			// 目录不存在时创建
			currentDir.mkdirs();
		}
		// listFiles returns null when the directory cannot be read, and in that case currentFiles
		// keeps its earlier value.
		if (currentDir.listFiles() != null) {
			currentFiles = currentDir.listFiles();
		}
		adapter = new FileListAdapter();
		fileList.setAdapter(adapter);
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only directories can be entered; tapping a file shows its name followed by the
				// changepath_notpath message.
				if (currentFiles[position].isDirectory()) {
					currentPath = currentFiles[position].getAbsolutePath();
					pathView.setText(currentPath);
					fileNameView.setText(currentPath);
					currentDir = new File(currentPath);
					currentFiles = currentDir.listFiles();
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(
							ChangePathActivity.this,
							currentFiles[position].getName()+ getString(R.string.changepath_notpath),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Shows the given path and lists it into the adapter, first creating it as a directory tree
	 * when nothing exists there; both branches then re-list and refresh the same way.
	 */
	public void showPath(String path) {
		pathView.setText(path);
		File file = new File(path);
		String realPath;
		if (file.isDirectory()) {
			realPath = file.getAbsolutePath();
			currentDir = new File(realPath);
			currentFiles = currentDir.listFiles();
			adapter.notifyDataSetChanged();
		} else {
			if (!file.exists()) {
				file.mkdirs();
			}
			realPath = file.getAbsolutePath();
			currentDir = new File(realPath);
			currentFiles = currentDir.listFiles();
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * Reads currentFiles directly instead of keeping a copy, so every place that replaces the
	 * array must call notifyDataSetChanged afterwards.
	 */
	public class FileListAdapter extends BaseAdapter {
		View itemView;

		@Override
		public int getCount() {
			return currentFiles != null ? currentFiles.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return currentFiles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused as they are, and a new row is inflated only when the list
			// supplies none.
			if (null == convertView) {
				itemView = getLayoutInflater().inflate(
						R.layout.change_path_file_item, null);
			} else {
				itemView = convertView;
			}

			fileNameView = (TextView) itemView.findViewById(R.id.tvfile);

			fileNameView.setText(currentFiles[position].getName());
			// Rows alternate backgrounds: even positions are transparent and odd ones, e.g.
			// position 3, get soft_pathlist_bg.
			if (position % 2 == 0) {
				fileNameView.setBackgroundColor(Color.TRANSPARENT);

			} else {
				fileNameView
						.setBackgroundResource(R.drawable.soft_pathlist_bg);
			}
			return itemView;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back simply finishes the screen and consumes the key; every other key goes to default
		// handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}
}
