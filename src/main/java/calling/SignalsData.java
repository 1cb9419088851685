/*
 * Holds one marker's interleaved A/B signals for a cohort's samples. The constructor and the array
 * getters copy, so an instance never shares arrays with whoever built it or whoever reads it.
 */
package calling;

/**
 * One marker's signals for the samples of one cohort. The A and B signals are interleaved,
 * sample by sample: sample s has its A signal at index 2s and its B signal at 2s+1. NaN is a
 * missing signal.
 */
public final class SignalsData {

  private final String markerId;
  private final String[] alleles;
  private final String[] sampleIds;
  private final double[] signals;

  public SignalsData(final String markerId, final String[] alleles, final String[] sampleIds,
                     final double[] signals) {
    this.markerId = markerId;
    this.alleles = alleles.clone();
    this.sampleIds = sampleIds.clone();
    this.signals = signals.clone();
  }

  public final String getMarkerId() {
    return markerId;
  }

  /**
   * Counts the alleles array, which MarkerStream always fills with two names.
   */
  public final int getAlleleCount() {
    return alleles.length;
  }

  public final String[] getAlleles() {
    return alleles.clone();
  }

  public final String[] getSampleIds() {
    return sampleIds.clone();
  }

  public final int getSampleCount() {
    return sampleIds.length;
  }

  /** Returns a copy of the interleaved signals. */
  public final double[] getSignals() {
    return signals.clone();
  }

  /**
   * The index is into the interleaved array, not a sample number: sample 3's B signal is
   * getSignal(7).
   */
  public final double getSignal(final int i) {
    return signals[i];
  }
}
