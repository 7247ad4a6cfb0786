/*
 * Handler that reacts only to message -1 by issuing a config request marked as a retry, with no
 * caller handler. That path skips the server-supplied config URL. It is bound to the looper of the
 * thread that constructs it.
 */
package com.rentanix.adlib.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.AdlibManagerCore;

class RetryHandler extends Handler {
    final AdlibAdPlatform platform;
    final Context context;
    final String mediaKey;
    final AdlibManagerCore core;

    RetryHandler(AdlibAdPlatform platform, Context context, String mediaKey, AdlibManagerCore core) {
        this.platform = platform;
        this.context = context;
        this.mediaKey = mediaKey;
        this.core = core;
    }

    public void handleMessage(final Message msg) {
        switch(msg.what) {
        case -1:
            AdlibAdPlatform.getInstance().requestConfig(context, mediaKey, core, null, true);
            break;
        }
    }
}
