/*
 * Turns name=value command-line arguments into typed settings for the genotype calling program.
 * The constructor first collects every raw value under its name, in the order given. It then
 * resolves each parameter once: signals and gprobs keep every value as a file array, and each
 * other parameter takes its last value or its default from PARAMETERS. PARAMETERS is also the list
 * that rejects unknown names and that usage() prints. A new row there therefore both allows and
 * documents a parameter, but its field and parsing still have to be added to the constructor.
 */
package calling;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The command-line arguments, each of the form name=value. The signals and gprobs parameters may
 * be given once per cohort; for the others, the last value given is used.
 */
public final class CallOptions {

  /**
   * usage() ends each line with the platform's separator rather than a fixed newline.
   */
  public static final String LINE_SEPARATOR = System.getProperty("line.separator");
  public static final String separator = "\t";

  /** Each parameter's name, default value (null if none) and description. */
  private static final String[][] PARAMETERS = {
      {"signals", null, ".signals file of a cohort (repeat for each cohort)"},
      {"gprobs", null, ".gprobs file of prior genotype probabilities of a cohort (repeat for each cohort)"},
      {"out", null, "prefix of the output files (required)"},
      {"excludemarkers", null, "file of marker ids to exclude, one a line"},
      {"excludecolumns", null, "file of sample ids to exclude, one a line"},
      {"runbeagle", "false", "run the phasing program on the outputs"},
      {"missingcutoff", "0.9", "a sample is missing if no prior genotype probability reaches this"},
      {"maxcohortmissing", "0.05", "maximum missing rate of a marker in any cohort"},
      {"maxmarkermissing", "0.05", "maximum missing rate of a marker over all cohorts"},
      {"mincohorthwe", "1e-6", "minimum Hardy-Weinberg p-value of a marker in any cohort"},
      {"minmarkerhwe", "1e-6", "minimum Hardy-Weinberg p-value of a marker over all cohorts"},
      {"priorcount", "10", "prior count, the degrees of freedom of the t densities"},
      {"initialprob", "0.99", "initial probability that a sample is not an outlier"},
      {"maxiterations", "50", "maximum number of iterations of the model fit"},
  };

  /**
   * Raw values per parameter name, in argument order; only names found in PARAMETERS ever become
   * keys.
   */
  private final Map<String, List<String>> values = new HashMap<String, List<String>>();
  private final File[] signals, gprobs;
  private final String out;
  private final File excludeMarkers, excludeColumns;
  private final boolean runBeagle;
  private final double missingCutoff, maxCohortMissing, maxMarkerMissing;
  private final double minCohortHwe, minMarkerHwe, priorCount, initialProb;
  private final int maxIterations;

  /**
   * @throws IllegalArgumentException if an argument has no "=", names an unknown parameter or
   * has a malformed value, or if the "out" parameter is missing
   */
  public CallOptions(final String[] args) {
    for (final String arg : args) {
      // The split is at the first '=', so "out=a=b" gives name "out" and value "a=b", while "=x"
      // gives the empty name, which is then rejected as unknown.
      final int eq = arg.indexOf('=');
      if (eq < 0) {
        throw new IllegalArgumentException("argument is not name=value: " + arg);
      }
      final String name = arg.substring(0, eq);
      if (parameter(name) == null) {
        throw new IllegalArgumentException("unknown parameter: " + name);
      }
      // Values accumulate instead of overwriting, so every repeated cohort file is kept, and
      // value() can later pick the last value of the other parameters.
      values.computeIfAbsent(name, k -> new ArrayList<String>()).add(arg.substring(eq + 1));
    }
    // out has no default, so null here means it was never given.
    this.out = value("out");
    if (out == null) {
      throw new IllegalArgumentException("missing \"out\" parameter");
    }
    // Cohort c is the c-th signals value paired with the c-th gprobs value, in the order they
    // appeared among the arguments.
    this.signals = files("signals");
    this.gprobs = files("gprobs");
    this.excludeMarkers = file("excludemarkers");
    this.excludeColumns = file("excludecolumns");
    // Boolean.parseBoolean never throws: "true" in any letter case gives true, and every other
    // value, such as "yes", gives false.
    this.runBeagle = Boolean.parseBoolean(value("runbeagle"));
    // A malformed number throws NumberFormatException, a subclass of IllegalArgumentException,
    // which is how the constructor's documented exception covers bad values, as with
    // "missingcutoff=high"; every numeric parameter needs a non-null default, since parseDouble of
    // null throws NullPointerException.
    this.missingCutoff = Double.parseDouble(value("missingcutoff"));
    this.maxCohortMissing = Double.parseDouble(value("maxcohortmissing"));
    this.maxMarkerMissing = Double.parseDouble(value("maxmarkermissing"));
    this.minCohortHwe = Double.parseDouble(value("mincohorthwe"));
    this.minMarkerHwe = Double.parseDouble(value("minmarkerhwe"));
    this.priorCount = Double.parseDouble(value("priorcount"));
    this.initialProb = Double.parseDouble(value("initialprob"));
    // maxiterations must be a whole number: "50.0" throws here even though the double parameters
    // accept it.
    this.maxIterations = Integer.parseInt(value("maxiterations"));
  }

