package aboard.and.andbird;

import java.text.Collator;
import java.util.Comparator;

class DirEntryComparator implements Comparator {
    private final Collator collator = Collator.getInstance();

    /**
     * Entries with equal a() sort by b() using the locale collator. Otherwise the a() values
     * compare as strings, so 10 sorts before 9.
     */
    public int compareEntries(final DirEntry filea, final DirEntry fileb) {
        if (filea.a() == fileb.a()) {
            return collator.compare(filea.b(), fileb.b());
        } else {
            return collator.compare("" + filea.a(), "" + fileb.a());
        }
    }

    @Override
    public int compare(final Object filea, final Object fileb) {
        return compareEntries((DirEntry) filea, (DirEntry) fileb);
    }
}
