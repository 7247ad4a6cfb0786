/*
 * Represents MIDI channel messages read from a stream and defines how they sort. readChannelEvent
 * reads the data bytes that follow a status byte the caller has already handled. For types 8 and 9
 * it builds NoteOff and NoteOn objects, and for any other type it builds a plain ChannelEvent.
 * compareEvents, reached through compareTo, orders events by tick and duration, then by a type
 * ranking, then by note, velocity and channel.
 */
package aboard.and.andbird.midi;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ChannelEvent extends MidiEvent {
	protected int eventType;
	protected int channel;
	protected int note;
	protected int velocity;

	protected ChannelEvent(long tick, long duration, int eventType, int channel, int note, int velocity) {
		super(tick, duration);

		// The masks keep type and channel to 4 bits and note and velocity to 8 bits. For example,
		// channel 17 becomes 1, and a -1 returned by read at the end of the stream becomes 255.
		this.eventType = eventType & 0xF;
		this.channel = channel & 0xF;
		this.note = note & 0xFF;
		this.velocity = velocity & 0xFF;
	}

	public static ChannelEvent readChannelEvent(long tick, long duration, int eventType, int channel, InputStream is) throws IOException {
		int note = is.read();
		int velocity = 0;
		// Types 0xC and 0xD carry a single data byte, so velocity stays 0 for them. Every other
		// type reads a second byte.
		if (eventType != 0xC && eventType != 0xD) {
			velocity = is.read();
		}

		ChannelEvent t;
		switch (eventType) {
			case 0x8:  t = new NoteOffEvent(tick, duration, channel, note, velocity); break;
			case 0x9:  t = new NoteOnEvent(tick, duration, channel, note, velocity);  break;
			default:   t = new ChannelEvent(tick, duration, eventType, channel, note, velocity);
		}
		return t;
	}

	private static HashMap typeOrder;
	/**
	 * This table is built on the first comparison of two events whose types differ. At the same
	 * tick it puts program and control changes before notes, and Note On before Note Off.
	 */
	private static void initTypeOrder() {
		typeOrder = new HashMap<Integer, Integer>();
		typeOrder.put(0xC, 0);  // Program Change
		typeOrder.put(0xB, 1);  // Control Change
		typeOrder.put(0x9, 2);  // Note On
		typeOrder.put(0x8, 3);  // Note Off
		typeOrder.put(0xA, 4);  // Pressure Change
		typeOrder.put(0xD, 5);  // Pressure Change 1
		typeOrder.put(0xE, 6);  // Bend
	}

	public int getEventType() {
		return eventType;
	}

	public int getChannel() { return channel; }

	public int compareEvents(MidiEvent other) {
		int result = -1;

		// Order: tick, then longer duration first, then after non-channel events but before the
		// end of the track, then type rank, note, velocity and channel.
		if (tick != other.getTick()) {
			result = (tick < other.getTick()) ? -1 : 1;
		} else if (duration.getValue() != other.duration.getValue()) {
			// Equal durations are ruled out above, so this works as a strict comparison: the
			// longer duration sorts first, for example 480 before 240.
			result = (duration.getValue() >= other.duration.getValue()) ? -1 : 1;
		} else if (!(other instanceof ChannelEvent)) {
			result = (other instanceof EndOfTrackEvent) ? -1 : 1;
		} else {
			ChannelEvent ce = (ChannelEvent) other;

			if (eventType != ce.getEventType()) {
				if (typeOrder == null) {
					initTypeOrder();
				}
				int t1 = ((Integer) typeOrder.get(eventType));
				int t2 = ((Integer) typeOrder.get(ce.getEventType()));
				// The lower rank sorts first. For example, Note On (rank 2) against Note Off (rank
				// 3) gives -1. The ranks are distinct, so different types never tie here.
				result = (t1 >= t2) ? 1 : -1;
			} else if (note != ce.note) {
				result = (note < ce.note) ? -1 : 1;
			} else if (velocity != ce.velocity) {
				result = (velocity < ce.velocity) ? -1 : 1;
			} else if (channel != ce.getChannel()) {
				result = (channel < ce.getChannel()) ? -1 : 1;
			} else {
				result = 0;
			}
		}

		return result;
	}

	@Override
	public int compareTo(Object other) {
		return this.compareEvents((MidiEvent) other);
	}
}
