package aboard.and.andbird;

import android.widget.AbsSpinner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A spinner as on a device: setSelection tells the listener on the next layout, and only when
 * the selection changed (Robolectric's own shadow calls it at once, every time).
 */
@Implements(AbsSpinner.class)
public class ShadowDeviceSpinner extends ShadowAbsSpinner {
    @RealObject private AbsSpinner spinner;

    @Override
    @Implementation
    protected void setSelection(int position) {
        Shadow.directlyOn(spinner, AbsSpinner.class, "setSelection", ClassParameter.from(int.class, position));
    }
}
