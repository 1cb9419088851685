/*
 * Evaluates a bivariate t density, reusing a GaussianDensity for the Mahalanobis distance and the
 * normalising constant, so only the tail shape differs.
 */
package calling;

/**
 * Bivariate Student t density with the specified centre, scale matrix and degrees of freedom.
 * In two dimensions the density is (1 + q/df)^(-(df+2)/2) / (2 pi sqrt(det)), where q is the
 * squared Mahalanobis distance from the centre.
 */
public final class StudentTDensity implements Density {

  private final GaussianDensity shape;
  private final double df;

  public StudentTDensity(final double[] mean, final double[][] cov, final double df) {
    this.shape = new GaussianDensity(mean, cov);
    this.df = df;
  }

  @Override
  public final double density(final double[] x) {
    // At the centre the distance is 0, so the result equals the Gaussian peak; df must be
    // positive.
    return shape.peak() * Math.pow(1.0 + shape.distance(x) / df, -(df + 2.0) / 2.0);
  }

  @Override
  public final String getKind() { return "studentT"; }
}
