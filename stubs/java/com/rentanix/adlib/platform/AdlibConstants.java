/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.platform;

public class AdlibConstants {
    public static int[] NETWORK_INTERVAL = {};
}
