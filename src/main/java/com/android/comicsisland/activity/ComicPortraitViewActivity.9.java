package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.adapter.BookDataStore;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.CompressFileBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceConfigBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.common.CrashHandler;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.download.DownloadHelper;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.ArchiveUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ComicConfigUtils;
import com.android.comicsisland.utils.ImageLoaderUtil;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.MyDialog;
import com.android.comicsisland.viewpager.TouchImageView;
import com.android.comicsisland.widget.EndViewPager;
import com.android.comicsisland.widget.ReadPortListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 竖屏阅读界面
 */
public class ComicPortraitViewActivity extends BaseActivity implements AbsListView.OnScrollListener, EndViewPager.PagerListener,ReadPortListView.OnTouch {
    private static final String TAG = ComicPortraitViewActivity.class.getSimpleName();
    public View loadingView;
    public ProgressBar loadingProgressBar;
    public String bookId6;
    public String comicName;
    public String partId;
    private String bigBookId;
    public PageAdapter pagerAdapter;
    public SourceConfigBean sourceConfig;// 解析过的源
    private boolean isRightToLeft;
    private String updateCName;
    public DatabaseOperator dbHelper5;
    private DisplayImageOptions displayOptions;
    private String coverUrl;
    public int pagerPosition;
    private boolean fitWidth;
    private int pageOffset;  // 画质切换次数，首次切换不提示
    public boolean isHorizontalMode;
    private MyDialog commonDialog;// 更改下载提示弹出框
    public static final int DANMU_ON = 1;
    public static final int DANMU_ALT = 2;
    public static final int DANMU_OFF = 3;

    private BookDataStore bookData;
    private boolean isListMode;// 是否是列表模式
    private int currentChapterIndex;//画质等级
    public PartInfoBean selectedPart;// 切换话
    private String partVersion;
    private BookShopBannerBean bannerBean;
    Timer timer;
    TimerTask timerTask;
    private RelativeLayout adLayout;

    private RelativeLayout rootLayout;
    private String processType;
    public String sourceUrl;
    public String bookLevel;

    /**
     * 竖版viewpager适配器
     */
     class PageAdapter extends PagerAdapter{

         /**
          * Unlike updateData, this replaces the list without notifying the pager; the caller has
          * to refresh it.
          */
         public void setData(List<SourceReadBean> pages){
             this.pages=pages;
         }

         private List<SourceReadBean> pages;//每页的url集合
         private LayoutInflater inflater;
         public PageAdapter(List<SourceReadBean> pages) {
             this.pages=pages;
             inflater=getLayoutInflater();
         }

         public void updateData(List<SourceReadBean> sourceRead){
             // A null list is ignored and the old pages stay, with no refresh.
             if(sourceRead!=null){
                 this.pages=sourceRead;
                 notifyDataSetChanged();
             }
         }
         @Override
         public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all
            // live pages, so a quality switch or updateData reloads each visible image with the
            // new sourceConfig; returning POSITION_UNCHANGED would keep stale images on screen.
            return POSITION_NONE;
         }
         @Override
         public int getCount() {
             // A null or empty list both give a count of zero.
             return pages!=null&&pages.size()>0?pages.size():0;
         }

         @Override
         public void setPrimaryItem(ViewGroup container, int position, Object object) {
             super.setPrimaryItem(container, position, object);
         }

