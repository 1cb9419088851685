/*
 * Checks HardyWeinberg.pValue against precomputed exact-test values for several genotype-count
 * triples.
 */
package genotype;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HardyWeinbergTest {

  /** Expected values are sums of the exact heterozygote-count probabilities. */
  @Test
  public void exactTestPValues() {
    assertEquals(1.0390764e-8, HardyWeinberg.pValue(0, 30, 0), 1e-14);
    assertEquals(0.0742194, HardyWeinberg.pValue(10, 10, 10), 1e-7);
    assertEquals(0.0765931, HardyWeinberg.pValue(3, 20, 7), 1e-7);
    // Counts with a single genotype, or with no samples at all, give exactly 1.
    assertEquals(1.0, HardyWeinberg.pValue(0, 0, 5), 1e-12);
    assertEquals(1.0, HardyWeinberg.pValue(0, 0, 0), 0.0);
  }
}
