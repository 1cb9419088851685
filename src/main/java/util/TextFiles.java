/*
 * Opens plain or gzip-compressed files as UTF-8 line iterators, choosing gzip from a ".gz" name
 * suffix only, not from the content. The returned Lines reads one line ahead and wraps every
 * IOException as UncheckedIOException. Callers therefore handle no checked exceptions, but they
 * must call close() to release the file.
 */
package util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;
import java.util.zip.GZIPInputStream;

/**
 * Opens text files for reading line by line. A file whose name ends in ".gz" is read through
 * gzip.
 */
public final class TextFiles {

    private TextFiles() {
    }

    public static LineIterator<String> open(File file) {
        try {
            InputStream in = new FileInputStream(file);
            // A file named ".gz" whose content is not gzip fails in the GZIPInputStream
            // constructor and surfaces as UncheckedIOException.
            if (file.getName().endsWith(".gz")) {
                in = new GZIPInputStream(in);
            }
            return new Lines(new BufferedReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads one line ahead, so that hasNext() only has to test for null. */
    private static final class Lines implements LineIterator<String> {

        private final BufferedReader reader;
        private String nextLine;

        Lines(BufferedReader reader) {
            this.reader = reader;
            // Reading ahead here means an empty file gives hasNext() false at once.
            this.nextLine = readLine();
        }

        private String readLine() {
            try {
                return reader.readLine();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public boolean hasNext() {
            return nextLine != null;
        }

        @Override
        public String next() {
            if (nextLine == null) {
                throw new NoSuchElementException();
            }
            String line = nextLine;
            // The following line is fetched now, so a read error is thrown by the next() call that
            // returns the line before it.
            nextLine = readLine();
            return line;
        }

        @Override
        public void close() {
            try {
                reader.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
