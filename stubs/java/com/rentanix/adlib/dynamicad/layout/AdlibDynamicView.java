/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.dynamicad.layout;

import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;
import com.rentanix.adlib.ads.AdCampaign;

public class AdlibDynamicView extends FrameLayout {
    public AdlibDynamicView(Context context, String key, int width, int height) { super(context); }
    public void setHandler(Handler handler) {}
    public void setAdCampaign(AdCampaign campaign) {}
}
