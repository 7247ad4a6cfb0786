/*
 * Deferred task posted by AdlibAdPlatform.showStartAd that loads the "@start" interstitial. It
 * first clears startAdAllowed, so later showStartAd calls do nothing until init attaches a new
 * core.
 */
package com.rentanix.adlib.platform;

import android.content.Context;

import com.rentanix.adlib.AdlibManagerCore;
import com.rentanix.adlib.platform.interstitial.InterstitialLoader;
import com.rentanix.adlib.util.LogUtil;

class ShowStartAdRunnable implements Runnable {
    final AdlibAdPlatform platform;
    final Context context;
    final AdlibManagerCore core;

    ShowStartAdRunnable(AdlibAdPlatform platform, Context context, AdlibManagerCore core) {
        this.platform = platform;
        this.context = context;
        this.core = core;
    }

    public void run() {
        platform.startAdAllowed = false;
        new InterstitialLoader(context, core, false, true).load("@start");
        LogUtil.getInstance().debug(getClass(), "showStartIntersitialAd");
    }
}
