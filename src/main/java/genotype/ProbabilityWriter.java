/*
 * Writes GenotypeProbs rows in the .gprobs layout. The header is emitted lazily from the first
 * row's sample ids, so later rows are assumed to have those same samples. Only whether the header
 * is done is remembered; the caller opens, flushes and closes the PrintWriter.
 */
package genotype;

import java.io.PrintWriter;
import java.text.DecimalFormat;

/**
 * Writes genotype probabilities in the tab-delimited .gprobs layout: a header
 * "marker alleleA alleleB" followed by each sample id three times, then a row per marker with the
 * marker id, its alleles and the probabilities of each sample.
 */
public final class ProbabilityWriter {

    private final DecimalFormat format;
    private boolean headerWritten;

    /**
     * @param format the format of the probabilities
     * @param headerWritten {@code false} if the first call to {@link #write} is to write the
     * header line before its row
     */
    public ProbabilityWriter(DecimalFormat format, boolean headerWritten) {
        this.format = format;
        // true suppresses the header altogether, so rows can be appended after a header that is
        // already written.
        this.headerWritten = headerWritten;
    }

    public void write(GenotypeProbs probs, PrintWriter out) {
        if (!headerWritten) {
            out.print("marker\talleleA\talleleB");
            for (String id : probs.getSampleIds()) {
                // Each id is repeated once per genotype, three times for two alleles, so header
                // columns line up with the probabilities written below.
                for (int g = 0; g < probs.getGenotypeCount(); ++g) {
                    out.print('\t');
                    out.print(id);
                }
            }
            out.println();
            headerWritten = true;
        }
        out.print(probs.getMarkerId());
        for (String allele : probs.getAlleles()) {
            out.print('\t');
            out.print(allele);
        }
        for (double p : probs.getProbabilities()) {
            out.print('\t');
            out.print(format.format(p));
        }
        out.println();
    }
}
