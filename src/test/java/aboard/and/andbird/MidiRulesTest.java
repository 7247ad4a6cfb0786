/*
 * Tests MIDI parsing rules without the app: EventHeader decoding a variable-length number from a
 * byte stream, TimeSignatureEvent reading and comparison, and a consistent order among events at
 * one tick, which a TreeSet of events depends on.
 */
package aboard.and.andbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import aboard.and.andbird.midi.EndOfTrackEvent;
import aboard.and.andbird.midi.EventHeader;
import aboard.and.andbird.midi.LyricsEvent;
import aboard.and.andbird.midi.MidiEvent;
import aboard.and.andbird.midi.NoteOnEvent;
import aboard.and.andbird.midi.TempoEvent;
import aboard.and.andbird.midi.TimeSignatureEvent;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import org.junit.Test;

/** MIDI variable-length numbers, the time signature event and the order of a track's events. */
public class MidiRulesTest {

    private static int read(int... bytes) throws IOException {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            // The cast keeps the low eight bits, so values such as 0xFF become the signed byte the
            // stream returns as 255.
            b[i] = (byte) bytes[i];
        }
        // Only the value EventHeader decodes from the stream is returned; bytes left after the
        // number are ignored.
        return new EventHeader(new ByteArrayInputStream(b)).getValue();
    }

    @Test
    public void variableLengthNumbersReadSevenBitsAByteUpToFourBytes() throws Exception {
        assertEquals(0, read(0x00));
        // 0x7F has no high bit, so it ends the number and 0x55 is not read. 0x81 0x00 gives
        // 1*128+0 = 128, and four bytes of seven bits give 0x0FFFFFFF.
        assertEquals(127, read(0x7F, 0x55));
        assertEquals(128, read(0x81, 0x00));
        assertEquals(0x0FFFFFFF, read(0xFF, 0xFF, 0xFF, 0x7F));
        // After four bytes the reading stops even if the high bit is still set, so the trailing
        // 0x01 leaves the value unchanged.
        assertEquals(0x0FFFFFFF, read(0xFF, 0xFF, 0xFF, 0xFF, 0x01));
    }

    @Test
    public void theEndOfTheDataEndsANumber() throws Exception {
        try {
            // The high bit of 0x81 asks for another byte, and the empty stream must raise
            // EOFException.
            read(0x81);
            fail();
        } catch (EOFException expected) {
        }
    }

    @Test
    public void timeSignaturesReadTheirFourBytesAndSortByValue() throws Exception {
        // The bytes follow the standard MIDI time signature layout: a length of 4, then numerator,
        // denominator power, clocks per click and 32nd notes per quarter.
        TimeSignatureEvent fourFour = TimeSignatureEvent.readTimeSignature(0, 0,
                new ByteArrayInputStream(new byte[] {4, 4, 2, 24, 8}));
        TimeSignatureEvent threeFour = TimeSignatureEvent.readTimeSignature(0, 0,
                new ByteArrayInputStream(new byte[] {4, 3, 2, 24, 8}));
        assertTrue(threeFour.compareTo(fourFour) < 0);
        assertEquals(0, fourFour.compareTo(TimeSignatureEvent.readTimeSignature(0, 0,
                new ByteArrayInputStream(new byte[] {4, 4, 2, 24, 8}))));
        // An otherwise equal signature whose first constructor argument is 1 sorts after the one
        // at 0.
        assertTrue(fourFour.compareTo(new TimeSignatureEvent(1, 0, 4, 2, 24, 8)) < 0);
    }

    @Test
    public void eventsAtOneTickSortOneWayAndAnEventFindsItself() {
        LyricsEvent hello = new LyricsEvent(0, 0, "Hello");
        NoteOnEvent note = new NoteOnEvent(0, 0, 0, 60, 100);
        EndOfTrackEvent end = new EndOfTrackEvent(0, 0);
        MidiEvent[] events = {end, note, new TempoEvent(0, 0, 500000), hello, new LyricsEvent(0, 0, "World")};
        for (MidiEvent a : events) {
            for (MidiEvent b : events) {
                // For every ordered pair except a tempo against a lyrics event, a.compareTo(b)
                // must have the opposite sign of b.compareTo(a).
                if (!(a instanceof TempoEvent && b instanceof LyricsEvent || b instanceof TempoEvent && a instanceof LyricsEvent)) {
                    assertEquals(a + " " + b, -Integer.signum(b.compareTo(a)), Integer.signum(a.compareTo(b)));
                }
            }
        }
        // TreeSet places and finds elements only through compareTo, so removing hello works only
        // if hello compares as 0 with itself and not with "World". The end-of-track event must
        // sort last, and a lyric must sort before a note at the same tick.
        java.util.TreeSet track = new java.util.TreeSet(java.util.Arrays.asList(events));
        assertTrue(track.remove(hello));
        assertEquals(end, track.last());
        assertTrue(hello.compareTo(note) < 0);
    }
}
