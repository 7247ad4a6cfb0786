/*
 * Channel event of type 8. readChannelEvent builds it for status 0x8n.
 */
package aboard.and.andbird.midi;

public class NoteOffEvent extends ChannelEvent {
	public NoteOffEvent(long tick, long duration, int channel, int note, int velocity) {
		super(tick, duration, 8, channel, note, velocity);
	}
}
