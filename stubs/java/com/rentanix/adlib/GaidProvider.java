/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib;

import android.content.Context;

public class GaidProvider {
    private static final GaidProvider instance = new GaidProvider();
    public static GaidProvider getInstance() { return instance; }
    public String getGaid(Context context) { return null; }
}
