package calling;

import genotype.GenotypeProbs;
import java.util.Arrays;

/**
 * Immutable data from a cohort of samples referenced in .signals and .gprobs files.
 */
public final class CohortData {
  private final String markerId;
  private final int alleleCount, genotypeCount;
  private final String[] alleles;
  private final GenotypeProbs[] gprobs;
  private final SignalsData[] signals;


  /**
   * Constructor.
   *
   * @param sigData signals data for cohort of samples
   * @param gpData genotype probabilities for cohort of samples
   * @throws NullPointerException if either parameter is null
   * @throws IllegalArgumentException if parameter arrays don't have the same size > 0
   * @throws IllegalArgumentException if the data doesn't pass validation checks (e.g. inconsistent allele sets)
   */
  public CohortData(final SignalsData[] sigData, final GenotypeProbs[] gpData) {
    // Empty arrays pass the length-equality test, so they are rejected here, before
    // validateCohorts reads element 0 of each array.
    if ( sigData.length != gpData.length) {
      throw new IllegalArgumentException("cohorts with signals data: "+sigData.length+" != cohorts with gprobs data: "+gpData.length);
    }
    if ( sigData.length == 0) {
      throw new IllegalArgumentException("sigData.length==0");
    }
    validateCohorts(gpData, sigData);

    // after validation, we can infer these global properties of the marker
    this.markerId = gpData[0].getMarkerId();
    this.alleleCount = gpData[0].getAlleleCount(); // same, by definition, as signals array
    this.genotypeCount = gpData[0].getGenotypeCount();
    this.alleles = gpData[0].getAlleles(); // same, by definition, as signals array

    // The arrays are copied so that later changes to the caller's array slots do not reach this
    // object. The element objects themselves are shared, not copied.
    this.signals = new SignalsData[sigData.length];
    this.gprobs = new GenotypeProbs[gpData.length];
    for (int i=0; i < signals.length; ++i) {
      signals[i] = sigData[i];
      gprobs[i] = gpData[i];
    }
  }

  /**
   * Checks that all cohorts agree with the first gprobs entry; throws for the last conflict found.
   */
  private static void validateCohorts(final GenotypeProbs[] gpData, final SignalsData[] sigData) {
    // Entry 0 is compared with itself and always passes.
    final String markerId = gpData[0].getMarkerId();
    final int alleleCount = gpData[0].getAlleleCount();
    final int genotypeCount = gpData[0].getGenotypeCount();
    final String[] alleles = gpData[0].getAlleles();

    // Every entry is checked, and each conflict overwrites the message. Signals conflicts are
    // checked last, so they win over gprobs conflicts in the message. Nothing is thrown until both
    // loops finish.
    String problem = null;
    for (final GenotypeProbs gp: gpData) {
      if ( !gp.getMarkerId().equals(markerId)) {
        problem = "marker identifier conflict: "+markerId+" != "+gp.getMarkerId();
      }
      if ( gp.getAlleleCount() != alleleCount) {
        problem = "allele count conflict: "+alleleCount+" != "+gp.getAlleleCount();
      }
      if ( gp.getGenotypeCount() != genotypeCount) {
        problem = "genotype count conflict: "+genotypeCount+" != "+gp.getGenotypeCount();
      }
      if ( !Arrays.equals(gp.getAlleles(), alleles)) {
        problem = "allele identifier conflict: "+Arrays.toString(alleles)+" != "+Arrays.toString(gp.getAlleles());
      }
    }
    for (final SignalsData sd: sigData) {
      if ( !sd.getMarkerId().equals(markerId)) {
        problem = "marker identifier conflict: "+markerId+" != "+sd.getMarkerId();
      }
      if ( sd.getAlleleCount() != alleleCount) {
        problem = "allele count conflict: "+alleleCount+" != "+sd.getAlleleCount();
      }
      if ( !Arrays.equals(sd.getAlleles(), alleles)) {
        problem = "allele identifier conflict: "+Arrays.toString(alleles)+" != "+Arrays.toString(sd.getAlleles());
      }
    }
    if ( problem != null) {
      throw new IllegalArgumentException(problem);
    }
  }
  
  /** Returns the marker identifier that is shared across all .signals and .gprobs data passed to constructor. */
  public final String getMarkerId() {
    return markerId;
  }

  /** Returns the number of alleles for this locus. */
  public final int getAlleleCount() {
    return alleleCount;
  }

  /** Returns the number of genotypes for this locus. */
  public final int getGenotypeCount() {
    return genotypeCount;
  }

  /** Returns the number of cohorts. */
  public final int getCohortCount() {
    return signals.length;
  }
  
  /** Returns the allele found at the specified index. */
  public final String getAllele(final int i) {
    // The valid range is 0 to getAlleleCount()-1. Any other index throws
    // ArrayIndexOutOfBoundsException.
    return alleles[i];
  }

  /** Returns the signals data found at the specified index. */
  public final SignalsData getSignals(final int i) {
    return signals[i];
  }
  
  /** Returns the genotype probabilities found at the specified index. */
  public final GenotypeProbs getGprobs(final int i) {
    return gprobs[i];
  }

  /** Returns human readable dump of all data. */
  @Override
  public final String toString() {
    // The first line is the marker id, the allele count, each allele, then the genotype count,
    // e.g. "m1 2 A G 3". After that come two lines per cohort, each prefixed by the cohort index.
    final String delim = " ";
    final String eol = System.getProperty("line.separator");
    final StringBuilder buf = new StringBuilder();

    buf.append(markerId);
    buf.append(delim);
    buf.append(alleleCount);
    for (int i=0; i < alleleCount; ++i) {
      buf.append(delim);
      buf.append(alleles[i]);
    }
    buf.append(delim);
    buf.append(genotypeCount);
    buf.append(eol);

    for (int i=0; i < signals.length; ++i) {
      buf.append(i);
      buf.append(delim);
      buf.append(signals[i]);
      buf.append(eol);
      buf.append(i);
      buf.append(delim);
      buf.append(gprobs[i]);
      buf.append(eol);
    }
    return buf.toString();
  }

}
