/*
 * Singleton that turns an ad request object built by ExAdLoader into query parameters, checks an
 * in-memory cache of recent failures for the same request, and either reports error 201 at once or
 * POSTs through HttpConnector. Each request gets its own ExAdResponseHandler, which writes
 * failures back through putCacheEntry, so the cache is shared between this manager and its
 * handlers. setContext must run before sendRequest because the context feeds the base query
 * builder. release drops both the cache and the instance, so the next getInstance returns a
 * manager with no context until setContext runs again.
 */
package com.rentanix.adlib.exad;

import android.content.Context;
import android.net.Uri;

import com.rentanix.adlib.platform.AdlibConstants;
import com.rentanix.adlib.platform.PlatformManager;
import com.rentanix.adlib.util.HttpConnector;
import com.rentanix.adlib.util.LogUtil;

import java.util.Date;
import java.util.Hashtable;

import org.json.JSONObject;

public class ExAdRequestManager {

	private static ExAdRequestManager instance = null;
	private Context context = null;
	
///////////////////Http cache implemetation///////////////////////////////////	
	private Hashtable adCache = new Hashtable();

	/**
	 * Passing -1 leaves the element's own default interval in place.
	 */
	final void putCacheEntry(String cacheKey, int errorCode) {
		putCacheEntryWithInterval(cacheKey, errorCode, -1);
	}

	final void putCacheEntryWithInterval(String cacheKey, int errorCode, int interval){
		try {
			// release nulls this table while response handlers still hold this manager, so a late
			// callback rebuilds it here.
			if(adCache == null){
				adCache = new Hashtable();
			}
			AdCacheElement nAdCache = new AdCacheElement();
			nAdCache.adObj = false;
			nAdCache.errorCode = errorCode;
			nAdCache.adStr = null;
			nAdCache.getTime = new Date();
			if (interval > 0) {
				nAdCache.interval = interval;
			}
		  	// Repeated network errors (300) on one key step intervalCount through NETWORK_INTERVAL
		  	// and wrap: from 0 the count goes 1, 2, then back to 0 when the length is 3; other
		  	// codes keep the element's initial count.
		  	if(errorCode == 300){
		  		AdCacheElement oldElement = (AdCacheElement) adCache.get(cacheKey);
		  		if(oldElement != null){
		  			if(oldElement.intervalCount < AdlibConstants.NETWORK_INTERVAL.length - 1){
		  				nAdCache.intervalCount = oldElement.intervalCount+1;
		  			} else {
		  				nAdCache.intervalCount = 0;
		  			}
		  		}
		  	}
		    adCache.put(cacheKey, nAdCache);
		} catch (Exception e) {
			LogUtil.getInstance().logException(getClass(), e);
		}
	}
	
	/**
	 * {@link ExAdRequestManager} instance
	 * 
	 * @return instance
	 */
	public static ExAdRequestManager getInstance() {
		if (instance == null)
			instance = new ExAdRequestManager();
		return instance;
	}

	/**
	 * Set context {@link Context}
	 * 
	 * @param context
	 *            Context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Send new ad request to Adlib
	 * 
	 * @param adObject
	 *            {@link JSONObject} that has ad requested information
	 */
	public void sendRequest(JSONObject adObject) {

		try {
			ExAdListener adListener = (ExAdListener) adObject.get("adListener");
			String url = adObject.getString("url");
			String mediaKey = adObject.getString("mediaKey");
			int types = adObject.getInt("type");
			int prod = adObject.getInt("prod");
			
			// getString above throws on a missing key, so a null mediaKey from ExAdLoader lands in
			// the catch with error 100 before reaching this check.
			if (url != null && mediaKey != null && adListener != null) {
				Uri.Builder builder = PlatformManager.getInstance().getBaseQueryBuilder(context);
			
				builder.appendQueryParameter("key", mediaKey);
				builder.appendQueryParameter("type", types + "");
				builder.appendQueryParameter("prod", prod + "");
				// Width and height are present only when the caller asked for a non-zero size.
				if(!adObject.isNull("width"))
					builder.appendQueryParameter("width", adObject.getString("width"));
				if(!adObject.isNull("height"))
					builder.appendQueryParameter("height", adObject.getString("height"));


				if (!adObject.isNull("isHouseAd")
						&& adObject.getBoolean("isHouseAd"))
					builder.appendQueryParameter("house", "Y");
			
				builder.appendQueryParameter("e_client", adObject.getString("eClient"));
				builder.appendQueryParameter("e_load", adObject.getString("eLoad"));
				builder.appendQueryParameter("e_auto", adObject.getString("eAuto"));
				
				// Used only to derive the cache key; the POST itself sends url and builder
				// separately.
				String requestUrl = url + "?" + builder.build().getEncodedQuery();


				String cacheKey = PlatformManager.getInstance().getCacheKey(requestUrl);
			
				ExAdResponseHandler handler = new ExAdResponseHandler(this,
						adObject, cacheKey);		
						
				boolean isUsedCache = false;
		    	// A cached failure still inside its window short-circuits the request with error
		    	// 201; an expired one lets the request go out.
		    	if(adCache.containsKey(cacheKey)){
		    		AdCacheElement adEntity = (AdCacheElement) adCache.get(cacheKey);
		    		Date nowTime = new Date();
		    		
		    		if(adEntity.adObj){
		    			if(adEntity.getTime.getTime() < (nowTime.getTime() - (adEntity.adInterval * 1000))){
		    				adCache.remove(cacheKey);
		    				isUsedCache = false;
		    			} else {
		    				adCache.remove(cacheKey);
		    				isUsedCache = false;
		    			}
		    		} else {
		    			// Network errors back off by NETWORK_INTERVAL[intervalCount] seconds, e.g.
		    			// a slot holding 10 blocks the request until 10 s after the failure; the
		    			// expired entry is kept so the next 300 can advance the count.
		    			if(adEntity.errorCode == 300){
		    				if(adEntity.getTime.getTime() < (nowTime.getTime() - (AdlibConstants.NETWORK_INTERVAL[adEntity.intervalCount] * 1000))){
	    						isUsedCache = false;
	    					} else {
	    						if(adListener != null){
		    						adListener.onError(201);
		    					}
		    					isUsedCache = true;
	    					}	
		    			} else {
		    				// Other failures (200, 400) block for the element's interval in
		    				// seconds, which the server supplies for 200; once that has passed the
		    				// entry is dropped.
		    				if(adEntity.getTime.getTime() < (nowTime.getTime() - (adEntity.interval * 1000))){
		    					adCache.remove(cacheKey);
		    					isUsedCache = false;
		    				} else {
			    				if(adListener != null){
									adListener.onError(201);
								}
								isUsedCache = true;
		    				}	
		    			}	
		    		}
		    	}
		    	
		    	if(!isUsedCache){
					new HttpConnector(handler).send(url, builder, HttpConnector.RequestMethod.POST);
		    	}
			}
		} catch (Exception e) {
			// The try block's listener is out of scope here; the inner catch covers a missing
			// listener key.
			try {
				ExAdListener adListener = (ExAdListener) adObject.get("adListener");
				if (adListener != null)
					adListener.onError(100);
			} catch(Exception ex) {
			
			}
			LogUtil.getInstance().logError(getClass(),
					"[send] e:" + e.toString() + ", msg:" + e.getMessage());
		}
	}

	/**
	 * Handlers still holding this instance can rebuild a cache table, and a later getInstance
	 * creates a manager whose context is unset.
	 */
	public void release() {
		if(adCache != null){
			adCache.clear();
			adCache = null;			
		}
		instance = null;
	}

}
