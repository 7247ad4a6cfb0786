/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.dlg;

import android.os.Handler;

public class DialogManager {
    private static final DialogManager instance = new DialogManager();
    public static DialogManager getInstance() { return instance; }
    public void requestStartDialog(Handler handler) {}
    public void release() {}
    public boolean isEnabled(String name) { return false; }
    public void prepare() {}
}
