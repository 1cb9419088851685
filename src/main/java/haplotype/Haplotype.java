package haplotype;

import util.IoUtil;
import util.TabSplitter;

public final class Haplotype {

    private String marker = null;
    private int level = Integer.MIN_VALUE;
    private int parent = -1;
    private int child = -1;
    private String allele = null;
    private int[] haplotypeIds = null;



    public final String getMarker() {
        return marker;
    }

    public final int getLevel() {
        return level;
    }

    public final int getParent() {
        return parent;
    }

    public final int getChild() {
        return child;
    }

    public final String getAllele() {
        return allele;
    }

    /**
     * Returns the number of haplotypes.
     *
     * @return the number of haplotypes
     */
    public final int getHaplotypeCount() {
        return haplotypeIds.length;
    }

    /**
     * Returns the haplotype-id of the specified haplotype.  The specified
     * haplotype must be in the range, {@code 0 <= index < getHaplotypeCount()}.
     *
     * @param index the index of the haplotype
     *
     * @return the haplotype-id of the specified haplotype
     */
    public final int getHaplotypeId(int index) {
        return haplotypeIds[index];
    }



    /**
     * Constructs a {@code Haplotype} instance.  The specified
     * string is parsed and used to initialize the corresponding fields.
     * The string must contain at least 7 columns specifying: the
     * tree level, marker, parent, child, allele,
     * haplotype count, and a haplotype id.  Additional haplotype ids may be
     * specified in the columns following the initial 7 columns.
     * The value of the haplotype count, stored in column 6, must be correct.
     *
     * @param line a haplotype tree line
     *
     * @throws IllegalArgumentException if the format of the line is incorrect
     */
    public Haplotype(String line) {
        // Parsing errors from Integer.parseInt surface as NumberFormatException, which is a
        // subclass of IllegalArgumentException.
        String[] field = TabSplitter.split(line);

        if ( field.length < 7 ) {
            throw new IllegalArgumentException("Expected at least 7 fields "
                    + "in line "+line);
        } else if ( field.length-6 != Integer.parseInt(field[5]) ) {
            throw new IllegalArgumentException("Expected "+field[5]
                    +" sequences: "+(field.length-6));
        }

        this.level = Integer.parseInt(field[0]);
        this.marker = field[1];
        this.parent = Integer.parseInt(field[2]);
        this.child = Integer.parseInt(field[3]);
        this.allele = field[4];
        // Because of the check above, getHaplotypeCount() always equals the value that was given
        // in column 6.
        this.haplotypeIds = IoUtil.parseInts(field, 6, field.length); // columns 6 through n-1
    }


    /**
     * Writes the same tab-separated column layout that the constructor parses. The count column is
     * recomputed from the stored ids.
     */
    @Override
    public final String toString() {
        final String delim = "\t";
        StringBuilder sb = new StringBuilder();
        sb.append(level);
        sb.append(delim);
        sb.append(marker);
        sb.append(delim);
        sb.append(parent);
        sb.append(delim);
        sb.append(child);
        sb.append(delim);
        sb.append(allele);
        sb.append(delim);
        sb.append(haplotypeIds.length);
        for (int i=0; i < haplotypeIds.length; ++i) {
            sb.append(delim);
            sb.append(haplotypeIds[i]);
        }
        return sb.toString();
    }

}
