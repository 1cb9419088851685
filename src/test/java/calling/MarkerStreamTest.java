/*
 * Writes small tab-separated signals and genotype-probability files to a temporary folder and
 * checks that MarkerStream refuses a pair whose markers or columns disagree.
 */
package calling;

import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import util.NameSet;

public class MarkerStreamTest {

  private static final NameSet NONE = new NameSet(Collections.<String>emptySet());

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private File file(String text) throws Exception {
    File file = folder.newFile();
    Files.writeString(file.toPath(), text);
    return file;
  }

  private MarkerStream stream(String gprobsRows) throws Exception {
    // Two signal columns per sample and two markers, rs1 then rs2; the genotype-probability header
    // instead carries three columns per sample.
    File signals = file("marker\talleleA\talleleB\ts1\ts1\n"
        + "rs1\tA\tG\t1.0\t0.1\nrs2\tA\tG\t0.1\t1.0\n");
    File gprobs = file("marker\talleleA\talleleB\ts1\ts1\ts1\n" + gprobsRows);
    return new MarkerStream(new File[] {signals}, new File[] {gprobs}, NONE, NONE, false);
  }

  @Test
  public void filesThatDisagreeAreRefused() throws Exception {
    // A first marker other than rs1 fails in the constructor.
    assertThrows(IllegalArgumentException.class, () -> stream("rs3\tA\tG\t1\t0\t0\n"));
    MarkerStream fewerMarkers = stream("rs1\tA\tG\t1\t0\t0\n");
    // With only rs1 present the constructor succeeds, and the first next call throws.
    assertThrows(IllegalArgumentException.class, fewerMarkers::next);
    // A row with two probabilities under a header with three columns per sample fails at
    // construction.
    assertThrows(IllegalArgumentException.class, () -> stream("rs1\tA\tG\t1\t0\n"));
  }
}
