package aboard.and.andbird.music;

/**
 * One subsong of a module.
 */
public class TrackEntry {
	public String name;

	TrackEntry(String name) {
		this.name = name;
	}
}
