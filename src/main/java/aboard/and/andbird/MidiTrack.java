/*
 * Reads one MTrk chunk of a MIDI stream into a sorted set of events. The reading constructor
 * checks the four-byte magic and reads the chunk length. It then loops, reading a delta-time
 * header and then an event and adding the deltas up into absolute ticks, until an end-of-track
 * event is stored. Tempo events also go into a set passed in by the caller, so all tracks built
 * with the same set collect their tempo changes in one place.
 */
package aboard.and.andbird;

import aboard.and.andbird.midi.EndOfTrackEvent;
import aboard.and.andbird.midi.EventHeader;
import aboard.and.andbird.midi.MidiEvent;
import aboard.and.andbird.midi.MidiUtil;
import aboard.and.andbird.midi.TempoEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeSet;

/**
 * Represents one track of a multi-track MIDI file
 * 
 *
 */
public class MidiTrack {

	/**
	 * A TreeSet with no comparator orders events by their own comparison, and events that compare
	 * equal collapse to one entry.
	 */
	public TreeSet events;
	public TreeSet tempoEvents;
	
	private boolean started;  // for reading
	private boolean ended;    // for reading
	private int chunkLength;  // for reading

	
	int microsecondsPerQuarter;
	public int eventCount;
	
	public static final byte[] trackMagic = new byte[] {
		'M', 'T', 'r', 'k'
	};
	
	/** 
	 * Construct an empty track
	 */
	public MidiTrack() {
		events = new TreeSet();
		this.chunkLength = 0;
		this.started = this.ended = false;		
	}
	
	/**
	 * Read track information from a MIDI file
	 * @param track      Track number
	 * @param stream     MIDI file stream
	 * @throws IOException
	 */
	public MidiTrack(final AndBird bird,int track, TreeSet tempoEvent, InputStream stream) throws IOException {
		this();
		EventHeader header;
		this.eventCount = 0;
		this.tempoEvents = tempoEvent;
		byte[] buf = new byte[32];
		stream.read(buf, 0, 4);
		
		// On a wrong magic the track stays empty with eventCount 0, and the four bytes already
		// read stay consumed.
		if (!MidiUtil.regionEquals(buf, trackMagic, 0, 4))
			return;
			
		stream.read(buf, 0, 4);
		this.chunkLength = MidiUtil.readBigEndian(buf, 0, 4);
		long currentTick = 0;
		MidiEvent midiEvent;
		
		// The loop ends only by returning at an end-of-track event. A null event is skipped, but
		// its delta has already been added to currentTick.
		for (;;) {
			header = new EventHeader(stream);
			currentTick += header.getDeltaTime();
			midiEvent = MidiEvent.readEvent(bird, currentTick, header.getDeltaTime(), stream);
			if (midiEvent == null)
				continue;
			
				if (midiEvent !=null){
					 midiEvent.track = track;
				  if (midiEvent.getClass().equals(TempoEvent.class)) 
				  {
					  this.microsecondsPerQuarter = ((TempoEvent)midiEvent).getTempo();
					  System.out.println("TEMPO: "+midiEvent+" MPQN :" + this.microsecondsPerQuarter + " Tick: " + midiEvent.getTick());
					  this.tempoEvents.add(midiEvent);
				  }

				  if (midiEvent.getClass().equals(EndOfTrackEvent.class))
				  {
					  events.add(midiEvent);
					  // eventCount is set only when end-of-track is read.
					  eventCount = events.size();
					  return;
				  }
				events.add(midiEvent); 
				
			}
		}	
	}
}
