/*
 * Abstract description of the server endpoints, region and server mode, with one process-wide
 * instance installed through setInstance. getInstance throws SDKException until an instance is
 * set, and setInstance(null) returns it to that state. Any code that reads endpoints must run
 * after an implementation has been installed.
 */
package com.ralnevan.android;

import com.ralnevan.android.lang.SDKException;

import org.json.JSONObject;

public abstract class ServerConfig {

    private static ServerConfig sInstance = null;

    public static ServerConfig getInstance() throws SDKException {
        if (sInstance == null) {
            throw new SDKException("ServerConfig is not initialized yet.");
        }
        return sInstance;
    }

    public static void setInstance(ServerConfig config) {
        sInstance = config;
    }

    public abstract String getWebHost();

    public abstract Ralnevan.Region getRegion();

    public abstract String getAnalyticsUrl();

    public abstract String getApiDomain();

    public abstract String getWebUrl();

    public abstract String getIabApiUrl();

    public abstract Ralnevan.ServerMode getServerMode();

    public abstract String getSslWebUrl();

    /**
     * Receives the hostConfig object picked out of the development JSON for the current region.
     */
    public abstract void loadConfigFromJson(JSONObject jsonObject);

}
