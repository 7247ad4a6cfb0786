package com.rentanix.adlib.platform.dynamic;

import com.rentanix.adlib.util.LogUtil;

/**
 * Posted only when an adView is set; a single check whose outcome is final, with no further
 * retries.
 */
class DynamicAdImageCheckTask implements Runnable {
	final DynamicAdController owner;
	
	DynamicAdImageCheckTask(DynamicAdController controller){
		owner = controller;
	}
	@Override
	public void run() {
		if(!owner.adView.isImageLoaded()){
			LogUtil.getInstance().logDebug(getClass(), "Imageview loading time is delayed.");
			if(owner.adListener != null)
        		owner.adListener.onFailedToReceiveAd();
		} else {
			if(owner.adListener != null)
        		owner.adListener.onReceiveAd();
		}
	}
}
