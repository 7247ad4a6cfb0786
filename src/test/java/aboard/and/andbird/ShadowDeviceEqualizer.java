/*
 * Robolectric shadow for Equalizer that answers parameter reads for the band count, the preset
 * count, the level range and the preset names from static tables, and keeps the session it was
 * built for. Setting the current preset also writes that preset's band levels through the parent
 * shadow's setParameter, so later reads of the band levels return them.
 */
package aboard.and.andbird;

import android.media.audiofx.Equalizer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * The host's equalizer as a device has it: five bands of -1500..1500 mB and three presets, each of
 * which sets the band levels when used, and the session that it was made for (Robolectric's own
 * has no presets and a zero range).
 */
@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {
    static final String[] PRESETS = {"Flat", "Rock", "Jazz"};
    /**
     * LEVELS[i] holds the band levels for PRESETS[i]; a row's length, not bands, decides how many
     * bands a preset writes.
     */
    static final short[][] LEVELS = {{0, 0, 0, 0, 0}, {500, 300, -100, 300, 500}, {300, 0, 200, -200, 400}};
    /** The device's band count; a test may set another. */
    static short bands = 5;

    /**
     * Native byte order, the order in which Equalizer packs its parameter keys and values.
     */
    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
        // The first int of the key is the parameter id; reading it through a duplicate leaves the
        // caller's buffer position and order unchanged.
        int param = key.duplicate().order(ByteOrder.nativeOrder()).getInt(0);
        if (param == Equalizer.PARAM_NUM_BANDS) {
            // flip() sets the limit to the bytes just written and the position to 0, so the caller
            // reads exactly this value.
            return Optional.of((ByteBuffer) buffer(2).putShort(bands).flip());
        }
        if (param == Equalizer.PARAM_GET_NUM_OF_PRESETS) {
            return Optional.of((ByteBuffer) buffer(2).putShort((short) PRESETS.length).flip());
        }
        if (param == Equalizer.PARAM_LEVEL_RANGE) {
            // The range is two shorts, minimum then maximum, in millibels.
            return Optional.of((ByteBuffer) buffer(4).putShort((short) -1500).putShort((short) 1500).flip());
        }
        if (param == Equalizer.PARAM_GET_PRESET_NAME) {
            // The preset index is the int at byte 4 of the key, and an index outside 0..2 throws;
            // the name is ASCII with a trailing zero byte, so "Rock" takes 5 bytes.
            byte[] name = PRESETS[key.duplicate().order(ByteOrder.nativeOrder()).getInt(4)].getBytes(StandardCharsets.US_ASCII);
            return Optional.of((ByteBuffer) buffer(name.length + 1).put(name).put((byte) 0).flip());
        }
        // Any other parameter gets the parent shadow's default.
        return super.getDefaultParameter(key);
    }

    @RealObject Equalizer real;
    /** The audio session that the equalizer was made for. */
    int session;

    @Implementation
    protected void __constructor__(int priority, int audioSession) {
        // The session is stored before the real constructor runs.
        session = audioSession;
        Shadow.invokeConstructor(Equalizer.class, real, ClassParameter.from(int.class, priority),
                ClassParameter.from(int.class, audioSession));
    }

    @Override
    @Implementation
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        // The parent stores the value first, and its result code is returned unchanged after the
        // preset's levels are written.
        int code = super.native_setParameter(psize, param, vsize, value);
        ByteBuffer p = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
        if (p.getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
            // The preset index is the value's first short; for example 1 picks Rock, which sets
            // band 0 to 500, band 2 to -100 and band 4 to 500.
            short[] levels = LEVELS[ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0)];
            for (int band = 0; band < levels.length; band++) {
                // Each band-level key is 8 bytes (PARAM_BAND_LEVEL, then the band index) with a
                // 2-byte level as its value.
                byte[] key = buffer(8).putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array();
                super.native_setParameter(8, key, 2, buffer(2).putShort(levels[band]).array());
            }
        }
        return code;
    }
}
