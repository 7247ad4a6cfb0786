/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib;

import android.content.Context;

public class AdlibConfig {
    private static final AdlibConfig instance = new AdlibConfig();
    public static AdlibConfig getInstance() { return instance; }
    public void bindPlatform(String key, String className) {}
    public String getAdlibSDKVersion() { return ""; }
    public void release() {}
    public void initialize(Context context) {}
    public void loadSettings(Context context) {}
}
