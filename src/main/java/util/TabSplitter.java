/*
 * Splits on tabs only, keeping empty fields.
 */
package util;

/**
 * Splits tab-delimited lines into fields. Empty fields between tabs are kept.
 */
public final class TabSplitter {

    private TabSplitter() {
    }

    /** Returns the fields between the tabs of the line. */
    public static String[] split(String line) {
        // Limit -1 keeps trailing empty fields: "a\t\t" gives "a", "" and "".
        return line.split("\t", -1);
    }

    /**
     * Returns at most {@code limit} fields; the last one holds the rest of the line. For example,
     * "m1\t1\tA" with limit 2 gives "m1" and "1\tA".
     */
    public static String[] splitLimit(String line, int limit) {
        // Limits follow String.split, so 0 drops trailing empty fields.
        return line.split("\t", limit);
    }
}
