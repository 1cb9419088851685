/*
 * Writes small haplotype tree files to check that HaplotypeBlockReader returns one block of rows
 * per level and rejects bad input, and that HaplotypeGroupIterator splits a block into groups by
 * child.
 */
package haplotype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HaplotypeTest {

  private static final String HEADER =
      "Level\tMarker\tParent\tChild\tAllele\tCount\tHaplotype identifiers...\n";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private File tree(String text) throws Exception {
    File file = folder.newFile();
    Files.writeString(file.toPath(), text);
    return file;
  }

  @Test
  public void readerReturnsBlocksByLevel() throws Exception {
    // Columns are level, marker, parent, child, allele, count, then haplotype ids; the blank line
    // between the two level-0 rows does not split the block.
    HaplotypeBlockReader reader = new HaplotypeBlockReader(tree(HEADER
        + "0\trs1\t0\t0\tA\t2\t1\t2\n\n0\trs1\t0\t1\tG\t1\t3\n1\trs2\t0\t0\tC\t2\t1\t2\n"));
    Haplotype[] level0 = reader.next();
    assertEquals(2, level0.length);
    assertEquals(3, level0[1].getHaplotypeId(0));
    assertEquals("rs2", reader.next()[0].getMarker());
    assertFalse(reader.hasNext());
    reader.close();
  }

  @Test
  public void readerRefusesEmptyFileAndWrongHeader() {
    assertThrows(IllegalArgumentException.class, () -> new HaplotypeBlockReader(tree("")));
    // This header is space-separated and does not match HEADER, so construction throws.
    assertThrows(IllegalArgumentException.class,
        () -> new HaplotypeBlockReader(tree("Level Marker\n0\trs1\t0\t0\tA\t1\t1\n")));
  }

  @Test
  public void groupsByChildWithMoreHaplotypesFirst() {
    Haplotype[] block = {
        new Haplotype("1\trs2\t0\t1\tC\t1\t3"),
        new Haplotype("1\trs2\t1\t0\tT\t1\t4"),
        new Haplotype("1\trs2\t0\t0\tC\t2\t1\t2")};
    HaplotypeGroupIterator groups = new HaplotypeGroupIterator(block);
    // The first group holds both child-0 haplotypes although their parents differ, with the
    // count-2 one first even though it was listed last.
    Haplotype[] child0 = groups.next();
    assertEquals(2, child0.length);
    assertEquals(2, child0[0].getHaplotypeCount());
    assertEquals(1, groups.next()[0].getChild());
    assertFalse(groups.hasNext());
  }
}
