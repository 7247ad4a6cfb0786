package aboard.and.andbird;

/**
 * One row of TabManager's directory list: the type (0 a directory or "..", 1 and up a music file
 * type), the name without its path and the size in bytes.
 */
class DirEntry {
    final TabManager owner;
    private final int type;
    private final String name;
    private final long size;

    DirEntry(TabManager owner, int type, String name, long size) {
        this.owner = owner;
        this.type = type;
        this.name = name;
        this.size = size;
    }

    int getType() {
        return type;
    }

    String getName() {
        return name;
    }

    long getSize() {
        return size;
    }
}
