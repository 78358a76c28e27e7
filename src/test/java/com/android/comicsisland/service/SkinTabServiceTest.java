/*
 * Covers the main-tab skin package. The config comes from /comic_v2/getconfig encrypted with a
 * known key, and SkinManager applies it. A newer version is downloaded into a temporary download
 * folder, and the file length shows when the download has landed. Applying the same config again
 * must not fetch the package a second time. An empty jsonvalue deletes the package. A failed
 * download is retried the next time the same config is applied. setUp saves the AES key, a token
 * and the download path preference, and tearDown clears the key and token again, because they are
 * shared application state.
 */
package com.android.comicsisland.service;

import android.content.Context;

import com.android.comicsisland.crypto.CryptoUtil;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.testing.LocalServer;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.SkinManager;
import com.client.auth.ClientInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLDecoder;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J46: the skin config from /comic_v2/getconfig names a main-tab skin package; a new version is
 * downloaded once, and an empty config removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinTabServiceTest {
    /**
     * KEY and IV are 16 characters each; they are passed separately to the encryptor and saved
     * concatenated as the client's 32-character key.
     */
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "FEDCBA9876543210";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    private String savedBase;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        savedBase = ApiConstants.API_BASE_URL;
        ApiConstants.API_BASE_URL = server.url();
        context = RuntimeEnvironment.getApplication();
        ClientInfo.saveAesKey(context, KEY + IV);
        ClientInfo.saveToken(context, "T1");
        // Points the app's DownloadPath preference at a per-test temporary folder, so
        // getSkinPackagePath resolves inside it and JUnit deletes it afterwards.
        PrefsUtils.putString(context, "DownloadPath", "path", folder.getRoot().getPath());
    }

    @After
    public void tearDown() {
        server.stop();
        ApiConstants.API_BASE_URL = savedBase;
        ClientInfo.saveAesKey(RuntimeEnvironment.getApplication(), null);
        ClientInfo.saveToken(RuntimeEnvironment.getApplication(), null);
    }

    /**
     * Builds the config array the client reads: one entry keyed "skin_maintab" whose jsonvalue is
     * the skin description, or an empty string to remove the skin.
     */
    private static String config(String value) throws Exception {
        return new JSONArray().put(new JSONObject().put("value", "skin_maintab").put("jsonvalue", value)).toString();
    }

    @Test
    public void newSkinIsDownloadedOnceAndAnEmptyConfigRemovesIt() throws Exception {
        String v2 = new JSONObject().put("version", "2").put("sourcepackage", server.url() + "/skin/v2.skin").toString();
        // encryptAndEncodeUrl returns URL-encoded text, and the reply needs the raw encrypted
        // string, so it is decoded first.
        String info = URLDecoder.decode(CryptoUtil.encryptAndEncodeUrl(KEY, IV, config(v2)), "UTF-8");
        server.reply("/comic_v2/getconfig", 200, new JSONObject().put("code", "200").put("info", info).toString());
        server.reply("/skin/v2.skin", 200, "SKINDATA");
        final File skin = new File(SkinManager.getSkinPackagePath(context));

        Robolectric.buildService(SkinTabService.class).create().startCommand(0, 1);
        assertTrue(LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // "SKINDATA" is 8 bytes, so this length means the whole package was written.
                return skin.length() == 8;
            }
        }, 15000));

        // Re-applying version 2 while its package is present must not start another download; the
        // following fixed 1 s wait gives any stray request time to arrive.
        SkinManager.applySkinConfig(context, config(v2));
        LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        }, 1000);
        assertEquals(1, server.hits("/skin/v2.skin").size());

        SkinManager.applySkinConfig(context, config(""));
        // Removal happens inside applySkinConfig before it returns, since no wait precedes this
        // check.
        assertFalse(skin.exists());
    }

    @Test
    public void failedSkinDownloadIsTriedAgainWithTheSameConfig() throws Exception {
        String v3 = new JSONObject().put("version", "3").put("sourcepackage", server.url() + "/skin/v3.skin").toString();
        // The first request for v3 gets 500 and the second gets "SKINDATA3", which is 9 bytes.
        server.reply("/skin/v3.skin", 500, "");
        server.reply("/skin/v3.skin", 200, "SKINDATA3");
        final File skin = new File(SkinManager.getSkinPackagePath(context));

        SkinManager.applySkinConfig(context, config(v3));
        LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        }, 1000);
        // The second apply with an unchanged version must still try again, because the first
        // attempt left no package behind.
        SkinManager.applySkinConfig(context, config(v3));
        assertTrue("the skin is never downloaded again", LocalServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return skin.length() == 9;
            }
        }, 15000));
    }
}
