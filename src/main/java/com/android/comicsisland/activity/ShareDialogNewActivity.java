/*
 * Shows a bottom share sheet built from the Intent's extras and lets the user pick a platform or
 * save the shared picture to the gallery. The platform row is only built after the popup's first
 * layout, because the adapter needs the popup's measured width; item taps depend on that adapter
 * existing. In landscape a tapped platform is handed to LandscapeShareHubActivity along with the
 * share extras, and this sheet closes. In portrait ShareLauncher shares directly and
 * shareResultListener shows a toast for the outcome. When the picture came from ViewPic, the
 * bitmap is read from the application's cache in onCreate, and onDestroy clears that cache.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.comicsisland.adapter.SharePlatformAdapter;
import com.android.comicsisland.bean.SharePlatform;
import com.android.comicsisland.common.BaseApplication;
import com.android.comicsisland.loginandshare.ShareActionListener;
import com.android.comicsisland.loginandshare.ShareHelper;
import com.android.comicsisland.loginandshare.ShareLauncher;
import com.android.comicsisland.utils.AppConfigManager;
import com.android.comicsisland.utils.SharedPrefUtil;
import com.android.comicsisland.widget.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogNewActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Filled once from Intent extras in onCreate, then forwarded unchanged to ShareLauncher or to
     * the landscape hub.
     */
    private String shareCallNick,shareIconUrl,shareTitle,shareContent,shareUrl,shareIconPath;
    /**
     * tag decides where the picture comes from: when it equals ViewPic's simple class name, the
     * application's cached bitmap is used; otherwise picUrl is loaded.
     */
    private String tag,picUrl;//tag 用来区分图片来源
    private String event;//分享事件
    private String eventName;//分享事件名称
    private HorizontalListView shareList;
    private ArrayList<Boolean> flags;
    private SharePlatformAdapter adapter;
    private LinearLayout popupLayout;
    private boolean savePicToLocal;
    /**
     * Set only on the ViewPic path, and used by saveToLocal to insert the picture without a
     * network load.
     */
    private Bitmap bitmap;
    private boolean sharePicModel;//分享图片模式
    private String hongbaoUrl;//红包地址
    private String picReferer;//图片referer
    private DisplayImageOptions displayOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_share);
        shareCallNick = getIntent().getStringExtra("shareCallNick");
        shareIconUrl = getIntent().getStringExtra("shareIconUrl");
        shareIconPath=getIntent().getStringExtra("shareIconPath");
        hongbaoUrl=getIntent().getStringExtra("hongbaoUrl");
        //shareIconUrl 为空时使用默认图标地址
        shareIconUrl = (!TextUtils.isEmpty(shareIconUrl)) ? shareIconUrl : "http://images.example/book/logo/logo3.jpg";
        shareTitle = getIntent().getStringExtra("shareTitle");
        shareContent = getIntent().getStringExtra("shareContent");
        savePicToLocal = getIntent().getBooleanExtra("savePicToLocal", false);
        sharePicModel = getIntent().getBooleanExtra("sharePicModel", false);
        shareUrl = getIntent().getStringExtra("shareUrl");
        event = getIntent().getStringExtra("event");
        eventName = getIntent().getStringExtra("eventName");
        tag = getIntent().getStringExtra("tag");
        picUrl = getIntent().getStringExtra("picurl");
        picReferer = getIntent().getStringExtra("picReferer");
        flags = AppConfigManager.getHongbaoSharePlatformsEnabled(this);
        // Read before initViews, so the bitmap is already in place before the user can tap the
        // save row.
        if (ViewPic.class.getSimpleName().equals(tag)) {
            bitmap = ((BaseApplication)getApplication()).getCachedBitmap();
        }
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void initViews(){
        findViewById(R.id.empty_view).setOnClickListener(finishListener);
        findViewById(R.id.tv_cancel).setOnClickListener(finishListener);
        LinearLayout llSaveLocal = (LinearLayout) findViewById(R.id.ll_save_local);
        llSaveLocal.setVisibility(savePicToLocal ? View.VISIBLE : View.GONE);//默认为不显示
        llSaveLocal.setOnClickListener(this);
        popupLayout = (LinearLayout) findViewById(R.id.popup_report_share);
        shareList = (HorizontalListView) findViewById(R.id.share);

        // Width is 0 until the first layout pass. The listener removes itself first, so the
        // adapter is built exactly once with the real popup width.
        popupLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                popupLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                List<SharePlatform> shareData = ShareHelper.getSharePlatforms();
                adapter = new SharePlatformAdapter(shareData, popupLayout.getWidth());
                shareList.setAdapter(adapter);
            }
        });

        shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list from ShareHelper.getSharePlatforms; the platform
                // identifier string selects the target in ShareLauncher.
                String platform = adapter.getPlatform(position).getPlatformIdent();
                shareToPlatform(platform);
            }
        });
        //夜间模式下背景不一样
        findViewById(R.id.share_night_mode_bg).setVisibility(SharedPrefUtil.getBooleanOrDefault(this, "isNightModel1712",
                false) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_save_local://保存本地
                saveToLocal();
                break;
        }
    }
    /**
     * Orientation decides the route. Landscape delegates to a separate hub activity and finishes
     * this sheet. Portrait shares in place and stays open so the listener's toast can show.
     */
    private void shareToPlatform(String platform) {
            if (this.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE){
                openShareHub(platform);
            }else {
                // shareIconUrl goes in as the image, so the default icon address is used when no
                // icon was passed.
                ShareLauncher.share(this, platform, shareTitle,
                        shareUrl, shareIconUrl, shareContent, 1,
                        shareResultListener);
            }
    }
    /**
     * Shared by the empty area above the sheet and the cancel text, so tapping outside the sheet
     * or on cancel both just finish it.
     */
    View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    /**
     * The toast appears before any write. The ViewPic path inserts the cached bitmap right away.
     * The other path asks the image loader for picUrl and inserts the loaded bitmap in
     * onLoadingComplete. Either way, setResult and finish run as soon as this method reaches its
     * end.
     */
    public void saveToLocal(){
        Toast.makeText(ShareDialogNewActivity.this, getString(R.string.save_to_photo), Toast.LENGTH_SHORT).show();
        if (ViewPic.class.getSimpleName().equals(tag)) {
            MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "ComicIsland", "测试");
            // Assigns the field declared below onActivityResult, not a local; it starts as
            // RESULT_CANCELED.
            resultCode = RESULT_OK;
        } else {
            imageLoader.loadImage(picUrl, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                // A failed load inserts nothing and leaves resultCode unchanged.
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    MediaStore.Images.Media.insertImage(getContentResolver(), loadedImage, "ComicIsland", "测试");
                    resultCode = RESULT_OK;
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

                public void onLoadingEventLog(String eventLog) {
                }
            });
        }
        setResult(resultCode, new Intent());
        finish();
    }
    /**
     * The platform is added so the hub can go straight to the chosen target. Finishing here leaves
     * only the hub on top.
     */
    public void openShareHub(String platform){
        Intent intent = new Intent(ShareDialogNewActivity.this,LandscapeShareHubActivity.class);
        intent.putExtra("shareCallNick",shareCallNick);
        intent.putExtra("shareIconUrl",shareIconUrl);
        intent.putExtra("shareIconPath",shareIconPath);
        intent.putExtra("shareTitle",shareTitle);
        intent.putExtra("shareContent",shareContent);
        intent.putExtra("shareUrl",shareUrl);
        intent.putExtra("savePicToLocal",savePicToLocal);
        intent.putExtra("sharePicModel",sharePicModel);
        intent.putExtra("platform",platform);
        intent.putExtra("event",event);
        intent.putExtra("eventName",eventName);
        startActivity(intent);
        finish();
    }
    /**
     * Used only by the portrait route in shareToPlatform. Each outcome shows a toast and none of
     * them closes the sheet.
     */
    ShareActionListener shareResultListener = new ShareActionListener() {
        @Override
        public void onCancel() {
            ShareHelper.showToast(ShareDialogNewActivity.this, R.string.share_cancel, Toast.LENGTH_SHORT);
        }

        @Override
        public void onSuccess() {
            ShareHelper.showToast(ShareDialogNewActivity.this, R.string.share_succ, -1);
        }

        @Override
        public void onError() {
            ShareHelper.showToast(ShareDialogNewActivity.this, R.string.share_fail, Toast.LENGTH_SHORT);
        }
    };
    /**
     * Read by saveToLocal when it calls setResult, so the caller sees RESULT_OK only after an
     * insert has run.
     */
    int resultCode = RESULT_CANCELED;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
    @Override
    protected void onDestroy() {
        // Dropping the application's bitmap reference here releases the picture handed over by
        // ViewPic. The try keeps a failure there from skipping super.onDestroy.
        try {
            BaseApplication application = (BaseApplication)getApplication();
            if ((application != null)) {
                application.clearCachedBitmap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back keep their default handling; back is consumed by returning true.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back finishes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }
}
