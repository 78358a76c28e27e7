/*
 * Chooses where downloads go, between the primary external storage root and a secondary storage
 * volume. getDownloadPath compares the path saved in preferences with the secondary directory
 * found by getExternalDownloadDir. That method uses per-volume app directories from KitKat on, and
 * parses the output of the mount command on older systems. canWriteDownloadDir tests the secondary
 * directory by creating and deleting a probe file. Failures are printed and turned into empty,
 * null or false results rather than thrown.
 */
package com.android.comicsisland.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.android.comicsisland.preferences.PrefsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DownloadPathUtils {

	/**
	 * Returns the secondary directory only when the saved path already begins with it, and
	 * otherwise the primary root. For example, a saved "/storage/X/Download/comics" with secondary
	 * "/storage/X/Download" keeps the secondary directory, while an empty saved path fails
	 * startsWith and falls back to the primary root. Any exception returns "".
	 */
	public static String getDownloadPath(Context mContext) {
		try {
			String mSDCardPath = "";
			final String path = PrefsUtils.getString(mContext, "DownloadPath", "path", "");
			// 内置sd卡路径
			String internalPath = Environment.getExternalStorageDirectory().getPath();
			// 外置sd卡路径
			mSDCardPath  =  getExternalDownloadDir(mContext);
			if(!CommonUtils.isEmpty(mSDCardPath)){
				if(path.startsWith(mSDCardPath)){//判断外置sd卡这个目录是否包含原来的目录
					mSDCardPath = mSDCardPath;
				}else{
					mSDCardPath = internalPath;
				}
			}else{
				mSDCardPath = internalPath;
			}
			return mSDCardPath;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@SuppressLint("NewApi")
	public static String getExternalDownloadDir(Context context) {
		String download_path = null;
			try {
				// getExternalFilesDirs gives one Downloads directory per volume; the first one
				// whose path does not start with the primary root is taken as the secondary one.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
					String primary_storage = getPrimaryStoragePath();
					final File[] dirs = context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
					for (final File dir : dirs) {
						// A null entry ends the search with null at once, even when later entries
						// exist.
						if (dir == null)
							return null;
						final String path = dir.getAbsolutePath();
						if (!path.startsWith(primary_storage)) {
							download_path = path;
							break;
						}
					}
				} else {
					// Try to find exteranl sd father folder using mount command (for
					// some older android device)
					final List<String> mounts = listMountedStorages();
					// listMountedStorages always appends the primary path, so exactly two entries
					// means one candidate secondary mount; any other count gives null. The value
					// kept is the mount root, not a Downloads subfolder.
					if (mounts.size() == 2) {
						String secondary = null;
						for (final String mount : mounts) {
							if (mount == null)
								continue;
							if (!mount.equals(getPrimaryStoragePath()))
							{
								secondary = mount;
								break;
							}
						}
						if (secondary == null)
							return null;
						download_path = secondary;
					} else
						download_path = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		return download_path;
	}

	public static boolean isExternalStorageMounted() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // we can read and write the media
			return true;
		return false;
	}
	public static boolean canWriteDownloadDir(Context context) {
		boolean downloadDirWriteable = false;
		final String download_path = getExternalDownloadDir(context);
		if (download_path == null)
			downloadDirWriteable = false;
		else
			downloadDirWriteable = canWriteDir(download_path+File.separator);
		return downloadDirWriteable;
	}

	/**
	 * Creates the directory if needed and removes a leftover probe file, then creates and deletes
	 * a fresh one. It returns true only when createNewFile succeeds.
	 */
	private static boolean canWriteDir(String path) {
		boolean writeable = false;
		if (path != null) {
			File dir = new File(path);
			if (dir.isDirectory() || dir.mkdirs()) {
				File test = new File(dir, ".keysharetestgzc");
				try {
					if (test.exists())
						test.delete();
					boolean ret = test.createNewFile();
					if (ret) {
						test.delete();
						writeable = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return writeable;
	}
	public static String getPrimaryStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
	/**
	 * Keeps the second space-separated field of mount lines that mention fat, fuse or ntfs,
	 * contain none of the excluded words anywhere in the line, and have a mount point containing
	 * "sd". For "/dev/block/vold/179:1 /mnt/sdcard2 vfat rw" the kept path is "/mnt/sdcard2". The
	 * primary path is appended last if it is absent, so the list is never empty.
	 */
	public static List<String> listMountedStorages() {
		List<String> result = new ArrayList<String>();
		String line;
		final String primary_path = getPrimaryStoragePath();
		try {
			Process process = Runtime.getRuntime().exec("mount");
			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader buffreader = new BufferedReader(isr);
			while ((line = buffreader.readLine()) != null) {
				if (!line.contains("secure") && !line.contains("asec")
						&& !line.contains("media") && !line.contains("system")
						&& !line.contains("cache") && !line.contains("sys")
						&& !line.contains("data") && !line.contains("tmpfs")
						&& !line.contains("shell") && !line.contains("root")
						&& !line.contains("acct") && !line.contains("proc")
						&& !line.contains("misc") && !line.contains("obb"))
				{
					if (line.contains("fat") || line.contains("fuse") || line.contains("ntfs"))
					{
						String[] pars = line.split(" ");
						if (pars != null && pars.length > 1) // pars[1] is mounted path
						{
							final String path = pars[1];
							if (path != null)
							{
								if (!result.contains(path) && path.contains("sd"))
									result.add(pars[1]);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!result.contains(primary_path))
			result.add(primary_path);
		return result;
	}
}
