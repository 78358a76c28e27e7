/*
 * Reacts to a package being installed. When the intent's data string matches the package recorded
 * in TabSelectActivity.apkPackageName and an apk name is recorded, it calls FileCopyUtils.copyFile
 * on that apk in the download directory, then deletes the apk and the icon.png file there. Other
 * actions and packages are ignored, and a NullPointerException anywhere in the handler is
 * swallowed.
 */
package com.android.comicsisland.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.apkdownload.ApkDownloader;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.FileCopyUtils;

public class PackageInstallReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if(intent != null){
				String action = intent.getAction();
				if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					String pkgName = "package:" + TabSelectActivity.apkPackageName;
					// The installed-package intent carries its package as a "package:" URI string,
					// so the stored name gets that prefix and the whole strings are compared.
					if(!TextUtils.isEmpty(pkgName) && pkgName.equals(intent.getDataString())){
						String apkName = TabSelectActivity.apkName;
						if(!TextUtils.isEmpty(apkName)){
							FileCopyUtils.copyFile(context, ApkDownloader.apkDir, apkName);
							//删除apk安装包
							CommonUtils.deleteFile(ApkDownloader.apkDir + "/" + apkName);
							//删除apk通知图标
							CommonUtils.deleteFile(ApkDownloader.apkDir + "/" + "icon.png");
						}
					}
				}
			}
		} catch (NullPointerException e) {
		}
	}

}
