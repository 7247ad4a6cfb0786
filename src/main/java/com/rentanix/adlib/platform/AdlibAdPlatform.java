/*
 * Central singleton for the ad SDK. It builds device and app query parameters, fetches and caches
 * the per-media-key ad configuration, and keeps device ids, the user agent and the carrier name.
 * It also stores flags in the "com.adlibr" shared preferences and drives the start and exit ads
 * and dialogs for the one attached core. Configuration flows from loadConfig or
 * loadConfigWithHandler through requestConfig to ConfigResponseHandler, which calls parseConfig
 * and persists the raw data; later cold starts reuse that cached JSON until its interval expires.
 * init must run before start and end ads, because those act only for the core that init attached.
 */
package com.rentanix.adlib.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibManager;
import com.rentanix.adlib.AdlibManagerCore;
import com.rentanix.adlib.DeviceIdManager;
import com.rentanix.adlib.dlg.DialogManager;
import com.rentanix.adlib.exad.ExAdRequestManager;
import com.rentanix.adlib.util.HttpRequester;
import com.rentanix.adlib.util.LogUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AdlibAdPlatform {
	
	/**
	 * Package-private so GaidTask can assign it from its background thread; it holds the
	 * advertising id when one is found and otherwise the DeviceIdManager id.
	 */
	String udid = null;
	private String userAgent = null;
	private String carrier = null;
	private String language = null;
	private String packageName = null;
	
	/**
	 * Set only by initSdk, so setupImageLoader runs the one-time SDK setup just once per instance.
	 */
	private boolean initialized = false;
	
	/**
	 * Lazily created by getInstance and cleared by release, after which the next getInstance call
	 * builds a fresh object with empty fields.
	 */
	private static AdlibAdPlatform instance = null;
	
	/**
	 * Maps a tag string to a Handler; registerHandler overwrites an existing entry with the same
	 * tag.
	 */
	private HashMap handlers = new HashMap();
	
	/**
	 * The single attached core; the start and end ad methods act only when the core passed to them
	 * is this exact object.
	 */
	private AdlibManagerCore core = null;
	
	/**
	 * Cleared by ShowStartAdRunnable so the start interstitial is loaded once, and set again only
	 * when init attaches a new core.
	 */
	boolean startAdAllowed = true;
	
	/**
	 * Replaced wholesale by parseConfig; ConfigResponseHandler reads it directly to save its
	 * updateTime.
	 */
	AdConfig config = new AdConfig();
	
	private String configUrl = null;
	
	public static AdlibAdPlatform getInstance() {
		if(instance == null)
			instance = new AdlibAdPlatform();
		return instance;
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 3 dp at density 1.5 gives
	 * 4.5 + 0.5 = 5.0, so 5 px.
	 */
	public int dpToPx(Context c, int dp){
		DisplayMetrics metrics =  c.getResources().getDisplayMetrics();
		int px = (int) (dp * metrics.density + 0.5f);
		
		return px;
	}
	
	/**
	 * Each optional value is appended only when known, so early calls may lack udid, agent or
	 * carrier. The language is re-read from the context on every call, while the package name is
	 * cached on the first call. Failures reading the context are swallowed and leave the earlier
	 * values in place.
	 */
	public Builder buildBaseParams(Context context) {
		Builder params = new Builder();
		if(udid!=null) params.appendQueryParameter("udid", udid);
		params.appendQueryParameter("ver", AdlibConfig.getInstance().getAdlibSDKVersion());
		if(userAgent!=null) params.appendQueryParameter("agent", userAgent);
		if(context!=null) try { language = context.getResources().getConfiguration().locale.getLanguage(); if(packageName==null) packageName = context.getPackageName(); } catch(Exception e) {}
		if(language!=null) params.appendQueryParameter("cc", language);
		params.appendQueryParameter("ty","A");
		params.appendQueryParameter("mo", Build.MODEL);
		params.appendQueryParameter("br", Build.BRAND);
		params.appendQueryParameter("os", Build.VERSION.RELEASE);
		if(packageName!=null) params.appendQueryParameter("bn", packageName);
		if(carrier!=null) params.appendQueryParameter("tm", carrier);
		return params;
	}
	
	/**
	 * Returns the lowercase hex MD5 of the string's default-charset bytes, or null if MD5 is
	 * unavailable.
	 */
	public String md5(String s) {
	    MessageDigest digest;
	    String hash = null;
	    try {
	        digest = MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte md5bytes[] = digest.digest();
	        StringBuffer hexStr = new StringBuffer();
            long h;
            int conv = 0xFF;
            int placebo = 0x100;
            int radix = 0x10;
            int fold = 1; 
            for (int i = 0; i < md5bytes.length; i++) {
                // Masking gives 0..255 and adding 0x100 forces a three-digit hex string whose
                // leading "1" is then dropped, so every byte yields exactly two digits, e.g. byte
                // 0x0A gives 266, "10a", then "0a".
                h = (md5bytes[i] & conv) + placebo;
                hexStr.append(Integer.toString((int)h,radix).substring(fold));
            }
            hash = hexStr.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return (hash);
	}
	
	/**
	 * Applies any cached config at once, then asks the server for a fresh copy only when the cache
	 * is missing or older than its saved interval. There is no caller callback; a RetryHandler is
	 * passed as the response handler, and it reacts only to message -1. All exceptions are
	 * swallowed.
	 */
	public void loadConfig(Context context, String mediaKey, AdlibManagerCore _core) {
		try {
			if(mediaKey==null || mediaKey.equals("")) return;

			String configData = "";
			// Cached data lives under the key "config_data|" plus mediaKey and is an empty string
			// when nothing was saved.
			if(!mediaKey.equals("")) configData = getKeyedString(context, "config_data", mediaKey);
			
			LogUtil.getInstance().debug(getClass(), mediaKey + " - saved config data : " + configData);
			if(!configData.equals("")) {
				try { 
					JSONObject rootObject = new JSONObject(configData);
					// The cached JSON is parsed twice: once into AdConfig and once to hand the
					// schedule to the core. A parse failure in either step leaves the other step
					// unaffected.
					getInstance().parseConfig(context, rootObject, mediaKey, _core);
				} catch (JSONException e) {}
				try { 
					JSONObject rootObject = new JSONObject(configData);
					if(!rootObject.isNull("xschedule")) {
						_core.setSchedule(rootObject.getString("xschedule"));
					}
				} catch (Exception e) {}
			}
			
			long lastUpdateTime = getInstance().getKeyedLong(context, "config_data_utime", mediaKey);
			long interval = getInstance().getKeyedLong(context, "config_data_interval", mediaKey);
			// The interval is in seconds; a missing, zero, negative or above-one-hour value falls
			// back to 600 seconds.
			if(interval <= 0 || interval > 3600) interval = 600;

			if(!configData.equals("") && lastUpdateTime > 0) {
				// For example, with a 600 s interval the cache counts as fresh while it was saved
				// less than 600000 ms before now; an update time of 0 always forces a request.
				long needUpdateTime = new Date().getTime()-(interval*1000);
				if(lastUpdateTime > needUpdateTime) {
					LogUtil.getInstance().debug(getClass(), "Already you got config information.");
					return;
				}
				LogUtil.getInstance().debug(getClass(), "You need to get config information.");
			}
			
			RetryHandler nextHandler = new RetryHandler(this, context, mediaKey, _core);
			getInstance().requestConfig(context, mediaKey, _core, nextHandler, false);
		} catch(Exception e) {}
	}

	/**
	 * Same cache check as loadConfig, but it reports to the caller's handler. It sends message 1
	 * with text for an empty key, 2 when the cache is still fresh, 1 on any exception, and
	 * otherwise leaves the reply to ConfigResponseHandler, which sends 1, 2 or 3.
	 */
	public void loadConfigWithHandler(Context context, String mediaKey, AdlibManagerCore _core, Handler handler) {
		try {
			if(mediaKey==null || mediaKey.equals("")) {
				if(handler!=null) handler.sendMessage(Message.obtain(handler, 1, "The mediaKey is empty."));
				return;
			}

			String configData = "";
			if(!mediaKey.equals("")) configData = getKeyedString(context, "config_data", mediaKey);
			
			LogUtil.getInstance().debug(getClass(), mediaKey + " - saved config data : " + configData);
			if(!configData.equals("")) {
				try { 
					JSONObject rootObject = new JSONObject(configData);
					getInstance().parseConfig(context, rootObject, mediaKey, _core);
				} catch (JSONException e) {}
				try { 
					JSONObject rootObject = new JSONObject(configData);
					if(!rootObject.isNull("xschedule")) {
						_core.setSchedule(rootObject.getString("xschedule"));
					}
				} catch (Exception e) {}
			}
			
			long lastUpdateTime = getInstance().getKeyedLong(context, "config_data_utime", mediaKey);
			long interval = getInstance().getKeyedLong(context, "config_data_interval", mediaKey);
			if(interval <= 0 || interval > 3600) interval = 600;
			
			if(!configData.equals("") && lastUpdateTime > 0) {
				long needUpdateTime = new Date().getTime()-(interval*1000);
				if(lastUpdateTime > needUpdateTime) {
					LogUtil.getInstance().debug(getClass(), "Already you got config information.");
					if(handler!=null) handler.sendEmptyMessage(2);
					return;
				}
				LogUtil.getInstance().debug(getClass(), "You need to get config information.");
			}
			
			getInstance().requestConfig(context, mediaKey, _core, handler, false);
		} catch(Exception e) {
			if(handler!=null) handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Posts the base parameters plus the media key and the last known ad date. The URL comes from
	 * the first source available: the server-supplied config URL (skipped on retries), then the
	 * http(s) override from setConfigUrl, then PlatformConstants.CONFIG_URL. The response is
	 * handled on the main looper by ConfigResponseHandler. Exceptions send empty message 1 to the
	 * handler.
	 */
	public void requestConfig(Context context, String mediaKey, AdlibManagerCore _core, Handler handler, boolean isRetry) {

		LogUtil.getInstance().debug(getClass(), "===========requestConfig : " + mediaKey + ", udid : " + udid + ", isRetry : " + isRetry + "=============");
		
		try {
			if(mediaKey==null || mediaKey.equals("")) return;
			
			if(context==null) return;
	        
			Builder params = getInstance().buildBaseParams(context);
			// buildBaseParams adds udid only when known, so this ensures the request always
			// carries a udid parameter.
			if(udid == null) params.appendQueryParameter("udid", "xxxxxxxxxx");
			params.appendQueryParameter("key", mediaKey);
			if(config!=null && config.adDate!=null) params.appendQueryParameter("date", config.adDate);
	        if(params.build().getEncodedQuery()==null || params.build().getEncodedQuery().equals("")) {
				LogUtil.getInstance().error(getClass(), "The config parameter is empty.");
				if(handler!=null) handler.sendMessage(Message.obtain(handler, 1, "The config parameter is empty."));
				return; 
			}			

			ConfigResponseHandler responseHandler = new ConfigResponseHandler(this, Looper.getMainLooper(), context, mediaKey, _core, handler, isRetry);
			
			String configUrl = null;
			if(config!=null) configUrl = config.getConfigUrl();
			// A retry deliberately bypasses the server-supplied URL, so a bad cached config URL
			// cannot block recovery.
			if(isRetry) configUrl = null;
			if(configUrl!=null && !configUrl.equals("")) {
				HttpRequester client = new HttpRequester(responseHandler);
				client.request(configUrl, params, HttpRequester.RequestType.POST);
			} else if(this.configUrl != null && (this.configUrl.startsWith("http://") || this.configUrl.startsWith("https://"))) {
				HttpRequester client = new HttpRequester(responseHandler);
				client.request(this.configUrl, params, HttpRequester.RequestType.POST);
			} else {
				HttpRequester client = new HttpRequester(responseHandler);
				client.request(PlatformConstants.CONFIG_URL, params, HttpRequester.RequestType.POST);
			}

		} catch(Exception e) {
			if(handler!=null) handler.sendEmptyMessage(1);
			LogUtil.getInstance().error(getClass(), "[AdlibAdPlatform] e:"+e.toString() + ", msg:" +  e.getMessage());
		}
		
	}
	
	/**
	 * All preference writers use the private "com.adlibr" file and apply asynchronously; the keyed
	 * variants store under key + "|" + key2, e.g. "config_data_utime|" plus the media key.
	 */
	public void saveString(Context context, String key, String value) {
		try {
			if(context==null || key == null) return;
			Editor edit = context.getSharedPreferences("com.adlibr", Context.MODE_PRIVATE).edit();
	        edit.putString(key, value);
	        edit.apply();
		} catch(Exception e) {
			LogUtil.getInstance().printException(getClass(), e);
		}
	}
	
	public void saveLong(Context context, String key, String key2, long value) {
		try {
			if(context==null || key == null || key2 == null) return;
			Editor edit = context.getSharedPreferences("com.adlibr", Context.MODE_PRIVATE).edit();
	        edit.putLong(key + "|" + key2, value);
	        edit.apply();
		} catch(Exception e) {
			LogUtil.getInstance().printException(getClass(), e);
		}
	}
	
	public void saveStringForKey(Context context, String key, String key2, String value) {
		try {
			if(context==null || key == null || key2 == null) return;
			Editor edit = context.getSharedPreferences("com.adlibr", Context.MODE_PRIVATE).edit();
			edit.putString(key + "|" + key2, value);
	        edit.apply();
		} catch(Exception e) {
			LogUtil.getInstance().printException(getClass(), e);
		}
	}

	public void saveBoolean(Context context, String key, String key2, boolean value) {
		try {
			if(context==null || key == null || key2 == null) return;
			Editor edit = context.getSharedPreferences("com.adlibr", Context.MODE_PRIVATE).edit();
	        edit.putBoolean(key + "|" + key2, value);
	        edit.apply();
		} catch(Exception e) {
			LogUtil.getInstance().printException(getClass(), e);
		}
	}
	
	/**
	 * Builds a fresh AdConfig and installs it, and hands it to the core when one is given, only if
	 * every present section parses. Any exception leaves the previous config in place. Missing
	 * sections keep AdConfig defaults.
	 */
	public void parseConfig(Context context, JSONObject jsonObject, String mediaKey, AdlibManagerCore _core) {
		AdConfig tmpConfig = new AdConfig();
		
		try {
			tmpConfig.updateTime = new Date().getTime();
			
			if(!jsonObject.isNull("xcommon")) {
				tmpConfig.common = jsonObject.getJSONObject("xcommon");
				if(!tmpConfig.common.isNull("config_url")) tmpConfig.configUrl = tmpConfig.common.getString("config_url");
				if(!tmpConfig.common.isNull("click_url")) tmpConfig.clickUrl = tmpConfig.common.getString("click_url");
				if(!tmpConfig.common.isNull("pkg_url")) tmpConfig.packageUrl = tmpConfig.common.getString("pkg_url");
				if(!tmpConfig.common.isNull("xad_date")) tmpConfig.adDate = tmpConfig.common.getString("xad_date");
			}
			if(!jsonObject.isNull("xsmart")) {
				tmpConfig.smart = jsonObject.getJSONObject("xsmart");
				if(!tmpConfig.smart.isNull("request_url")) tmpConfig.smartRequestUrl = tmpConfig.smart.getString("request_url");
				if(!tmpConfig.smart.isNull("demo_url")) tmpConfig.smartDemoUrl = tmpConfig.smart.getString("demo_url");
				if(!tmpConfig.smart.isNull("banner_time")) tmpConfig.bannerTime = tmpConfig.smart.getInt("banner_time");
				if(!tmpConfig.smart.isNull("half_time")) tmpConfig.halfTime = tmpConfig.smart.getInt("half_time");
			}
			
			if(!jsonObject.isNull("xpreload")) {
				JSONObject xpreloadObj = jsonObject.getJSONObject("xpreload");
				if(!xpreloadObj.isNull("interval")) tmpConfig.preloadInterval = xpreloadObj.getInt("interval");
				if(!xpreloadObj.isNull("check")) tmpConfig.preloadCheck = xpreloadObj.getInt("check");
				if(!xpreloadObj.isNull("display")) tmpConfig.preloadDisplay = xpreloadObj.getInt("display");
			}
			
			if(!jsonObject.isNull("xschedule")) {
				tmpConfig.schedule = jsonObject.getJSONObject("xschedule");
				if(!tmpConfig.schedule.isNull("inters_use")) tmpConfig.intersUse = tmpConfig.schedule.getInt("inters_use");
				if(!tmpConfig.schedule.isNull("banner_use")) tmpConfig.bannerUse = tmpConfig.schedule.getInt("banner_use");
				if(!tmpConfig.schedule.isNull("half_use")) tmpConfig.halfUse = tmpConfig.schedule.getInt("half_use");
				// The daily frequency flag is true only for the exact string "Y".
				if(!tmpConfig.schedule.isNull("inters_daily_freq")) tmpConfig.intersDailyFreq = tmpConfig.schedule.getString("inters_daily_freq").equals("Y") ? true : false;
			}
			config = tmpConfig;
			
			if(_core != null) {
				_core.setAdConfig(config);
			}
			
		} catch(Exception e) {
			LogUtil.getInstance().printException(getClass(), e);
		}
		
		// Runs even after a parse failure, so isConfigInitialized reports true once any config
		// data has been offered for this key.
		saveBoolean(context, "config_initialized", mediaKey, true);
	}
	
	/**
	 * Hides the view, detaches it from its parent, then reflectively calls a public no-argument
	 * destroy method if the class has one. Views without one throw NoSuchMethodException, which is
	 * silently ignored.
	 */
	public void destroyView(View v) {
		LogUtil.getInstance().log(getClass(), "destroyView:" + v);
		
		if(v==null) return;
		
		try {
			v.setVisibility(View.GONE);
			ViewGroup p = (ViewGroup) v.getParent();
			if(p!=null) p.removeView(v);
			
			Method md = v.getClass().getMethod("destroy");
			md.invoke(v);
			
		} catch(Exception e) {
		}
	}
	
	public void cancelImageDisplay(ImageView iv) {
		try {
			ImageLoader.getInstance().cancelDisplayTask(iv);
		} catch(Exception e) {
			LogUtil.getInstance().printException(getClass(), e);
		}
	}
	

	/**
	 * Detaches only when the given core is the attached one, so a stale core cannot clear a newer
	 * one.
	 */
	public void clearCore(AdlibManagerCore _core) {
		if(this.core!=null && this.core == _core) {
			this.core = null;
		}
	}
	
	/**
	 * A previously saved advertising id is applied at once, before GaidTask refreshes it. Only the
	 * first core is attached; calls while a core is attached do not reset startAdAllowed or repeat
	 * setup.
	 */
	public void init(AdlibManagerCore _core, Context context) {
		
		String gaid = getString2(context, "gaid");
		if(gaid!=null && !gaid.equals("")) {
		    udid = gaid;
		}
			
		if(this.core == null) {
			this.core = _core;
			startAdAllowed = true;
			
			setupImageLoader(context);
		}
	}
	
	public void registerHandler(String tag, Handler h) {
		try {
			handlers.put(tag, h);
		} catch(Exception e) {}
	}

	
	public void displayImage(String uri, ImageView imageView) {
		try {
			ImageLoader.getInstance().displayImage(uri, imageView);
		} catch(Exception e) {
			LogUtil.getInstance().printException(getClass(), e);
		}
	}
	
	public void displayImageWithListener(String uri, ImageView imageView, ImageLoadingListener listener) {
		try {
			ImageLoader.getInstance().displayImage(uri, imageView, listener);
		} catch(Exception e) {}
	}
	
	/**
	 * Returns false until parseConfig has run for this media key, including in earlier app runs,
	 * since the flag is persisted.
	 */
	public boolean isConfigInitialized(Context context, String mediaKey) {
		return getKeyedBoolean(context, "config_initialized", mediaKey);
	}

	/**
	 * When no common config is loaded yet, the cached config for the key is parsed first without
	 * touching the core. It then opens the URL with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets this
	 * work from a non-Activity context. Returns true only if startActivity did not throw.
	 */
	public boolean openUrl(Context context, String url, String mediaKey, int type, int prod, int svc) {
		boolean ret = false;
		
		try {
			if(config.common == null) {
				String configData = "";
				if(!mediaKey.equals("")) configData = getKeyedString(context, "config_data", mediaKey);
				if(!configData.equals("")) {
					try { 
						JSONObject rootObject = new JSONObject(configData);
						getInstance().parseConfig(context, rootObject, mediaKey, null);
					} catch (JSONException e) {}
				}
			}
			
			final Uri uri = Uri.parse(url);
			
			Intent intent = new Intent();
	        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			context.startActivity(intent);
			
			ret = true;
			
		} catch(Exception e) {}
		
		return ret;
	}
	
	/**
	 * Destroys every child of mdp except target and returns whether target was among the children.
	 * Children are collected first and destroyed afterwards, because destroyView removes them from
	 * mdp and would shift indices during the scan. target is made visible only if it was found.
	 */
	public boolean removeSiblings(View target, ViewGroup mdp) {
		int cnt = mdp.getChildCount();
		List<View> vl = new ArrayList<View>();
		boolean removed = false;
		for(int i=0;i<cnt;i++){
			View v = mdp.getChildAt(i);
			if(v!=null) {
				if(v != target) {
					vl.add(v);
				} else {
					removed = true;
				}
			}
		}
		
		for(int i=0;i<vl.size();i++) {
			destroyView(vl.get(i));
		}
		vl.clear();
		
		if(removed) {
			target.setVisibility(View.VISIBLE);
		}
		
		return removed;
	}
	
	/**
	 * Truncates instead of rounding, e.g. 5 px at density 1.5 gives 3.33, so 3 dp.
	 */
	public int pxToDp(Context c, int px){
        return (int) ((int)px / c.getResources().getDisplayMetrics().density);
    }
	
	/**
	 * Returns null for an unregistered tag.
	 */
	public Handler getHandler(String tag) {
		Handler ret = null;
		try {
			if(handlers.containsKey(tag)) {
				ret = (Handler) handlers.get(tag);
			}
		} catch(Exception e) {}
		return ret;
	}
	
	public String getUdid() {
		return udid;
	}
	
	public String getCachePath(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/com.adlibr";
	}
	
	/**
	 * Reads an unkeyed preference, returning "" for a missing key, a null argument or an error.
	 * init uses it for the saved "gaid".
	 */
	public String getString2(Context context, String key) {
		synchronized(this) {
			try {
				if(context==null || key == null) return "";
				SharedPreferences pref = context.getSharedPreferences("com.adlibr", Context.MODE_PRIVATE);
				return pref.getString(key, ""); 
			} catch(Exception e) {
				LogUtil.getInstance().printException(getClass(), e);
				return "";
			}
		}
	}
	
	/**
	 * Keyed reads synchronize on this instance and return "" on any missing value or error, which
	 * callers treat as "nothing cached".
	 */
	public String getKeyedString(Context context, String key, String key2) {
		synchronized(this) {
			try {
				if(context==null || key == null || key2 == null) return "";
				SharedPreferences pref = context.getSharedPreferences("com.adlibr", Context.MODE_PRIVATE);
				return pref.getString(key + "|" + key2, ""); 
			} catch(Exception e) {
				LogUtil.getInstance().printException(getClass(), e);
				return "";
			}
		}		
	}
	
	/**
	 * If a click URL is configured, it returns that URL with device, app and ad parameters and the
	 * URL-encoded landing address appended, e.g. clickUrl?key=K&udid=...&landing=<encoded>.
	 * Without a click URL, or on any exception, the landing URL is returned unchanged. Cached
	 * config is loaded first, as in openUrl.
	 */
	public String buildLandingUrl(Context context, String landingUrl, String mediaKey, int type, int prod, int svc) {
		try {
			if(config.common == null) {
				String configData = "";
				if(!mediaKey.equals("")) configData = getKeyedString(context, "config_data", mediaKey);
				if(!configData.equals("")) {
					try { 
						JSONObject rootObject = new JSONObject(configData);
						getInstance().parseConfig(context, rootObject, mediaKey, null);
					} catch (JSONException e) {}
				}
			}
			
			if(config.clickUrl != null && !config.clickUrl.equals("") && mediaKey != null) {
				String paringUrl = config.clickUrl + "?";
				paringUrl += "key=" + mediaKey;
				paringUrl += "&udid=" + udid;
				paringUrl += "&ver=" + AdlibConfig.getInstance().getAdlibSDKVersion();
				if(userAgent != null) paringUrl += "&agent=" + URLEncoder.encode(userAgent, "utf-8");
				paringUrl += "&cc=" + context.getResources().getConfiguration().locale.getLanguage();
				paringUrl += "&ty=A";
				paringUrl += "&mo=" + Build.MODEL;
				paringUrl += "&os=" + Build.VERSION.RELEASE;
				paringUrl += "&bn=" + context.getPackageName();
				if(carrier!=null) paringUrl += "&tm=" + URLEncoder.encode(carrier, "utf-8");
				paringUrl += "&type=" + type;
				paringUrl += "&prod=" + prod; 
				paringUrl += "&svc=" + svc;
				paringUrl += "&landing=" + URLEncoder.encode(landingUrl, "utf-8");
				
				LogUtil.getInstance().debug(getClass(), "paringUrl : " + paringUrl);
				
				return paringUrl;
			}
		} catch(Exception e) {}
		return landingUrl;
	}

	public void showStartDialog(AdlibManagerCore _core, Context context) {
		if(isCoreAttached(_core)) {
			DialogManager.getInstance().requestStartDialog(new StartDialogHandler(this, _core, context));
		}
	}
	
	public boolean isCoreAttached(AdlibManagerCore _core) {
		return this.core != null && this.core == _core;
	}

	/**
	 * Requires an Activity context; any other context makes the cast fail and yields 0.
	 */
	public int getScreenWidth(Context context) {
		int ret = 0;
		try {
			DisplayMetrics metrics = ((Activity) context).getResources().getDisplayMetrics ();
			ret = metrics.widthPixels;
		} catch(Exception e) {}
		return ret;
	}

	/**
	 * Returns 0 when the value is missing, an argument is null or reading fails; loadConfig treats
	 * 0 as "never updated".
	 */
	public long getKeyedLong(Context context, String key, String key2) {
		synchronized(this) {
			long ret = 0;
			try {
				if(context==null || key == null || key2 == null) return 0;
				SharedPreferences pref = context.getSharedPreferences("com.adlibr", Context.MODE_PRIVATE);
				ret = pref.getLong(key + "|" + key2, 0); 
			} catch(Exception e) {
				LogUtil.getInstance().printException(getClass(), e);
			}
			return ret;
		}			
	}

	public void showEndDialog(AdlibManagerCore _core, Context context) {
		try { 
			if(this.isCoreAttached(_core)) {
				if(((Activity) context).isFinishing()) {
					boolean ret = ((AdlibManager)_core).showDialog(context,"@exit");
					LogUtil.getInstance().debug(getClass(), "showEndDialog : " + ret);
				}
			}
		} catch(Exception e) {}
	}

	public void setConfigUrl(String configUrl) {
		this.configUrl = configUrl;
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	

	/**
	 * Like getScreenWidth, it returns 0 for a non-Activity context.
	 */
	public int getScreenHeight(Context context) {
		int ret = 0;
		try {
			DisplayMetrics metrics = ((Activity) context).getResources().getDisplayMetrics ();
			ret = metrics.heightPixels;
		} catch(Exception e) {}
		return ret;
	}
	
	/**
	 * Releases the shared config, dialog and external ad managers and drops the singleton. Any
	 * caller still holding this object keeps its stale fields.
	 */
	public void release() {
		AdlibConfig.getInstance().release();
		DialogManager.getInstance().release();
		ExAdRequestManager.getInstance().release();
		instance = null;
	}

	public void showStartAd(AdlibManagerCore _core, Context context) {
		try {
			if(this.isCoreAttached(_core) && startAdAllowed) {
				AdlibManager manager = ((AdlibManager)_core);

				if(!manager.canShowStartAd()) {
					manager.skipStartAd();
				} else {
					if (DialogManager.getInstance().isEnabled("@start")) {
						new Handler().postDelayed(new ShowStartAdRunnable(this, context, _core), 500 ); 
					}
				}
			}
		} catch(Exception e) {}
	}

	/**
	 * Missing values, null arguments and read errors all yield false.
	 */
	public boolean getKeyedBoolean(Context context, String key, String key2) {
		synchronized(this) {
			boolean ret = false;
			try {
				if(context==null || key == null || key2 == null) return false;
				SharedPreferences pref = context.getSharedPreferences("com.adlibr", Context.MODE_PRIVATE);
				ret = pref.getBoolean(key + "|" + key2, false); 
			} catch(Exception e) {
				LogUtil.getInstance().printException(getClass(), e);
			}
			return ret;
		}			
	}

	public AdConfig getConfig() {
		return config;
	}

	public void showEndAd(AdlibManagerCore _core, Context context) {
		try {
			if(this.isCoreAttached(_core)) {
				if(((Activity) context).isFinishing()) {
					boolean showed = false;
					if (DialogManager.getInstance().isEnabled("@exit")) {
						showed = ((AdlibManager)_core).showInterstitial("@exit");
						LogUtil.getInstance().debug(getClass(), "showEndInterstitialAd : " + showed);
					}
					if(!showed) {
						
						release();
					}
				}
			}
		} catch(Exception e) {}
	}

	/**
	 * True only when an active network exists and reports itself connected; errors yield false.
	 */
	public boolean isNetworkConnected(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if(info!=null && info.isConnected()) {
				return true;
			}
		} catch(Exception e) {
			LogUtil.getInstance().printException(getClass(), e);
		}
		return false;
	}

	/**
	 * Unlike isNetworkConnected, this is true whenever any active network info exists, even if it
	 * is not yet connected.
	 */
	public boolean hasNetworkInfo(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getActiveNetworkInfo() != null) {
				return true;
			}
		} catch(Exception e) {
			LogUtil.getInstance().printException(getClass(), e);
		}
		return false;
	}


	/**
	 * Despite its name, this also runs the one-time SDK setup and reads the user agent once. It
	 * configures the shared ImageLoader once, if it is not yet initialized, and refreshes the
	 * carrier name on every call.
	 */
	@SuppressLint("NewApi")
	public void setupImageLoader(Context context) {
		
		DialogManager.getInstance().prepare();
		
		if(!getInstance().isInitialized()) {
			getInstance().initSdk(context);
			AdlibConfig.getInstance().initialize(context);
			AdlibConfig.getInstance().loadSettings(context);
		}
		
		try {	
			if( context != null && userAgent == null ) {
	            // From API 17 the default user agent is read without a WebView; older versions
	            // create a temporary WebView just to read it and then destroy it.
	            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
	            	userAgent = WebSettings.getDefaultUserAgent( context );
	            } else {
	            	WebView webview = new WebView( context );
	            	userAgent = webview.getSettings().getUserAgentString();
	            	webview .destroy();
	            }
	    	}
		} catch(Exception e) {
			LogUtil.getInstance().printException(getClass(), e);
		}

		// Create global configuration and initialize ImageLoader with this
		// configuration
		try {
			if(context != null && !ImageLoader.getInstance().isInited()) {
				File cacheDir = null;
				
				// Prefers filesDir/com.adlibr/image for the unlimited disk cache, creating it if
				// needed, and falls back to the library's default cache directory if it cannot be
				// created or an error occurs.
				try {
					String path = getCachePath(context) + "/image";
					
					File adlibCacheDir = new File(path);
					if(!adlibCacheDir.exists()) {
						adlibCacheDir.mkdirs();
				    }
					if(adlibCacheDir.exists()) {
						cacheDir = adlibCacheDir;
					} else {
						cacheDir = StorageUtils.getCacheDirectory(context);
					}
				} catch(Exception e) {
					cacheDir = StorageUtils.getCacheDirectory(context);
				}
				
				DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.build();
				
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
						context)
						.defaultDisplayImageOptions(defaultOptions)
						.diskCache(new UnlimitedDiskCache(cacheDir))
						.build();
				// Initialize ImageLoader with configuration.
				ImageLoader.getInstance().init(config);
			}
		} catch(Exception e) {
			LogUtil.getInstance().printException(getClass(), e);
		}
		
		try {
			// The carrier name feeds the "tm" parameter. A missing telephony service or any other
			// error leaves carrier unchanged.
			TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			carrier = telephonyManager.getNetworkOperatorName();

		    LogUtil.getInstance().debug(getClass(), "getNETWORKCountryIso:" + telephonyManager.getNetworkCountryIso());
		    LogUtil.getInstance().debug(getClass(), "getSimCountryIso:" + telephonyManager.getSimCountryIso());
		} catch(Exception e){}
	}
	
	/**
	 * Marks the platform initialized and sets up DeviceIdManager. The device id read here is only
	 * logged, since the local variable shadows the field. The udid field is filled asynchronously
	 * by GaidTask.
	 */
	public void initSdk(Context appContext) {
		initialized = true;
		DeviceIdManager.getInstance().init( appContext );
		String udid = DeviceIdManager.getInstance().getDeviceId();
		LogUtil.getInstance().debug(getClass(), udid);
		GaidTask gaidTask = new GaidTask(this , appContext);
		gaidTask.execute(new Void[0]);
	}	

}
