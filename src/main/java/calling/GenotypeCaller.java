package calling;

import genotype.GenotypeProbs;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * These values specify the probability distribution of the specified parametric model
 * of the marker, given the observed signals and calling data.
 * <p/>
 * These values can be used to observe behavior of Genotyper on a marker-by-marker basis,
 * and/or to do a more detailed/controllable post-analysis of the model fitting.
 * <p/>
 * These values can also be used to implement an alternative call process, for example,
 * using thresholds on likelihoods that are very different from simple "most-likely" genotype call. 
 * <p/>
 * The constructor takes {@link SignalsData}, {@link GenotypeProbs}, {@link CallOptions}, and an array
 * of genotype frequencies as parameters and infers the parameters of this object.
 * The {@link #formatLine()} method prints the inferred values in human-readable format.
 * 
 */
public class GenotypeCaller {

  private SignalsData signals;
  private GenotypeProbs gprobs;
  private double[] priorCounts;
  private final double initialProb;
  private int iteration;
  private int maxIterations;
  /** Support region of signal data: double[2][2] = { {min(x), max(x)}, {min(y), max(y)} } */
  private double[] rangeA, rangeB;
  /** Probability density function for each genotype.  */
  private Density[] densities;
  /** Uniform probability density function over {@link #rangeA} and {@link #rangeB}. */
  private Density uniformDensity;

  /** AA, AB, and BB frequencies. */
  private double[] frequencies;
  /** Sample posterior probabilities = { P(is_a_genotype | Signal_for_a_Sample) }. */
  private double[] posteriors;
  private double meanPosterior, previousMeanPosterior;
  /** Genotype probabilities = { P(GenotypeG | Signal_for_a_Sample) }. */
  private final double[] weightedGenotypeProbs, genotypeProbs;

  private SignalStats currentStats = null;
  private SignalStats previousStats = null;

  /**
   * This scratch buffer is overwritten by iterate() and computeGenotypeProbs(), so an instance
   * must not run these from two threads at once.
   */
  private double[] sampleSignal = new double[2]; // preallocated per-sample signal for density calls

  /**
   * The order matches the genotype index used by densities, frequencies and the probability
   * layout: 0=AA, 1=AB, 2=BB.
   */
  private static String[] genotypeLabels = {"AA", "AB", "BB"};
  private static final DecimalFormat format = new DecimalFormat("0.0###");

  /**
   * Constructor.
   *
   * @param signalsData Signals of the samples for one marker.
   * @param gprobsData Genotype probabilities of the samples for one marker.
   * @param options calling options
   * @param genotypeFrequencies AA,AB,BB population frequency for this marker
   * @throws IllegalArgumentException if markerIDs from parameters do not match
   * @throws IllegalArgumentException if alleles from parameters do not match
   * @throws IllegalArgumentException if samples from parameters do not match
   * @throws IllegalArgumentException if gprobsData.nGenotypes() != genotypeFrequencies.length
   * @asserts options.priorCount() >= 2.0;
   * @asserts options.initialProb() >= 0.0
   * @asserts options.initialProb() <= 1.0
   * @asserts options.maxIterations() > 0
   */
  public GenotypeCaller(final SignalsData signalsData, final GenotypeProbs gprobsData,
                        final CallOptions options, final double[] genotypeFrequencies) {
    if ( !signalsData.getMarkerId().equals(gprobsData.getMarkerId()) ) {
      throw new IllegalArgumentException(
          "signalsData.markerId()="+signalsData.getMarkerId()+", but gprobsData.markerId()="+gprobsData.getMarkerId());
    }
    final String delim = CallOptions.separator;
    final String[] signalsAlleles = signalsData.getAlleles();
    final String[] gprobsAlleles  = gprobsData.getAlleles();
    if ( !Arrays.equals(signalsAlleles, gprobsAlleles) ) {
      throw new IllegalArgumentException(
          "alleles in .signals file and .gprobs files do not match for marker "+gprobsData.getMarkerId()+delim+
              Arrays.toString(signalsAlleles)+delim+Arrays.toString(gprobsAlleles));
    }
    final String[] signalSamples = signalsData.getSampleIds();
    final String[] gprobsSamples = gprobsData.getSampleIds();
    if ( !Arrays.equals(signalSamples, gprobsSamples) ) {
      throw new IllegalArgumentException(
          "samples in .signals file and .gprobs files do not match"+delim+
          Arrays.toString(signalSamples)+delim+
          Arrays.toString(gprobsSamples));
    }

    if (genotypeFrequencies.length != gprobsData.getGenotypeCount() ) {
      throw new IllegalArgumentException(
          "gprobsData.nGenotypes()="+gprobsData.getGenotypeCount()+
              " != genotypeFrequencies.length="+genotypeFrequencies.length);
    }

    assert (options.getPriorCount() >= 2.0);
    assert (options.getInitialProb() >= 0.0);
    assert (options.getInitialProb() <= 1.0);
    assert (options.getMaxIterations() > 0);

    this.signals = signalsData;
    this.gprobs = gprobsData;

    // Probabilities are stored sample-major at sample*nGenotypes+genotype. With 3 genotypes,
    // sample 2 genotype BB is at index 8.
    final int probCount = this.gprobs.getGenotypeCount() * this.gprobs.getSampleCount();
    this.weightedGenotypeProbs = new double[probCount];
    this.genotypeProbs = new double[probCount];

    this.priorCounts = new double[this.gprobs.getGenotypeCount()];
    Arrays.fill(priorCounts, options.getPriorCount());
    this.initialProb = options.getInitialProb();
    // The array is cloned so that later changes by the caller do not alter the stored frequencies.
    this.frequencies = genotypeFrequencies.clone();
    this.maxIterations = options.getMaxIterations();
    this.posteriors = new double[this.gprobs.getSampleCount()];
    // Every sample starts with the same posterior, and meanPosterior starts equal to it. This mean
    // is the mixing weight for the first pass.
    Arrays.fill(posteriors, this.initialProb);
    this.meanPosterior = this.initialProb;
    this.densities = new Density[this.gprobs.getGenotypeCount()]; // [3] does not include NC
    // UniformDensity throws if a dimension has zero span (all A or all B signals equal) or no
    // finite bound (every sample NaN).
    this.uniformDensity = new UniformDensity(minMax(signalsData.getSignals()));

    // find and store extent of signals over x and y dimensions
    final double[][] d = minMax(signalsData.getSignals());
    this.rangeA = d[0];
    this.rangeB = d[1];

    // All fitting happens in the constructor. The getters and formatLine() only read the results.
    iterate();
  }

  /**
   * Signals are interleaved {a0,b0,a1,b1,...}. NaN fails every comparison, so NaN samples never
   * move a bound. Example: {1,5,3,2} gives x={1,3} and y={2,5}.
   */
  private static double[][] minMax(final double [] vals) {
    final double[] x = new double[] {Double.MAX_VALUE, -Double.MAX_VALUE};
    final double[] y = new double[] {Double.MAX_VALUE, -Double.MAX_VALUE};
    for (int i=0; i < vals.length; i+=2) {
      if (vals[i] < x[0]) {
        x[0] = vals[i];
      }
      if (vals[i] > x[1]) {
        x[1] = vals[i];
      }
      if (vals[i+1] < y[0]) {
        y[0] = vals[i+1];
      }
      if (vals[i+1] > y[1]) {
        y[1] = vals[i+1];
      }
    }
    return new double[][] {x, y};
  }

  /**
   * Produces an updated GenotypeProbs object, where probabilities are adjusted by
   * component densities of the model.
   * @return GenotypeProbs
   */
  public final GenotypeProbs getGenotypeProbs() {
    return new GenotypeProbs(gprobs, genotypeProbs);
  }

  /**
   * Produces an updated GenotypeProbs object, where probabilities are adjusted by
   * {@link #frequencies} and component densities of the model.
   * @return GenotypeProbs with non-negative elements
   */
  public final GenotypeProbs getWeightedGenotypeProbs() {
    return new GenotypeProbs(gprobs, weightedGenotypeProbs);
  }

  private void iterate() {
    boolean done = false;
    // This first call sets currentStats and densities for the first pass. Each loop pass then
    // shifts it to previousStats, so converged() always has two fits to compare.
    updateDensities();
    while ((iteration < maxIterations) && !done) {
      final int nGenotypes = gprobs.getGenotypeCount();
      previousMeanPosterior = meanPosterior;
      assert ((meanPosterior >= 0.0) && (meanPosterior <= 1.0));
      final double complementMeanPosterior = 1.0 - previousMeanPosterior;
      double sumPosteriors = 0.0;
      assert (posteriors.length == signals.getSampleCount());
      for (int i = 0; i < posteriors.length; ++i) {
        sampleSignal[0] = signals.getSignal(i*2);
        sampleSignal[1] = signals.getSignal(i*2+1);
        // A sample with a NaN signal gets posterior 0, so it adds no weight to the next
        // SignalStats. It still counts in the mean's denominator.
        if (Double.isNaN(sampleSignal[0]) || Double.isNaN(sampleSignal[1])) {
          posteriors[i] = 0.0;
        } else {
          double probabilityDensity = 0.0; // density of the signal under the genotype components
          // density of the signal under the non-genotype (uniform) component
          final double uniformProbabilityDensity = uniformDensity.density(sampleSignal) * complementMeanPosterior;
          for (int j = 0; j < nGenotypes; ++j) {
            // density component j only applies to genotype AA,AB,BB if j < nGenotypes
            probabilityDensity += densities[j].density(sampleSignal) *
                gprobs.getProbability(i * nGenotypes + j) * previousMeanPosterior;
          }
          // Posterior = genotype part / (genotype part + uniform part). For example, 0.3 and 0.1
          // give 0.75. A signal outside every support gives 0 here, not NaN.
          posteriors[i] = (probabilityDensity + uniformProbabilityDensity == 0.0) ? 0.0 :
              probabilityDensity / (probabilityDensity + uniformProbabilityDensity);
        }
        sumPosteriors += posteriors[i];
        assert ((posteriors[i] >= 0.0) && (posteriors[i] <= 1.0));
      }
      // The new mean posterior becomes the mixing weight for the next pass and is also part of the
      // convergence test.
      meanPosterior = sumPosteriors / posteriors.length;
      updateDensities();
      done = converged();
      ++iteration;
    }
    computeGenotypeProbs(this.genotypeProbs, this.weightedGenotypeProbs);
  }

  private void updateDensities() {
    // scale gprobs[] by posteriors; samples with no genotype probability above 0.34 get zero weight
    final double[] probs = gprobs.getProbabilities();
    for (int i=0; i < posteriors.length; ++i) {
      if ( (probs[i*3] <= 0.34) && (probs[i*3+1] <= 0.34) && (probs[i*3+2] <= 0.34) ) {
        probs[i*3] = probs[i*3+1] = probs[i*3+2] = 0.0;
      }

      probs[i*3] *= posteriors[i];
      probs[i*3+1] *= posteriors[i];
      probs[i*3+2] *= posteriors[i];
    }

    // The previous fit is kept so that converged() can compare consecutive fits.
    previousStats = currentStats;
    // note: combination of probs[] and signals[] arrays is specific to GenotypeCaller; hence passed to SignalStats
    currentStats = new SignalStats(signals.getSignals(), probs);

    // construct a fully-specified density for each genotype

    for (int i=0; i < gprobs.getGenotypeCount(); ++i) {
      final double[][] covariance = currentStats.getCovariance(i);
      final double det = covariance[0][0]*covariance[1][1] - covariance[0][1]*covariance[1][0];
      // With under one unit of weight, or a near-singular covariance, the genotype gets a uniform
      // density. Its A range is stretched by the sample count: 100 samples over A in [0,2] give
      // dx=200 and support [-200,202]. This makes the density tiny.
      if ( (currentStats.getWeightSum(i) < 1.0) || (det < 1e-8) ) {
        final double dx = gprobs.getSampleCount() * (rangeA[1] - rangeA[0]);
        final double[] rangeADist = new double[] {(rangeA[0]-dx), (rangeA[1]+dx)};
        this.densities[i] = new UniformDensity(new double[][] {rangeADist, rangeB});
        // density[i].dim() returns 2, and density[i].support().length == 2, for all i
      } else if ( (currentStats.getWeightSum(i) < 5.0) || (det < 1e-8) ) {
        // With weight from 1 to under 5, the density is uniform. With three genotypes, AA is
        // capped in B at BB's mean B when BB has weight over 4. BB is capped in A at AA's mean A
        // when AA has weight over 4.
        this.densities[i] = (gprobs.getGenotypeCount() != 3) ? this.uniformDensity :
            (i == 0) && (currentStats.getWeightSum(2) > 4.0) ?
                new UniformDensity(new double[][] {rangeA.clone(), {rangeB[0], currentStats.getMeanSignals(2)[1]}}) :
            (i == 2) && (currentStats.getWeightSum(0) > 4.0) ?
                new UniformDensity(new double[][] {{rangeA[0], currentStats.getMeanSignals(0)[0]}, rangeB.clone()}) :
            this.uniformDensity;
      } else {
        final double[] mean = currentStats.getMeanSignals(i);
        final double[][] cov = currentStats.getCovariance(i);
        // Above 10000 degrees of freedom a Student t is close to Gaussian, so the Gaussian is used
        // instead.
        this.densities[i] = (priorCounts[i] > 10000) ?
            new GaussianDensity(mean, cov) :
            new StudentTDensity(mean, cov, priorCounts[i]);
      }
    }

  }

  /**
   * This compares the largest relative change in means and covariances of genotypes with weight of
   * at least 5, plus the change in mean posterior. All must change by less than 0.001.
   */
  private boolean converged() {
    final int nGenotypes = this.gprobs.getGenotypeCount();
    double largestRelativeDifference = 0.0;

    for (int i = 0; i < nGenotypes; ++i) {
      // Written as a negation so that a NaN weight sum is also skipped.
      if (!(currentStats.getWeightSum(i) >= 5.0))
        continue;

      // tally the largest difference between means and covariances
      final double[] previousSignals = previousStats.getMeanSignals(i);
      final double[] currentSignals = currentStats.getMeanSignals(i);
      for (int j = 0; j < previousSignals.length; ++j) {
        final double diff = relativeDifference(previousSignals[j], currentSignals[j]);
        if (diff > largestRelativeDifference) {
          largestRelativeDifference = diff;
        }
      }
      final double[][] previousCov = previousStats.getCovariance(i);
      final double[][] currentCov = currentStats.getCovariance(i);
      for (int j = 0; j < previousCov.length; ++j) {
        for (int k = 0; k < previousCov[j].length; ++k) {
          final double prev = previousCov[j][k];
          final double curr = currentCov[j][k];
          final double diff = relativeDifference(prev, curr);
          final double minAbsoluteCov = Math.min(Math.abs(prev), Math.abs(curr));
          // Covariance entries with magnitude below 1e-50 are ignored, because relative change on
          // near-zero values is unstable.
          if ((diff > largestRelativeDifference) && (minAbsoluteCov >= 1e-50)) {
            largestRelativeDifference = diff;
          }
        }
      }
    }
    double diff = relativeDifference(previousMeanPosterior, meanPosterior);
    if (diff > largestRelativeDifference) {
      largestRelativeDifference = diff;
    }
    return (largestRelativeDifference < 0.001);
  }

  /**
   * A zero previous value counts as a full change (1.0) unless both values are zero. Example: 2.0
   * to 2.002 gives 0.001, which does not count as converged.
   */
  private static double relativeDifference(final double previous, final double current) {
    if (previous == 0.0) {
      return (current == 0.0) ? 0.0 : 1.0;
    } else {
      return Math.abs((current - previous) / previous);
    }
  }

  /**
   * Fills the per-sample genotype probabilities and the frequency-weighted genotype probabilities,
   * each normalized to sum to 1 for a sample.
   * @param genotypeProbs output array of genotype probabilities
   * @param weightedGenotypeProbs output array of frequency-weighted genotype probabilities
   */
  private void computeGenotypeProbs(final double[] genotypeProbs, final double[] weightedGenotypeProbs) {
    final int nGenotypes = this.gprobs.getGenotypeCount();
    final int probCount = nGenotypes * this.gprobs.getSampleCount();
    assert (genotypeProbs.length == probCount);
    assert (genotypeProbs.length == weightedGenotypeProbs.length);

    int sampleIndex = 0;
    int signalsIndex = 0;
    for (int idx=0; idx < probCount; idx+=nGenotypes) {
      double sum1=0.0, sum2=0.0;
      sampleSignal[0] = signals.getSignal(signalsIndex++);
      sampleSignal[1] = signals.getSignal(signalsIndex++);
      // Weighted probabilities for NaN signals are the frequencies as given, not renormalized.
      if (Double.isNaN(sampleSignal[0]) || Double.isNaN(sampleSignal[1])) {
        // "invalid" signals get the genotype frequencies and equal genotype probabilities
        for (int j = 0; j < nGenotypes; ++j) {
          weightedGenotypeProbs[idx+j] = frequencies[j];
          genotypeProbs[idx+j] = 1.0 / 3;
        }
      } else {
        // The outlier share is added equally to every genotype. This keeps samples that are likely
        // outliers near-uniform across genotypes.
        final double nc = this.uniformDensity.density(sampleSignal)*(1.0-posteriors[sampleIndex]);
        for (int j = 0; j < nGenotypes; ++j) {
          genotypeProbs[idx+j] = nc + densities[j].density(sampleSignal)*posteriors[sampleIndex];
          weightedGenotypeProbs[idx+j] = frequencies[j]*genotypeProbs[idx+j];
          sum1 += weightedGenotypeProbs[idx+j];
          sum2 += genotypeProbs[idx+j];
        }
        // If a sample's sums are 0, its entries become NaN through 0/0.
        for (int j = 0; j < nGenotypes; ++j) {
          // this do-loop normalizes weightedGenotypeProbs[] and genotypeProbs[] so sum = 1
          weightedGenotypeProbs[idx+j] /= sum1;
          genotypeProbs[idx+j] /= sum2;
        }
      }
      ++sampleIndex;
    }
    assert (sampleIndex == posteriors.length);
    assert (signalsIndex == signals.getSampleCount()*signals.getAlleleCount());
  }

  /**
   * Generates line of output with marker identifier and mixture model parameters.
   * <p>
   * If the genotype count is not 3, the marker identifier is followed by " model not printed".
   * If no model statistics are available, only the marker identifier is printed.
   *
   * The field separator is a tab.
   *
   * @return String OK for printing
   */
  public final String formatLine() {
    // The column layout below assumes exactly three genotypes and two alleles.
    if (gprobs.getGenotypeCount() != 3) {
      return gprobs.getMarkerId()+" model not printed";
    }

    final StringBuilder buf = new StringBuilder();
    buf.append(gprobs.getMarkerId());
    if (currentStats != null) {
      buf.append("\t");
      buf.append(iteration);
      buf.append("\t");
      buf.append(gprobs.getAllele(0));
      buf.append("\t");
      buf.append(gprobs.getAllele(1));
      buf.append("\t"); // Pr(success)
      buf.append(formatValue(meanPosterior));
      for (int j = 0; j < frequencies.length; ++j) { // genotype frequencies
        buf.append("\t");
        buf.append(formatValue(frequencies[j]));
      }

      for (int i = 0; i < genotypeLabels.length; ++i) {
        appendGenotypeColumns(i, buf);
      }
    }
    return buf.toString();
  }

  private void appendGenotypeColumns(final int i, final StringBuilder buf) {
    // The uniform block keeps seven columns to align with header(): the label, "uniform" in the df
    // column, then five placeholders.
    if (densities[i].getKind().equals("uniform")) {
      buf.append("\t");
      buf.append(genotypeLabels[i]);
      buf.append("\t");
      buf.append("uniform");
      for (int j = 0; j < 5; ++j) {
        buf.append("\t");
        buf.append("---");
      }
    } else {
      final double[] mean = currentStats.getMeanSignals(i);
      final double[][] cov = currentStats.getCovariance(i);
      buf.append("\t");
      buf.append(genotypeLabels[i]);
      buf.append("\t");
      // The df column reports the prior count used as the Student t degrees of freedom.
      buf.append(formatValue(priorCounts[i]));
      buf.append("\t");
      buf.append(formatValue(mean[0]));
      buf.append("\t");
      buf.append(formatValue(mean[1]));
      buf.append("\t");
      buf.append(formatValue(cov[0][0]));
      buf.append("\t");
      buf.append(formatValue(cov[0][1]));
      buf.append("\t");
      buf.append(formatValue(cov[1][1]));
    }

  }

  private static String formatValue(final double value) {
    return Double.isNaN(value) ? "NaN" : format.format(value);
  }

  /**
   * There are 8 leading columns, then 7 per genotype, giving 29 in all, the same as formatLine().
   */
  public static String header() {
    final String tab = "\t";
    final StringBuilder buf = new StringBuilder();
    buf.append("marker");
    buf.append(tab);
    buf.append("iter");
    buf.append(tab);
    buf.append("A");
    buf.append(tab);
    buf.append("B");
    buf.append(tab);
    buf.append("success");
    buf.append(tab);
    buf.append("freq.AA");
    buf.append(tab);
    buf.append("freq.AB");
    buf.append(tab);
    buf.append("freq.BB");
    for (int i = 0; i < genotypeLabels.length; ++i) { // one column block per genotype, as in formatLine()
      buf.append(tab);
      buf.append("Gtype");
      buf.append(tab);
      buf.append("df");
      buf.append(tab);
      buf.append("mean.A");
      buf.append(tab);
      buf.append("mean.B");
      buf.append(tab);
      buf.append("var.AA");
      buf.append(tab);
      buf.append("cov.AB");
      buf.append(tab);
      buf.append("var.BB");
    }
    return buf.toString();
  }

}
