/*
 * Checks the tracker layer below the screen. It feeds media resources to MusicDecoder to test
 * buffer filling, the sign of the final buffer and seeking, and it feeds them to the loaders to
 * test refusal of foreign data and the packed note cells. Private ModFormat.cell and
 * OctaMedLoader.convertEffect are reached by reflection to test how effects are remapped. The
 * synth tests build a WavetableInstrument, ChannelState and TrackPlayer by hand, and the
 * PitchTable asserts fix the period numbers.
 */
package aboard.and.andbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import aboard.and.andbird.music.MusicDecoder;
import aboard.and.andbird.music.StreamSource;
import aboard.and.andbird.tracker.ByteInstrument;
import aboard.and.andbird.tracker.Instrument;
import aboard.and.andbird.tracker.PackedCell;
import aboard.and.andbird.tracker.PitchTable;
import aboard.and.andbird.tracker.Song;
import aboard.and.andbird.tracker.WavetableInstrument;
import aboard.and.andbird.tracker.format.OctaMedLoader;
import aboard.and.andbird.tracker.format.ModFormat;
import aboard.and.andbird.tracker.format.S3mFormat;
import aboard.and.andbird.tracker.format.XmFormat;
import aboard.and.andbird.tracker.synth.ChannelState;
import aboard.and.andbird.tracker.synth.TrackPlayer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import org.junit.Test;

/** The module loaders, the period table, the synth's effects and MusicDecoder's frame accounting. */
public class TrackerRulesTest {

    /**
     * Reads the whole resource under /media/ on the test classpath into memory; if the name is
     * absent, getResourceAsStream returns null and readAllBytes throws NullPointerException.
     */
    static byte[] bytes(String name) throws IOException {
        try (InputStream in = TrackerRulesTest.class.getResourceAsStream("/media/" + name)) {
            return in.readAllBytes();
        }
    }

    /**
     * Wraps the bytes in a StreamSource and passes 44100, the same figure given to
     * computeClockRate in the synth test.
     */
    static MusicDecoder decoder(String name) throws IOException {
        return new MusicDecoder(new StreamSource(new ByteArrayInputStream(bytes(name))), 44100);
    }

    @Test
    public void everyFormatFillsExactlyItsTotalAndMarksTheLastBuffer() throws Exception {
        for (String name : new String[] {"song.mod", "song.s3m", "song.xm", "octamed.mod"}) {
            MusicDecoder d = decoder(name);
            int[] buf = new int[1500];
            long sum = 0;
            int n;
            // Keeps filling until fillBuffer returns zero or less.
            while ((n = d.fillBuffer(buf)) > 0) {
                sum += n;
            }
            // The final call must return a negative count, not zero.
            assertTrue(name, n < 0);
            // The negative return counts the final buffer's samples: if it holds 700, fillBuffer
            // returns -700, and sum - n adds those 700 to reach getTotalSamples.
            assertEquals(name, d.getTotalSamples(), sum - n);
        }
    }

    @Test
    public void seekLandsOnABlockAtOrBeforeTheTargetAndPlaysOnFromThere() throws Exception {
        MusicDecoder d = decoder("song.xm");
        int reached = d.seek(300000);
        // Seek may land up to 2205 samples, a twentieth of 44100, before the target, but never
        // after it.
        assertTrue(reached <= 300000 && reached > 300000 - 2205);
        long rest = 0;
        int n;
        int[] buf = new int[4096];
        while ((n = d.fillBuffer(buf)) > 0) {
            rest += n;
        }
        // Samples played from the landing point to the end, counted as in the first test, must
        // equal the total minus the landing point.
        assertEquals(d.getTotalSamples() - reached, rest - n);
    }

    @Test
    public void dataThatNoLoaderTakesIsRefused() throws Exception {
        // The decoder constructor must throw IOException for broken.mod; fail() is reached only if
        // it does not.
        try {
            decoder("broken.mod");
            fail();
        } catch (IOException expected) {
        }
        // A loader given another format's data returns null instead of throwing.
        assertNull(new S3mFormat().load(bytes("song.mod")));
        assertNull(new XmFormat().load(bytes("song.s3m")));
    }

    @Test
    public void modEffectsAreMappedToTheEngine() {
        // Dxx arrives as 0x21 and leaves as 21, so its two hex digits are read as decimal tens and
        // units: 2 * 10 + 1.
        long breakCell = invokeCell(0, -1, 0xD, 0x21);
        assertEquals(0xD, PackedCell.getEffect(breakCell));
        assertEquals(21, PackedCell.getArg(breakCell));
        // E00 becomes effect 0xE0 with argument 1, while EA3 splits into effect 0xEA with argument
        // 3.
        long filterOn = invokeCell(0, -1, 0xE, 0x00);
        assertEquals(0xE0, PackedCell.getEffect(filterOn));
        assertEquals(1, PackedCell.getArg(filterOn));
        long fineSlide = invokeCell(0, -1, 0xE, 0xA3);
        assertEquals(0xEA, PackedCell.getEffect(fineSlide));
        assertEquals(3, PackedCell.getArg(fineSlide));
        // Effect 8 with 0x80 comes out as 0x40, half of 128.
        assertEquals(0x40, PackedCell.getArg(invokeCell(0, -1, 0x8, 0x80)));
    }

