/*
 * Builds a GenotypeCaller from 30 synthetic samples whose signals cluster by genotype, then checks
 * its formatted line and the per-sample genotype probabilities it returns.
 */
package calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import genotype.GenotypeProbs;
import org.junit.Test;

public class GenotypeCallerTest {

  /** 30 samples, half AA and half AB, none BB; the last sample's signals are missing. */
  @Test
  public void genotypesWithLittleWeightGetUniformDensity() {
    int n = 30;
    String[] ids = new String[n];
    double[] signals = new double[2 * n];
    double[] probs = new double[3 * n];
    for (int s = 0; s < n; ++s) {
      ids[s] = "s" + s;
      // Even samples get the first genotype and odd ones the second, 15 each, so the third
      // genotype has no weight; sample 29 is odd.
      int g = s % 2;
      signals[2*s] = (g == 0 ? 1.0 : 0.6) + 0.01 * (s % 5);
      signals[2*s+1] = (g == 0 ? 0.1 : 0.6) + 0.01 * (s % 3);
      probs[3*s + g] = 1.0;
    }
    // Indices 58 and 59 are both signals of sample 29.
    signals[2*n-2] = signals[2*n-1] = Double.NaN;
    String[] alleles = {"A", "G"};
    GenotypeCaller caller = new GenotypeCaller(new SignalsData("rs1", alleles, ids, signals),
        new GenotypeProbs("rs1", alleles, ids, probs), new CallOptions(new String[] {"out=x"}),
        new double[] {0.5, 0.4, 0.1});
    String line = caller.formatLine();
    assertTrue(line, line.contains("\tAA\t10.0\t") && line.contains("\tBB\tuniform\t"));
    GenotypeProbs like = caller.getGenotypeProbs();
    // Index 3n - 1 = 89 is sample 29's third genotype; with no signals, all three genotypes come
    // out equal.
    assertEquals(1.0 / 3, like.getProbability(3*n - 1), 1e-12);
    assertTrue(like.getProbability(0) > 0.99);
  }
}
