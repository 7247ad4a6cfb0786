package aboard.and.andbird;

import android.media.AudioManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The host's volume control: adjustStreamVolume steps the stream volume as a device does and
 * counts the times it was asked to show the volume panel.
 */
@Implements(AudioManager.class)
public class ShadowDeviceAudioManager extends ShadowAudioManager {
    static int panelsShown;

    @Implementation
    protected void adjustStreamVolume(int stream, int direction, int flags) {
        int volume = getStreamVolume(stream) + direction;
        setStreamVolume(stream, Math.max(0, Math.min(volume, getStreamMaxVolume(stream))), flags);
        if ((flags & AudioManager.FLAG_SHOW_UI) != 0) {
            panelsShown++;
        }
    }
}
