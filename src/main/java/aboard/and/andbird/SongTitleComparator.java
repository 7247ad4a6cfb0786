/*
 * Orders EventItem objects by their clock strings using a Collator for the default locale, so the
 * order follows that locale's rules rather than raw character codes.
 */
package aboard.and.andbird;

import java.text.Collator;
import java.util.Comparator;

class SongTitleComparator implements Comparator
{
	private final Collator collator = Collator.getInstance();
    public int compareSongs(final EventItem song1, final EventItem song2)
    {
    	return this.collator.compare(song1.clock, song2.clock);
    }
	
	@Override
	public int compare(Object obj1, Object obj2) {
		return compareSongs((EventItem) obj1, (EventItem) obj2);
	}
}
