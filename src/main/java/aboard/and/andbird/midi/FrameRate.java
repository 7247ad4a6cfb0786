/*
 * Maps the frame-rate codes 0 to 3 to constants. fromCode returns null for any other code, so
 * callers can receive a null rate.
 */
package aboard.and.andbird.midi;

public enum FrameRate {
	FRAME_RATE_24(0),
	FRAME_RATE_25(1),
	FRAME_RATE_30_DROP(2),
	FRAME_RATE_30(3);

	public final int code;

	FrameRate(int code) {
		this.code = code;
	}

	public static FrameRate fromCode(int code) {
		FrameRate result;

		switch (code) {
			case 0:  result = FRAME_RATE_24; break;
			case 1:  result = FRAME_RATE_25; break;
			case 2:  result = FRAME_RATE_30_DROP; break;
			case 3:  result = FRAME_RATE_30; break;
			default: result = null; break;
		}

		return result;
	}
}
