/*
 * Runs one ad load at a time through DynamicAdLoader and delivers the result either to a Handler,
 * by building an AdlibDynamicView, or to a caller's AdlibImageAdView and AdlibAdListener. The
 * loading flag blocks new starts until handleAdResponse or notifyFailure clears it. A start goes
 * to queryAd, which calls loadAdView once the config is initialized or else retries once after 500
 * ms. DynamicAdLoadListener then routes the loader's result back to handleAdResponse or
 * notifyFailure.
 */
package com.rentanix.adlib.platform.dynamic;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.rentanix.adlib.AdlibAdListener;
import com.rentanix.adlib.AdlibImageAdView;
import com.rentanix.adlib.AdlibManagerCore;
import com.rentanix.adlib.ads.AdCampaign;
import com.rentanix.adlib.dynamicad.DynamicAdLoader;
import com.rentanix.adlib.dynamicad.layout.AdlibDynamicView;
import com.rentanix.adlib.platform.PlatformManager;
import com.rentanix.adlib.util.LogUtil;

import org.json.JSONObject;

public class DynamicAdController {
	/**
	 * initController runs last because it reads houseAd.
	 */
	public DynamicAdController(Context context, AdlibManagerCore managerCore,
			int prod, int vwidth, int vheight, boolean house) {
		this.context = context;
		this.managerCore = managerCore;
		this.prod = prod;
		this.width = vwidth;
		this.height = vheight;
		this.houseAd = house;
		initController();
	}

	private Context context;
	private AdlibManagerCore managerCore;

	private int width, height;
	private int prod;
	private boolean houseAd;
	private String adlibKey;

	private DynamicAdLoader dynamicAd;

	/**
	 * While true, start calls are ignored rather than queued.
	 */
	private boolean loading = false;

	private Handler handler = null;
	AdlibAdListener adListener = null;

	private AdlibDynamicView dynamicView = null;
	AdlibImageAdView adView = null;

	/**
	 * Calling this again replaces the loader and its listener.
	 */
	public void initController() {
		dynamicAd = new DynamicAdLoader(context);
		dynamicAd.setHouseAd(houseAd);

		// Initialize event callback
		dynamicAd.setAdListener(new DynamicAdLoadListener(this));

	}

	public void startLoadWithHandler(Handler handler) {
         if(!loading){
        	 loading = true;
        	 this.handler = handler;
        	 // A null adView makes handleAdResponse build a new dynamic view instead. An earlier
        	 // image-view load's listener is not told of this load.
        	 adView = null;
        	 adListener = null;
        	 queryAd();
         }
	}

	public void loadWithImageView(AdlibImageAdView adView, AdlibAdListener adListener) {
		if(!loading){
        	 loading = true;
        	 this.adView = adView;
        	 // An earlier handler load's handler is not told of this load.
        	 this.handler = null;
        	 this.adListener = adListener;
        	 queryAd();
         }
		
	}

	public void handleAdResponse(JSONObject ad) {
		// Cleared first so a new load can start even if the rest throws.
		loading = false;
		try {
			AdCampaign adCampaign = new AdCampaign(ad);
			if(adView == null){
                
                dynamicView = new AdlibDynamicView(context, adlibKey, width, height);
                
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
				layoutParams.gravity = Gravity.CENTER;

				dynamicView.setLayoutParams(layoutParams);
				dynamicView.setBackgroundColor(Color.TRANSPARENT);
				// On this path the controller posts no success message itself; the handler goes to
				// the view.
				dynamicView.setHandler(handler);
				
                dynamicView.setAdCampaign(adCampaign);

			} else {
				adView.setBackgroundColor(Color.TRANSPARENT);
				adView.setBgColor(adCampaign.getBgColor());

				adView.setAdData(ad);

				// A not-yet-loaded image gets a single re-check 500 ms later.
				if(adView.isImageLoaded()){
					if(adListener != null)
	            		adListener.onReceiveAd();
				} else {
					// new Handler() binds to the calling thread's Looper, so this must run on a
					// thread that has one.
					Handler delayHandler = new Handler();
					delayHandler.postDelayed(new DynamicAdImageCheckTask(this), 500);
				}
				
				
			}
		} catch (Exception e) {
			LogUtil.getInstance().logException(getClass(), e);
			
			// This failure message has what -1 and no obj, unlike notifyFailure's, which carries
			// "ADLIBr".
			if(handler != null)
				handler.sendMessage(Message.obtain(handler, -1));
			if(adListener != null)
				adListener.onFailedToReceiveAd();
		}
	}

	public void queryAd() {
		if(managerCore != null){
		    // The key is re-read on each query; with no managerCore the previous key stays.
		    adlibKey = managerCore.getAdlibKey();
		}
		
		if(adlibKey == null || context ==  null){
			notifyFailure();
			return;
		}
		
		dynamicAd.setMediaKey(adlibKey);

		LogUtil.getInstance().logDebug(getClass(),
				"------------query (Dynamic View) -----------");

		// check mkey
		if (PlatformManager.getInstance().isInitializedConfig(context,
				adlibKey)) {

			loadAdView();

		} else {
            Handler delayHandler = new Handler();
            // The retry calls loadAdView directly without checking the config again.
            delayHandler.postDelayed(new DynamicAdRetryTask(this), 500);
		}
	}
    
	public void loadAdView(){
		try {
			dynamicAd.setHouseAd(houseAd);
			dynamicAd.requestAd(prod, width, height);
		} catch (Exception e) {
			LogUtil.getInstance().logException(getClass(), e);
			notifyFailure();
		}
	}
	
	/**
	 * Only the target set by the current start call is non-null, because each start nulls the
	 * other one.
	 */
	public void notifyFailure(){
		loading = false;
		if(handler != null)
			handler.sendMessage(Message.obtain(handler, -1, "ADLIBr"));
		
		if(adListener != null)
			adListener.onFailedToReceiveAd();
	}
}
