/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.util;

import android.net.Uri;
import android.os.Handler;

public class HttpConnector {
    public enum RequestMethod { POST }
    public HttpConnector(Handler handler) {}
    public void send(String url, Uri.Builder params, RequestMethod method) {}
}
