/*
 * Contract for one module format: its name, a content test, a loader.
 */
package aboard.and.andbird.tracker.format;

import aboard.and.andbird.tracker.Song;

public interface FormatDetector {

	public String getName();

  public boolean matches(byte[] data);
  
  public Song load(byte[] data);
	
}
