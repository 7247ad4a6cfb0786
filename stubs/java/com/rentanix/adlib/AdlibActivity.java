/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib;

import android.app.Activity;

public class AdlibActivity extends Activity {
    protected void setAdlibKey(String key) {}
    protected void setAdsContainer(int id) {}
}
