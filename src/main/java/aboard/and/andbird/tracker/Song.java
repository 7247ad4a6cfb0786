/*
 * Plain container for a loaded module's patterns, instruments, order table and playback settings,
 * with each of its channels starting at volume 64.
 */
package aboard.and.andbird.tracker;

import java.util.Arrays;

public final class Song {

	public final int channelCount;
	public final int[] channelVolumes;
	public Grid[] patterns;
	public Instrument[] instruments;

	public int length;
	public String title = "";
	public String author = "";
	
	/**
	 * Room for 256 order entries, independent of length.
	 */
	public int[] orderTable = new int[256];
	public int volume = 64;
	public boolean looping = false;
	public int tempo = 125;

	public int position = 0;
	public int rowsPerPattern = 24;
	public int speed = 6;
	public int pattern = 0;
	public boolean flagged = false;
  public String comment = "";

	public Song(int count) {
		channelCount = count;
		channelVolumes = new int[channelCount];
		Arrays.fill(channelVolumes, 64);
	}

}
