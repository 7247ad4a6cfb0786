package aboard.and.andbird;

import java.text.Collator;
import java.util.Comparator;

class DirEntryComparator implements Comparator {
    private final Collator collator = Collator.getInstance();

    /**
     * Entries of one type sort by name using the locale collator. Otherwise the types compare as
     * strings, so 10 sorts before 9.
     */
    public int compareEntries(final DirEntry filea, final DirEntry fileb) {
        if (filea.getType() == fileb.getType()) {
            return collator.compare(filea.getName(), fileb.getName());
        } else {
            return collator.compare("" + filea.getType(), "" + fileb.getType());
        }
    }

    @Override
    public int compare(final Object filea, final Object fileb) {
        return compareEntries((DirEntry) filea, (DirEntry) fileb);
    }
}
