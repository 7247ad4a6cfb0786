/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.dynamicad;

import org.json.JSONObject;

public interface DynamicAdListener {
    void onError(int what);
    void onAdsLoaded(JSONObject ad);
}
