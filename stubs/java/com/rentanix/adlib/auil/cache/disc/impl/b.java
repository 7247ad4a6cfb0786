/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.auil.cache.disc.impl;

import java.io.File;

public class b {
    public b(File dir) {}
}
