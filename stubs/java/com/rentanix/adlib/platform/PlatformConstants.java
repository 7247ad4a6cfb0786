/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.platform;

class PlatformConstants {
    static String CONFIG_URL = "";
}
