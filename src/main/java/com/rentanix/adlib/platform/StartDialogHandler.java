/*
 * Callback given to DialogManager.requestStartDialog. When it receives message 10, it asks the
 * core, cast to AdlibManager, to show the "@start" dialog and logs whether the dialog was shown.
 * It ignores all other message codes.
 */
package com.rentanix.adlib.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.AdlibManager;
import com.rentanix.adlib.AdlibManagerCore;
import com.rentanix.adlib.util.LogUtil;

class StartDialogHandler extends Handler {
    final AdlibAdPlatform platform;
    final AdlibManagerCore core;
    final Context context;

    StartDialogHandler(AdlibAdPlatform platform, AdlibManagerCore core, Context context) {
        this.platform = platform;
        this.core = core;
        this.context = context;
    }

    public void handleMessage(final Message msg) {
        switch(msg.what) {
        case 10:
            boolean ret = ((AdlibManager)core).showDialog(context,"@start"); LogUtil.getInstance().debug(getClass(), "showStartDialog : " + ret);
            break;
        }
    }
}
