/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.platform.interstitial;

import android.content.Context;
import com.rentanix.adlib.AdlibManagerCore;

public class InterstitialLoader {
    public InterstitialLoader(Context context, AdlibManagerCore core, boolean a, boolean b) {}
    public void load(String name) {}
}
