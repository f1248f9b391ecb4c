package com.ralnevan.android.utils;

import android.net.Uri;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Collections of utility methods for URL encode/decode.
 */
public final class UrlUtils {

  private static final String TAG = "UrlUtils";

  /**
   * Parse the specified query string as URI query component.
   * Utilizing Apache http-client libs.
   *
   * @param queryString not-null and not-empty query string.
   * @return parse result.
   */
  public static List<NameValuePair> parseQueryString(String queryString) {
    // We want to use apache http-client libs such as "URLEncodedUtils"
    // instead of reinventing same wheels.
    // If passing only query string, URLEncodedUtils always fails to parse.
    // So, we convert URI passing URI query only.
    // We provide dummy host to satisfy URI parser even though it is not used.
    URI uri = null;
    try {
      // On a syntax error, the error is logged and an empty list is returned.
      uri = new URI("http://localhost/?" + queryString);
    } catch (URISyntaxException e) {
      // this may not happen unless query string is illegal string.
      MLog.e(TAG, "parseQueryString error", e);
      return new ArrayList<NameValuePair>();
    }
    // Names and values are decoded as UTF-8. Repeated keys produce separate pairs, in order.
    return URLEncodedUtils.parse(uri, "UTF-8");
  }

  /**
   * Parse non-URL query string; e.g. "key1=val1&key2=val2&key2=val3".
   *
   * Pairs without a value are skipped.
   *
   * @param query parse target
   * @return mapping between key and values.
   */
  public static Map<String, List<String>> parseQueryStringForNonUrl(final String query) {
    // parse query
    final Map<String, List<String>> params = new HashMap<String, List<String>>();
    // "a=" splits to ["a"] and is skipped. "a=b=c" keeps only "b" as the value. "=v" yields key
    // "".
    final String[] pairs = query.split("&");
    for (final String e : pairs) {
      final String[] pair = e.split("=");
      // decode key. It must be non-null; otherwise pass.
      String key = null;
      try {
        key = URLDecoder.decode(pair[0], "UTF-8");
      } catch (final UnsupportedEncodingException ex) {
        MLog.e(TAG, "parseQueryStringForNonUrl key error", ex);
      }
      String value = null;
      if (pair.length < 2) {
        continue;
      }
      // decode value
      try {
        value = URLDecoder.decode(pair[1], "UTF-8");
      } catch (final UnsupportedEncodingException ex) {
        MLog.e(TAG, "parseQueryStringForNonUrl value error", ex);
      }

      if (key != null) {
        List<String> values = params.get(key);
        if (values == null) {
          values = new ArrayList<String>();
          params.put(key, values);
        }
        // Repeated keys collect all values in order: "k=1&k=2" gives k → [1, 2].
        values.add(value);
      }
    }
    return params;
  }

  /**
   * Every occurrence of "ngcore" in the string is replaced, not only the scheme. Any other scheme
   * java.net.URL rejects yields an empty Bundle.
   */
  public static Bundle parseUrl(String url) {
    // hack to prevent MalformedURLException
    url = url.replace("ngcore", "http");
    try {
      URL u = new URL(url);
      Bundle b = decodeUrl(u.getQuery());
      // Fragment parameters are put after query parameters, so they overwrite same-named keys.
      b.putAll(decodeUrl(u.getRef()));
      return b;
    } catch (MalformedURLException e) {
      return new Bundle();
    }
  }

  /**
   * "a=1&b" gives a="1", b="". "a=1=2" splits into three parts and is dropped. null gives an empty
   * Bundle. A later duplicate key overwrites an earlier one.
   */
  public static Bundle decodeUrl(String s) {
    Bundle params = new Bundle();
    if (s != null) {
      String array[] = s.split("&");
      for (String parameter : array) {
        String v[] = parameter.split("=");
        try {
          if (v.length == 2) {
        	  
            params.putString(URLDecoder.decode(v[0], "UTF-8"), URLDecoder
                .decode(v[1], "UTF-8"));
          } else if (v.length == 1) {
            params.putString(URLDecoder.decode(v[0], "UTF-8"),
                "");
          }
        } catch (UnsupportedEncodingException e) {
          MLog.e(TAG, "could not decode URL(s).", e);
        }
      }
    }
    return params;
  }

  /**
   * encode the specified value by utf-8.
   *
   * @param value the value which should be encoded
   * @return encoded string
   */
  public static String encode(final String value) {
    // Uri.encode leaves !'()* unescaped, and these replacements escape them too: "it's (ok)*"
    // becomes "it%27s%20%28ok%29%2A".
    return Uri.encode(value)
        .replaceAll("!", "%21")
        .replaceAll("'", "%27")
        .replaceAll("\\(", "%28")
        .replaceAll("\\)", "%29")
        .replaceAll("\\*", "%2A");
  }

  /**
   * Accepts http, https, javascript and scheme-less URLs. A null url fails through the caught
   * exception.
   */
  public static boolean isValidUrlForInitialLoading(final String url) {
    boolean result = false;
    Uri uri;
    try {
      uri = Uri.parse(url);
    } catch (NullPointerException e) {
      MLog.d(TAG, "null url:", e);
      return result;
    }

    if (uri == null) {
      MLog.d(TAG, "null url:" + url);
      return result;
    }

    String protocol = uri.getScheme();
    if (protocol != null) {
      // Compared in lower case, so "HTTP" is accepted.
      protocol = protocol.toLowerCase();
      if (!"http".equals(protocol)
          && !"https".equals(protocol)
          && !"javascript".equals(protocol)) {
        MLog.d(TAG, "Unexpected protocol:" + protocol);
        return result;
      }
    }

    result = true;
    return result;
  }

  /**
   * Checks if the specified URL is valid.
   *
   * @param url the URL to be checked
   * @return true if the specified URL is valid, false otherwise
   */
  public static boolean isValidUrlForLoading(final String url) {
    // Only the file scheme is rejected, case-insensitively. Scheme-less URLs pass.
    boolean result = false;
    Uri uri;
    try {
      uri = Uri.parse(url);
    } catch (NullPointerException e) {
      MLog.d(TAG, "null url:", e);
      return result;
    }

    if (uri == null) {
      MLog.d(TAG, "null url:" + url);
      return result;
    }

    String protocol = uri.getScheme();
    if (protocol != null) {
      protocol = protocol.toLowerCase();
      if ("file".equals(protocol)) {
        // file protocol is prohibited
        MLog.d(TAG, "Unexpected protocol:" + protocol);
        return result;
      }
    }

    result = true;
    return result;
  }

}
