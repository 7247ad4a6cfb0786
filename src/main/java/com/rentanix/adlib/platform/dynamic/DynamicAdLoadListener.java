/*
 * Forwards DynamicAdLoader callbacks to its DynamicAdController, logging each one; every error
 * code collapses into notifyFailure.
 */
package com.rentanix.adlib.platform.dynamic;

import com.rentanix.adlib.dynamicad.DynamicAdListener;
import com.rentanix.adlib.util.LogUtil;

import org.json.JSONObject;

class DynamicAdLoadListener implements DynamicAdListener {
	final DynamicAdController owner;

	DynamicAdLoadListener(DynamicAdController controller){
		owner = controller;
	}
	
	@Override
	public void onError(int what) {
		LogUtil.getInstance().logMessage(getClass(),
				"DI-onError:" + what);
		owner.notifyFailure();
	}

	@Override
	public void onAdsLoaded(JSONObject ad) {
		try {
			LogUtil.getInstance().logMessage(getClass(),
					"DI-onAdsLoaded:" + ad.toString());

			// Also catches failures while logging the ad, ending the load as a failure.
			owner.handleAdResponse(ad);
		} catch (Exception e) {
			LogUtil.getInstance().logException(getClass(), e);
			owner.notifyFailure();
		}
	}

}
