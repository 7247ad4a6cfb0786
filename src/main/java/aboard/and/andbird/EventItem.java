/*
 * Holds one row of the MIDI event list: preformatted clock and time strings, the MidiEvent itself,
 * a text string and the owning AndBird.
 */
package aboard.and.andbird;

import aboard.and.andbird.midi.MidiEvent;

public class EventItem {
	final AndBird bird;
	String clock;
	String time;
	MidiEvent event;
	String text;
	public EventItem(AndBird outer,String Clock, String Time, MidiEvent Event, String Text) {
		//////////////////////////////////////////////////////////////////////////////////////////////////////
        bird = outer;
		clock = Clock;
		time = Time;
		event= Event;
		text = Text;
	}
}
