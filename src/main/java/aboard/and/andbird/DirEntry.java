package aboard.and.andbird;

/**
 * One row of TabManager's directory list: a() the type (0 a directory or "..", 1 and up a music
 * file type), b() the name without its path, c() the size in bytes.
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

    int a() {
        return type;
    }

    String b() {
        return name;
    }

    long c() {
        return size;
    }
}