    /**
     * Calls the private static ModFormat.cell through Robolectric's reflection helper and returns
     * the packed long.
     */
    private static long invokeCell(int note, int sample, int effect, int arg) {
        return org.robolectric.util.ReflectionHelpers.callStaticMethod(ModFormat.class, "cell",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, note),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, sample),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, effect),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, arg));
    }

    @Test
    public void everyFormatPutsMiddleCOnTheSameNoteWithItsSample() throws Exception {
        Song mod = new ModFormat().load(bytes("song.mod"));
        Song s3m = new S3mFormat().load(bytes("song.s3m"));
        Song xm = new XmFormat().load(bytes("song.xm"));
        for (Song song : new Song[] {mod, s3m, xm}) {
            // In each format, the cell at (0, 0) must read 37 from getInstrument and 0 from
            // getPitch, while the cell at (0, 1) must read -1 from getPitch.
            long cell = song.patterns[0].getCell(0, 0);
            assertEquals(song.title, 37, PackedCell.getInstrument(cell));
            assertEquals(song.title, 0, PackedCell.getPitch(cell));
            assertEquals(song.title, -1, PackedCell.getPitch(song.patterns[0].getCell(0, 1)));
        }
        // Two MOD-only values from the same file: a length of 12 and argument 3 in the cell at (2,
        // 8).
        assertEquals(12, mod.length);
        assertEquals(3, PackedCell.getArg(mod.patterns[0].getCell(2, 8)));
    }

    @Test
    public void octaMedTakesManyTracksAndKeepsFineVolumeSlides() throws Exception {
        byte[] med = bytes("octamed.mod");
        // Both big-endian ints are read with ByteBuffer's default byte order: the int at offset 16
        // gives a position, and the int stored there gives the block's offset.
        int block = ByteBuffer.wrap(med).getInt(ByteBuffer.wrap(med).getInt(16));
        med[block] = 17; // 17 tracks of 2 rows fill less than the 4 tracks of 16 rows there
        med[block + 1] = 1;
        Song song = new OctaMedLoader().load(med);
        // channelVolumes grows to hold all 17 tracks, and the added 17th track gets a volume of
        // 64.
        assertEquals(17, song.channelVolumes.length);
        assertEquals(64, song.channelVolumes[16]);
        for (int effect : new int[] {0x1a, 0x1b}) {
            // convertEffect is called with argument 5 and three false flags; 0x1a must become
            // 0xea05 and 0x1b 0xeb05, with the new effect in the high byte and the argument in the
            // low byte.
            int value = org.robolectric.util.ReflectionHelpers.callStaticMethod(OctaMedLoader.class, "convertEffect",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, effect),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 5),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false));
            assertEquals((effect == 0x1a ? 0xea00 : 0xeb00) | 5, value);
        }
    }

    @Test
    public void theSynthStepsThroughAVolumeTableAndDelaysANoteFor1F() {
        WavetableInstrument synth = new WavetableInstrument(0, 2, false);
        synth.allocTable(1, 3);
        synth.getTable(1)[1] = 127;
        synth.allocLowBuffer(4);
        synth.lowBuffer = new byte[] {(byte) 0xF5, 1, (byte) 0xF1, 100};
        synth.allocHighBuffer(1);
        // The envelope starts at 0, and each volume is read after a tick, so the four reads must
        // alternate 64 and 32.
        ChannelState state = new ChannelState();
        state.setInstrument(synth);
        state.startEnvelope(0);
        int[] volumes = new int[4];
        for (int i = 0; i < volumes.length; i++) {
            state.tick();
            volumes[i] = state.getVolume();
        }
        assertEquals("[64, 32, 64, 32]", java.util.Arrays.toString(volumes));

        ByteInstrument sample = new ByteInstrument(0, 64);
        java.util.Arrays.fill(sample.getData(), (byte) 100);
        // One instrument of 64 bytes, all set to 100, means any nonzero output must come from this
        // note.
        TrackPlayer player = new TrackPlayer(PitchTable.computeClockRate(44100, true), 64, 64);
        player.processRow(PackedCell.pack(37, 0, 0x1F, 0x21), new Instrument[] {sample});
        int[] left = new int[32];
        int[] right = new int[32];
        // Right after processRow, 32 rendered frames still end in 0, so the 0x1F effect holds the
        // note back.
        player.render(left, right, 0, 32, false);
        assertEquals(0, left[31]);
        // After three ticks the note sounds, and the private lastPendingNote field still holds 37.
        player.tick(false);
        player.tick(false);
        player.tick(false);
        player.render(left, right, 0, 32, false);
        assertTrue(left[31] != 0);
        assertEquals(37, (int) org.robolectric.util.ReflectionHelpers.getField(player, "lastPendingNote"));
    }

    @Test
    public void periodsFollowTheAmigaTable() {
        // Note 25 gives 85600 and note 37 gives 42800, so twelve notes up halves the period; a
        // fine-tune of 7 shortens it and -8 lengthens it.
        assertEquals(85600, PitchTable.periodForNote(25, 0));
        assertEquals(42800, PitchTable.periodForNote(37, 0));
        assertTrue(PitchTable.periodForNote(37, 7) < 42800 && PitchTable.periodForNote(37, -8) > 42800);
        // 42000 snaps to 42800, the nearest period in the table.
        assertEquals(42800, PitchTable.nearestNotePeriod(42000));
        assertTrue(PitchTable.clampPeriod(-5) > 0);
        // Negative periods clamp to a positive value, and overlarge ones clamp to the period of
        // note 1.
        assertEquals(PitchTable.periodForNote(1, 0), PitchTable.clampPeriod(Integer.MAX_VALUE));
        assertEquals(5270959, PitchTable.computeClockRate(44100, true));
    }
}
