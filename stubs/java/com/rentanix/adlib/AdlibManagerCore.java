/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib;

import com.rentanix.adlib.platform.AdConfig;

public class AdlibManagerCore {
    public void setSchedule(String schedule) {}
    public void setAdConfig(AdConfig config) {}
    public String getAdlibKey() { return null; }
}
