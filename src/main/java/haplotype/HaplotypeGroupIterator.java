/*
 * Splits a sorted copy of a record array into groups that share a child index, returning one array
 * per group. Sorting with HaplotypeComparator means groups arrive in ascending child order, with
 * each group's records by descending haplotype count. The caller's array keeps its order. advance
 * marks the current group as the range from groupStart up to nextIndex.
 */
package haplotype;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class HaplotypeGroupIterator implements Iterator<Haplotype[]> {

    private Haplotype[] records = null;
    private int groupStart = -1;
    private int nextIndex = 0;


    public HaplotypeGroupIterator(Haplotype[] records) {

        // make own copy of records and sort based on child and descending
        // number of haplotypes
        this.records = new Haplotype[records.length];
        System.arraycopy(records, 0, this.records, 0, records.length);
        Arrays.sort(this.records, new HaplotypeComparator());

        // find first group
        this.advance();
    }

    @Override
    public final boolean hasNext() {
        // advance always moves nextIndex at least one past groupStart, so after the last group it
        // equals length + 1 and this test fails. An empty input therefore yields no groups.
        return nextIndex <= this.records.length;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    private void advance() {
        int child;
        groupStart = nextIndex;
        nextIndex++;

        if (groupStart < records.length) {
            child = records[groupStart].getChild();
            while (nextIndex < records.length
                    && records[nextIndex].getChild() == child) {
                nextIndex++;
            }
        }
    }


    @Override
    public final Haplotype[] next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        }

        // copy current group, then set up next group
        Haplotype[] result = new Haplotype[nextIndex - groupStart];
        System.arraycopy(records, groupStart, result, 0, result.length);
        this.advance();

        return result;
    }

}
