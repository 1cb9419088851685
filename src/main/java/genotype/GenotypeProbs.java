/*
 * Per-marker, per-cohort table of genotype probabilities laid out sample by sample. The
 * constructors clone every array and the getters hand out copies, so no instance shares its arrays
 * with callers.
 */
package genotype;

/**
 * One marker's genotype probabilities for the samples of one cohort. The values are stored
 * sample by sample, one per genotype: with alleles A and B, sample s has P(AA), P(AB) and P(BB)
 * at indices 3s, 3s+1 and 3s+2.
 */
public final class GenotypeProbs {

    private final String markerId;
    private final String[] alleles;
    private final String[] sampleIds;
    private final double[] values;

    public GenotypeProbs(String markerId, String[] alleles, String[] sampleIds,
            double[] values) {
        this.markerId = markerId;
        this.alleles = alleles.clone();
        this.sampleIds = sampleIds.clone();
        this.values = values.clone();
    }

    /** Returns the same marker and samples as {@code like}, with the specified values. */
    public GenotypeProbs(GenotypeProbs like, double[] values) {
        // Delegates to the main constructor, which clones the arrays again, so the new instance
        // shares no arrays with like.
        this(like.markerId, like.alleles, like.sampleIds, values);
    }

    public String getMarkerId() {
        return markerId;
    }

    public int getAlleleCount() {
        return alleles.length;
    }

    public String[] getAlleles() {
        return alleles.clone();
    }

    public String getAllele(int i) {
        return alleles[i];
    }

    /** Returns the number of unordered genotypes: 3 for two alleles. */
    public int getGenotypeCount() {
        // k(k+1)/2 unordered genotypes: k = 2 gives 3, the stride of the values array.
        return alleles.length * (alleles.length + 1) / 2;
    }

    public String[] getSampleIds() {
        return sampleIds.clone();
    }

    public int getSampleCount() {
        return sampleIds.length;
    }

    /**
     * i is a flat index: sample s, genotype g sits at s * getGenotypeCount() + g.
     */
    public double getProbability(int i) {
        return values[i];
    }

    /** Returns a copy of the values, which the caller may change. */
    public double[] getProbabilities() {
        return values.clone();
    }
}
