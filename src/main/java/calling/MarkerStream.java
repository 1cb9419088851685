/*
 * Walks the signal and genotype-probability files of every cohort in lockstep, yielding one
 * CohortData per marker. Each file is an Input that parses its header once, chooses which sample
 * columns to keep, skips excluded markers and checks field counts. readNext pulls one row from
 * every Input and pairs the rows of each cohort. The stream holds all readers open until close()
 * is called. Because the constructor already reads the first marker, format errors in the first
 * data rows surface at construction.
 */
package calling;

import genotype.GenotypeProbs;
import util.LineIterator;
import util.NameSet;
import util.TabSplitter;
import util.TextFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Reads the .signals and .gprobs files of all cohorts in step, one marker at a time. Cohort c is
 * the c-th signals file with the c-th gprobs file. Reading runs one marker ahead, so hasNext()
 * only has to test for null.
 */
public final class MarkerStream {

  /** The signals file of cohort c is at index 2c, its gprobs file at 2c+1. */
  private final Input[] inputs;
  private CohortData next;

  /**
   * @param signals the .signals file of each cohort
   * @param gprobs the .gprobs file of each cohort
   * @param columns sample ids
   * @param excludedMarkers ids of markers that are skipped in every file
   * @param keepColumns whether a sample is read when {@code columns} holds its id, or when it
   * does not
   */
  public MarkerStream(final File[] signals, final File[] gprobs, final NameSet columns,
                      final NameSet excludedMarkers, final boolean keepColumns) {
    // The array is sized from signals, and gprobs[c] is read for every signals index, so both
    // arrays are expected to have one entry per cohort.
    this.inputs = new Input[2 * signals.length];
    for (int c = 0; c < signals.length; ++c) {
      // Signals files carry two values per sample (A and B) and gprobs files three (one per
      // genotype), which sets the column stride each Input uses.
      inputs[2*c] = new Input(signals[c], 2, columns, keepColumns, excludedMarkers);
      inputs[2*c+1] = new Input(gprobs[c], 3, columns, keepColumns, excludedMarkers);
    }
    // Reading one marker ahead lets hasNext() answer without I/O and lets next() return a marker
    // that is already parsed.
    this.next = readNext();
  }

  public boolean hasNext() {
    return next != null;
  }

  public CohortData next() {
    if (next == null) {
      throw new NoSuchElementException();
    }
    final CohortData result = next;
    next = readNext();
    return result;
  }

  public void close() {
    for (final Input in : inputs) {
      in.lines.close();
    }
  }

  private CohortData readNext() {
    final String[][] rows = new String[inputs.length][];
    int ended = 0;
    // Every Input is advanced even after one has ended, so all files move in step and ended counts
    // them all.
    for (int i = 0; i < inputs.length; ++i) {
      rows[i] = inputs[i].nextRow();
      if (rows[i] == null) {
        ++ended;
      }
    }
    // All files ending together is the normal finish; only some ending means one file has more
    // non-excluded marker rows than another.
    if (ended == rows.length) {
      return null;
    }
    if (ended > 0) {
      throw new IllegalArgumentException("the .signals and .gprobs files do not list the same markers");
    }
    final int cohorts = inputs.length / 2;
    final SignalsData[] signals = new SignalsData[cohorts];
    final GenotypeProbs[] gprobs = new GenotypeProbs[cohorts];
    for (int c = 0; c < cohorts; ++c) {
      final String[] s = rows[2*c];
      final String[] g = rows[2*c+1];
      // Field 0 is the marker id and fields 1 and 2 are the allele names; each cohort's signals
      // and probabilities keep the sample ids of their own file's header.
      signals[c] = new SignalsData(s[0], Arrays.copyOfRange(s, 1, 3), inputs[2*c].sampleIds,
          inputs[2*c].values(s));
      gprobs[c] = new GenotypeProbs(g[0], Arrays.copyOfRange(g, 1, 3), inputs[2*c+1].sampleIds,
          inputs[2*c+1].values(g));
    }
    return new CohortData(signals, gprobs);
  }

  /**
   * One input file: a header "marker alleleA alleleB" followed by each sample id once per value,
   * then a row per marker with its id, its two alleles and the values of each sample.
   */
  private static final class Input {
    private final File file;
    private final LineIterator<String> lines;
    private final int valuesPerSample;
    private final NameSet excludedMarkers;
    private final int fieldCount;
    private final String[] sampleIds;
    /** The first column of each sample that is read. */
    private final int[] columns;

    Input(final File file, final int valuesPerSample, final NameSet columnNames,
          final boolean keepColumns, final NameSet excludedMarkers) {
      this.file = file;
      this.lines = TextFiles.open(file);
      this.valuesPerSample = valuesPerSample;
      this.excludedMarkers = excludedMarkers;
      final String[] header = nextFields();
      if (header == null) {
        throw new IllegalArgumentException("file is empty: " + file);
      }
      this.fieldCount = header.length;
      final List<String> ids = new ArrayList<String>();
      final List<Integer> first = new ArrayList<Integer>();
      // Sample ids start at field 3 and repeat once per value, so only the first column of each
      // group is read: for the gprobs header "marker alleleA alleleB s1 s1 s1 s2 s2 s2", s1 and s2
      // are taken from columns 3 and 6.
      for (int col = 3; col < header.length; col += valuesPerSample) {
        // A sample is kept when its membership in columnNames equals keepColumns: with keepColumns
        // false and c1s03 in the set, c1s03 is dropped.
        if (columnNames.contains(header[col]) == keepColumns) {
          ids.add(header[col]);
          first.add(col);
        }
      }
      this.sampleIds = ids.toArray(new String[0]);
      this.columns = first.stream().mapToInt(Integer::intValue).toArray();
    }

    /** Returns the fields of the next non-blank line, or null at the end of the file. */
    private String[] nextFields() {
      while (lines.hasNext()) {
        // Lines are trimmed and blank ones skipped, so empty lines between rows do not count as
        // rows.
        final String line = lines.next().trim();
        if (line.length() > 0) {
          return TabSplitter.split(line);
        }
      }
      return null;
    }

    /** Returns the fields of the next marker that is not excluded, or null at the end. */
    String[] nextRow() {
      String[] row = nextFields();
      // Excluded markers are skipped in each file on its own, so every cohort file loses the same
      // ids and the files stay aligned.
      while (row != null && excludedMarkers.contains(row[0])) {
        row = nextFields();
      }
      // Every row must have exactly as many fields as the header, which keeps the indices in
      // columns valid for values().
      if (row != null && row.length != fieldCount) {
        throw new IllegalArgumentException("expected " + fieldCount + " fields, found "
            + row.length + " for marker " + row[0] + " in " + file);
      }
      return row;
    }

    /** Returns the values of the samples that are read, sample by sample. */
    double[] values(final String[] row) {
      final double[] result = new double[columns.length * valuesPerSample];
      for (int s = 0; s < columns.length; ++s) {
        for (int k = 0; k < valuesPerSample; ++k) {
          // columns[s] + k walks one sample's group: for a gprobs sample taken at column 6, k =
          // 0..2 reads fields 6, 7 and 8 into result[3s..3s+2]; Double.parseDouble accepts "NaN",
          // the missing-signal value.
          result[s*valuesPerSample + k] = Double.parseDouble(row[columns[s] + k]);
        }
      }
      return result;
    }
  }
}
