/*
 * Loads every saved cookie into memory when constructed. Entries that cannot be read are skipped,
 * and expired ones are purged. Each later add or clear writes through to SharedPreferences with a
 * blocking commit. Memory and preferences use the same "name|domain|path" key, so the two stay
 * aligned.
 */
package com.ralnevan.android.network.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnevan.android.utils.MLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A CookieStore kept in SharedPreferences, so cookies outlive the process. Each cookie is stored
 * as JSON under its name, domain and path; a cookie of the same identity replaces the old one and
 * an expired one removes it.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String TAG = "PersistentCookieStore";
    private static final String PREFS_NAME = "RalnevanCookiePrefs";

    private final SharedPreferences prefs;
    /**
     * A ConcurrentHashMap lets clearExpired remove entries while it iterates without a
     * ConcurrentModificationException.
     */
    private final Map<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A value that is not a string throws ClassCastException, and JSON without "name" throws
        // JSONException. Either case skips only that entry, which stays in the preferences.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject((String) entry.getValue());
                BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.optString("value"));
                // The null fallback restores a null domain or path, which putOpt left out when
                // saving.
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                cookie.setSecure(json.optBoolean("secure", false));
                if (json.has("expiry")) {
                    cookie.setExpiryDate(new Date(json.getLong("expiry")));
                }
                // The stored key is reused as it is, not rebuilt from the cookie.
                cookies.put(entry.getKey(), cookie);
            } catch (JSONException | ClassCastException e) {
                MLog.w(TAG, "dropping unreadable cookie " + entry.getKey(), e);
            }
        }
        // Cookies that expired while the process was not running are removed from both the map and
        // the preferences.
        clearExpired(new Date());
    }

    /**
     * Adds the cookies of a Cookie header value such as "a=b; c=d" for the host, with path "/".
     * A null header adds nothing. A port on the host ("host:8080") is dropped: cookie domains
     * carry none, and a domain with one never matches a request.
     */
    public void addCookies(String host, String cookieHeader) {
        if (cookieHeader == null) {
            return;
        }
        for (String pair : cookieHeader.split(";")) {
            int eq = pair.indexOf('=');
            // Example: "a=b; c" gives "a" with value "b" and "c" with value "". A pair such as "
            // =x" has an empty name and is skipped.
            String name = (eq < 0 ? pair : pair.substring(0, eq)).trim();
            if (name.length() == 0) {
                continue;
            }
            BasicClientCookie cookie = new BasicClientCookie(name, eq < 0 ? "" : pair.substring(eq + 1).trim());
            // Example: "example.com:8080" becomes "example.com".
            cookie.setDomain(host.replaceFirst(":\\d+$", ""));
            cookie.setPath("/");
            addCookie(cookie);
        }
    }

    public void addCookie(Cookie cookie) {
        // Example: "sid", "example.com" and "/" give "sid|example.com|/". A null domain or path
        // appears as "null" in the key.
        String key = cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
        // An expired cookie deletes any stored cookie with the same key and is not added, which is
        // how a server removes a cookie.
        if (cookie.isExpired(new Date())) {
            cookies.remove(key);
            prefs.edit().remove(key).commit();
            return;
        }
        cookies.put(key, cookie);
        try {
            JSONObject json = new JSONObject();
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            json.putOpt("domain", cookie.getDomain());
            json.putOpt("path", cookie.getPath());
            json.put("secure", cookie.isSecure());
            if (cookie.getExpiryDate() != null) {
                json.put("expiry", cookie.getExpiryDate().getTime());
            }
            // commit writes synchronously, so every add waits for storage.
            prefs.edit().putString(key, json.toString()).commit();
        } catch (JSONException e) {
            MLog.e(TAG, "could not store cookie " + key, e);
        }
    }

    public List<Cookie> getCookies() {
        // Returns a copy, so changing the list does not change the store.
        return new ArrayList<Cookie>(cookies.values());
    }

    public boolean clearExpired(Date date) {
        boolean cleared = false;
        // One editor gathers all removals into a single commit, and the commit runs even when
        // nothing was removed.
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Cookie> entry : cookies.entrySet()) {
            if (entry.getValue().isExpired(date)) {
                cookies.remove(entry.getKey());
                editor.remove(entry.getKey());
                cleared = true;
            }
        }
        editor.commit();
        return cleared;
    }

    public void clear() {
        cookies.clear();
        // Clears the whole preferences file, including entries skipped as unreadable at load.
        prefs.edit().clear().commit();
    }
}
