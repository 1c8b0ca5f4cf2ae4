/*
 * Parses a dotted version string once into an int array and compares two versions part by part,
 * with equals and hashCode following that comparison and toString giving back the trimmed text.
 */
package com.adobe.symposium2017.utils;

import java.util.Arrays;

/**
 * A dotted version number such as "2.1.0". Parts compare numerically; missing parts count as 0,
 * and a part that is not a number counts as 0.
 */
public class Version implements Comparable<Version> {
    private final String _text;
    private final int[] _parts;

    public Version(String text) {
        _text = text == null ? "" : text.trim();
        String[] tokens = _text.isEmpty() ? new String[0] : _text.split("\\.");
        _parts = new int[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            try {
                _parts[i] = Integer.parseInt(tokens[i].trim());
            } catch (NumberFormatException e) {
                _parts[i] = 0;
            }
        }
    }

    @Override
    public int compareTo(Version other) {
        int length = Math.max(_parts.length, other._parts.length);
        for (int i = 0; i < length; i++) {
            // Past the end of the shorter array a part counts as 0, so "2.1" against "2.1.0"
            // compares 2 with 2, 1 with 1, 0 with 0 and returns 0.
            int mine = i < _parts.length ? _parts[i] : 0;
            int theirs = i < other._parts.length ? other._parts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Version && compareTo((Version) obj) == 0;
    }

    @Override
    public int hashCode() {
        int end = _parts.length;
        // Trailing zeros are dropped before hashing, so "2.1" and "2.1.0", which are equal, hash
        // the same.
        while (end > 0 && _parts[end - 1] == 0) {
            end--;
        }
        return Arrays.hashCode(Arrays.copyOf(_parts, end));
    }

    @Override
    public String toString() {
        return _text;
    }
}
