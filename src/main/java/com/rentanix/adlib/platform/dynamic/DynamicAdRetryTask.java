/*
 * Delayed retry that calls loadAdView directly, skipping queryAd's checks.
 */
package com.rentanix.adlib.platform.dynamic;

class DynamicAdRetryTask implements Runnable {
	final DynamicAdController owner;
	
	DynamicAdRetryTask(DynamicAdController controller){
		owner = controller;
	}
	@Override
	public void run() {
		owner.loadAdView();
	}
}
