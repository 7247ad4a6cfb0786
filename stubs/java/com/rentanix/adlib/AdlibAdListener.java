/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib;

public interface AdlibAdListener {
    void onReceiveAd();
    void onFailedToReceiveAd();
}
