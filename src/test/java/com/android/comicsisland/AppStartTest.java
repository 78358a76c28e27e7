package com.android.comicsisland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TabHost;

import com.android.comicsisland.activity.BookStoreActivity;
import com.android.comicsisland.activity.HelpActivity;
import com.android.comicsisland.activity.SplashLogoActivity;
import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.common.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start as Android runs it: Application, launcher splash, main tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private void grantStartPermissions(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void firstStartGoesFromSplashToGuide() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        grantStartPermissions(app);
        ActivityController<SplashLogoActivity> splash = Robolectric.buildActivity(SplashLogoActivity.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void mainScreenShowsThreeTabsWithStoreFirst() {
        grantStartPermissions(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabSelectActivity.class).putExtra("from", 0);
        TabSelectActivity main = Robolectric.buildActivity(TabSelectActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TabHost tabs = main.getTabHost();
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals(TabSelectActivity.bookshopTag, tabs.getCurrentTabTag());
        assertTrue(main.getCurrentActivity() instanceof BookStoreActivity);
    }
}
