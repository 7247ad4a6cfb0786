/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.ads;

import org.json.JSONObject;

public class AdCampaign {
    public AdCampaign(JSONObject data) {}
    public int getBgColor() { return 0; }
}
