/*
 * Keeps client cookies in a map in memory and mirrors every change into SharedPreferences. Each
 * cookie's map key is its name followed by its domain. The prefs hold a comma-joined list of those
 * keys under "names", and each cookie as JSON under "cookie_" plus its key. The constructor
 * rebuilds the map from that list and then drops expired entries. addCookie, clear and
 * clearExpired each change the map and write the matching edits with apply.
 */
package com.android.comicsisland.w;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cookie store for {@link HttpClient2} that keeps the cookies in SharedPreferences, so that
 * they survive a restart of the app.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String COOKIE_NAME_STORE = "names";
    private static final String COOKIE_NAME_PREFIX = "cookie_";

    /**
     * Concurrent, so the unsynchronized getCookies can copy the values while a synchronized method
     * is changing the map. Example key: name "sid" and domain "h" give "sidh".
     */
    private final ConcurrentHashMap<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();
    private final SharedPreferences cookiePrefs;

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        // Null when nothing has been saved yet, which leaves the store empty.
        String storedNames = cookiePrefs.getString(COOKIE_NAME_STORE, null);
        if (storedNames != null) {
            for (String name : TextUtils.split(storedNames, ",")) {
                String encoded = cookiePrefs.getString(COOKIE_NAME_PREFIX + name, null);
                if (encoded != null) {
                    Cookie cookie = decodeCookie(encoded);
                    // An entry that cannot be decoded is skipped; it is not deleted from the
                    // prefs.
                    if (cookie != null) {
                        cookies.put(name, cookie);
                    }
                }
            }
            // Removes cookies that expired while the app was not running, from both the map and
            // the prefs.
            clearExpired(new Date());
        }
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        // A cookie with the same name and domain replaces the one stored before.
        String name = cookie.getName() + cookie.getDomain();
        // A cookie that has already expired deletes the stored entry under its key instead of
        // being added.
        if (!cookie.isExpired(new Date())) {
            cookies.put(name, cookie);
        } else {
            cookies.remove(name);
        }
        SharedPreferences.Editor editor = cookiePrefs.edit();
        // The key list is rebuilt from the map every time, so it always reflects the current keys.
        editor.putString(COOKIE_NAME_STORE, TextUtils.join(",", cookies.keySet()));
        editor.putString(COOKIE_NAME_PREFIX + name, encodeCookie(cookie));
        editor.apply();
    }

    @Override
    public synchronized void clear() {
        SharedPreferences.Editor editor = cookiePrefs.edit();
        for (String name : cookies.keySet()) {
            editor.remove(COOKIE_NAME_PREFIX + name);
        }
        editor.remove(COOKIE_NAME_STORE);
        editor.apply();
        // The editor was filled from the keys before this, so the map is emptied only after every
        // pref key has been queued for removal.
        cookies.clear();
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean clearedAny = false;
        SharedPreferences.Editor editor = cookiePrefs.edit();
        Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Cookie> entry = it.next();
            if (entry.getValue().isExpired(date)) {
                it.remove();
                editor.remove(COOKIE_NAME_PREFIX + entry.getKey());
                clearedAny = true;
            }
        }
        if (clearedAny) {
            editor.putString(COOKIE_NAME_STORE, TextUtils.join(",", cookies.keySet()));
        }
        editor.apply();
        return clearedAny;
    }

    @Override
    public List<Cookie> getCookies() {
        // A copy, so the caller can iterate it while cookies keep changing.
        return new ArrayList<Cookie>(cookies.values());
    }

    /**
     * org.json drops keys whose value is null, so absent fields decode to their defaults. Expiry
     * is stored as epoch milliseconds, and only when the cookie has one. Returns null on any
     * error.
     */
    protected String encodeCookie(Cookie cookie) {
        try {
            JSONObject json = new JSONObject();
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            json.put("comment", cookie.getComment());
            json.put("domain", cookie.getDomain());
            json.put("path", cookie.getPath());
            json.put("version", cookie.getVersion());
            json.put("secure", cookie.isSecure());
            if (cookie.getExpiryDate() != null) {
                json.put("expiry", cookie.getExpiryDate().getTime());
            }
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }

    protected Cookie decodeCookie(String encoded) {
        try {
            JSONObject json = new JSONObject(encoded);
            // "name" is required: without it getString throws and the method returns null. Every
            // other field falls back to null, 0 or false.
            BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.optString("value", null));
            cookie.setComment(json.optString("comment", null));
            cookie.setDomain(json.optString("domain", null));
            cookie.setPath(json.optString("path", null));
            cookie.setVersion(json.optInt("version", 0));
            cookie.setSecure(json.optBoolean("secure", false));
            if (json.has("expiry")) {
                cookie.setExpiryDate(new Date(json.getLong("expiry")));
            }
            return cookie;
        } catch (Exception e) {
            return null;
        }
    }
}
