/*
 * Shows a hint whose text, when tapped, opens a chat with the number passed in the
 * "custom_service_QQ" extra, provided the app that isQqInstalled looks for is present. When it is,
 * a view intent with the chat URL is started and this screen finishes. Otherwise only a short
 * toast appears and the screen stays open.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * apply topic host
 */
public class ApplyTopicHostHintActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_topic_host_hint);
		((TextView) this.findViewById(R.id.hint))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (isQqInstalled(ApplyTopicHostHintActivity.this)) {
							String qqnum = getIntent().getStringExtra(
									"custom_service_QQ");
							// String concatenation turns a missing extra into the text "null" at
							// the end of the URL.
							String url = "mqqwpa://im/chat?chat_type=wpa&uin="
									+ qqnum;
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(url)));
							finish();
						} else {
							Toast.makeText(ApplyTopicHostHintActivity.this,
									"", Toast.LENGTH_SHORT).show();
						}

					}

				});

	}

	/**
	 * Scans the installed packages in order and stops at the first exact package-name match; a
	 * null list or no match returns false.
	 */
	public static boolean isQqInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		boolean isQqInstalled = false;

		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				// look for the QQ package by its package name
				String packageName = packageInfos.get(i).packageName;
				if (packageName.equals("com.tencent.mobileqq")) {
					isQqInstalled = true;
					break;
				}
			}
		}

		return isQqInstalled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Non-back keys get the default handling; back finishes the activity and consumes the
		// event.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

}
