/*
 * Lists the stamp packages a server offers and lets the user download, update or delete each one,
 * installing downloads on external storage and recording them in a local database. onCreate sends
 * the list request. onRequestFinished parses the JSON info into PackageItem entries, marks each
 * one against the local records, and builds the adapter. A button tap starts a DownloadTask, which
 * downloads the zip, checks its entries, unzips it, saves the record, fetches the icon and
 * publishes progress along the way. The activity, the adapter and every task share one packages
 * array, and each item's state field decides which button or progress bar its row shows.
 */
package com.android.comicsisland.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.bean.StampPackageBean;
import com.android.comicsisland.stamp.StampPackage;
import com.android.comicsisland.stamp.StampPackageDao;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ZipUtil;
import com.android.comicsisland.widget.NumberProgressBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Activity to download stamps.
 * <p>
 * Returns result code RESULT_DONE, or RESULT_RELOAD once a download or delete
 * of a stamp package has been started.
 */
public class StampDownloadActivity extends BaseActivity {
	private static final String LOG_TAG = "STAMPDOWNLOAD";
	private static final int VIEW_MODE_GRID = 1;
	private static final int VIEW_MODE_LIST = 1;
	private static final int PAGE_SIZE = 10;
	private static final int SORT_ASC = 1;
	private static final int SORT_DESC = 2;
	/**
	 * onCreate sets RESULT_DONE; startDownload and deletePackage switch it to RESULT_RELOAD, so
	 * the caller can tell that installed packages may have changed.
	 */
	private static final int RESULT_RELOAD = 1;
	private static final int RESULT_DONE = 2;
	private static final String SUCCESS_CODE = "200";
	
	
	private static final String DIR_NAME = "comicsislandstamp";
	private static final String IMAGES_DIR = "images";
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Computed once, when the class loads. Downloaded zips are saved directly here, and each
	 * package folder is created beside its zip, e.g. STORAGE_DIR/abc.zip gives
	 * STORAGE_DIR/abc/images.
	 */
	private static String STORAGE_DIR = Environment.getExternalStorageDirectory() + "/" + DIR_NAME + "/";

