package haplotype;

import java.util.Comparator;

/**
 * Orders records by child ascending, then by haplotype count descending. Records that tie on both
 * compare as equal, and Arrays.sort on objects keeps their input order.
 */
final class HaplotypeComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        Haplotype r1 = (Haplotype) o1;
        Haplotype r2 = (Haplotype) o2;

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
