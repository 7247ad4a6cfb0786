package aboard.and.andbird;

import aboard.and.andbird.midi.MidiEvent;
import aboard.and.andbird.midi.MidiUtil;
import aboard.and.andbird.midi.TempoEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * MIDI file with multiple tracks
 *
 */
public class MidiFile {

	private int format;
	public int trackCount;
	public int ticksPerBeat;
	public ArrayList tracks;
	
	public TreeSet events;
	
	public static final byte[] headerMagic = new byte[] {
		'M', 'T', 'h', 'd'
	};
	
	public MidiFile() {
		this(480);
	}
	
	/**
	 * @param ticksPerBeat Ticks per beat
	 */
	public MidiFile(int ticksPerBeat) {
		this ( ticksPerBeat, new ArrayList() );
	}
	
	/**
	 * @param ticksPerBeat Ticks per beat
	 * @param track        ArrayList of tracks contained in the MIDI file
	 */
	public MidiFile (int ticksPerBeat, ArrayList track) {
		// A negative ticks-per-beat value falls back to 480.
		this.ticksPerBeat = ticksPerBeat < 0 ? 480 : ticksPerBeat;
		tracks = track != null ? track : new ArrayList();
		trackCount = tracks.size();
		// Format 1 is used when there is more than one track, otherwise format 0.
		format = trackCount > 1 ? 1 : 0; // Set format type according to track length
	}
	
	/**
	 * @param file MIDI File
	 * @throws IOException
	 */
	public MidiFile(final AndBird bird , File file) throws IOException {
		this (bird, new FileInputStream(file));
	}
	
	/**
	 * @param inputStream MIDI file input stream
	 * @throws IOException
	 */
	public MidiFile(final AndBird bird, InputStream inputStream) throws IOException {
		BufferedInputStream bufferedStream; 
		bufferedStream = new BufferedInputStream(inputStream);
		byte[] startIdent = new byte[14]; 
		// This set collects the tempo events of every track. MidiTrack adds to it while reading.
		events = new TreeSet();
		
		// The header layout is "MThd", a 4-byte length, then three 2-byte big-endian values at
		// offsets 8, 10 and 12: format, track count and division.
		bufferedStream.read(startIdent);
		
		this.readHeader(startIdent);
		this.tracks = new ArrayList();
		
		for (int i = 0; i < trackCount; ++i) {
			tracks.add(new MidiTrack(bird, i, events, bufferedStream));
		}
		// A header without "MThd" sets trackCount to 0, so no tracks are read and construction
		// fails here.
		if (trackCount == 0) throw new IOException ();
	}
	
	/**
	 * Read the MIDI file header
	 * @param midiHeader First 14 bytes of the file
	 */
	private void readHeader(byte[] midiHeader) {
		if (!MidiUtil.regionEquals(midiHeader, headerMagic, 0, 4)) {
			this.format = 0;
			this.trackCount = 0;
			this.ticksPerBeat = 480;
		} else {
			this.format = MidiUtil.readBigEndian(midiHeader, 8, 2);
			this.trackCount = MidiUtil.readBigEndian(midiHeader, 10, 2);
			this.ticksPerBeat = MidiUtil.readBigEndian(midiHeader, 12, 2);
		}
	}
	
	/**
	 * Converts ticks to time (in milliseconds), according to 
	 * the division and tempo of the MIDI file.
	 * @param tick Current tick, as read from the MIDI file
	 * @return     Time value in milliseconds
	 */
	public long ticksToMillis(long tick) {
		
		Iterator iterator = events.iterator();
		// Without tempo events, the whole span uses the default 500000 microseconds per quarter
		// note.
		if(events.size()== 0)
			return (MidiUtil.ticksToMillis(tick, 500000, this.ticksPerBeat));
		long ticksLeft = tick;
		long ticks = 0;
		int curTempo = 500000;
		long millis = 0;
			
		// Walks the tempo changes in set order, converting each span at the tempo in effect before
		// that change.
		while(iterator.hasNext()) {
			MidiEvent midiEvent = (MidiEvent) iterator.next();
			
			// A tempo change at exactly this tick does not affect the result.
			if(midiEvent.getTick() >= tick)
				break;
			millis += MidiUtil.ticksToMillis(midiEvent.getTick() - ticks, curTempo, this.ticksPerBeat);
			ticksLeft -= midiEvent.getTick() - ticks;
			
			ticks = midiEvent.getTick();
			// The cast holds because MidiTrack adds only TempoEvent instances to this set.
			curTempo = ((TempoEvent)midiEvent).getTempo();
		}

		millis += MidiUtil.ticksToMillis(ticksLeft, curTempo, this.ticksPerBeat);
		return millis;
	}
	/**
	 * Returns iterator of MIDI events for the specified track
	 * @param track Current track
	 * @return      Iterator of MIDI events
	 */
	public Iterator getTrackEvents( int track ) {

		// Iterates the track's events in TreeSet order. The index must be below trackCount.
		Iterator iterator = ((MidiTrack) tracks.get(track)).events.iterator();

		return iterator;
		
	}
}
