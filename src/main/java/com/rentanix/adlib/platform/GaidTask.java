/*
 * Runs in the background to look up the advertising id and store it as the platform's udid. It
 * falls back to the DeviceIdManager id when none is available. A non-empty id is also saved under
 * the "gaid" preference, which AdlibAdPlatform.init reads on later starts so the id is known
 * before this task finishes.
 */
package com.rentanix.adlib.platform;

import android.content.Context;
import android.os.AsyncTask;

import com.rentanix.adlib.DeviceIdManager;
import com.rentanix.adlib.GaidProvider;
import com.rentanix.adlib.util.LogUtil;

class GaidTask extends AsyncTask {
    final AdlibAdPlatform platform;
    final Context context;

    GaidTask(AdlibAdPlatform platform, Context context) {
        this.platform = platform;
        this.context = context;
    }

    protected String fetchGaid(Void... params) {
        String gaid = GaidProvider.getInstance().getGaid(context);
        LogUtil.getInstance().debug(getClass(),gaid);

        if(gaid == null || gaid.equals("")) {
            platform.udid = DeviceIdManager.getInstance().getDeviceId();
        } else {
            platform.udid = gaid;
        }

        if(gaid != null && !gaid.equals("")) {
            platform.saveString(context, "gaid", gaid);
        }

        return gaid;
    }


    /**
     * The raw AsyncTask signature is bridged to fetchGaid; its return value is not consumed by any
     * onPostExecute here.
     */
    protected Object doInBackground(Object[] objects) {
        return fetchGaid((Void[])objects);
    }
}
