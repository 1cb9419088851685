/*
 * End-to-end tests that call CallMain.main in the same JVM with stdout captured, then inspect the
 * files written under a temporary prefix. Each test builds arguments from the example cohort
 * pairs, and run() appends out=<temp>/out. read() then loads any output by suffix, unzipping names
 * ending in .gz. The assertions check screen summaries and file contents, so changes to message
 * text, column layout or exclusion order surface here.
 */
package calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the program on the example inputs, as a user would. */
public class CallMainTest {

  private static final String EXAMPLE = "src/test/resources/example/";
  /**
   * Each cohort is one signals argument followed by its gprobs argument; tests concatenate these
   * arrays, so cohort order follows argument order.
   */
  private static final String[] COHORT1 = {
      "signals=" + EXAMPLE + "cohort1.signals", "gprobs=" + EXAMPLE + "cohort1.gprobs"};
  private static final String[] COHORT2 = {
      "signals=" + EXAMPLE + "cohort2.signals", "gprobs=" + EXAMPLE + "cohort2.gprobs"};

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Set by run() and used by read(), so read() works only after run() in the same test.
   */
  private String out;

  /** Runs the program with the arguments and out=PREFIX, and returns what it printed. */
  private String run(String[]... args) {
    out = new File(folder.getRoot(), "out").getPath();
    List<String> all = new ArrayList<String>();
    for (String[] a : args) {
      all.addAll(Arrays.asList(a));
    }
    // Appended last, and CallOptions keeps the last value, so any out= passed in args is
    // overridden by this one.
    all.add("out=" + out);
    PrintStream stdout = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Autoflush sends each println to the buffer; the finally block restores System.out even when
    // main throws, so later tests print normally.
    System.setOut(new PrintStream(buffer, true));
    try {
      CallMain.main(all.toArray(new String[0]));
    } finally {
      System.setOut(stdout);
    }
    return buffer.toString();
  }

  private String read(String suffix) throws IOException {
    File file = new File(out + suffix);
    byte[] bytes = suffix.endsWith(".gz")
        ? new GZIPInputStream(new FileInputStream(file)).readAllBytes()
        : Files.readAllBytes(file.toPath());
    return new String(bytes, StandardCharsets.UTF_8);
  }

  private static String[] args(String... args) {
    return args;
  }

