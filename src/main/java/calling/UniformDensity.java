package calling;

import java.util.Arrays;

/**
 * Uniform density over specified dimensions.
 * <p/>
 * Used for modeling outliers (non-calls, <tt>nc</tt>).
 * <p/>
 * This class is a mathematical model of uniform density, rather than a data capture mechanism.
 * <p/>
 * A range is used to construct the uniform density, rather than discrete density components.
 * No accumulation methods are available, as signals would be required to do the accumulation.
 * 
 */
public final class UniformDensity implements Density {

  private final double[][] support;
  private final double density;

  /**
   * Each bounds row must be a finite {low, high} with low < high. One row is needed per dimension.
   */
  public UniformDensity(final double[][] bounds) {
    if (bounds.length == 0) {
      throw new IllegalArgumentException("support.length==0");
    }
    for (double[] d : bounds) {
      checkFinite(d);
      if (d.length != 2) {
        throw new IllegalArgumentException("expected two-element array: " + Arrays.toString(d));
      }
      if (d[0] >= d[1]) {
        throw new IllegalArgumentException("support array is not increasing: " + Arrays.toString(d));
      }
    }
    // Each row is cloned, so later changes to the caller's arrays do not move the support.
    this.support = new double[bounds.length][];
    for (int i=0; i < bounds.length; ++i) {
      this.support[i] = bounds[i].clone();
    }

    // The density is the reciprocal of the box volume. Bounds {0,2} and {0,5} give area 10 and
    // density 0.1.
    double area = 1;
    for (int i=0; i < bounds.length; ++i) {
      area *= (bounds[i][1] - bounds[i][0]);
    }
    this.density = 1.0 / area;
  }

  private static void checkFinite(final double[] a) {
    for (final double d : a) {
      if (Double.isNaN(d) || Double.isInfinite(d)) {
        throw new IllegalArgumentException("array element must be finite: "+Arrays.toString(a));
      }
    }
  }

  @Override
  public final double density(final double[] x) {
    // The point must have exactly one coordinate per support dimension.
    if (x.length != support.length) {
      throw new IllegalArgumentException("x.length=" + x.length + " != dimension()=" + support.length);
    }
    for (int i=0; i < x.length; ++i) {
      // Both bounds are inclusive. Any coordinate outside its range gives density 0.
      if ( (x[i] < support[i][0]) || (x[i] > support[i][1]) ) {
        return 0.0;
      }
    }
    return density;
  }

  @Override
  public final String getKind() { return "uniform"; }

  public final String toString() {
    final String eol = System.getProperty("line.separator");
    final StringBuilder buf = new StringBuilder();
    for (int i = 0; i < support.length; ++i) {
      buf.append("dim ");
      buf.append(i);
      buf.append(": ");
      buf.append(Arrays.toString(support[i]));
      buf.append(eol);
    }
    buf.append("value: ");
    buf.append(density);
    return buf.toString();
  }
}
