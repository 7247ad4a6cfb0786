/*
 * Orders song maps by their "songTitle" string using the default locale's Collator, so titles sort
 * by language rules rather than by raw character codes.
 */
package aboard.and.andbird;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

class TitleComparator implements Comparator {
private final Collator collator = Collator.getInstance();
	
	/* Compares two song maps by their title */
	public int compareTitles(HashMap b1, HashMap b2) {
		return collator.compare((String) b1.get("songTitle"), (String) b2.get("songTitle"));
	}
	@Override
	public int compare(Object a, Object b) {
		return compareTitles((HashMap)a, (HashMap)b);

	}
}
