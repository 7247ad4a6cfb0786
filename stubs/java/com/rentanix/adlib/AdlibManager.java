/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib;

import android.content.Context;

public class AdlibManager extends AdlibManagerCore {
    public boolean showDialog(Context context, String name) { return false; }
    public boolean canShowStartAd() { return false; }
    public void skipStartAd() {}
    public boolean showInterstitial(String name) { return false; }
}
