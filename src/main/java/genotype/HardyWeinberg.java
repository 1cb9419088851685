/*
 * Computes an exact Hardy-Weinberg p-value. It builds relative probabilities of every heterozygote
 * count possible for the observed minor-allele count, then sums those no larger than the observed
 * count's.
 */
package genotype;

/**
 * The exact test of Hardy-Weinberg equilibrium for a biallelic marker.
 */
public final class HardyWeinberg {

    private HardyWeinberg() {
    }

    /**
     * Returns the probability, given the allele counts, of drawing a heterozygote count no more
     * likely than the one observed, or 1.0 when there are no genotypes.
     */
    public static double pValue(int nAA, int nAB, int nBB) {
        int n = nAA + nAB + nBB;
        int rare = Math.min(2 * nAA + nAB, 2 * nBB + nAB);
        if (n == 0) {
            return 1.0;
        }
        // Relative probabilities of each heterozygote count with the parity of the rare allele
        // count, built outward from the most likely count in the middle.
        double[] prob = new double[rare + 1];
        // Starts near the expected heterozygote count rare(2n-rare)/(2n), using a long product so
        // it cannot overflow int; mid is then moved to rare's parity, which heterozygote counts
        // always share: with nAA=1, nAB=2, nBB=7, n is 10, rare is min(4, 16) = 4, and 64/20 = 3
        // becomes 4.
        int mid = (int) ((long) rare * (2 * n - rare) / (2 * n));
        if ((mid % 2) != (rare % 2)) {
            ++mid;
        }
        prob[mid] = 1.0;
        double sum = 1.0;
        for (int het = mid; het > 1; het -= 2) {
            double homRare = (rare - het) / 2;
            double homCommon = n - het - homRare;
            prob[het - 2] = prob[het] * het * (het - 1) / (4.0 * (homRare + 1) * (homCommon + 1));
            sum += prob[het - 2];
        }
        for (int het = mid; het <= rare - 2; het += 2) {
            double homRare = (rare - het) / 2;
            double homCommon = n - het - homRare;
            prob[het + 2] = prob[het] * 4.0 * homRare * homCommon / ((het + 2.0) * (het + 1.0));
            sum += prob[het + 2];
        }
        double p = 0.0;
        for (double x : prob) {
            // Entries of the other parity stay 0 and add nothing; min(1.0, ...) caps rounding
            // excess.
            if (x <= prob[nAB]) {
                p += x;
            }
        }
        return Math.min(1.0, p / sum);
    }
}
