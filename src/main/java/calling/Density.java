package calling;

/**
 * A probability density function over the two-dimensional (allele A, allele B) signal space.
 */
public interface Density {

  /** Returns the density at the point {@code x}. */
  double density(double[] x);

  /** Returns the name of the kind of density, such as "uniform". */
  String getKind();
}
