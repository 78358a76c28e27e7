/*
 * Lists the comics the user has added for local reading, as recorded in a LOCALREAD database
 * table, and opens them. loadLocalFiles fills the list from that table, seeding it once from the
 * files in the local folder; it runs at start and again when an EventBus "insertSuccess" string
 * arrives. Tapping a row opens a folder screen, reopens an earlier extraction of a zip or rar,
 * starts a new extraction (first asking for a password where the archive check calls for it), or
 * opens the reader on an image. Extraction results come back through handler, which records the
 * archive-to-folder pair and opens the result. Edit mode shows check boxes so that selected rows
 * can be removed from the table.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.CompressFileBean;
import com.android.comicsisland.bean.FileBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ArchiveUtils;
import com.android.comicsisland.utils.AssetUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DownloadFileUtils;
import com.android.comicsisland.utils.DownloadPathUtils;
import com.android.comicsisland.utils.FileListUtils;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.ZipUtils;
import com.android.comicsisland.view.CommonDialog;
import com.android.comicsisland.view.InputPasswordDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalReadActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Name of the record file, kept under COMPRESS_PATH_DIR, that pairs archive paths with their
	 * extraction folders.
	 */
	public static final String FILEPATH_TXT_NAME = "filepath.txt";
	/**
	 * Extraction target for archives opened without a password; the clean-cache action deletes
	 * this whole folder.
	 */
	public static final String COMPRESS_DIR = DownloadPathUtils.getPrimaryStoragePath() + "/manhuadao/commpress";
	public static final String COMPRESS_PATH_DIR = COMPRESS_DIR + "/commpresspath";
	private TextView titleView, rightButton,addComicView, wifiConnectView, cleanCacheView;
	private LinearLayout toolLayout, editToolLayout;
	private TextView deleteView;
	private CheckBox selectAllBox;
	/**
	 * Edit flag toggled by the right title button and copied into the adapter, which keeps its own
	 * copy.
	 */
	private boolean editMode = false;
	private FileAdapter fileAdapter;
	private ListView listView;
	/**
	 * Folder that receives the bundled guide archive and is scanned once to fill LOCALREAD.
	 */
	private String localDir = DownloadPathUtils.getPrimaryStoragePath() + "/manhuadao/local";
	private InputPasswordDialog passwordDialog;
	private CommonDialog commonDialog;
	private DisplayImageOptions imageOptions;
	private DatabaseOperator dbHelper10;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for every message, whether it reports success or
			// failure.
			dismissLoadingDialog();
			switch (msg.what) {
			// This handler is passed to ArchiveUtils.extractAsync; what 4 is treated as a failed
			// extraction, and what 5 as a finished one carrying a CompressFileBean in obj.
			case 4:
				ToastUtil.showLong(LocalReadActivity.this, getString(R.string.compress_fail));
				break;
			case 5:
				// Extraction finished: remember the result and open it
				CompressFileBean bean = (CompressFileBean) msg.obj;
				if (bean != null) {
					String localfileDir = bean.path;
					// Appends one line to the record file: the archive's absolute path and the
					// extracted path, joined by ###.
					ArchiveUtils.appendRecord(COMPRESS_PATH_DIR, FILEPATH_TXT_NAME, bean.file.getAbsolutePath() + "###" + localfileDir);
					File localFile = new File(localfileDir);
					if (localFile.exists()) {
						if (localFile.isDirectory()) {
							// A folder whose listFiles returns null, such as an unreadable one,
							// opens nothing.
							if (localFile.listFiles() != null) {
								List<File> fileList = FileListUtils.listSortedFiles(localFile);
								openLocalFileReader(fileList, localFile);
							}
						} else {
							if (DownloadFileUtils.isImageFile(localFile)) {
								List<File> localImgFiles = new ArrayList<File>();
								localImgFiles.add(localFile);
								openLocalFileReader(localImgFiles, localFile);
							}
						}
					}
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_read);
		// RGB_565 keeps the list thumbnails small in memory.
		imageOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.unnormal_bg, false, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		// Shared database operator, opened here and used by loadLocalFiles and by deletion.
		dbHelper10 = DatabaseOperator.getInstance(this);
		dbHelper10.open();
		// The check keeps a second register call from failing; onEventMainThread is the subscriber
		// method, and onDestroy unregisters it.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}

		// The copy from assets is attempted on each launch until one succeeds, because the flag is
		// set only on success.
		if (!getBooleanPref("saveLocalreadImageSuccess",false)){
			new File(localDir).mkdirs();
			if (AssetUtils.copyAssetToFile(this, "readlocalcomic.rar", localDir + "/" + getString(R.string.how_to_read_local_comic) + ".rar")) {
				putBooleanPref("saveLocalreadImageSuccess", true);
			}
		}

		initViews();
		loadLocalFiles();
	}

	/**
	 * EventBus delivers String events here on the main thread; only "insertSuccess" reloads the
	 * list.
	 */
	public void onEventMainThread(String str) {
		if("insertSuccess".equals(str)){
			loadLocalFiles();
		}
	}

	private void initViews() {
		cleanCacheView = (TextView) findViewById(R.id.cleanCache);
		cleanCacheView.setOnClickListener(this);

		toolLayout = (LinearLayout) findViewById(R.id.toolLayout);
		editToolLayout = (LinearLayout) findViewById(R.id.edit_toolLayout);
		deleteView = (TextView) findViewById(R.id.delect);
		deleteView.setOnClickListener(this);
		selectAllBox = (CheckBox) findViewById(R.id.selectAll);
		// Toggling select-all rewrites the check state of every row in the adapter.
		selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (fileAdapter != null) {
					fileAdapter.selectAll(isChecked);
				}
			}
		});

		titleView = (TextView) findViewById(R.id.title);
		rightButton = (TextView) findViewById(R.id.btnRight_tv);
		titleView.setText(getString(R.string.local_comic));
		rightButton.setText(getString(R.string.bookshelf_editor));
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);


		addComicView = (TextView) findViewById(R.id.addComic);
		wifiConnectView = (TextView) findViewById(R.id.wifiConnect);
		addComicView.setOnClickListener(this);
		wifiConnectView.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);
		// The adapter is assigned before loadLocalFiles runs; loadLocalFiles does nothing while
		// fileAdapter is null.
		listView.setAdapter(fileAdapter = new FileAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileBean bean = fileAdapter.getItem(position);
				File file = bean.file;
				if (file != null && file.exists()) {
					String fileName = file.getName();
					// A folder opens FileDetailActivity with the File as a serializable extra, and
					// nothing else happens for this tap.
					if (file.isDirectory()){
						Intent dirintent = new Intent(LocalReadActivity.this, FileDetailActivity.class);
						dirintent.putExtra("File", file);
						startActivity(dirintent);
						return;
					} else {
						// Lowercased so ".ZIP" also matches; a previous extraction found by
						// findCompressBean with a non-empty path is opened instead of extracting
						// again.
						if (fileName.toLowerCase().endsWith(".zip")){
							CompressFileBean compressBean = ArchiveUtils.findCompressBean(file, LocalReadActivity.this);
							if (compressBean != null && !TextUtils.isEmpty(compressBean.path)) {
								openLocalPath(compressBean.path);
							} else {
								// For a zip, isValidArchive returning true leads to the password
								// dialog; otherwise extraction starts at once, without a password,
								// into COMPRESS_DIR.
								if (ZipUtils.isValidArchive(file)) {
									showCompressDialog(handler, file, COMPRESS_DIR, fileName);
								} else {
									showLoadingDialog(getString(R.string.compressing_file));
									ArchiveUtils.extractAsync(handler, file, COMPRESS_DIR, fileName, null);
								}
							}
						} else if (fileName.toLowerCase().endsWith(".rar")) {
							CompressFileBean compressBean = ArchiveUtils.findCompressBean(file, LocalReadActivity.this);
							if (compressBean != null && !TextUtils.isEmpty(compressBean.path)) {
								openLocalPath(compressBean.path);
							} else {
								// For a rar, an archive reported as encrypted asks for a password
								// first.
								if (ZipUtils.isEncryptedArchive(file)) {
									showCompressDialog(handler, file, COMPRESS_DIR, fileName);
								} else {
									showLoadingDialog(getString(R.string.compressing_file));
									ArchiveUtils.extractAsync(handler, file, COMPRESS_DIR, fileName, null);
								}
							}
						} else {
							// For an image, the file of every row, folders and archives included,
							// goes to the reader, and the tapped file is the starting one.
							if (DownloadFileUtils.isImageFile(file)) {
								List<FileBean> localAdapterList = fileAdapter.getList();
								List<File> localImgFiles = new ArrayList<File>();
								for (FileBean mbean : localAdapterList) {
									localImgFiles.add(mbean.file);
								}
								openLocalFileReader(localImgFiles, file);
							}
						}
					}
				}
			}
		});
	}

	private void loadLocalFiles() {
		File rootFile = new File(localDir);
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}
		if (fileAdapter != null) {
			// initlocalread is stored as insertAll's result, so the seeding is retried on every
			// load until an insert succeeds.
			boolean runonce=getBooleanPref("initlocalread",false);
			// On first run, register the files already in the local folder
			if (!runonce) {
				// Only the top level of the folder is registered, each entry with its path, name
				// and extension.
				File[] files = rootFile.listFiles();
				if (files != null) {
					List<ContentValues> runPutLocalRead = new ArrayList<ContentValues>();
					for (int i = 0; i < files.length; i++) {
						ContentValues values = new ContentValues();
						values.put("FILEPATH", files[i].getAbsolutePath());
						values.put("FILENAME", files[i].getName());
						values.put("FILETYPE", DownloadFileUtils.getFileExtension(files[i]));
						runPutLocalRead.add(values);
					}
					runonce = dbHelper10.insertAll("LOCALREAD", runPutLocalRead);
					putBooleanPref("initlocalread",runonce);
				}
			}
			List<FileBean> beanList = new ArrayList<FileBean>();
			Cursor cursor = null;
			try {
				// Rows come back ordered by CREATEDATE, and each becomes a FileBean that holds
				// only its file.
				cursor = dbHelper10.rawQuery("select * from LOCALREAD order by CREATEDATE", null);
				while (cursor.moveToNext()) {
					FileBean bean = new FileBean();
					bean.file = new File(cursor.getString(cursor.getColumnIndex("FILEPATH")));
					beanList.add(bean);
				}
			} catch (Exception e) {
				// A failed query leaves beanList with the rows read so far, and that partial list
				// is still shown.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			fileAdapter.setList(beanList);
			fileAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * List rows for the LOCALREAD entries; the select state lives in each FileBean's isCheck, so
	 * it follows the data rather than the row views.
	 */
	class FileAdapter extends BaseListAdapter<FileBean> {
		private boolean editMode = false;
		private CommonDialog deleteDialog;

		public void setEditMode(boolean editMode) {
			this.editMode = editMode;
			notifyDataSetChanged();
		}

		public void deleteSelected() {
			// The confirm dialog is built once and reused; its click handler walks the adapter's
			// list as it is at the moment of the click.
			if (deleteDialog == null) {
				deleteDialog = new CommonDialog(LocalReadActivity.this, getString(R.string.delete_sure), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog.dismiss();
						if (list != null) {
							Iterator<FileBean> iterator = list.iterator();
							while (iterator.hasNext()) {
								FileBean bean = iterator.next();
								if (bean.isCheck) {
									// Removed through the iterator so the loop can go on; the row
									// is then deleted from LOCALREAD by absolute path, while the
									// file on disk is left in place.
									iterator.remove();
									boolean isexitFile1 = dbHelper10.delete("LOCALREAD", "FILEPATH=?", new String[]{bean.file.getAbsolutePath()});
									if (isexitFile1) {
										// A successful delete calls loadLocalFiles, which
										// refreshes the adapter from the table.
										loadLocalFiles();
									}
								}
							}
						}
					}
				});
			}
			deleteDialog.show();
		}

		public void selectAll(boolean check) {
			if (list != null) {
				for (FileBean bean : list) {
					if (check) {
						bean.isCheck = true;
					} else {
						bean.isCheck = false;
					}
				}
				notifyDataSetChanged();
			}
		}

		@Override
		public int getContentView() {
			return R.layout.item_local_read;
		}

		@Override
		public void initView(View convertView, int position, ViewGroup parent) {
			TextView fileNameView = (TextView) getView(convertView, R.id.fileName);
			TextView filePathView = (TextView) getView(convertView, R.id.filePath);
			ImageView fileIconView = (ImageView) getView(convertView, R.id.fileIcon);
			CheckBox selectBox = (CheckBox) getView(convertView, R.id.checkbox);
			final FileBean bean = getItem(position);
			File file = bean.file;
			// Check boxes appear only in edit mode, but the checked state is bound for every row
			// either way.
			if (editMode) {
				selectBox.setVisibility(View.VISIBLE);
			} else {
				selectBox.setVisibility(View.GONE);
			}
			// The listener from a recycled row is cleared first, so setChecked does not write
			// this value to the bean that row showed before.
			selectBox.setOnCheckedChangeListener(null);
			selectBox.setChecked(bean.isCheck);
			selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					bean.isCheck = isChecked;
				}
			});
			if (file.isDirectory()) {
				fileIconView.setImageResource(R.drawable.folder_bg);
			} else {
				String filename = file.getName();
				String ext = null;
				if (!TextUtils.isEmpty(filename)) {
					// ext keeps the dot; for example, "Page.PNG" gives ".png" after lowercasing,
					// and a name with no dot leaves ext null, which gets the default icon.
					if (filename.lastIndexOf(".") != -1) {
						ext = filename.substring(filename.lastIndexOf("."), filename.length());
					}
					if (!TextUtils.isEmpty(ext)) {
						ext = ext.toLowerCase();
					}
					if (TextUtils.equals(ext, ".jpg") || TextUtils.equals(ext, ".jpeg") || TextUtils.equals(ext, ".png")) {
						LogUtils2.debug("sample_dev","file.getPath================"+file.getAbsolutePath());
						imageLoader.displayImage("file://"+file.getAbsolutePath(), fileIconView, imageOptions, null);
					} else if (TextUtils.equals(ext, ".rar") || TextUtils.equals(ext, ".zip")) {
						fileIconView.setImageResource(R.drawable.rar_bg);
					} else {
						fileIconView.setImageResource(R.drawable.unnormal_bg);
					}
				}
			}
			fileNameView.setText(file.getName());
			filePathView.setText(file.getAbsolutePath());
		};
	}

	public void showCompressDialog(final Handler handler, final File sourcefile, final String desfiledir, final String fileName) {
		// A single password dialog is created lazily and reused for every archive.
		if (passwordDialog == null) {
			passwordDialog = new InputPasswordDialog(LocalReadActivity.this);
		}
		// Set on every call so the dialog extracts the archive that was just chosen
		passwordDialog.setCompressClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordDialog.dismiss();
				String passWord = passwordDialog.getPassWorld();
				if (!TextUtils.isEmpty(passWord)) {
					showLoadingDialog(getString(R.string.compressing_file));
					// Extractions that use a password go to the archive's own folder, not
					// COMPRESS_DIR, and report to the same handler.
					ArchiveUtils.extractAsync(handler, sourcefile, sourcefile.getParent(), fileName, passWord);
				} else {
					// An empty password starts nothing; the dialog is already dismissed, so the
					// user must tap the row again.
					ToastUtil.showShort(LocalReadActivity.this, getString(R.string.password_not_null));
				}
			}
		});
		passwordDialog.show();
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
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isdown = true;
		// Only the first back press, with repeat count 0, finishes the screen, and false is
		// returned in that case.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			isdown = false;
		} else {
			isdown = super.onKeyDown(keyCode, event);
		}
		return isdown;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.addComic:
			intent = new Intent(LocalReadActivity.this, DirectoryActivity.class);
			startActivity(intent);
			break;
		case R.id.btnRight_tv:
			editMode = !editMode;
			if (editMode) {
				// INVISIBLE rather than GONE keeps the layout space, so the two tool bars swap in
				// place.
				toolLayout.setVisibility(View.INVISIBLE);
				editToolLayout.setVisibility(View.VISIBLE);
				rightButton.setText(getString(R.string.down_success));
			} else {
				toolLayout.setVisibility(View.VISIBLE);
				editToolLayout.setVisibility(View.INVISIBLE);
				rightButton.setText(getString(R.string.bookshelf_editor));
			}
			if (fileAdapter != null) {
				fileAdapter.setEditMode(editMode);
			}
			break;
		case R.id.cleanCache:
			// A new dialog is built on each tap and stored in commonDialog, which the worker
			// thread then dismisses.
			commonDialog = new CommonDialog(LocalReadActivity.this, getString(R.string.clean_cache_y), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The folder is deleted on a worker thread, and the toast below is shown
						// at once, before the deletion finishes.
						new Thread(new Runnable() {
							@Override
							public void run() {
								commonDialog.dismiss();
								CommonUtils.deleteFolder(COMPRESS_DIR);
							}
						}).start();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					ToastUtil.showShort(LocalReadActivity.this, getString(R.string.clean_cache_alread));
				}
			});
			commonDialog.show();
			break;
		case R.id.delect:
			if (fileAdapter != null) {
				fileAdapter.deleteSelected();
			}
			break;
		}
	}
}