  @Test
  public void noArgumentsPrintsBannerAndUsage() throws Exception {
    String java = System.getProperty("java.home") + "/bin/java";
    // Runs main in a child JVM with the test classpath and stderr merged into stdout, so its exit
    // status and full output can be checked without affecting this JVM.
    Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
        "calling.CallMain").redirectErrorStream(true).start();
    String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, p.waitFor());
    // maxiterations= is the last usage() row, so finding it shows the whole parameter list was
    // printed.
    assertTrue(text, text.contains("version 1.0.1") && text.contains("maxiterations="));
  }

  @Test
  public void oneCohortWritesEveryOutput() throws Exception {
    String screen = run(COHORT1);
    assertTrue(screen.contains("Beginning analysis"));
    assertTrue(screen.contains("Analyzed markers:                3"));
    assertTrue(read(".log").contains("Analyzed markers:                3"));
    assertTrue(screen.contains("markers=" + out + ".markers"));
    assertTrue(screen.contains("like=" + out + ".cohort1.signals.like.gz"));
    assertEquals("rs1\t1\tA\tG\nrs4\t2\tG\tT\nrs5\t3\tA\tT\n", read(".markers"));
    assertEquals(5, read(".hwe").split("\n").length);
    assertEquals(5, read(".miss").split("\n").length);
    String[] model = read(".cohort1.signals.model").split("\n");
    assertEquals(GenotypeCaller.header(), model[0]);
    assertEquals(29, model[1].split("\t").length);
    // sample c1s02 has prior and signals of AA at rs1
    String[] like = read(".cohort1.signals.like.gz").split("\n");
    assertEquals(4, like.length);
    // 93 header fields are the three leading columns plus 30 samples times three genotypes.
    assertEquals(93, like[0].split("\t").length);
    // Fields 3 to 5 hold the first sample, so field 6 is the second sample's first genotype value
    // on the first marker row.
    assertTrue(Double.parseDouble(like[1].split("\t")[6]) > 0.99);
    String[] gp = read(".cohort1.signals.tmpgp.gz").split("\n");
    // The tmpgp output is expected to carry the same header as the likelihood file.
    assertEquals(like[0], gp[0]);
    assertTrue(Double.parseDouble(gp[1].split("\t")[6]) > 0.99);
  }

  @Test
  public void markersFailingQcAreExcluded() throws Exception {
    String screen = run(COHORT1);
    assertEquals("rs2\nrs3\n", read(".markers.excl"));
    assertFalse(read(".markers").contains("rs2") || read(".markers").contains("rs3"));
    String like = read(".cohort1.signals.like.gz");
    assertFalse(like.contains("rs2") || like.contains("rs3"));
    assertTrue(screen.contains("QC filter exclusions:            2"));
    assertTrue(screen.contains("Markers failing HWE filter:      1"));
    assertTrue(screen.contains("Markers failing missing filter:  1"));
    // A missing rate of 0.1667 is above the 0.05 defaults of maxcohortmissing and
    // maxmarkermissing.
    assertTrue(read(".miss").contains("rs3\t0.1667\t0.1667"));
  }

  @Test
  public void excludedMarkersAreSkipped() throws Exception {
    String screen = run(COHORT1, args("excludemarkers=" + EXAMPLE + "exclude.markers"));
    assertTrue(screen.contains("Specified exclusions:            1"));
    assertTrue(screen.contains("Analyzed markers:                2"));
    // The specified exclusion rs4 comes before the QC failures rs2 and rs3.
    assertEquals("rs4\nrs2\nrs3\n", read(".markers.excl"));
    assertFalse(read(".hwe").contains("rs4"));
    assertFalse(read(".cohort1.signals.like.gz").contains("rs4"));
  }

  @Test
  public void excludedColumnsAreLeftOut() throws Exception {
    String screen = run(COHORT1, args("excludecolumns=" + EXAMPLE + "exclude.samples"));
    String like = read(".cohort1.signals.like.gz");
    // One excluded sample leaves 3 + 29 × 3 = 90 fields.
    assertEquals(90, like.split("\n")[0].split("\t").length);
    assertFalse(like.contains("c1s03"));
    assertFalse(read(".cohort1.signals.tmpgp.gz").contains("c1s03"));
    assertTrue(screen.contains("excludecolumns=" + EXAMPLE + "exclude.samples"));
  }

  @Test
  public void cohortsShareFrequenciesAndHaveOwnOutputs() throws Exception {
    run(COHORT1, COHORT2);
    String[] model1 = read(".cohort1.signals.model").split("\n")[1].split("\t");
    String[] model2 = read(".cohort2.signals.model").split("\n")[1].split("\t");
    // subList(5, 8) compares fields 5, 6 and 7 of the first model row of each cohort.
    assertEquals(Arrays.asList(model1).subList(5, 8), Arrays.asList(model2).subList(5, 8));
    assertTrue(read(".cohort2.signals.like.gz").contains("c2s01"));
    assertEquals(4, read(".hwe").split("\n")[0].split("\t").length);
  }

  @Test
  public void runBeagleRunsOnClosedOutputs() {
    String screen = run(COHORT1, COHORT2, args("runbeagle=true"));
    // Each cohort's like.gz file must be readable in full, giving 3 markers and 30 samples apiece.
    assertTrue(screen.contains("Read " + out + ".cohort1.signals.like.gz: 3 markers, 30 samples"));
    assertTrue(screen.contains("Read " + out + ".cohort2.signals.like.gz: 3 markers, 30 samples"));
    assertFalse(screen.contains("To finish"));
  }

  @Test
  public void inputErrorsAreRefused() throws Exception {
    // Adds a second signals file with no gprobs partner, so the cohorts are unpaired.
    assertThrows(IllegalArgumentException.class, () -> run(COHORT1, args(COHORT2[0])));
    // With only out= given there are no cohorts at all.
    assertThrows(IllegalArgumentException.class, () -> run());
    String dir = folder.newFolder().getPath();
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
        () -> CallMain.main(new String[] {COHORT1[0], COHORT1[1], "out=" + dir}));
    assertTrue(e.getMessage().contains("directory"));
  }
}
