package aboard.and.andbird.tracker.synth;

/**
 * A voice that fills a short buffer and can be advanced, reset or released.
 */
public interface Voice {

	int getLength();
	
	void fill(short[] buffer);
	
	void advance();
	
	void reset();
	
	void release();
}
