/*
 * Shows a list of books fetched from an external book service, and opens a tapped book in that
 * service's separate app. onCreate builds the cover image options, sets up the list and starts the
 * fetch. The base class delivers the response to onRequestResult, which parses it and fills the
 * adapter. A tap resolves the book through the adapter and launches the other app's book page with
 * the book's id. If that launch fails, a dialog at 80% of the screen width offers to download the
 * app's APK.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BookListAdapter3;
import com.android.comicsisland.bean.BookListBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.config.AppConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**追书神器页面*/
public class ZhuiShuActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Button backButton;
	private ListView listView;
	private BookListAdapter3 adapter;
	private DisplayImageOptions imageOptions;//书籍封面
	/**
	 * The host can be overridden by the "zhuishu.host" system property, otherwise a built-in host
	 * is used; the list path is appended in both cases.
	 */
	private String bookListUrl=System.getProperty("zhuishu.host", "http://api.zhuishushenqi.com") + "/outside/book-list";
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuishu);
		// The same placeholder is used while loading, for an empty URI and on failure. Covers are
		// cached in memory and on disk and decoded as RGB_565, which takes half the memory of
		// ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_bookrack)
		.showImageForEmptyUri(R.drawable.loading_bookrack)
		.showImageOnFail(R.drawable.loading_bookrack)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		initViews();
		// loadBooks runs after initViews because the response handler writes into the adapter that
		// initViews creates.
		loadBooks();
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
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new BookListAdapter3(imageOptions, imageLoader);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);
	}
	
	
	private void loadBooks(){
		if (CommonUtils.isNetworkAvailable(this)) {
			// The shared extraParams map is cleared first so values from earlier requests are not
			// sent, leaving only target=comicIsland.
			extraParams.clear();
	        extraParams.put("target", "comicIsland");
	    	sendGetRequest(bookListUrl, true, this, -1);
        }else{
        	// Without a network connection no request is made, and only a short toast is shown.
        	Toast.makeText(ZhuiShuActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
	}
	
	@Override
    protected void onRequestResult(String result ,int responseCode){
		super.onRequestResult(result, responseCode);
    	try {
    		// parse book list bean
 			BookListBean bean = JsonUtils2.parseJson(result, BookListBean.class);
 			// The list changes only when the parsed bean is non-null, its ok flag is true and the
 			// book list is non-empty. An empty or failed response leaves the current rows in
 			// place.
 			if (bean != null && bean.ok) {

 				List<BookListBean.ZhuiShuBean> books = bean.books;

 				if (books != null && !books.isEmpty() && adapter != null) {
                    adapter.setBooks(books);

                    adapter.notifyDataSetChanged();

                }
 			}
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
    }
	
	
    //用于捕捉用户点击物理返回键
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Non-back keys get the default handling, and back closes the screen and is consumed.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		    if (keyCode == KeyEvent.KEYCODE_BACK) { 
		    	finish();
		    }
		    
            return true; 
    } 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
		break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The position maps directly to the adapter's book, because the list has no header rows.
		BookListBean.ZhuiShuBean book = adapter.getItem(position);
		openBookInfo(book);
		
	}
	
	public void openBookInfo(final BookListBean.ZhuiShuBean book){
        // An explicit component targets the other app's book page, and the book's _id is passed in
        // the "book_id" extra.
        ComponentName componentName = new ComponentName("com.ushaqi.zhuishushenqi", "com.ushaqi.zhuishushenqi.ui.BookInfoActivity");
        Intent intent = new Intent();
        intent.putExtra("book_id", book._id);
        intent.setComponent(componentName);
        // If that app is not installed, startActivity throws and the download dialog below is
        // shown instead.
        try {
            startActivity(intent);
        } catch (Exception e) {
        	final View inflate = View.inflate(this, R.layout.down_dialog, null);
        	final Dialog dialog = new AlertDialog.Builder(this).create();
        	TextView tv=(TextView)inflate.findViewById(R.id.message);
        	tv.setText(String.format(getString(R.string.down_zhuishu), book.title));
    		// The dialog is shown before setContentView, so the custom layout replaces the content
    		// the AlertDialog installs on first show.
    		dialog.show();
    		Window window = dialog.getWindow();
    		window.setContentView(inflate);
    		WindowManager.LayoutParams lp = window.getAttributes();
    		Display d = window.getWindowManager().getDefaultDisplay();
    		// The width is set to 80% of the display width; on a 1080 px wide display that is
    		// (int) 864.0 = 864 px.
    		lp.width = (int) (d.getWidth() * 0.8F);
    		window.setAttributes(lp);
    		Button btn=(Button)inflate.findViewById(R.id.btn_cancle);
    		btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
    		Button btnSure=(Button)inflate.findViewById(R.id.btn_sure);
    		btnSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The APK URL uses the same "zhuishu.host" property key as the list URL, but
					// with its own default. Setting the property therefore changes both hosts.
					downloadApk(System.getProperty("zhuishu.host", "https://jump.zhuishushenqi.com") + "/manhuadao", AppConstants.ZHUISHU_APK);
				}
			});
        }
    }
}
