/*
 * Robolectric tests of WebViewActivity, opened either by a push intent from PushRouter or by a
 * plain intent with contenturl and title extras. Through ShadowWebView they read the last loaded
 * URL, call the web client's URL override and the chrome client's title callback directly, and
 * then check where the back button leads.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.comicsisland.firebase.PushRouter;
import com.comics.hotoon.oversea.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** J43: an in-app web page loads the address it is given; other schemes go to their apps; a pushed page closes to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void aPushedPageLoadsItsAddressAndClosesToTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // A push of type 5 opens the page itself (and hands back the same intent).
        Intent intent = PushRouter.getInstance().buildIntent(app, "5", "https://m.comics.example/h5/event.html", "Event");
        // For type "5", buildIntent starts WebViewActivity on the application itself and also
        // returns the intent, which the next line uses to build the activity.
        assertEquals(WebViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.extraWebView_web);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("https://m.comics.example/h5/event.html", shadowWeb.getLastLoadedUrl());
        // JavaScript has to be on in the loaded page.
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // A market: link is not loaded in the page; it is handed on as an ACTION_VIEW intent
        // carrying the same Uri.
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.game.star");
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.game.star"), market.getData());
        // An https link returns false, so the web view loads it itself.
        assertTrue(!shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "https://m.comics.example/next.html"));

        // A page opened from a push starts TabSelectActivity on back and finishes.
        page.findViewById(R.id.extraWebView_back).performClick();
        assertEquals(TabSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void thePageTitleIsUsedWhenNoneIsGiven() {
        Application app = RuntimeEnvironment.getApplication();
        // An empty title makes the screen take the page's own title.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("title", "")
                .putExtra("contenturl", "https://m.comics.example/h5/share-rules.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.extraWebView_web);
        // The title reaches the title view only through the chrome client's callback.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Share rules");
        assertEquals("Share rules", ((TextView) page.findViewById(R.id.extraWebView_title)).getText().toString());
        page.findViewById(R.id.extraWebView_back).performClick();
        // A page not opened from a push starts nothing on back.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
