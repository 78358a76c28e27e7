/*
 * Reads a URL typed into the input field and, when the layout calls testWeb, wraps it in a banner
 * bean so BaseActivity's banner-click handling opens it as if a banner were tapped.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.comicsisland.bean.BookShopBannerBean;

public class TestWebViewActivity extends BaseActivity{

    private EditText inputView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testwebview);

        inputView = (EditText) findViewById(R.id.testWebView_input);
    }

    public void testWeb(View view){
        String targetUrl = inputView.getText().toString();

        BookShopBannerBean bbb = new BookShopBannerBean();
        // Target method "5" is the value handleBannerClick receives here; the typed text becomes
        // its argument as typed, even if empty.
        bbb.targetmethod = "5";
        bbb.targetargument = targetUrl;
        bbb.cornermark = ".";
        handleBannerClick(this, bbb, "");
    }

}
