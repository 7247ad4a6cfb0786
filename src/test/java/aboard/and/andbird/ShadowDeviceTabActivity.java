package aboard.and.andbird;

import android.app.TabActivity;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * A tab screen as on a device: getTabHost (and so getTabWidget) is the TabHost of its layout,
 * set up when the content is set (Robolectric's own shadow returns a new TabHost in no window).
 * The nested shadows let TabHost and its TabSpecs run as on a device, with the tab bar's
 * indicators and the shown tab's content (Robolectric's own keep the specs in a list).
 */
@Implements(TabActivity.class)
public class ShadowDeviceTabActivity extends ShadowTabActivity {
    @RealObject private TabActivity activity;

    @Override
    @Implementation
    protected TabHost getTabHost() {
        return Shadow.directlyOn(activity, TabActivity.class, "getTabHost");
    }

    @Implements(TabHost.class)
    public static class DeviceTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }
}
