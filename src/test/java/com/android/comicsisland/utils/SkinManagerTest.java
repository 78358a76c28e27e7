package com.android.comicsisland.utils;

import android.content.Context;

import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.testing.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J46: the main-tab skin named by the server config is downloaded once per version and removed when unset. */
@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        context = RuntimeEnvironment.getApplication();
        PrefsUtils.putString(context, "DownloadPath", "path", folder.getRoot().getPath());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String config(String value) throws Exception {
        return new JSONArray().put(new JSONObject().put("value", "skin_maintab").put("jsonvalue", value)).toString();
    }

    @Test
    public void newVersionIsDownloadedOnceAndAnEmptyConfigRemovesIt() throws Exception {
        server.reply("/skin/v2.skin", 200, "SKINDATA");
        String v2 = new JSONObject().put("version", "2").put("sourcepackage", server.url() + "/skin/v2.skin").toString();
        final File skin = new File(SkinManager.getSkinPackagePath(context));

        SkinManager.applySkinConfig(context, config(v2));
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return skin.length() == 8;
            }
        }, 15000));

        SkinManager.applySkinConfig(context, config(v2));
        LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        }, 1000);
        assertEquals(1, server.hits("/skin/v2.skin").size());

        SkinManager.applySkinConfig(context, config(""));
        assertFalse(skin.exists());
    }
}
