/*
 * Holds the JP region's server endpoints. setServerMode records the mode and fills the host fields
 * from a fixed table for that mode. loadConfigFromJson can then replace single fields from JSON,
 * and each getter returns whatever was set last. Until setServerMode runs, every host field is
 * null even though getServerMode reports SANDBOX.
 */
package com.ralnevan.android.jp;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.utils.MLog;

import org.json.JSONObject;

public class JPServerConfig extends com.ralnevan.android.ServerConfig
{
	private static final String TAG = "JPServerConfig";
	protected Ralnevan.ServerMode mServerMode = Ralnevan.ServerMode.SANDBOX;
	
	protected String mWebHost=null;
	protected String mWebUrl=null;
	protected String mSslUrl=null;
	protected String mIabApiUrl=null;
	protected String mApiDomain=null;
	protected String mAnalyticsUrl=null;
	
	/**
	 * Each case sets the web host, web URL, SSL URL, in-app billing URL and API domain. Only
	 * PRODUCTION and SANDBOX set mAnalyticsUrl; the other modes leave it at its previous value. An
	 * unlisted mode only logs, so every field keeps its old value.
	 */
	protected void setupHosts(Ralnevan.ServerMode serverMode)
	{
		switch (serverMode) {
		case PRODUCTION:
			this.mWebHost = "sp.mbga.jp";
			// The web URL is always plain http on the web host, in every mode.
			this.mWebUrl = "http://" + this.mWebHost;
			// Only PRODUCTION uses https for the SSL URL; SANDBOX and RESERVED4 reuse the plain
			// web URL, and the other modes use http on an "ssl." prefix.
			this.mSslUrl = "https://ssl." + this.mWebHost;
			this.mIabApiUrl = "https://iap.mbga.jp";
			this.mApiDomain = "sp.mbga-platform.jp";
			this.mAnalyticsUrl = "https://ngpipes.analytics.mbga.jp";
			break;
		case SANDBOX:
			this.mWebHost = "sb-sp.mbga.jp";
			this.mWebUrl = "http://" + this.mWebHost;
			this.mSslUrl = "http://" + this.mWebHost;
			this.mIabApiUrl = "http://sb.mbga.jp";
			this.mApiDomain = "sb.sp.mbga-platform.jp";
			this.mAnalyticsUrl = "https://ngpipes.sb.analytics.mbga.jp";
			break;
		case RESERVED0:
			this.mWebHost = "dev-web.test.example";
			this.mWebUrl = "http://" + this.mWebHost;
			this.mSslUrl = "http://ssl." + this.mWebHost;
			this.mIabApiUrl = "http://dev-iap.test.example";
			this.mApiDomain = "stg-api.test.example";
			break;
		case RESERVED1:
			this.mWebHost = "web.test-pf.example";
			this.mWebUrl = "http://" + this.mWebHost;
			this.mSslUrl = "http://ssl." + this.mWebHost;
			this.mIabApiUrl = "http://iap.pay-dev.example";
			this.mApiDomain = "stg-api.test.example";
			break;
		case RESERVED2:
			this.mWebHost = "web.stg.example";
			this.mWebUrl = "http://" + this.mWebHost;
			this.mSslUrl = "http://ssl." + this.mWebHost;
			this.mIabApiUrl = "https://iap.mbga.jp";
			this.mApiDomain = "sp.mbga-platform.jp";
			break;
		case RESERVED3:
			this.mWebHost = "sp.mbga.jp";
			this.mWebUrl = "http://" + this.mWebHost;
			this.mSslUrl = "http://ssl." + this.mWebHost;
			this.mIabApiUrl = "https://iap.mbga.jp";
			this.mApiDomain = "sp.mbga-platform.jp";
			break;
		case RESERVED4:
			this.mWebHost = "dev-sb-web.test.example";
			this.mWebUrl = "http://" + this.mWebHost;
			this.mSslUrl = "http://" + this.mWebHost;
			this.mIabApiUrl = "http://dev-iap.test.example";
			this.mApiDomain = "sbdev-api.test.example";
			break;
		default:
			MLog.e(TAG, serverMode.name() + " in " + getRegion().name() + " is not implemented yet.");
			break;
		}
	}

	/**
	 * Calling this after loadConfigFromJson overwrites the JSON values for every field the new
	 * mode sets.
	 */
	public void setServerMode(Ralnevan.ServerMode serverMode)
	{
		this.mServerMode = serverMode;
		setupHosts(serverMode);
	}
	
	@Override
	public Ralnevan.ServerMode getServerMode()
	{
		return mServerMode;
	}

	@Override
	public String getWebHost()
	{
		return mWebHost;
	}

	@Override
	public String getWebUrl()
	{
		return mWebUrl;
	}

	@Override
	public String getSslWebUrl()
	{
		return mSslUrl;
	}

	@Override
	public String getIabApiUrl()
	{
		return mIabApiUrl;
	}

	@Override
	public String getApiDomain()
	{
		return mApiDomain;
	}
	
	@Override
	public String getAnalyticsUrl()
	{
		return mAnalyticsUrl;
	}
	
	@Override
	public Ralnevan.Region getRegion() {
		return Ralnevan.Region.JP;
	}

	@Override
	public void loadConfigFromJson(JSONObject jsonObject) {
		boolean hasDomain = false;
		String spWebDomainV = jsonObject.optString("spWebDomain", null);
		String spWebSSLUrlV = jsonObject.optString("spWebSSLUrl", null);
		String pfApiDomainV = jsonObject.optString("pfApiDomain", null);
		String iapApiUrlV = jsonObject.optString("iapApiUrl", jsonObject.optString("iapApiUrlV", null));
		String analyticsUrlV = jsonObject.optString("analyticsUrl", null);
		
		if(spWebDomainV != null)
		{
			MLog.v(TAG, "Replacing spWebDomain:" + mWebHost);
			MLog.v(TAG, "Replacing spWebBaseUrl:" + mWebUrl);
			mWebHost = spWebDomainV;
			mWebUrl = "http://" + spWebDomainV;
			MLog.v(TAG, "New spWebDomain:" + mWebHost);
			MLog.v(TAG, "New spWebBaseUrl:" + mWebUrl);
			hasDomain = true;
		}
		
		if(spWebSSLUrlV != null){
			MLog.v(TAG, "Replacing spWebSSLUrl:" + mSslUrl);
			mSslUrl = spWebSSLUrlV;
			MLog.v(TAG, "New spWebSSLUrl:" + mSslUrl);
			hasDomain = true;
		}
		
		if(pfApiDomainV != null)
		{
			MLog.v(TAG, "Replacing pfApiDomain:" + mApiDomain);
			mApiDomain = pfApiDomainV;
			MLog.v(TAG, "New pfApiDomain:%s" + mApiDomain);
			hasDomain = true;
		}
		
		if(iapApiUrlV != null)
		{
			MLog.v(TAG, "Replacing iapApiUrl:" + mIabApiUrl);
			mIabApiUrl = iapApiUrlV;
			MLog.v(TAG, "New iapApiUrl:" + mIabApiUrl);
		    hasDomain = true;
		}
		
		if(analyticsUrlV != null)
		{
			MLog.v(TAG, "Replacing analyticsUrl:" + mAnalyticsUrl);
			mAnalyticsUrl = analyticsUrlV;
			hasDomain = true;
		}
		
		if(!hasDomain)
		{
			MLog.w(TAG, "Ralnevan::JPHostConfig::loadConfigFromJson(" + jsonObject.toString() + ") has no effect.");
		}
	}

}
