package calling;

import java.util.Arrays;

/**
 * This class accumulates, per genotype, weighted sums of the allele A and allele B signals
 * and of their products, from which weighted means and covariances are derived.
 *
 */
public final class SignalStats {

  private final int genotypeCount, sampleCount;
  private final double[] sumW, sumA, sumB, sumAA, sumAB, sumBB;

  /**
   * Constructor.
   * @param signals sample-indexed, {alleleA,alleleB} values observed for a single marker.
   *        Any sample with a NaN signal is ignored.
   * @param weights sample-ordered, genotype-indexed weights
   *        (i.e. one set of weights per sample).
   * @throws IllegalArgumentException if the signals array is zero length or has an odd number of elements,
   *         or if weights.length is not a multiple of the number of samples
   */
  public SignalStats(final double[] signals, final double[] weights) {
    // The zero-sample check comes before the modulo check, which would otherwise divide by zero.
    if ( (signals.length% 2) != 0) {
      throw new IllegalArgumentException("(signals.length % 2) != 0: "+signals.length);
    }
    if ( (signals.length / 2) == 0) {
      throw new IllegalArgumentException("signals.length==0");
    }
    if ( (weights.length % (signals.length / 2)) != 0) {
      throw new IllegalArgumentException("(weights.length % (signals.length/2)) != 0 :"+weights.length+" "+signals.length/2);
    }
    // The genotype count is inferred from sizes: 8 signal values (4 samples) with 12 weights give
    // 3 genotypes.
    this.genotypeCount = weights.length / (signals.length / 2);
    this.sampleCount = signals.length / 2;
    this.sumW = new double[genotypeCount];
    this.sumA = new double[genotypeCount];
    this.sumB = new double[genotypeCount];
    this.sumAA = new double[genotypeCount];
    this.sumAB = new double[genotypeCount];
    this.sumBB = new double[genotypeCount];
    int i = 0;
    // Weights are sample-major, genotypeCount per sample. i advances two signal values per sample.
    for (int idx=0; idx < weights.length; idx+=this.genotypeCount) {
      final double a = signals[i++];
      final double b = signals[i++];
      // A NaN sample is skipped entirely, including its weights, so it adds nothing to sumW.
      if (!Double.isNaN(a) && !Double.isNaN(b)) {
        for (int j = 0; j < genotypeCount; ++j) {
          sumW[j] += weights[idx + j];
          sumA[j] += a * weights[idx + j];
          sumB[j] += b * weights[idx + j];
          sumAA[j] += a * a * weights[idx + j];
          sumAB[j] += a * b * weights[idx + j];
          sumBB[j] += b * b * weights[idx + j];
        }
      }
    }
    assert(i == signals.length);
  }

  /** Returns genotype-indexed sum of weights over all samples. */
  public final double getWeightSum(final int i) {
    return sumW[i];
  }

  /** Returns 2-element array for allele A and allele B mean of signals, weighted by specified genotype. */
  public final double[] getMeanSignals(final int i) {
    final double[] x = new double[2];
    // A zero weight sum gives NaN (0/0) or an infinite mean.
    x[0] = sumA[i] / sumW[i];
    x[1] = sumB[i] / sumW[i];
    return x;
  }

  /**
   * Returns natural 2x2 covariances of 2-element array of signals,
   * weighted by specified genotype.
   * <p>
   * Derived elements are:
   * <ol>
   * <li/><tt>var_a = frac_sum_a2-(mean_a*mean_a)</tt>
   * <li/><tt>cov_ab = frac_suma_sumb-(mean_a*mean_b)</tt>
   * <li/><tt>var_b  = frac_sum_b2-(mean_b*mean_b)</tt>
   * </ol>
   * @param i genotype index
   * @return double[2][2] covariance matrix
   */
  public final double[][] getCovariance(final int i) {
    // The result divides by the weight sum, not the sum minus one. Example: A values 1 and 3, each
    // with weight 1, give sumW=2, sumA=4, sumAA=10, and va=(10-16/2)/2=1.
    final double wi = sumW[i];
    final double va = (sumAA[i] - sumA[i] * sumA[i] / wi) / wi;
    final double cov_ab = (sumAB[i] - sumA[i] * sumB[i] / wi) / wi;
    final double vb = (sumBB[i] - sumB[i] * sumB[i] / wi) / wi;
    final double[][] c = new double[2][2];
    c[0][0] = va;
    c[0][1] = cov_ab;
    c[1][0] = cov_ab;
    c[1][1] = vb;
    return c;
  }

  public final String toString() {
    final String eol = System.getProperty("line.separator");
    final StringBuilder buf = new StringBuilder(500);
    buf.append("n=");
    buf.append(sampleCount);
    buf.append(" nGenotypes=");
    buf.append(genotypeCount);
    buf.append(" sumW=");
    buf.append(Arrays.toString(sumW));
    buf.append(eol);
    buf.append("sumA=");
    buf.append(Arrays.toString(sumA));
    buf.append(" sumB=");
    buf.append(Arrays.toString(sumB));
    buf.append(eol);
    buf.append("sumAA=");
    buf.append(Arrays.toString(sumAA));
    buf.append(eol);
    buf.append("sumAB=");
    buf.append(Arrays.toString(sumAB));
    buf.append(eol);
    buf.append("sumBB=");
    buf.append(Arrays.toString(sumBB));
    buf.append(eol);
    return buf.toString();
  }


}