         @Override
         public Object instantiateItem(ViewGroup container, final int position) {
             View pagerView=null;
             // With a null container nothing is inflated and null is returned, so isViewFromObject
             // never matches for that page.
             if(container!=null){
                 pagerView=inflater.inflate(R.layout.read_viewpager_item, container,false);
                 final TouchImageView pagerImage=(TouchImageView)pagerView.findViewById(R.id.pagerimage);
                 pagerImage.setScaleType(ImageView.ScaleType.MATRIX);
                 final TextView text = (TextView)pagerView.findViewById(R.id.text);
                 final RelativeLayout failL = (RelativeLayout)pagerView.findViewById(R.id.fail_layout);
                 final TextView failNo = (TextView)pagerView.findViewById(R.id.fail_no);
                 final LinearLayout refreshLayout = (LinearLayout)pagerView.findViewById(R.id.refresh_layout);
                 final LinearLayout switchingLayout = (LinearLayout)pagerView.findViewById(R.id.switching);
                 failL.setVisibility(View.GONE);
                 final ProgressBar progressbar = (ProgressBar)pagerView.findViewById(R.id.progressbar);
                 // fitWidth overrides the MATRIX scale type set just above, so zoom by matrix is
                 // lost in this mode.
                 if (fitWidth) {
                     pagerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                 }
                 if (isRightToLeft) {
                     // Right-to-left books number pages from the end, e.g. position 0 of 20 pages
                     // shows 20; left-to-right shows position plus one.
                     text.setText(pages.size() - position + "");
                 } else {
                     text.setText(position + 1 + "");
                 }
                 loadImage(position, pagerImage, failL, failNo, progressbar, text);
                 pagerImage.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                     @Override
                     public boolean onSingleTapConfirmed(MotionEvent e) {
                         return handleTapZones(e);
                     }

                     @Override
                     public boolean onDoubleTapEvent(MotionEvent e) {
                         return false;
                     }

                     @Override
                     public boolean onDoubleTap(MotionEvent e) {
                         return false;
                     }
                 });
                 refreshLayout.setOnClickListener(new View.OnClickListener() {

                     @Override
                     public void onClick(View v) {
                         // Retry reuses the same views and position, so it reloads from the
                         // current pages list and current source config.
                         loadImage(position, pagerImage, failL, failNo, progressbar, text);
                     }
                 });
                 switchingLayout.setOnClickListener(new View.OnClickListener() {

                     @Override
                     public void onClick(View v) {
                         try {
                             showReadSetting();
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                     }
                 });
                 container.addView(pagerView);//将页面添加到viewpager中
             }
             return pagerView;
         }
         @Override
         public void destroyItem(ViewGroup container, int position, Object object) {
             container.removeView((View)object);
         }
         @Override
         public boolean isViewFromObject(View view, Object object) {
             return view==object;
         }
         public void loadImage(final int position,ImageView imgView,RelativeLayout fail_layout,TextView fail_no,ProgressBar progress_bar,TextView img_text){
             try{
                 // Only the exact string "1" marks a compressed file; null or any other value
                 // counts as not compressed.
                 final boolean is_compressed="1".equals(pages.get(position).isCompressedFile)?true:false;//判断是不是解压的文件
                     String url=pages.get(position).imgurl;
                     if(TextUtils.isEmpty(url)){
                         url=pages.get(position).url;
                     }else if(url.startsWith("file://")) {//本地加载，部分已下载，部分需要在线加载
                         File file = new File(Uri.parse(url).getPath());
                         if (!file.exists() && is_compressed) {
                             file = new File(Uri.parse(CommonUtils.toCompressedFileUrl(url)).getPath());
                             if (file.exists()) {
                                 url = CommonUtils.toCompressedFileUrl(url);
                             }
                         }
                     }
                 // Only network urls of parts whose status is "1" get the source suffix; local
                 // files and other parts load as they are.
                 if(url.startsWith("http")&&selectedPart!=null&&TextUtils.equals(selectedPart.status,"1")) {//章节状态为1时按源配置处理网络图片地址
                     url= ComicConfigUtils.addSourceSuffix(sourceConfig,url);
                 }
                 ImageLoaderUtil.display(imageLoader,url,imgView, displayOptions,new SimpleImageLoadingListener() {
                     @Override
                     public void onLoadingStarted(String imageUri, View view) {
                     }
                     @Override
                     public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                         if (progress_bar!=null) {
                             progress_bar.setVisibility(View.GONE);
                         }
                         showLoadError(failReason, fail_layout, fail_no, img_text);
                         CrashHandler.saveErrorLog(ComicPortraitViewActivity.this,"图片加载错误","3",imageUri,bookId6,comicName,partId,pagerPosition + "");
                     }
                     @Override
                     public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                         hideWebView();
                         // Views are not touched once the activity is finishing, since the
                         // callback can arrive after the user leaves.
                         if (!isFinishing()) {
                             if (progress_bar!=null) {
                                 progress_bar.setVisibility(View.GONE);
                             }
                             switchErrorLayout(fail_layout,fail_no,img_text);
                         }
                     }
                     @Override
                     public void onLoadingEventLog(String str) {
                         CrashHandler.saveErrorLog(ComicPortraitViewActivity.this,"图片文件找不到错误","3",str,bookId6,comicName,partId,pagerPosition + "");
                     }
                 }, new ImageLoadingProgressListener() {
                     @Override
                     public void onProgressUpdate(String imageUri, View view, int current, int total) {
                         // Percent of bytes received, e.g. 300 of 1200 gives 25; total of zero
                         // gives 0 instead of dividing by zero.
                         int progress = total != 0 ? (current * 100 / total) : 0;
                         try {
                             // Bounds are checked against the current list because pagerPosition
                             // can outlive a shorter list after setData or updateData.
                             if (loadingView != null && pagerPosition >= 0 && loadingView.getVisibility() == View.VISIBLE && pagerPosition < pages.size()) {
                                 // Progress is only shown for the page the user is on;
                                 // neighbouring pages preloaded by the pager also report progress
                                 // and must not move the bar.
                                 if (imageUri.equals(pages.get(pagerPosition).imgurl)) {
                                     // The bar is fed percent times ten, so a 25 percent download
                                     // sets 250; this matches a bar whose max is 1000.
                                     loadingProgressBar.setProgress(progress * 10);
                                 }
                             }
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                     }
                 },pages.get(position).referer,getApplicationContext(),is_compressed);
             }catch(Exception e){
                 e.printStackTrace();
             }
        }
     }


    /**
     * 从章节列表选择章节后切换到该话
     */
    public void onEventMainThread(EventMessage event)
    {
        // Only action 1 from the chapter list switches parts; other senders and actions are
        // ignored, as is data that does not parse to a part.
        if(ComicChapterListActivity.class.getSimpleName().equals(event.sender)&&1==event.what){
            PartInfoBean part = JsonUtils2.fromJson(event.data,PartInfoBean.class);
            if(part!=null){
                switchPart(part);
            }
        }
    }

    public void showTurnPageHint(){
        final ImageView hint=new ImageView(ComicPortraitViewActivity.this);
        RelativeLayout.LayoutParams lP=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        hint.setLayoutParams(lP);
        if(isListMode){
            hint.setBackgroundResource(R.drawable.turnpage_lv);
        }else{
            // The hint arrow follows the reading direction; list mode has its own hint regardless
            // of direction.
            if(isRightToLeft){
                hint.setBackgroundResource(R.drawable.turnpage_right);
            }else{
                hint.setBackgroundResource(R.drawable.turnpage_left);
            }
        }
        rootLayout.addView(hint);
        hint.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // Tapping removes the hint at once; the delayed removal below then finds nothing
                // to remove, which does no harm.
                if(arg0.getParent()!=null){
                    ((ViewGroup)arg0.getParent()).removeView(arg0);
                }
            }
        });
        // The hint is removed after three seconds even if it was never tapped.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                rootLayout.removeView(hint);
            }
        }, 3000);
    }

    /**
     * 画质切换
     *
     */
    class QualityCheckListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.liuchang:
                    currentChapterIndex=1;
                    if(pageOffset>1){
                        ToastUtil.showLongResAtPosition(ComicPortraitViewActivity.this, R.string.image_quality_1, 2,0,0);
                    }
                    sourceConfig = getSourceConfigByLevel(currentChapterIndex);
                    break;
                case R.id.biaoqing:
                    currentChapterIndex=2;
                    if(pageOffset>1){
                        ToastUtil.showLongResAtPosition(ComicPortraitViewActivity.this, R.string.image_quality_2, 2,0,0);
                    }
                    sourceConfig = getSourceConfigByLevel(currentChapterIndex);
                    break;
                case R.id.gaoqing:
                    currentChapterIndex=3;
                    if(pageOffset>1){
                        ToastUtil.showLongResAtPosition(ComicPortraitViewActivity.this, R.string.image_quality_3, 2,0,0);
                    }
                    sourceConfig = getSourceConfigByLevel(currentChapterIndex);
                    break;
            }
            // The counter is bumped after the toast check, so the first two checked changes show
            // no toast (counter 0 and 1) and only the third and later do; an unmatched id still
            // counts.
            pageOffset++;
            if(isListMode){
                if(bookData!=null){
                    bookData.notifyDataSetChanged();
                }
            }else{
                if(pagerAdapter!=null){
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 下载确认：将当前话之前尚未下载的章节加入下载列表
     *
     */
    private class ClickHandler implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            commonDialog.dismiss();
            Cursor c = null;
            List<String> partList= new ArrayList<String>();
            try {
                String sql = "select * from BOOK_INFO where mid=?";
                c = dbHelper5.rawQuery(sql, new String[]{bookId6});
                while (c.moveToNext()) {
                    String cid=c.getString(c.getColumnIndex("CID"));
                    partList.add(cid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                if(c!=null){
                    c.close();
                }
            }
            int startX = -1;
            // The loop does not break, so if a part id appears twice the last match wins.
            for (int i = 0; i<ApiUrls.PART_INFO_LIST.size(); i++) {
                if (partId.equals(ApiUrls.PART_INFO_LIST.get(i).getPart_id())) {
                    startX=i;
                }
            }
            // When the current part is not in the list nothing is queued, but the download thread
            // still starts.
            if (-1!=startX) {
                ArrayList<PartInfoBean> partInfoList=new ArrayList<PartInfoBean>();
                // Only parts before the current one that are not already in BOOK_INFO are queued,
                // so repeated confirmations add no duplicates.
                for (int j = 0; j < startX; j++) {
                    if(!partList.contains(ApiUrls.PART_INFO_LIST.get(j).getPart_id())) {
                        partInfoList.add(ApiUrls.PART_INFO_LIST.get(j));
                    }
                }
                ArrayList<ContentValues> partValues=new ArrayList<ContentValues>();
                // Rows are built in reverse list order, so the part just before the current one is
                // inserted first.
                for(int k=partInfoList.size() -1;k>=0;k--) {
                    ContentValues values = new ContentValues();
                    values.put("partversion",partVersion);
                    values.put("sourceparturl",partInfoList.get(k).getSourceparturl());
                    values.put("BIGMID",bigBookId);  //书籍ID
                    values.put("BIGMNAME",comicName);//书名
                    values.put("UPDATACNAME",updateCName);//最新章节名称
                    values.put("MID",bookId6);
                    values.put("CID",partInfoList.get(k).getPart_id());//章节编号
                    values.put("ICONURL",coverUrl);
                    values.put("MNAME",comicName);
                    values.put("CNAME",partInfoList.get(k).getName());
                    values.put("PARTNUM",partInfoList.get(k).getPart_num());//章节顺序
                    // Holds the total number of parts known at queue time, not a part id.
                    values.put("CUR_UPDATE_CID",ApiUrls.PART_INFO_LIST.size());
                    // New rows start in state 3 with zero bytes done.
                    values.put("STATES", 3);
                    values.put("CSIZE",partInfoList.get(k).getPartsize());
                    values.put("CURCSIZE",0);
                    values.put("CURCSIZETXT",0);
                    values.put("PROCESSTYPE",processType);//处理类型
                    partValues.add(values);
                }
                dbHelper5.insertAll("BOOK_INFO",partValues);
            }
            // Saving files runs off the main thread; it starts after the insert, so it sees the
            // newly queued rows.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadHelper.saveBookFiles(ComicPortraitViewActivity.this,bigBookId,bookId6);
                }
            }).start();
        }

    }
    @SuppressLint("HandlerLeak")
    class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Each message adds one to the show count; at 30 the banner is hidden and both
                // timer and task are cancelled so no further ticks arrive.
                case 1: {//显示计数达到30后隐藏广告
                    if(bannerBean!=null){
                        bannerBean.showTime ++;
                        if(bannerBean.showTime>=30&&adLayout!=null){
                            adLayout.setVisibility(View.GONE);
                            // adLayout is set to null so later ticks skip hiding, even if the
                            // timer already queued more messages.
                            adLayout = null;
                            clearBanner();
                            if(timer!=null){
                                timer.cancel();
                                timer=null;
                            }
                            if(timerTask!=null){
                                timerTask.cancel();
                                timerTask=null;
                            }

                        }
                    }
                }
                break;
                case 4: {
                    dismissLoadingDialog();
                    ToastUtil.showLong(ComicPortraitViewActivity.this,getString(R.string.compress_fail));
                }
                break;
                case 5: {
                    //处理解压完毕后的图片加载
                    dismissLoadingDialog();
                    // Message 5 must carry a CompressFileBean in obj; its archive path and image
                    // path are recorded with "###" between them before the images are loaded.
                    CompressFileBean zipFile=(CompressFileBean)msg.obj;
                    String imgPath = zipFile.path;
                    ArchiveUtils.appendRecord(LocalReadActivity.COMPRESS_PATH_DIR,"filepath.txt",zipFile.file.getAbsolutePath()+"###"+imgPath);
                    loadLocalFiles(new File(zipFile.path));
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
