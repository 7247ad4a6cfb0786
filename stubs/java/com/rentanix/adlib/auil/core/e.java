/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.auil.core;

import android.content.Context;
import com.rentanix.adlib.auil.cache.disc.impl.b;

public class e {
    public static class a {
        public a(Context context) {}
        public a a(c options) { return this; }
        public a a(b cache) { return this; }
        public e a() { return new e(); }
    }
}
