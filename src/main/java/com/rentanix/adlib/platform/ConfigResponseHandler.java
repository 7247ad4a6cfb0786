/*
 * Receives the HTTP result of a config request on the main looper and converts it into messages
 * for the caller's handler. Message 1 carries error text, 2 carries the raw config data on
 * success, and 3 signals missing or unparsable data on a first attempt. On a successful response
 * with result "0" it installs the config through AdlibAdPlatform.parseConfig. It then persists the
 * raw data, the update time and the refresh interval under keys suffixed with the media key, which
 * loadConfig reads on later starts.
 */
package com.rentanix.adlib.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentanix.adlib.AdlibManagerCore;
import com.rentanix.adlib.util.LogUtil;

import org.json.JSONObject;

class ConfigResponseHandler extends Handler {
    final AdlibAdPlatform platform;
    final Context context;
    final String mediaKey;
    final AdlibManagerCore core;
    final Handler handler;
    final boolean isRetry;

    ConfigResponseHandler(AdlibAdPlatform platform, Looper looper, Context context, String mediaKey, AdlibManagerCore core, Handler handler, boolean isRetry) {
        super( looper );
        this.platform = platform;
        this.context = context;
        this.mediaKey = mediaKey;
        this.core = core;
        this.handler = handler;
        this.isRetry = isRetry;
    }

    public void handleMessage(final Message msg) {
        switch(msg.what) {
        // Message 1 from HttpRequester is a connection failure; its text is forwarded to the
        // caller.
        case 1:
            LogUtil.getInstance().debug(getClass(),"HTTP Connection : Error - " + (msg.obj != null ? msg.obj.toString() : ""));

            if(handler!=null) handler.sendMessage(Message.obtain(handler, 1, "HTTP Connection : Error - " + (msg.obj != null ? msg.obj.toString() : "")));

            break;
        case 2:
            LogUtil.getInstance().debug(getClass(),"HTTP Connection : Success");

            String resultData = (String) msg.obj;

            try {
                JSONObject jsonObj = new JSONObject(resultData);
                // Any result other than "0" is reported as message 1, regardless of isRetry.
                if(jsonObj.getString("result").equals("0")) {
                    try {
                        if(!jsonObj.isNull("data"))  {
                            JSONObject jObj = jsonObj.getJSONObject("data");
                            platform.parseConfig(context, jObj, mediaKey, core);

                            // Defaults to 600 seconds when the data has no readable "interval";
                            // loadConfig later clamps the saved value to 1..3600.
                            int updateInetrval = 600;
                            try {
                                updateInetrval = jObj.getInt("interval");
                            } catch(Exception e) { }

                            LogUtil.getInstance().debug(getClass(),"adConfig.updateDate : " + platform.config.updateTime);

                            platform.saveStringForKey(context, "config_data", mediaKey, jsonObj.getString("data"));
                            // Saves the update time of the platform config, which parseConfig sets
                            // to the current time when parsing succeeds.
                            platform.saveLong(context, "config_data_utime", mediaKey, platform.config.updateTime);
                            platform.saveLong(context, "config_data_interval", mediaKey, updateInetrval);

                            // The schedule is applied and success reported only when both a core
                            // and a handler were supplied; the data is still saved otherwise.
                            if(core != null && handler != null) {
                                if(!jObj.isNull("xschedule")) {
                                    core.setSchedule(jObj.getString("xschedule"));
                                }

                                handler.sendMessage(Message.obtain(handler, 2, jsonObj.getString("data")));
                            }
                        } else {

                            // A first attempt reports empty message 3, while a retry reports
                            // message 1 with text.
                            if(handler!=null && !isRetry) {
                                handler.sendEmptyMessage(3);
                            } else if(handler!=null && isRetry){
                                handler.sendMessage(Message.obtain(handler, 1, "[Receive Data Null]"));
                            }
                        }
                    } catch(Exception e) {
                        LogUtil.getInstance().error(getClass(),"[Receive Data Parsing Error] e:"+e.toString() + ", msg:" +  e.getMessage());
                        if(handler!=null && !isRetry) {
                            handler.sendEmptyMessage(3);
                        } else if(handler!=null && isRetry){
                            handler.sendMessage(Message.obtain(handler, 1, "[Receive Data Parsing Error] e:"+e.toString() + ", msg:" +  e.getMessage()));
                        }
                    }
                } else {
                    if(handler!=null) handler.sendMessage(Message.obtain(handler, 1, "[Receive Data Error]"));
                }
            } catch (Exception e) {
                LogUtil.getInstance().error(getClass(),"[Receive Data Parsing Error] e:"+e.toString() + ", msg:" +  e.getMessage());
                if(handler!=null && !isRetry) {
                    handler.sendEmptyMessage(3);
                } else if(handler!=null && isRetry){
                    handler.sendMessage(Message.obtain(handler, 1, "[Receive Data Parsing Error] e:"+e.toString() + ", msg:" +  e.getMessage()));
                }
            }
            break;
        }
    }
};
