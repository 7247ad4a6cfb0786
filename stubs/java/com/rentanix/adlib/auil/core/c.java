/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.auil.core;

public class c {
    public static class a {
        public a a(boolean v) { return this; }
        public a b(boolean v) { return this; }
        public c a() { return new c(); }
    }
}
