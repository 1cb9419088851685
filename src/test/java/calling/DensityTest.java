/*
 * Checks GaussianDensity and StudentTDensity against closed-form values for one two-dimensional
 * mean and covariance.
 */
package calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DensityTest {

  private static final double[] MEAN = {1.0, 2.0};
  private static final double[][] COV = {{0.04, 0.01}, {0.01, 0.09}};
  /** 1 / (2 pi sqrt(det)), with det = 0.0035. */
  private static final double PEAK = 1.0 / (2.0 * Math.PI * Math.sqrt(0.0035));

  @Test
  public void gaussianDensity() {
    Density g = new GaussianDensity(MEAN, COV);
    assertEquals(PEAK, g.density(MEAN), 1e-9);
    // x - mean = (0.2, 0): the squared distance is 0.04 * 0.09 / 0.0035
    assertEquals(PEAK * Math.exp(-0.5 * 0.04 * 0.09 / 0.0035), g.density(new double[] {1.2, 2.0}), 1e-9);
  }

  @Test
  public void studentTDensity() {
    double[] x = {1.5, 2.0};
    Density t = new StudentTDensity(MEAN, COV, 10);
    // For x - mean = (0.5, 0) the squared Mahalanobis distance is 0.25 times the inverse
    // covariance's top-left entry, 0.09 / det.
    double q = 0.25 * 0.09 / 0.0035;
    assertEquals(PEAK, t.density(MEAN), 1e-9);
    // With 2 dimensions and 10 degrees of freedom the exponent is -(10 + 2) / 2 = -6, and the
    // normalizing constant at the mean equals PEAK.
    assertEquals(PEAK * Math.pow(1 + q / 10, -6), t.density(x), 1e-9);
    assertTrue(t.density(x) > new GaussianDensity(MEAN, COV).density(x));
  }
}
