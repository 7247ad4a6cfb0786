/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib;

import android.content.Context;
import android.widget.ImageView;
import org.json.JSONObject;

public class AdlibImageAdView extends ImageView {
    public AdlibImageAdView(Context context) { super(context); }
    public void setBgColor(int color) {}
    public void setAdData(JSONObject data) {}
    public boolean isImageLoaded() { return false; }
}