	private StampDownloadActivity.PackageAdapter adapter;
	/**
	 * Stays null until a response with a non-empty package list arrives. Indexes match adapter
	 * positions and button tags, and DownloadTask reads and writes elements by its position.
	 */
	PackageItem[] packages;
	private DisplayImageOptions imageOptions;
	/**
	 * Last value reported by the list's scroll listener. It starts at 0, which equals
	 * SCROLL_STATE_IDLE, so progress updates redraw rows in place until the user first scrolls.
	 */
	private int scrollState;
	private ListView packageList;
	private ImageView imageView;
	/**
	 * DAO for installed packages: showPackages reads it, and deletePackage and saveRecord write to
	 * it.
	 */
	private StampPackageDao dbHelper11;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_download_stamp);
		initImageOptions();
		requestStampPackages();
		initListView();
		// showPackages reads dbHelper11, so it has to be set by the time a response is handled.
		dbHelper11 = new StampPackageDao(getApplicationContext());
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishActivity();
			}
		});
		// Default result, kept unless a download or delete is started.
		setResult(RESULT_DONE);
	}

	@Override
	protected void onRequestFinished(String result, int method) {
		super.onRequestFinished(result, method);
		try {
			if (result == null) {
				showToast("Please try again later.", Toast.LENGTH_SHORT);
			}
			// Only code "200" goes on. info must be non-empty and longer than 2 characters, so an
			// empty JSON array "[]" (length 2) brings the toast instead of an empty list.
			String code = CommonUtils.getJsonValue(result, "code");
			if (SUCCESS_CODE.equals(code)) {
				String info = CommonUtils.getJsonValue(result, "info");
				if (!TextUtils.isEmpty(info) && info.length() > 2) {
					// showPackages has to run before setupList, because the adapter is built from
					// the packages array it fills.
					showPackages(info);
					setupList();
				}else{
					showToast("Please try again later.", Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception ex) {
				ex.printStackTrace();
		} 
	}
	
	
	private void showPackages(String info) {
		// The TypeToken keeps the generic element type, which erasure would drop, so Gson builds
		// StampPackageBean objects.
		Type listType = new TypeToken<ArrayList<StampPackageBean>>(){}.getType();	
		Gson gson = new Gson();
		ArrayList<StampPackageBean> stamps = gson.fromJson(info, listType);
		// With a null or empty list, packages keeps whatever value it already had.
		if(stamps != null && stamps.size() > 0){	
			StampPackage[] localPackages = dbHelper11.getAllPackages();
			int packageCount = stamps.size();
			packages = new PackageItem[packageCount];
			for (int i = 0; i < packageCount; i++) {
				packages[i] = new PackageItem(stamps.get(i));
				// Linear match by id against every local record. E.g. server id 7 at version "2"
				// with local id 7 at version "1" gives UPDATE and keeps the local path; equal
				// versions give DELETE; no match leaves the default DOWNLOAD.
				for (int k = 0; k < localPackages.length; k++) {
					StampPackage localPkg = localPackages[k];
					if (packages[i].id == localPkg.stampId) {
						packages[i].localPath = localPkg.localPath;
						if (packages[i].version.equals(localPkg.version)) {
							packages[i].state = DownloadState.DELETE;
						}else {
							packages[i].state = DownloadState.UPDATE;
						}
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Sets RESULT_RELOAD and marks the row START_DOWNLOAD, so the next bind hides the button and
	 * shows the progress bar. From Honeycomb on, the thread-pool executor lets several package
	 * downloads run at once instead of queuing one after another.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void startDownload(int position) {
		setResult(RESULT_RELOAD);

		PackageItem item = packages[position];
		adapter.setItemState(position, DownloadState.START_DOWNLOAD);
		DownloadTask task = new DownloadTask(item.downloadurl, position);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	/**
	 * Depth-first: children are removed before their directory. A directory is deleted only once
	 * its listing is empty, so a child that fails to delete keeps its parents. Every exception is
	 * swallowed, and the walk stops where it was thrown.
	 */
	public void deleteRecursively(File f){ 
        try { 
            if(f.exists()){ 
                if(f.isDirectory()){  
                    if(f.list().length==0){ 
                        f.delete(); 
                    }else{ 
                        String files[]=f.list(); 
                        for (String temp : files) { 
                            File fileDelete=new File(f, temp); 
                            deleteRecursively(fileDelete); 
                        } 
                        if(f.list().length==0){ 
                            f.delete(); 
                        } 
                    } 
                } else { 
                    f.delete(); 
                } 
            } 
        } catch (Exception e) { 
        }    
    } 
	
	/**
	 * Removes the database row, resets the row to DOWNLOAD and deletes the folder at localPath,
	 * which is the images folder set by saveRecord or read from the database. The click handler
	 * refreshes the list afterwards.
	 */
	private void deletePackage(int position) {
		setResult(RESULT_RELOAD);
		
		PackageItem item = packages[position];
		dbHelper11.deleteById(item.id);
		item.state = DownloadState.DOWNLOAD;
		deleteRecursively(new File(item.localPath));
	}

	/**
	 * Copies every bean field and adds the row's UI state, DOWNLOAD by default, and the installed
	 * folder path, which is null until a local record matches or an install completes.
	 */
	class PackageItem extends StampPackageBean{
		DownloadState state = DownloadState.DOWNLOAD;
		
		String localPath;
		
		public PackageItem(StampPackageBean s){
			this.bigpicurl = s.bigpicurl;
			this.detailpicurl = s.detailpicurl;
			this.downloadnum = s.downloadnum;
			this.downloadurl = s.downloadurl;
			this.id = s.id;
			this.name = s.name;
			this.detail = s.detail;
			this.smallpicurl = s.smallpicurl;
			this.version = s.version;
		}
	}

	/**
	 * START_DOWNLOAD and DOWNLOAD_FINISHED are transient. getView turns them into DOWNLOADING and
	 * DELETE the first time the row is bound.
	 */
	enum DownloadState{
		DOWNLOAD,  // Download(new, not downloaded).
		UPDATE, //Newer version of package is available.
		DELETE, //Downloaded latest package, can be deleted.
		START_DOWNLOAD, // download start.
		DOWNLOADING, // downloading
		DOWNLOAD_FINISHED, // download finished, changed to DELETE once shown
	}
	
	/**
	 * Holds the same array reference that the activity passes in, so state changes made by the
	 * activity, the tasks or getView are visible to all of them.
	 */
	class PackageAdapter extends BaseAdapter {
		private PackageItem[] packages;
		private int[] progressValues;
		private ImageLoader imageLoader;
		private View.OnClickListener clickListener;
		
		public PackageAdapter(PackageItem[] packages, ImageLoader imageLoader) {
			this.packages = packages;
			this.imageLoader = imageLoader;
			// One progress value per item, each starting at 0. DownloadTask writes them through
			// setItemProgress.
			progressValues = new int[packages.length];
		}
		
		public void setClickListener(View.OnClickListener listener) {
			clickListener = listener;
		}

		@Override
		public int getCount() {
			return packages.length;
		}

		@Override
		public Object getItem(int position) {
			return packages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their ViewHolder. The click listener is attached only when a row
			// is inflated, which works because the handler reads the position from the button tag
			// rather than capturing it.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_list_stamp, parent, false);
				holder = new ViewHolder();
				holder.imageView =  (ImageView) convertView.findViewById(R.id.stampimageview);
				holder.titleView = (TextView) convertView.findViewById(R.id.stamptitle);
				holder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
				holder.progressBar = (NumberProgressBar)convertView.findViewById(R.id.stampdownloadprogressbar);
				holder.downloadButton = (Button)convertView.findViewById(R.id.stampdownloadbutton);
				if (clickListener != null) {
					holder.downloadButton.setOnClickListener(clickListener);
				}
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// set image and text content in every state, since row views are recycled.
			if (packages[position].state == DownloadState.DOWNLOAD ||
					packages[position].state == DownloadState.UPDATE ||
					packages[position].state == DownloadState.DELETE ||
					packages[position].state == DownloadState.START_DOWNLOAD ||
					packages[position].state == DownloadState.DOWNLOADING ||
					packages[position].state == DownloadState.DOWNLOAD_FINISHED) {
				imageLoader.displayImage(packages[position].smallpicurl, holder.imageView, imageOptions, null);
				holder.titleView.setText(packages[position].name);
				holder.subtitleView.setText(packages[position].detail);
				//button has tag which is item position.
				holder.downloadButton.setTag(new Integer(position));
			}
			
			// set button/progressbar visibility & background and download progress.
			if (packages[position].state == DownloadState.DOWNLOAD) {
				holder.downloadButton.setBackgroundResource(R.drawable.stamp_download);
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.INVISIBLE);
			}else if (packages[position].state == DownloadState.DELETE) {
				holder.downloadButton.setBackgroundResource(R.drawable.stamp_delete);
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.INVISIBLE);
			}else if (packages[position].state == DownloadState.UPDATE) {
				holder.downloadButton.setBackgroundResource(R.drawable.stamp_update);
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.INVISIBLE);
			}else if (packages[position].state == DownloadState.START_DOWNLOAD) {
				// This bind moves the row to DOWNLOADING, so later binds take the progress branch.
				packages[position].state = DownloadState.DOWNLOADING;
				holder.downloadButton.setVisibility(View.INVISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
			}else if (packages[position].state == DownloadState.DOWNLOADING) {
				holder.progressBar.setProgress(progressValues[position]);
			}else if (packages[position].state == DownloadState.DOWNLOAD_FINISHED) {
				// The first bind after a finished download changes the row to DELETE and shows the
				// delete button.
				packages[position].state = DownloadState.DELETE;
				holder.downloadButton.setBackgroundResource(R.drawable.stamp_delete);
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			ImageView imageView;
			TextView titleView, subtitleView;
			NumberProgressBar progressBar;
			Button downloadButton;
		}

		public void setItemState(int position, DownloadState state) {
			// Positions outside the array are ignored. setItemProgress below has no such check.
			if (position >= 0 && position < packages.length) {
				packages[position].state = state;
			}
		}
		
		public void setItemProgress(int position, int progressValue) {
			progressValues[position] = progressValue;
		}
	}
	
	/**
	 * Builds a fresh adapter for each successful response. Taps with DOWNLOAD or UPDATE start a
	 * download, and DELETE removes the package and refreshes. Taps in any other state, such as
	 * during a download, do nothing.
	 */
	private void setupList() {
		adapter = new PackageAdapter(packages,imageLoader);
		adapter.setClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View view) {
				// The tag is set to the row's position on every bind.
				int position = (Integer)view.getTag();

				PackageItem item = packages[position];
				if (item.state == DownloadState.DOWNLOAD ||
						item.state == DownloadState.UPDATE) {
					startDownload(position);
				}else if (item.state == DownloadState.DELETE) {
					deletePackage(position);
					adapter.notifyDataSetChanged();
				}				
			}
		});
		packageList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});

		// Records only the scroll state, which DownloadTask checks before redrawing a row
		// directly.
		packageList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				StampDownloadActivity.this.scrollState = scrollState;
			}

			public void onScroll(AbsListView view, int firstVisibleItem, 
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Downloads one package for a fixed row position. It publishes 0 to 90 while bytes arrive,
	 * then 95 after unzipping, 98 after saving the record and 100 after the icon.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Void> {
		private String url;
		private int position;
		boolean running = true;
		
		/**
		 * The byte download fills the first 90 percent of the bar; see the worked value in
		 * downloadFile.
		 */
		private static final float PROGRESS_RATIO = 0.9f;
		private static final int PROGRESS_UNZIP = 95;
		private static final int PROGRESS_INSTALL = 98;
		private static final int PROGRESS_DONE = 100;

		public DownloadTask(String url, Integer position) {
			this.url = url; 
			this.position = position;
		}

		public void cancel() {
			running = false;
		}

		@Override
		// Actual download method, run in the task thread
		protected Void doInBackground(String... params) {
			// The url comes from the constructor; params is not read.
			unzipPackage(url);
			return null;
		}

		// Update the progress of the item's row while the list is not scrolling
		@Override
		protected void onProgressUpdate(Integer... values) {
			// its here to respond to publishProgress in downloadFile()
			super.onProgressUpdate();
			// Marking the item finished before any visibility check means a later bind shows the
			// delete button even if the row was off screen.
			if (values[0] == PROGRESS_DONE) {
				packages[position].state = DownloadState.DOWNLOAD_FINISHED;
			}
			
			// When the list is idle and the row is visible, only that row is rebound, using its
			// child view. E.g. position 5 with first visible 3 gives child index 2. While
			// scrolling, intermediate values are not stored; only 100 triggers a full refresh.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				int firstPos = packageList.getFirstVisiblePosition();
				int lastPos = packageList.getLastVisiblePosition();
				if (position < firstPos || position > lastPos) {
					return;
				}
				int indexInList = position - firstPos;
				View item = packageList.getChildAt(indexInList);
				PackageItem downloadPackage = packages[position];
				if ((downloadPackage.state == DownloadState.START_DOWNLOAD) ||
					(downloadPackage.state == DownloadState.DOWNLOADING) ||
					(downloadPackage.state == DownloadState.DOWNLOAD_FINISHED)) {
					int currentProgress = values[0];
					if (currentProgress == PROGRESS_DONE) {
						downloadPackage.state = DownloadState.DOWNLOAD_FINISHED;
					}
					adapter.setItemProgress(position, currentProgress);
					// Passing the existing child as convertView rebinds it in place. This is where
					// START_DOWNLOAD becomes DOWNLOADING and DOWNLOAD_FINISHED becomes DELETE.
					packageList.getAdapter().getView(position, item, packageList);
				}
			} else if (values[0] == PROGRESS_DONE) {
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Paths come from the zip name. E.g. STORAGE_DIR/abc.zip gives folderName "abc",
		 * dataFolder STORAGE_DIR/abc and unzipPath STORAGE_DIR/abc/images. When downloadFile
		 * returns null, the method ends with no further progress update.
		 */
		private void unzipPackage(String url) {
			// download file from given url and save as localPath
			String localPath = downloadFile(url);
			if(localPath != null){
				// get file name of downloaded zip file which will be the folder name of the package.
				int startPostion = localPath.lastIndexOf(File.separator);
				int endPosition = localPath.lastIndexOf(".zip");
				String folderName = localPath.substring(startPostion + 1, endPosition);
				// data file path
				String dataFolder = localPath.substring(0, startPostion) + File.separator + folderName;
				//images folder path
				String unzipPath = dataFolder + File.separator + IMAGES_DIR;
				// The entry check runs before anything is extracted. A rejected archive is deleted
				// and no record is saved.
				if (hasEntryOutside(localPath, unzipPath)) {
					Log.e(LOG_TAG, "Error: Invalid package entry!");
					new File(localPath).delete();
					return;
				}
				//unzip the zip file to the images folder of the package
				ZipUtil.unzip(localPath, unzipPath);
				publishProgress(PROGRESS_UNZIP);
				//save stamp package info into database
				saveRecord(dataFolder, unzipPath);
				publishProgress(PROGRESS_INSTALL);
				//download the package icon
				downloadImages(packages[position].smallpicurl, dataFolder);
				publishProgress(PROGRESS_DONE);
			}
		}

		// Returns true if an entry of the zip file would be written outside targetDir
		private boolean hasEntryOutside(String zipPath, String targetDir) {
			ZipFile zipFile = null;
			try {
				String base = new File(targetDir).getCanonicalPath();
				zipFile = new ZipFile(zipPath);
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					String path = new File(targetDir, entries.nextElement().getName()).getCanonicalPath();
					if (!path.equals(base) && !path.startsWith(base + File.separator)) {
						return true;
					}
				}
			} catch (IOException e) {
				return true;
			} finally {
				if (zipFile != null) {
					try {
						zipFile.close();
					} catch (IOException e) {
					}
				}
			}
			return false;
		}

		// Download the given url then return the saved file path
		private String downloadFile(String urlAddress) {
			String localPath = null;
			int read;
			FileOutputStream fos = null;
			File outputFile = null;
			BufferedOutputStream fileOutCache = null;
			BufferedInputStream netInCache = null;

			try {
				URL url = new URL(urlAddress);
				// Open a connection to that URL without using caches
				URLConnection connection = url.openConnection();
				connection.setUseCaches(false);
				int fileLength = connection.getContentLength();
				// file name is the part after the last /
				String lastPart = url.toString();
				int lastSeperator = lastPart.lastIndexOf('/');
				String fileName = "file.bin";
				if (lastSeperator >= 0)
					fileName = url.toString().substring(lastSeperator + 1);

				File datadir = new File(STORAGE_DIR);
				if (!datadir.exists())
					datadir.mkdirs();

				localPath = STORAGE_DIR + fileName;

				netInCache = new BufferedInputStream(connection.getInputStream());
				outputFile = new File(localPath);
				fos = new FileOutputStream(outputFile);
				fileOutCache = new BufferedOutputStream(fos, BUFFER_SIZE);
				// Loop until the InputStream is exhausted, writing to cache
				int downloadSize = 0;
				byte[] data = new byte[BUFFER_SIZE];
				while ((read = netInCache.read(data, 0, data.length)) >= 0) {
					fileOutCache.write(data, 0, read); // store the data to file
					downloadSize += read;
					// Float arithmetic before truncation. E.g. 512000 of 1024000 bytes gives 0.9 *
					// 512000 / 1024000 * 100 = 45.
					int progress = (int)(PROGRESS_RATIO * downloadSize / fileLength * 100);
					publishProgress(progress);
				}
			} 
			catch (MalformedURLException ex) {
				Log.e(LOG_TAG, "Error: Invalid URL!");
				if (outputFile != null)
					outputFile.delete();
				localPath = null;
			} catch (FileNotFoundException ex) {
				Log.e(LOG_TAG, "Error: File not found!");
				if (outputFile != null)
					outputFile.delete();
				localPath = null;
			} catch (Exception ex) {
				Log.e(LOG_TAG, "Error downloading file!");
				if (outputFile != null)
					outputFile.delete();
				localPath = null;
			} finally {
				try {
					if (fileOutCache != null)
						fileOutCache.close();
					if (fos != null)
						fos.close();
					if (netInCache != null)
						netInCache.close();
				} catch (IOException e) {
				}
			}

			// After a caught error null is returned.
			return localPath;
		}

		/**
		 * Stores the images folder as localPath. The icon path uses the same after-last-slash rule
		 * as downloadImages, e.g. ".../icons/s7.png" gives dataFolder/s7.png. The in-memory
		 * localPath is updated too, so a delete works without reloading the list.
		 */
		private void saveRecord(String folderPath, String dataPath) {
			StampPackage pkg = new StampPackage();
			pkg.localPath = dataPath;
			pkg.stampId=packages[position].id;
			pkg.title = packages[position].name;
			pkg.version = packages[position].version;

			String smallIconFile = packages[position].smallpicurl;
			int smallIconSeperator = smallIconFile.lastIndexOf('/');
			String smallIconName = smallIconFile.substring(smallIconSeperator + 1, smallIconFile.length());
			pkg.smallIconPath = folderPath + File.separator + smallIconName;
			dbHelper11.upsert(pkg);
			packages[position].localPath = dataPath;
		}
		
		/**
		 * Streams the icon into the localPath folder like downloadFile, but without progress.
		 * Errors are logged and the partial file is removed; nothing is thrown to the caller.
		 */
		private void downloadImages(String urlAddress, String localPath) {		
			int read;
			FileOutputStream fos = null;
			File outputFile = null;
			BufferedOutputStream fileOutCache = null;
			BufferedInputStream netInCache = null;

			try {
				URL url = new URL(urlAddress);
				// Open a connection to that URL without using caches
				URLConnection connection = url.openConnection();
				connection.setUseCaches(false);

				// file name is the part after the last /
				String lastPart = url.toString();
				int lastSeperator = lastPart.lastIndexOf('/');
				String fileName = "file.bin";
				if (lastSeperator >= 0)
					fileName = url.toString().substring(lastSeperator + 1);

				File datadir = new File(localPath);
				if (!datadir.exists())
					datadir.mkdirs();

				netInCache = new BufferedInputStream(connection.getInputStream());
				outputFile = new File(localPath + File.separator + fileName);
				fos = new FileOutputStream(outputFile);
				fileOutCache = new BufferedOutputStream(fos, BUFFER_SIZE);
				// Loop until the InputStream is exhausted, writing to cache
				byte[] data = new byte[BUFFER_SIZE];
				while ((read = netInCache.read(data, 0, data.length)) >= 0) {
					fileOutCache.write(data, 0, read); // store the data to file
				}
			} catch (MalformedURLException ex) {
				Log.e(LOG_TAG, "Error: Invalid URL!");
				if (outputFile != null)
					outputFile.delete();
			} catch (FileNotFoundException ex) {
				Log.e(LOG_TAG, "Error: File not found!");
				if (outputFile != null)
					outputFile.delete();
			} catch (Exception ex) {
				Log.e(LOG_TAG, "Error downloading file!");
				if (outputFile != null)
					outputFile.delete();
			} finally {
				try {
					if (fileOutCache != null)
						fileOutCache.close();
					if (fos != null)
						fos.close();
					if (netInCache != null)
						netInCache.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "Close stream failed!");
				}
			}
		}
	}
	
	public void requestStampPackages() {
		if(CommonUtils.isNetworkConnected(this)){
			// Clearing first keeps parameters from any earlier request out of this one. Only the
			// first page of up to 10 packages is requested.
			extraParams.clear();
			putExtraParam("type", "1");
			putExtraParam("pageno", "1");
			putExtraParam("pagesize", "10");
			putExtraParam("sort", "1");
			sendRequest(ApiUrls.API_BASE_URL + ApiUrls.PIC_PACKAGE_LIST_PATH, true, -1);
		}else {
			// Offline, no request is sent, so the list stays empty until the activity is opened
			// again.
			Toast.makeText(this,R.string.detail_net_error, Toast.LENGTH_SHORT).show(); 
		}
	}
	
	private void finishActivity(){
		finish();
	}
	
	private void initListView() {
		// setupList and DownloadTask both use packageList.
		packageList = (ListView) findViewById(R.id.packagelist);
	}
	
	private void initImageOptions() {
		// One placeholder is used for loading, empty URIs and failures. Images are cached in
		// memory and on disk, and RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_bookrack)
		.showImageForEmptyUri(R.drawable.loading_bookrack)
		.showImageOnFail(R.drawable.loading_bookrack).cacheInMemory(true)
		.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
}
