/*
 * STAND-IN: a plain stand-in for the external phasing program that CallMain runs when
 * runbeagle=true. The program itself is not rebuilt here. This stand-in only reads the markers
 * file and each likelihoods file named in its arguments, prints what it read, and throws when a
 * likelihoods file does not list the markers file's markers in the same order.
 */
package beagle;

import util.LineIterator;
import util.TabSplitter;
import util.TextFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class CommandRunner {

    private CommandRunner() {
    }

    public static void run(String[] args) {
        List<String> markers = new ArrayList<String>();
        List<File> likeFiles = new ArrayList<File>();
        // Other arguments are ignored here, though the real program also reads options such as
        // out=.
        for (String arg : args) {
            if (arg.startsWith("markers=")) {
                for (String[] row : readRows(new File(arg.substring("markers=".length())))) {
                    markers.add(row[0]);
                }
            } else if (arg.startsWith("like=")) {
                likeFiles.add(new File(arg.substring("like=".length())));
            }
        }
        for (File file : likeFiles) {
            List<String[]> rows = readRows(file);
            int samples = (rows.get(0).length - 3) / 3;   // header: marker, 2 alleles, 3 per sample
            List<String> ids = new ArrayList<String>();
            for (String[] row : rows.subList(1, rows.size())) {
                ids.add(row[0]);
            }
            if (!ids.equals(markers)) {
                throw new IllegalStateException("markers in " + file
                        + " differ from the markers file: " + ids + " != " + markers);
            }
            // Only this summary is printed; the real program phases the data and writes result
            // files.
            System.out.println("Read " + file + ": " + ids.size() + " markers, "
                    + samples + " samples");
        }
    }

    /** Returns the fields of each non-blank line of the file. */
    private static List<String[]> readRows(File file) {
        List<String[]> result = new ArrayList<String[]>();
        LineIterator<String> lines = TextFiles.open(file);
        while (lines.hasNext()) {
            String line = lines.next().trim();
            if (line.length() > 0) {
                result.add(TabSplitter.split(line));
            }
        }
        lines.close();
        return result;
    }
}
