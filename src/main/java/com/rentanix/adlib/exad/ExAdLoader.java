package com.rentanix.adlib.exad;

import android.content.Context;

import com.rentanix.adlib.platform.PlatformManager;
import com.rentanix.adlib.util.LogUtil;

import org.json.JSONObject;

public class ExAdLoader {
	private Context context = null;
	private String mediaKey = null;
	private ExAdListener adListener = null;

	private int type = 0;

	private boolean houseAd = false;
	
	// Client options sent with the request
	private boolean dialog = false;
	private boolean preload = false;

	/**
	 * Produces a new instance of {@link ExAdLoader}.
	 * 
	 * @param context
	 *            Context
	 */
	public ExAdLoader(Context context) {
		this(context, null);
	}

	/**
	 * Produces a new instance of {@link ExAdLoader}.
	 * 
	 * @param context
	 *            Context
	 * @param mediaKey
	 *            Key from Adlib.
	 */
	public ExAdLoader(Context context, String mediaKey) {
		// A null context leaves every field unset and never reaches the request manager; requestAd
		// still runs later, with a null context and key.
		if (context == null) {
			LogUtil.getInstance().logDebug(getClass(), "Context cannot be null.");
			return;
		}
		this.context = context;
		this.mediaKey = mediaKey;
		ExAdRequestManager.getInstance().setContext(context);
	}

	/**
	 * Request for fullscreen or interstitial ad.
	 */
	public void load() {
		requestAd(1, 0, 0);
	}

	/**
	 * Set media type.
	 */
	public void setType(int type) {
		this.type = type;
	}
	public void loadSized(int width, int height) {
		requestAd(1, width, height);
	}
	/**
	 * Request ad to server.
	 * 
	 * @param prod
	 *            product type
	 */
	public void requestAd(int prod, int width, int height) {

		// Without a listener the request is dropped with only a debug log, since errors could not
		// be reported.
		if (this.adListener == null) {
			LogUtil.getInstance().logDebug(getClass(), "You must set ad listener before loading an ad.");
			return;
		}

		String url = null;

		try {

			// Any type other than 0 or 1 leaves url null, which is reported as onError(0).
			switch (this.type) {
			case 0:
				url = PlatformManager.getInstance().getServerConfig().getExAdUrl();
				break;
			case 1:
				url = PlatformManager.getInstance().getServerConfig().getExAdAltUrl();
				break;
			}
			
			
			if (url != null && !url.equals("")) {
				JSONObject adObject = new JSONObject();
				// The listener object travels inside the JSON so the request manager and response
				// handler can call it back.
				adObject.put("adListener", this.adListener);
				adObject.put("url", url);
				adObject.put("mediaKey", this.mediaKey);
				adObject.put("type", 1);
				adObject.put("prod", prod);
				// Size is sent only when a dimension is nonzero; load() passes 0, 0, so no width
				// or height parameter is added.
				if(width != 0 || height != 0){
					adObject.put("width", width);
					adObject.put("height", height);
				}

				adObject.put("isHouseAd", this.houseAd);

				// The dialog client always sends eLoad "P", whatever preload is.
				if (dialog) {
					adObject.put("eClient", "DIA");
					adObject.put("eLoad", "P");
				} else {
					adObject.put("eClient", "MED");
					if (preload)
						adObject.put("eLoad", "P");
					else
						adObject.put("eLoad", "");
				}
				if (preload)
					adObject.put("eAuto", "A");
				else
					adObject.put("eAuto", "");
	
				LogUtil.getInstance().logDebug(getClass(), "isInitializedConfig() : " + PlatformManager.getInstance().isInitializedConfig(this.context, mediaKey));
				// check mkey
				if (PlatformManager.getInstance().isInitializedConfig(this.context, mediaKey) && PlatformManager.getInstance().getConfigData() != null) {

					ExAdRequestManager.getInstance().sendRequest(adObject);

				} else {
					this.adListener.onError(0);
				}
			} else {
				this.adListener.onError(0);
			}
		} catch (Exception e) {
			this.adListener.onError(100);
			LogUtil.getInstance().logException(getClass(), e);
		}
	}

	/**
	 * Request ad with product type 3.
	 */
	public void loadAlternate() {
		requestAd(3, 0, 0);
	}
	public void loadAlternateSized(int width, int height) {
		requestAd(3, width, height);
	}
	/**
	 * Set {@link ExAdListener} that listens to operation events.
	 */
	public void setAdListener(ExAdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Set Adlib mediaKey
	 * 
	 * @param mediaKey
	 *            The key from Adlib
	 */
	public void setMediaKey(String mediaKey) {
		this.mediaKey = mediaKey;
	}

	/**
	 * Set house ad option.
	 */
	public void setHouseAd(boolean flag) {
		this.houseAd = flag;
	}

	/**
	 * Set dialog option. When true, the request is sent with the dialog
	 * client type.
	 */
	public void setDialog(boolean flag) {
		this.dialog = flag;
	}

	/**
	 * Request ad with product type 2.
	 */
	public void loadSecondary() {
		requestAd(2, 0, 0);
	}

	/**
	 * Set preload option.
	 */
	public void setPreload(boolean flag) {
		this.preload = flag;
	}
	
	
	/**
	 * The request manager is a shared singleton, so this clears the cache and instance for every
	 * loader, not just this one.
	 */
	public void release() {
		this.adListener = null;
		ExAdRequestManager.getInstance().release();
	}
	

}
