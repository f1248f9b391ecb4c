/*
 * Supplies Korea-region server addresses on top of JPServerConfig. setupHosts fills the inherited
 * host and URL fields for the chosen server mode, and getRegion reports KR. Most cases start from
 * a web host name and build the other URLs from it by adding a scheme and, in some modes, an
 * "ssl." prefix. Only PRODUCTION and SANDBOX set mAnalyticsUrl; the other cases leave it
 * unchanged.
 */
package com.ralnevan.android.kr;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.jp.JPServerConfig;
import com.ralnevan.android.utils.MLog;

/**
 * This is the ServerConfig class for Korea Region. 
 */
public class KRServerConfig extends JPServerConfig {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setupHosts(Ralnevan.ServerMode serverMode) {
        switch (serverMode) {
        case PRODUCTION:
            mWebHost = "portal-web.example";
            mWebUrl = "http://" + mWebHost;
            mSslUrl = "https://ssl." + mWebHost;
            mIabApiUrl = "https://ssl." + mWebHost;
            // mApiDomain is a bare domain with no scheme, built from an "sp." prefix plus a
            // per-mode part.
            mApiDomain = "sp.platform-api." + "example";
            mAnalyticsUrl = "https://collector.stats-service.example";
            break;
        case SANDBOX:
            mWebHost = "sb.portal-web.example";
            mWebUrl = "http://" + mWebHost;
            mSslUrl = "http://" + mWebHost;
            mIabApiUrl = "http://" + mWebHost;
            mApiDomain = "sp.sb.platform-api." + "example";
            mAnalyticsUrl = "https://collector.sb.stats-service.example";
            break;
        // RESERVED0 puts the "ssl." prefix on mSslUrl but not on mIabApiUrl, and both use http.
        case RESERVED0:
            mWebHost = "st.dev.portal-web.example";
            mWebUrl = "http://" + mWebHost;
            mSslUrl = "http://ssl." + mWebHost;
            mIabApiUrl = "http://" + mWebHost;
            mApiDomain = "sp.st.dev.platform-api." + "example";
            break;
        case RESERVED1:
            mWebHost = "test.portal-web.example";
            mWebUrl = "http://" + mWebHost;
            mSslUrl = "http://ssl." + mWebHost;
            mIabApiUrl = "http://ssl." + mWebHost;
            mApiDomain = "sp.test.platform-api." + "example";
            break;
        case RESERVED2:
            mWebHost = "stg.portal-web.example";
            mWebUrl = "http://" + mWebHost;
            mSslUrl = "https://ssl." + mWebHost;
            mIabApiUrl = "https://ssl." + mWebHost;
            mApiDomain = "sp.stg.platform-api." + "example";
            break;
        case RESERVED3:
            mWebHost = "portal-web.example";
            mWebUrl = "http://" + mWebHost;
            mSslUrl = "http://ssl." + mWebHost;
            mIabApiUrl = "https://ssl." + mWebHost;
            mApiDomain = "sp.platform-api." + "example";
            break;
        case RESERVED4: // sb.stg
            mWebHost = "sb.stg.portal-web.example";
            mWebUrl = "http://" + mWebHost;
            mSslUrl = "http://sb.stg.portal-web.example";
            mIabApiUrl = "http://sb.stg.portal-web.example";
            mApiDomain = "sp.sb.stg.platform-api." + "example";
            break;
        case RESERVED5:
            mWebHost = "sb.test.portal-web.example";
            mWebUrl = "http://" + mWebHost;
            mSslUrl = "http://sb.test.portal-web.example";
            mIabApiUrl = "http://sb.test.portal-web.example";
            mApiDomain = "sp.sb.test.platform-api." + "example";
            break;
        case RESERVED6:
            mWebHost = "sb.dev.portal-web.example";
            mWebUrl = "http://" + mWebHost;
            mSslUrl = "http://sb.dev.portal-web.example";
            mIabApiUrl = "http://sb.dev.portal-web.example";
            mApiDomain = "sp.sb.dev.platform-api." + "example";
            break;
        // Any other mode only logs, and all fields keep whatever values they already held.
        default:
            MLog.e("KRServerConfig", serverMode.name() + " in " + getRegion().name() + " is not implemented yet.");
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Ralnevan.Region getRegion() {
        return Ralnevan.Region.KR;
    }

}
