/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib;

import android.content.Context;

public class DeviceIdManager {
    private static final DeviceIdManager instance = new DeviceIdManager();
    public static DeviceIdManager getInstance() { return instance; }
    public void init(Context context) {}
    public String getDeviceId() { return null; }
}
