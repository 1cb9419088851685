/*
 * Iterator that also owns an open input, which close() releases.
 */
package util;

import java.util.Iterator;

/**
 * An iterator over the lines or records of an input that holds a resource, which
 * {@link #close()} releases.
 */
public interface LineIterator<E> extends Iterator<E> {

    void close();
}
