package com.rentanix.adlib.platform.dynamic;

import com.rentanix.adlib.AdlibAdListener;
import com.rentanix.adlib.AdlibImageAdView;
import com.rentanix.adlib.util.LogUtil;

/**
 * Posted only when an adView is set; a single check whose outcome is final, with no further
 * retries. It keeps the adView and listener of its own load, since a later load may replace them
 * on the controller.
 */
class DynamicAdImageCheckTask implements Runnable {
	final AdlibImageAdView adView;
	final AdlibAdListener adListener;
	
	DynamicAdImageCheckTask(DynamicAdController controller){
		adView = controller.adView;
		adListener = controller.adListener;
	}
	@Override
	public void run() {
		if(!adView.isImageLoaded()){
			LogUtil.getInstance().logDebug(getClass(), "Imageview loading time is delayed.");
			if(adListener != null)
        		adListener.onFailedToReceiveAd();
		} else {
			if(adListener != null)
        		adListener.onReceiveAd();
		}
	}
}
