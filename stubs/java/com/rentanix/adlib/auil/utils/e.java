/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.auil.utils;

import android.content.Context;
import java.io.File;

public class e {
    public static File a(Context context) { return context.getCacheDir(); }
}
