/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.util;

import android.net.Uri;
import android.os.Handler;

public class HttpRequester {
    public enum RequestType { POST }
    public HttpRequester(Handler handler) {}
    public void request(String url, Uri.Builder params, RequestType type) {}
}
