/*
 * Evaluates a bivariate normal density. The inverse covariance and the normalising constant are
 * computed once, so each density call costs only a quadratic form and one exponential.
 * StudentTDensity reuses its distance and peak.
 */
package calling;

/**
 * Bivariate normal density with the specified mean and covariance matrix.
 */
public final class GaussianDensity implements Density {

  private final double[] mean;
  /** Elements of the inverse covariance matrix: {a, b, d} for [[a, b], [b, d]]. */
  private final double invAA, invAB, invBB;
  /** 1 / (2 pi sqrt(det)), the density at the mean. */
  private final double norm;

  public GaussianDensity(final double[] mean, final double[][] cov) {
    this.mean = mean.clone();
    // The covariance must be positive definite and symmetric, since invAB reads only cov[0][1];
    // with the identity matrix, det is 1, the inverse is the identity and norm is 1/(2π).
    final double det = cov[0][0]*cov[1][1] - cov[0][1]*cov[1][0];
    this.invAA = cov[1][1] / det;
    this.invAB = -cov[0][1] / det;
    this.invBB = cov[0][0] / det;
    this.norm = 1.0 / (2.0 * Math.PI * Math.sqrt(det));
  }

  /** Returns the squared Mahalanobis distance of {@code x} from the mean. */
  final double distance(final double[] x) {
    final double a = x[0] - mean[0];
    final double b = x[1] - mean[1];
    return a*a*invAA + 2.0*a*b*invAB + b*b*invBB;
  }

  /** Returns the density at the mean. */
  final double peak() {
    return norm;
  }

  @Override
  public final double density(final double[] x) {
    return norm * Math.exp(-0.5 * distance(x));
  }

  @Override
  public final String getKind() { return "gaussian"; }
}
