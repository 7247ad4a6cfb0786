package aboard.and.andbird;

import android.media.audiofx.Visualizer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/** Gives Visualizer.getCaptureSizeRange() the device range that Robolectric's shadow lacks. */
@Implements(Visualizer.class)
public class ShadowVisualizerRange extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {128, 1024};
    }
}
