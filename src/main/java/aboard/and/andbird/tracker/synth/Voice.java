package aboard.and.andbird.tracker.synth;

/**
 * The sink that the player writes 16-bit stereo blocks to at its sample rate, and plays, pauses
 * and stops.
 */
public interface Voice {

	int getSampleRate();
	
	void write(short[] buffer);
	
	void play();
	
	void pause();
	
	void stop();
}
