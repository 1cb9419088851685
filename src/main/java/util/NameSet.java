/*
 * Fixed set of identifiers used for exclusion lookups.
 */
package util;

import java.util.HashSet;
import java.util.Set;

/**
 * A fixed set of names, such as the marker or sample identifiers of an exclusion file.
 */
public final class NameSet {

    private final Set<String> names;

    public NameSet(Set<String> names) {
        // Copies the given set, so later changes to it do not alter membership.
        this.names = new HashSet<String>(names);
    }

    public boolean contains(String name) {
        return names.contains(name);
    }
}
