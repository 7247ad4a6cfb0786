/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.auil.core;

import android.widget.ImageView;

public class d {
    private static final d instance = new d();
    public static d a() { return instance; }
    public void a(ImageView view) {}
    public void a(String uri, ImageView view) {}
    public void a(String uri, ImageView view, com.rentanix.adlib.auil.core.listener.a listener) {}
    public boolean b() { return false; }
    public void a(e config) {}
}
