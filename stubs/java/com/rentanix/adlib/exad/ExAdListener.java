/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.exad;

import org.json.JSONObject;

public interface ExAdListener {
    void onError(int code);
    void onAdsLoaded(JSONObject ad);
}