  /**
   * Linear search over the short PARAMETERS table; the null it returns for an unknown name is
   * turned into an error by the constructor.
   */
  private static String[] parameter(final String name) {
    for (final String[] p : PARAMETERS) {
      if (p[0].equals(name)) {
        return p;
      }
    }
    return null;
  }

  /** Returns the last value given for the parameter, or its default. */
  private String value(final String name) {
    final List<String> list = values.get(name);
    // parameter(name) cannot be null here because callers pass only names from the table; for
    // "priorcount=5 priorcount=20" the last element gives "20".
    return (list == null) ? parameter(name)[1] : list.get(list.size() - 1);
  }

  private File file(final String name) {
    final String value = value(name);
    // An optional file that was not given stays null instead of becoming a File.
    return (value == null) ? null : new File(value);
  }

  private File[] files(final String name) {
    // A parameter that was never given yields an empty array, not null, so no signals argument
    // means zero cohorts.
    final List<String> list = values.getOrDefault(name, new ArrayList<String>());
    final File[] result = new File[list.size()];
    for (int i = 0; i < result.length; ++i) {
      result[i] = new File(list.get(i));
    }
    return result;
  }

  /** Returns the summary of the parameters with their defaults. */
  public static String usage() {
    final StringBuilder sb = new StringBuilder();
    sb.append("Usage: java -jar program.jar [parameters]");
    sb.append(LINE_SEPARATOR);
    sb.append("where each parameter is name=value:");
    sb.append(LINE_SEPARATOR);
    for (final String[] p : PARAMETERS) {
      // %-18s left-justifies "name=" in an 18-character column, so every description starts in the
      // same column.
      sb.append(String.format("  %-18s %s", p[0] + "=", p[2]));
      // Parameters with no default, such as out and signals, print no default suffix.
      if (p[1] != null) {
        sb.append(" (default: ").append(p[1]).append(')');
      }
      sb.append(LINE_SEPARATOR);
    }
    return sb.toString();
  }

  /**
   * The arrays are cloned on the way out so callers cannot change the stored cohort lists; the
   * other fields are immutable or primitive.
   */
  public File[] signals() { return signals.clone(); }
  public File[] gprobs() { return gprobs.clone(); }
  public String out() { return out; }
  public File excludeMarkers() { return excludeMarkers; }
  public File excludeColumns() { return excludeColumns; }
  public boolean runBeagle() { return runBeagle; }
  public double missingCutoff() { return missingCutoff; }
  public double maxCohortMissing() { return maxCohortMissing; }
  public double maxMarkerMissing() { return maxMarkerMissing; }
  public double minCohortHwe() { return minCohortHwe; }
  public double minMarkerHwe() { return minMarkerHwe; }
  public double getPriorCount() { return priorCount; }
  public double getInitialProb() { return initialProb; }
  public int getMaxIterations() { return maxIterations; }
}
