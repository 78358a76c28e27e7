/*
 * Shows the pictures passed in the intent bundle as full-screen pages in a ViewPager, starting at
 * the requested position. Each page shows the small picture and a progress bar, then loads the big
 * picture in one of three ways. GIF URLs are downloaded on a background thread into a
 * GifImageView, falling back to the image loader when decoding fails. Pictures that isOversize
 * flags are rendered inside a WebView page, and all others go through the image loader into a
 * TouchImageView. A save button on each page fetches a bitmap or the GIF bytes on a background
 * thread and writes them with ImageUtils.saveImageToGallery. Pressing back, or tapping a picture
 * shown by the image loader, closes the page.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.gifview.GifImageView;
import com.android.comicsisland.preferences.Md5Utils;
import com.android.comicsisland.utils.AppConfigManager;
import com.android.comicsisland.utils.ImageUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.viewpager.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 图片预览界面
 */
public class BlogImagePreviewActivity extends BaseActivity{

    private ViewPager viewPager;
    /**
     * Read from the "picurls" entry of the "mBundle" extra. If it is null, onCreate finishes
     * before any view is set up.
     */
    public ArrayList<WeiboPicUrlBean> picUrls;
    private DisplayImageOptions imageOptions;

    private Intent intent;

    private boolean isGifShowing = false;
    /**
     * Falls back to "" when the extra is missing, so the equals checks in the save handler never
     * run on null.
     */
    private String fromPage;

