/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.dynamicad;

import android.content.Context;

public class DynamicAdLoader {
    public DynamicAdLoader(Context context) {}
    public void setHouseAd(boolean houseAd) {}
    public void setAdListener(DynamicAdListener listener) {}
    public void setMediaKey(String key) {}
    public void requestAd(int prod, int width, int height) {}
}
