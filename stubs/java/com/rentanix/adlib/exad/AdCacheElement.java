/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.exad;

import java.util.Date;

class AdCacheElement {
    boolean adObj;
    int errorCode;
    String adStr;
    Date getTime;
    int interval;
    int intervalCount;
    int adInterval;
}
