/*
 * Receives the HTTP outcome on the Looper of the thread that created it: what 1 is a connection
 * failure and what 2 carries the response body. An ad is passed to onAdsLoaded only when result is
 * "0", count is 1 and the ad has a non-null adm. Every other outcome is cached in the manager
 * under this request's key and reported to the listener with the same code: 300 for network, 200
 * for no ad, 400 for unparseable data.
 */
package com.rentanix.adlib.exad;

import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ExAdResponseHandler extends Handler {
    
	final ExAdRequestManager manager;
    final JSONObject adObject;
    final String cacheKey;

    ExAdResponseHandler(ExAdRequestManager manager, 
    		JSONObject adObject, String key) {
        super();
        this.manager = manager;
        this.adObject = adObject;
        this.cacheKey = key;
    }

	@Override
	public void handleMessage(Message msg) {
		// A missing listener key leaves this null, and the cache is still updated.
		ExAdListener adListener = null;
		try {
			adListener = (ExAdListener) this.adObject.get("adListener");
		} catch (JSONException e) {
			
		}
		switch (msg.what) {
		case 1:

			LogUtil.getInstance().logDebug(
					this.getClass(),
					"HTTP Connection : Error - "
							+ (msg.obj != null ? msg.obj.toString() : ""));
			manager.putCacheEntry(cacheKey, 300);
			if (adListener != null)
				adListener.onError(300);
			break;
		case 2:
			LogUtil.getInstance().logDebug(this.getClass(), "HTTP Connection : Success");
			String resultData = (String) msg.obj;
			try {

				boolean isAdReceived = false;
				int interval = -1;
				JSONObject result = new JSONObject(resultData);
				
				if (result.getString("result").equals("0")) {
					JSONObject data = result.getJSONObject("data");
					// This is read before the count check, so a missing interval throws and takes
					// the 400 path.
					interval = data.getInt("interval");
					if (!data.isNull("count") && data.getInt("count") == 1) {
						// A missing or malformed ad object is swallowed here and falls through to
						// the 200 path.
						try {
							JSONObject ad = data.getJSONObject("ad");
							if (!ad.isNull("adm")) {
								if (adListener != null)
									adListener.onAdsLoaded(data);
								isAdReceived = true;
							}
						} catch (Exception e) {
						}
					}
				}
				
				if (!isAdReceived) {
					// interval stays -1 when result is not "0", so the element's default interval
					// applies.
					manager.putCacheEntryWithInterval(cacheKey, 200, interval);

					if (adListener != null)
						adListener.onError(200);
				}
			} catch (Exception e) {
				LogUtil.getInstance().logError(this.getClass(),
						"[Receive Data Parsing Error] e:"
								+ e.toString() + ", msg:" + e.getMessage());
				manager.putCacheEntry(cacheKey, 400);

				if (adListener != null)
					adListener.onError(400);
			}
			break;
		}
	}

}
