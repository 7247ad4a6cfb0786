package aboard.and.andbird;

import android.media.MediaRecorder;
import java.io.FileOutputStream;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The host's recorder: as on a device, prepare opens the output file (an IOException when its
 * folder is missing), stop is refused unless recording, and stopping leaves the recording in the
 * output file. The host has no microphone, so the MPEG-4 file holds only its file-type header.
 */
@Implements(MediaRecorder.class)
public class ShadowDeviceRecorder extends ShadowMediaRecorder {
    private static final byte[] EMPTY_MP4 = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ', 0, 0, 0, 0, 'M', '4', 'A', ' '};

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void raise(Throwable e) throws E {
        throw (E) e;
    }

    @Override
    @Implementation
    protected void prepare() {
        try {
            new FileOutputStream(getOutputPath()).close();
        } catch (IOException e) {
            raise(e); // MediaRecorder.prepare declares it
        }
        super.prepare();
    }

    @Override
    @Implementation
    protected void stop() {
        if (getState() != STATE_RECORDING) {
            throw new IllegalStateException("stop called in an invalid state: " + getState());
        }
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(EMPTY_MP4);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
