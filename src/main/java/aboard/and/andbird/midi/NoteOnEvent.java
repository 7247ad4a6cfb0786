/*
 * Channel event of type 9. It exposes channel, note and velocity, which MidiEvent.toString reads.
 */
package aboard.and.andbird.midi;

public class NoteOnEvent extends ChannelEvent {
	public NoteOnEvent(long tick, long duration, int channel, int note, int velocity) {
		super(tick, duration, 9, channel, note, velocity);
	}
	
	@Override
	public int getChannel() {
		return channel;
	}
	
	public int getNote() {
		return note;
	}

	public int getVelocity() {
		return velocity;
	}
}
