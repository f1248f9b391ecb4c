/*
 * Signs requests with OAuth 1.0 HMAC-SHA1 and hands the result back either as query parameters or
 * as an Authorization header. Each signing path gathers parameters into the sorted map mParams and
 * adds the oauth_* fields. It then builds a base string from method, URL and those parameters and
 * signs it with the consumer and token secrets from mCredentials. mParams and the cached header
 * mHeaderString are instance state that only resetSettings clears, so an instance keeps what
 * earlier calls added until then. Credentials must be present before any signing call, from the
 * constructor, setCredentials or, for body-signed requests, Session.
 */
package com.ralnevan.android.utils;

import com.ralnevan.android.Platform;
import com.ralnevan.android.Session;
import com.ralnevan.android.network.HttpRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class OAuth
{
  public static final  String TAG                   = "OAuth";
  public static final  String URLENCODE             = "UTF-8";

  public static final String OAUTH_CONSUMER_KEY    = "oauth_consumer_key";
  public static final String OAUTH_NONCE           = "oauth_nonce";
  public static final String OAUTH_SIGNATURE       = "oauth_signature";
  public static final String OAUTH_SIGNATURE_METHOD= "oauth_signature_method";
  public static final String OAUTH_TIMESTAMP       = "oauth_timestamp";
  public static final String OAUTH_TOKEN           = "oauth_token";
  public static final String OAUTH_VERSION         = "oauth_version";
  public static final String OAUTH_BODY_HASH       = "oauth_body_hash";

  private Credentials         mCredentials;
  /**
   * Sorted by key, so getQueryStrings and the signature base string list parameters in the same
   * ascending order; values are stored already percent-encoded.
   */
  private TreeMap<String, String> mParams;
  /**
   * Header built by getAuthorizationHeader and cached here; null means it has not been built yet.
   */
  private String mHeaderString;
  /**
   * Override for getTimestamp, set through setTimestamp; null means the current clock is used.
   */
  private String mTimestamp;

  public OAuth() {
      resetSettings();
  }

  public OAuth(Credentials cred) {
      resetSettings();
      setCredentials(cred);
  }

  /**
   * Also clears the cached header, so the next getAuthorizationHeader call rebuilds it from
   * scratch.
   */
  public void resetSettings() {
    mHeaderString = null;
    mParams = new TreeMap<String, String>();
  }

  /**
   * Joins mParams as key=value pairs with '&' in key order, using the stored encoded values as
   * they are; for example {b=2, a=1} gives "a=1&b=2", and an empty map gives "".
   */
  public String getQueryStrings() {
    String queryString = "";
    Set<String> set = mParams.keySet();

    int count = 0;
    Iterator<String> iter = set.iterator();
    while (iter.hasNext()) {
      if (count != 0) {
        queryString += "&";
      }
      String key = iter.next();
      String val = mParams.get(key);
      queryString += key + "=" + val;
      count++;
    }
    return queryString;
  }

  public void setCredentials(Credentials cred) {
    mCredentials = cred;
  }

  /**
   * Adds the caller's parameters and the oauth_* fields to mParams, then signs them; the result is
   * read back with getQueryStrings. Nothing is cleared first, so entries from earlier calls on
   * this instance stay in the map and are signed too unless resetSettings runs before.
   */
  public void completeRequest(String httpMethod, String scheduleUrl, TreeMap<String, String> params) {
    String baseUrl = scheduleUrl;
    String signature = "";

    try {
      Set<String> keys = params.keySet();
      Iterator<String> iter = keys.iterator();
      while (iter.hasNext()) {
        String key = iter.next();
        String val = params.get(key);
        mParams.put(urlEncode(key), urlEncode(val));
      }

      // These overwrite any caller entry with the same key, and oauth_signature is put in only
      // after the signature has been computed.
      mParams.put(OAUTH_CONSUMER_KEY,    urlEncode(mCredentials.getConsumerKey()));
      mParams.put(OAUTH_NONCE,           urlEncode(getNonce()));
      mParams.put(OAUTH_SIGNATURE_METHOD,urlEncode("HMAC-SHA1"));
      mParams.put(OAUTH_TIMESTAMP,       urlEncode(getTimestamp()));
      mParams.put(OAUTH_TOKEN,           urlEncode(mCredentials.getToken()));
      mParams.put(OAUTH_VERSION,         urlEncode("1.0"));

      // Values encoded once above are encoded again as part of the whole query inside
      // getBaseString, which is the double encoding the OAuth base string uses.
      String baseString = getBaseString(httpMethod, baseUrl, mParams);
      signature = getSignature(baseString);
      mParams.put(OAUTH_SIGNATURE,     urlEncode(signature));

    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  public void completeRequestWithPostBody(String httpMethod, String scheduleUrl, TreeMap<String, String> params, String postBody) {
	  // Credentials come from Session here, replacing whatever the constructor or setCredentials
	  // stored.
	  mCredentials = Session.getInstance().getCredentials();
    String baseUrl = scheduleUrl;
    String signature = "";

    try {
      Set<String> keys = params.keySet();
      Iterator<String> iter = keys.iterator();
      while (iter.hasNext()) {
        String key = iter.next();
        String val = params.get(key);
        mParams.put(urlEncode(key), urlEncode(val));
      }

      mParams.put(OAUTH_CONSUMER_KEY,    urlEncode(mCredentials.getConsumerKey()));
      mParams.put(OAUTH_NONCE,           urlEncode(getNonce()));
      mParams.put(OAUTH_SIGNATURE_METHOD,urlEncode("HMAC-SHA1"));
      mParams.put(OAUTH_TIMESTAMP,       urlEncode(getTimestamp()));
      mParams.put(OAUTH_TOKEN,           urlEncode(mCredentials.getToken()));
      mParams.put(OAUTH_VERSION,         urlEncode("1.0"));

      // The body hash is added before signing, so the body is covered by the signature.
      String bodyHash = Crypt.sha1Base64(postBody);
      mParams.put(OAUTH_BODY_HASH, urlEncode(bodyHash));

      String baseString = getBaseString(httpMethod, baseUrl, mParams);
      signature = getSignature(baseString);
      mParams.put(OAUTH_SIGNATURE,     urlEncode(signature));

    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  public void addAuthorizationParam(String scheduleUrl, HttpRequest httpRequest) {
    String baseUrl = scheduleUrl;
    String signature = "";

    try {
      // Starts from an empty mParams so only this request's query is signed; this also drops any
      // cached header.
      resetSettings();

      httpRequest.addQueryParam(OAUTH_CONSUMER_KEY,    getCredentials().getConsumerKey());
      httpRequest.addQueryParam(OAUTH_NONCE,           getNonce());
      httpRequest.addQueryParam(OAUTH_SIGNATURE_METHOD,"HMAC-SHA1");
      httpRequest.addQueryParam(OAUTH_TIMESTAMP,       getTimestamp());

      // oauth_token is sent only when the credentials hold a non-empty token.
      String token = getCredentials().getOAuthToken();
      if (token != null && token.length() > 0) {
        httpRequest.addQueryParam(OAUTH_TOKEN,           getCredentials().getOAuthToken());
      }

      httpRequest.addQueryParam(OAUTH_VERSION,         "1.0");

      // Every query parameter of the request, including ones it had before this call, joins the
      // signed set; keys are taken as they are, only values are encoded, and a repeated key keeps
      // only its last value.
      ArrayList<Pair<String, String>> markupParams = httpRequest.getQueryParams();
      Iterator<Pair<String, String>> iter = markupParams.iterator();
      while (iter.hasNext()) {
        Pair<String, String> p = iter.next();
        mParams.put(p.getKey(), urlEncode(p.getValue()));
      }

      String baseString = getBaseString(httpRequest.getMethod(), baseUrl, mParams);
      signature = getSignature(baseString);
      // The signature goes onto the request unencoded and is not added to mParams.
      httpRequest.addQueryParam(OAUTH_SIGNATURE,     signature);

    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the header once and caches it; later calls return the cached string whatever their
   * arguments are until resetSettings runs. Example: oauth_nonce=abc and oauth_version=1.0 give
   * OAuth oauth_nonce="abc",oauth_version="1.0" in key order, while other query keys are signed
   * but left out of the header.
   */
  public String getAuthorizationHeader(String httpRequestMethod, String scheduleUrl, ArrayList<Pair<String, String>> query, HttpEntity requestBody) {
    if (mHeaderString == null) {
        resetSettings();
        addAuthenticationHeader(httpRequestMethod, scheduleUrl, query, requestBody);

        mHeaderString = "OAuth ";
        Set<Map.Entry<String, String>> set = mParams.entrySet();
        int count = 0;
        Iterator<Map.Entry<String, String>> iter = set.iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String val = entry.getValue();
            // Only oauth_ and xoauth_ keys go into the header; other parameters still count in the
            // signature.
            if (key.startsWith("oauth_") || key.startsWith("xoauth_")) {
                if (count != 0) {
                  mHeaderString += ",";
                }
                try {
                    // Values in mParams are already encoded once; when Platform.isUS() is true
                    // they are encoded a second time, so for example a stored %2B becomes %252B.
                    mHeaderString += key + "=\"" + (Platform.isUS() ? urlEncode(val) : val) + "\"";
                    count++;
                  } catch (UnsupportedEncodingException e) {
                    MLog.e(TAG, "could not encode header string:" + val, e);
                }
            }
        }
    }
    return mHeaderString;
  }

  /**
   * Copies the query pairs into a sorted map, where a repeated key keeps its last value, reads the
   * body as text and signs both through completeRequestWithPostBody. If reading the body fails the
   * error is logged and the empty string is hashed in its place.
   */
  private void addAuthenticationHeader(String httpMethod, String scheduleUrl, ArrayList<Pair<String, String>> query, HttpEntity requestBody) {
    TreeMap<String, String> auth = new TreeMap<String, String>();
    Iterator<Pair<String, String>> iter = query.iterator();
    while (iter.hasNext()) {
      Pair<String, String> p = iter.next();
      auth.put(p.getKey(), p.getValue());
    }
    String bodyString = "";
    try {
        bodyString = EntityUtils.toString(requestBody);
      } catch (ParseException e) {
        MLog.e(TAG, "could not stringfy request body:" + requestBody, e);
      } catch (IOException e) {
        MLog.e(TAG, "could not stringfy request body:" + requestBody, e);
      }
    completeRequestWithPostBody(httpMethod, scheduleUrl, auth, bodyString);
  }

  private String getBaseString(String method, String url, TreeMap<String, String> params) {
      String queryString = "";
      Set<String> set = params.keySet();
      Iterator<String> iter = set.iterator();
      int count = 0;
      while (iter.hasNext()) {
        if (count != 0) {
          queryString += "&";
        }
        String key = iter.next();
        String val = params.get(key);
        queryString += key + "=" + val;

        count++;
      }

      String baseString = "";
      try {
        baseString = urlEncode(method) + "&";
        baseString += urlEncode(url) + "&";
        baseString += urlEncode(queryString);
      }
      catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      return baseString;
    }

  /**
   * The HMAC key is the consumer secret and the token secret joined by '&'.
   */
  private String getSignature(String baseString) {
    String key = mCredentials.getConsumerSecret() + "&" + mCredentials.getTokenSecret();
    return Crypt.hmacSHA1(key, baseString);
  }

  /**
   * Six characters, each drawn independently from 62 letters and digits by a new SecureRandom.
   */
  private String getNonce() {
    int nonceLength = 6;
      String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
      StringBuffer buffer = new StringBuffer(nonceLength);
      SecureRandom rnd = new SecureRandom();
      for (int i = 0; i<nonceLength; i++) {
          buffer.append(chars.charAt(rnd.nextInt(chars.length())));
      }
      return new String(buffer);
  }

  public String getTimestamp() {
    // Whole seconds since the epoch, truncated; for example 5,999 ms gives "5".
    return mTimestamp != null ? mTimestamp : Long.toString(TimeUnit.SECONDS.convert(new Date().getTime(), TimeUnit.MILLISECONDS));
  }

  /**
   * Package-private, so only code in this package can pin the timestamp.
   */
  void setTimestamp(String timestamp) {
      mTimestamp = timestamp;
  }

  public Credentials getCredentials() {
      return mCredentials;
  }
  
  private static String urlEncode(String v) throws UnsupportedEncodingException {
    // A null value passes through as null instead of throwing, and TreeMap.put accepts it as a
    // value.
    return v == null ? null : URLEncoder.encode(v, URLENCODE);
  }

}