    /**
     * The imageOptions use RGB_565 and no memory cache, keeping full-size previews out of memory
     * between pages.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_imagepreview);
        // 设置硬件加速
        if (AppConfigManager.isHardwareOpenSupported(getApplicationContext())) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        //图像加载配置
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.loading_bookrack)
                .showImageForEmptyUri(R.drawable.loading_bookrack)
                .cacheOnDisc(true)
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();

        intent = getIntent();
        picUrls = (ArrayList<WeiboPicUrlBean>)intent.getBundleExtra("mBundle").getSerializable("picurls");

        if(picUrls == null){
            finish();
            return;
        }

        fromPage = intent.getStringExtra("from") == null ? "" : intent.getStringExtra("from");

        initViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //初始化viewpager
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(imagePagerAdapter);

        // With a limit of 1, the pager keeps one page on each side of the current one alive.
        // destroyItem releases pages that fall outside that range.
        viewPager.setOffscreenPageLimit(1);
        // Defaults to the first picture when no position is passed.
        viewPager.setCurrentItem(intent.getIntExtra("position", 0));
    }

    //加载网络图片
    @SuppressLint("SetJavaScriptEnabled")
    private void loadHtmlImage(WebView webView,String imageUrl){
        webView.setBackgroundColor(Color.TRANSPARENT);//设置背景为透明
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);//启用内置缩放
        webSettings.setSupportZoom(true);//能支持缩放
        webSettings.setDisplayZoomControls(false);//不显示缩放按钮
        webSettings.setLoadWithOverviewMode(true);//初始化fitWidth
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//js打开窗口
        webSettings.setUseWideViewPort(true);//初始化webview能后支持双击放大缩小
        //转义地址中的html特殊字符
        webView.loadDataWithBaseURL(null, "<html><head><style> html,body{background:transparent;margin:0;padding:0;} *{-webkit-tap-highlight-color:rgba(0, 0, 0, 0);}</style></head><body >" + "<table style=\"width: 100%;height:100%;\"><tr style=\"width: 100%;\"><td valign=\"middle\" align=\"center\" style=\"width: 100%;\">" + "<div style=\"display:block\"><img name=\"gagImg\" src=\"" + imageUrl.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\" width=\"100%\" style=\"\" /></div>" + "</td></tr></table></body></html>", "text/html", "utf-8",null);
        webView.setWebViewClient(new PreviewWebViewClient());
    }

    //image使用universalimagloader显示图片
    private void loadImage(TouchImageView imageView, String imageUrl, final ImageView preView,final ProgressBar progressBar) {
        imageLoader.displayImage(imageUrl, imageView, imageOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {

            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                hideProgress();
                preView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                hideProgress();
                preView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
                hideProgress();
                preView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            public void onLoadingEventLog(String arg0) {
                hideProgress();
                preView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }, null);

        imageView.setOnClickListener(new View.OnClickListener() {//点击关闭
            @Override
            public void onClick(View p1) {
                finish();
            }
        });
    }

    //判断图片是否超出屏幕大小
    public boolean isOversize(String width,String height,int screenWidth,int screenHeight){
        boolean result = true;
        int mwidth = 0;
        int mheight = 0;
        try{
            mwidth = Integer.parseInt(width);
            mheight = Integer.parseInt(height);
        }catch (Exception e){
            e.printStackTrace();
        }
        //如果宽大于屏幕宽
        if(mwidth>screenWidth){
            //高大于屏幕高，且高宽比大于2:1或宽高比大于2:1
            if(mheight>screenHeight){
                if ((mheight / mwidth) > 2 || (mwidth / mheight) > 2) {
                    result = true;
                }else{
                    result = false;
                }
            }else{
                //高小于屏幕高
                result = true;
            }
        }else{
            //宽小于屏幕宽
            if(mheight>screenHeight){
                //高大于屏幕高
                result = true;
            }else{
                //高和宽都小于屏幕宽高
                result = false;
            }
        }
        return result;
    }

    //下载图片并返回bitmap（用于保存时所用）
    private Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        Bitmap bitmap = null;
        try {
            URL url1 = new URL(url);
            urlConnection = (HttpURLConnection) url1.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            in = urlConnection.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        }catch (Exception e){
            e.printStackTrace();
        }catch(OutOfMemoryError e){
            e.printStackTrace();
        }
        finally {
            try{
                in.close();
            }catch (Exception e){
            }
        }
        return bitmap;
    }

    //获取网络图片字节流
    public static byte[] downloadBytes(String path) throws IOException {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");//使用get获取资源
        conn.setReadTimeout(5000);
        InputStream is = conn.getInputStream();
        return readBytes(is);//读取字节流
    }

    //从流中读取字节
    public static byte[] readBytes(InputStream is) throws IOException {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        //读写到字节输出流中
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        return bos.toByteArray();
    }

    //点击back按钮时关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and closes the preview.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //viewpager适配器
    class ImagePagerAdapter extends PagerAdapter {
        /**
         * Holds the value computed by the most recently built page. Each page copies its own value
         * into bean.isLarge, which the save handler reads.
         */
        boolean isLarge = false;
        @Override
        public int getCount() {
            return picUrls.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Releases the GIF view before removing it, then removes the web and GIF views and finally
         * the page itself.
         */
        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(((View) object).findViewById(R.id.image_web));
            GifImageView gif = (GifImageView) (((View) object).findViewById(R.id.image_gif));
            if(gif!=null){
                gif.release();
            }
            container.removeView(((View) object).findViewById(R.id.image_gif));
            container.removeView((View) object);
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            final WeiboPicUrlBean bean = picUrls.get(position);//图片信息
            View contentView = getLayoutInflater().inflate(R.layout.multi_images_preview, container, false);
            TextView picCount = (TextView)contentView.findViewById(R.id.imageCount);
            // Shows a 1-based counter, for example "3/7" for the third of seven pictures.
            picCount.setText((position+1)+"/"+picUrls.size());

            final TouchImageView imageView = (TouchImageView) contentView.findViewById(R.id.imageView);
            final ImageView pre_image = (ImageView) contentView.findViewById(R.id.pre_imageView);
            final GifImageView gif = (GifImageView) contentView.findViewById(R.id.image_gif);
            final WebView webView = (WebView) contentView.findViewById(R.id.image_web);
            ImageView btnSave = (ImageView) contentView.findViewById(R.id.btnSave);

            final String bigUrl = bean.bigpictureurl;
            final ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.progBar);

