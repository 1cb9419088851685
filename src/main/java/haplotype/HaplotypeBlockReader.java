package haplotype;

import util.LineIterator;
import util.TextFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Reads a haplotype tree file and returns its records in blocks, where each block holds
 * consecutive records with the same level. Reading runs one block ahead, so hasNext() only has to
 * test for null.
 */
public class HaplotypeBlockReader implements LineIterator<Haplotype[]> {

    private LineIterator<String> lines = null;   // always on the next input line
    private Haplotype[] nextBlock = null;     // always on next block
    private Haplotype lookahead = null;



    public HaplotypeBlockReader(File file) {
        // open input file and read header line and first data line
        lines = TextFiles.open(file);
        // Throws, after closing the file, if the file is empty, the header differs, or there is
        // no non-blank data line. A successful open therefore always yields at least one block.
        try {
            readHeaderAndFirstRecord();
            assert lookahead != null;
            // read and store first block
            nextBlock = this.readNextBlock();
        }
        catch (RuntimeException e) {
            lines.close();
            throw e;
        }
    }

    private void readHeaderAndFirstRecord() {
        String headerLine, expectedHeader, line;

        if (lines.hasNext()) {
            headerLine = lines.next().trim();
            String delim = "\t";
            StringBuilder sb = new StringBuilder();
            sb.append("Level");
            sb.append(delim);
            sb.append("Marker");
            sb.append(delim);
            sb.append("Parent");
            sb.append(delim);
            sb.append("Child");
            sb.append(delim);
            sb.append("Allele");
            sb.append(delim);
            sb.append("Count");
            sb.append(delim);
            sb.append("Haplotype identifiers...");
            expectedHeader = sb.toString();
            // The header is trimmed first, but then it must match exactly. The columns must be
            // tab-separated and the last one must be the literal text "Haplotype identifiers...".
            if ( ! headerLine.equals(expectedHeader) ) {
                throw new IllegalArgumentException("Header Line does not match: "
                        + headerLine + " : " + expectedHeader);
            }
        }
        else {
            throw new IllegalArgumentException("DAG file is empty");
        }

        // search for next non-empty line and store it in lookahead
        while (lines.hasNext() && lookahead == null) {
            line = lines.next().trim();
            if (! line.equals("")) {
                lookahead = new Haplotype(line);
            }
        }

        // ensure that lookahead is valid
        if (lookahead == null) {
            throw new IllegalArgumentException("missing data in input file");
        }
    }

    @Override
    public boolean hasNext() {
        return this.nextBlock != null;
    }

    @Override
    public final Haplotype[] next() {
        if (this.nextBlock == null) {
            throw new NoSuchElementException();
        }

        Haplotype[] result = this.nextBlock;
        // The block after this one is read now, so that hasNext() stays a plain null check.
        this.nextBlock = this.readNextBlock();
        return result;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void close() {
        this.lines.close();
    }

    // Assumptions:
    // 1. lines with the same level are contiguous in the input
    // 2. fields are correctly formatted (so that parsing lines throws no exception)
    private Haplotype[] readNextBlock() {
        Haplotype record;            // individual record just read
        List<Haplotype> block;        // contains next block
        String line;
        int currentLevel;            // next block contains this level

        // check that next block exists
        if (lookahead == null) {
            return null;
        }

        // Records are added until the level changes. The first record with a different level is
        // kept as the lookahead for the next block. If the same level appears again later in the
        // file, it comes back as a separate block.
        currentLevel = lookahead.getLevel();
        block = new ArrayList<Haplotype>();
        block.add(lookahead);
        lookahead = null;

        while (lookahead == null && lines.hasNext()) {
            line = lines.next().trim();
            // Blank lines are skipped and never end a block.
            if (line.length() != 0) {
                record = new Haplotype(line);
                if (record.getLevel() == currentLevel) {
                    block.add(record);
                }
                else {
                    lookahead = record;
                }
            }
        }

        return block.toArray(new Haplotype[0]);
    }

}
