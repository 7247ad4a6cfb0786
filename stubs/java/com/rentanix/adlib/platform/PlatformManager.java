/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.platform;

import android.content.Context;
import android.net.Uri;

public class PlatformManager {
    private static final PlatformManager instance = new PlatformManager();
    public static PlatformManager getInstance() { return instance; }

    public static class ServerConfig {
        public String getExAdUrl() { return null; }
        public String getExAdAltUrl() { return null; }
    }

    public ServerConfig getServerConfig() { return new ServerConfig(); }
    public boolean isInitializedConfig(Context context, String key) { return false; }
    public Object getConfigData() { return null; }
    public Uri.Builder getBaseQueryBuilder(Context context) { return new Uri.Builder(); }
    public String getCacheKey(String key) { return key; }
}
