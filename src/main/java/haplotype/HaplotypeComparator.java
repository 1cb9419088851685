/*
 * Orders haplotype records by child index ascending and, among equal children, by haplotype count
 * descending, so records sharing a child are adjacent with the largest first.
 */
package haplotype;

import java.util.Comparator;

final class HaplotypeComparator implements Comparator<Haplotype> {

    @Override
    public final int compare(Haplotype r1, Haplotype r2) {

        if (r1.getChild() < r2.getChild()) {
            return -1;
        }
        if (r1.getChild() > r2.getChild()) {
            return 1;
        }
        if (r1.getHaplotypeCount() > r2.getHaplotypeCount()) {
            return -1;
        }
        if (r1.getHaplotypeCount() < r2.getHaplotypeCount()) {
            return 1;
        }

        return 0;
    }

}
