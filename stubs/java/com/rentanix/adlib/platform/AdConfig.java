/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.platform;

import org.json.JSONObject;

public class AdConfig {
    long updateTime;
    JSONObject common, smart, schedule;
    String configUrl, clickUrl, packageUrl, adDate, smartRequestUrl, smartDemoUrl;
    int bannerTime, halfTime, preloadInterval, preloadCheck, preloadDisplay, intersUse, bannerUse, halfUse;
    boolean intersDailyFreq;

    public String getConfigUrl() { return configUrl; }
}
