package aboard.and.andbird;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * An activity's managed dialogs as on a device: showDialog builds a dialog once, then reuses it
 * and calls onPrepareDialog before every showing (Robolectric's own shadow calls it only when it
 * builds the dialog).
 */
@Implements(Activity.class)
public class ShadowDeviceActivity extends ShadowActivity {
    @RealObject private Activity activity;

    @Override
    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = getDialogById(id);
        if (dialog == null) {
            return super.showDialog(id, args);
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog", ClassParameter.from(int.class, id),
                ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
        dialog.show();
        return true;
    }
}
