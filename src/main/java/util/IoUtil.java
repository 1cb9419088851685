/*
 * Static helpers for console-plus-log output, timing text, UTF-8 plain and gzip writers, and
 * whole-file reads through TextFiles. Readers opened here are closed before returning. Writers are
 * returned open, and the caller must close them; for gzip output, closing is also what writes the
 * trailer.
 */
package util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

/**
 * Input and output helpers shared by the programs.
 */
public final class IoUtil {

    private IoUtil() {
    }

    /** Writes the text to standard output and to the writer. */
    public static void print(PrintWriter out, String text) {
        // Prints to the console first, then to the writer; nothing is flushed here, so the
        // writer's copy may stay buffered until it is flushed or closed.
        System.out.print(text);
        out.print(text);
    }

    /** Returns the current time, for example "10:09 AM UTC on 16 Dec 2026". */
    public static String timeStamp() {
        // Uses the JVM's default time zone and locale, so month and AM/PM text vary by machine.
        return new SimpleDateFormat("hh:mm a z 'on' dd MMM yyyy").format(new Date());
    }

    /** Returns the time span as text, for example "0 hours 1 minutes 2.345 seconds". */
    public static String elapsedTime(long millis) {
        // For 3723456 ms: 1 hour, (3723456 % 3600000) / 60000 = 2 minutes and (3723456 % 60000) /
        // 1000.0 = 3.456 seconds.
        long hours = millis / 3600000;
        long minutes = (millis % 3600000) / 60000;
        double seconds = (millis % 60000) / 1000.0;
        return hours + " hours " + minutes + " minutes " + seconds + " seconds";
    }

    public static PrintWriter openWriter(String fileName) {
        try {
            // FileWriter creates the file or truncates an existing one.
            return new PrintWriter(new BufferedWriter(new FileWriter(fileName, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static PrintWriter openGzWriter(File file, int bufferSize) {
        try {
            // bufferSize sizes the gzip stream's output buffer; the file is complete only after
            // close() finishes the gzip stream.
            return new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                    new GZIPOutputStream(new FileOutputStream(file), bufferSize),
                    StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Returns the number of lines in the file, blank lines included. */
    public static int countLines(File file) {
        int count = 0;
        LineIterator<String> lines = TextFiles.open(file);
        // Lines come through TextFiles, so a .gz file is counted after decompression.
        while (lines.hasNext()) {
            lines.next();
            ++count;
        }
        lines.close();
        return count;
    }

    /** Returns the trimmed non-blank lines of the file, or an empty set if the file is null. */
    public static Set<String> readLineSet(File file) {
        Set<String> result = new HashSet<String>();
        if (file != null) {
            LineIterator<String> lines = TextFiles.open(file);
            while (lines.hasNext()) {
                // Trimmed lines go into a set, so duplicates collapse and " rs4 " and "rs4" count
                // once.
                String line = lines.next().trim();
                if (line.length() > 0) {
                    result.add(line);
                }
            }
            lines.close();
        }
        return result;
    }

    /** Parses the fields from index {@code start} up to, not including, {@code end}. */
    public static int[] parseInts(String[] fields, int start, int end) {
        // end < start gives a negative array size and throws; a non-integer field throws
        // NumberFormatException.
        int[] result = new int[end - start];
        for (int i = start; i < end; ++i) {
            result[i - start] = Integer.parseInt(fields[i]);
        }
        return result;
    }
}