            pre_image.setVisibility(View.VISIBLE);//显示预览小图
            showProgress();//显示progressbar
            gif.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);

            imageLoader.displayImage(bean.smallpictureurl,pre_image);

            // A case-insensitive substring test, so ".gif" anywhere in the URL, including a query
            // string, takes the GIF path.
            if (bigUrl.toLowerCase().indexOf(".gif") != -1) {//显示gif图片
                // This flag is shared by all pages and set by whichever page loads last; the
                // save handler reads its own page's gif view instead.
                isGifShowing = true;    //显示gif图片标志
                pre_image.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                //使用自定义gif控件加载
                gif.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                hideProgress();
                // The download runs off the main thread because Android does not allow network I/O
                // on the UI thread. View changes in the fallback are posted back with
                // runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            byte[] data = downloadBytes(bigUrl);
                            gif.setBytes(data);
                            gif.play();
                            isGifShowing = true;
                            // A zero width or height means the bytes did not decode as a GIF. The
                            // page then switches to the image loader path using the same URL.
                            if(gif.getGifWidth()==0||gif.getGifHeight()==0){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //图片不是gif图片
                                        isGifShowing = false;
                                        gif.setVisibility(View.GONE);
                                        imageView.setVisibility(View.VISIBLE);
                                        loadImage(imageView,bigUrl,pre_image,progressBar);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //gif加载失败
                                    isGifShowing = false;
                                    gif.setVisibility(View.GONE);
                                    imageView.setVisibility(View.VISIBLE);
                                    loadImage(imageView,bigUrl,pre_image,progressBar);
                                }
                            });
                        }
                    }
                }).start();

            } else {//显示普通图片
                isGifShowing = false;
                gif.setVisibility(View.GONE);
                // Compares the size declared in the bean against screenWidth and screenHeight to
                // choose between the WebView and the TouchImageView.
                isLarge = isOversize(bean.width,bean.height,screenWidth,screenHeight);
                bean.isLarge = isLarge;
                if(isLarge){
                    //加载长图或超过原生配置大小的图
                    imageView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    // The progress bar is hidden right away; the activity-wide progress is hidden
                    // by the web client once the page finishes loading.
                    loadHtmlImage(webView, bigUrl);
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                }else{
                    imageView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    loadImage(imageView,bigUrl,pre_image,progressBar);
                }
            }

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at tap time from this page's own view: the GIF view is visible only
                    // when the GIF path succeeded.
                    final boolean gifShowing = gif.getVisibility() == View.VISIBLE;
                    if (fromPage.equals("NewWeiboDetailActivity")) {
                    } else if (fromPage.equals("WeiboList")) {

                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = null;
                            byte[] gifByte = null;
                            try {
                                // For ordinary pictures the bitmap is taken from the image view.
                                // If that drawable is not a BitmapDrawable, the exception is
                                // caught, bitmap stays null and nothing is saved. Oversize
                                // pictures are downloaded again instead.
                                if (!gifShowing) {

                                    if(bean.isLarge){
                                        bitmap = downloadBitmap(bigUrl);
                                    }else {
                                        bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                    }
                                }else{
                                    // A GIF is downloaded again. One decoded frame is passed along
                                    // with the raw bytes to saveImageToGallery.
                                    gifByte = downloadBytes(bigUrl);//数据
                                    bitmap = BitmapFactory.decodeByteArray(gifByte, 0, gifByte.length);//存储gif的图片，只是用其中一帧
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if (bitmap != null) {//图片获取成功
                                String suffix = gifShowing ? ".gif" : ".jpg";
                                //保存图片，并记录路径
                                Uri uri = null;
                                try {
                                    // The file name is the MD5 of the big-picture URL plus the
                                    // suffix, so saving the same picture again produces the same
                                    // name.
                                    uri = ImageUtils.saveImageToGallery(BlogImagePreviewActivity.this, bitmap, Environment.getExternalStorageDirectory() + "/manhuadao/saveimage", Md5Utils.md5(bigUrl) + suffix, gifByte);
                                }catch(OutOfMemoryError e){
                                    e.printStackTrace();
                                }
                                //返回路径为空不提示
                                if (uri != null) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            ToastUtil.showLong(BlogImagePreviewActivity.this,BlogImagePreviewActivity.this.getString(R.string.save_to_photo) );
                                        }
                                    });
                                }
                            }
                        }
                    }).start();
                }
            });

            try{
                container.addView(contentView);
            }catch (Exception e){
                e.printStackTrace();
            }
            return contentView;
        }
    }

    //自定义webviewclient
    private class PreviewWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)  {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the activity-wide progress that instantiateItem showed for this page.
            hideProgress();
        }

        @Override
        public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(webView, handler, error);
        }

    }
}
