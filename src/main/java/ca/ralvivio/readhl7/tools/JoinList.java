/*
 * Builds a separator-joined string from values added one at a time or in bulk, skipping null and
 * blank entries and, when enabled, duplicates and surrounding whitespace. Every add path funnels
 * into add(String), where evaluate filters and internAdd stores; classes contribute their simple
 * name and other objects their toString. toString joins the stored list, presizing its builder
 * from a length cached in sizeHint, which each stored entry invalidates. The flag setters only
 * affect entries added after them, so call them before adding.
 */
package ca.ralvivio.readhl7.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public class JoinList {

    private final ArrayList<String> list;
    private final String sep;
    /**
     * Cached builder capacity; -1 means it must be recomputed before the next join.
     */
    private int sizeHint;
    private boolean noDuplicate;
    private boolean trim;

    /**
     * A null collection yields an empty list; the size passed on is only an initial capacity, and
     * duplicates are kept because both flags are still off during construction.
     */
    public JoinList(String sep, Collection<?> c) {
        this(sep, c == null ? 0 : c.size());
        if (c != null) {
            for (final Object e : c) {
                genericAdd(e);
            }
        }
    }

    /**
     * Each int is boxed and added as its decimal text, so none is ever skipped as blank; a null
     * array throws at items.length.
     */
    public JoinList(String sep, final int[] items) {
        this(sep, items.length);
        for (final int value : items) {
            genericAdd(value);
        }
    }

    public JoinList(String sep, Object... items) {
        this(sep, items.length);
        addArray(items);

    }

    public JoinList(String sep) {
        if (sep == null) {
            throw new NullPointerException("sep");
        }
        this.sep = sep;
        this.list = new ArrayList<>();
        sizeHint = -1;
    }

    public JoinList(String sep, int size) {
        if (sep == null) {
            throw new NullPointerException("sep");
        }
        this.sep = sep;
        this.list = new ArrayList<>(size);
        sizeHint = -1;
    }

    public JoinList setNoDuplicate(boolean b) {
        this.noDuplicate = b;
        return this;
    }

    public JoinList setTrim(boolean b) {
        this.trim = b;
        return this;
    }

    private boolean evaluate(final String s) {
        // Rejects null, empty and whitespace-only strings, so none of these is ever stored.
        if (StringUtils.isBlank(s)) {
            return false;
        }
        // The duplicate check compares the incoming, untrimmed string with stored entries, which
        // are trimmed when trim is on.
        if (this.noDuplicate && this.list.contains(s)) {
            return false;
        }
        return true;
    }

    public JoinList addUpperCase(final String s) {
        if (s != null) {
            add(s.toUpperCase());
        }
        return this;
    }

    public JoinList add(final String s) {
        if (evaluate(s)) {
            internAdd(s);

        }
        return this;
    }

    public JoinList add(final Class<?> c) {
        if (c != null) {
            return add(c.getSimpleName());
        }
        return this;

    }

    public JoinList addArray(Object... items) {
        for (final Object object : items) {
            genericAdd(object);
        }
        return this;
    }

    private void genericAdd(final Object object) {
        if (object instanceof String) {
            add((String) object);
        } else if (object instanceof Class<?>) {
            add((Class<?>) object);
        } else {
            add(object == null ? null : object.toString());
        }

    }

    private boolean internAdd(final String s) {
        // Any stored entry invalidates the cached length so the next toString recomputes it.
        sizeHint = -1;
        if (this.trim) {
            this.list.add(s.trim());
        } else {
            this.list.add(s);
        }
        return true;
    }

    public boolean isEmpty() {
        return this.list.isEmpty();
    }

    @Override
    public String toString() {
        computeSizeHint();

        // sizeHint is the exact length of the joined result
        final StringBuilder sb = new StringBuilder(sizeHint);
        for (final Iterator<String> iterator = list.iterator(); iterator.hasNext();) {
            sb.append(iterator.next());
            if (iterator.hasNext()) {
                sb.append(sep);
            }
        }
        return sb.toString();
    }

    private void computeSizeHint() {
        if (sizeHint == -1) {
            // For sep "," and entries "ab" and "c": 1*2 = 2, minus 1 = 1, plus lengths 2 and 1
            // gives 4, the length of "ab,c"; an empty list or empty separator skips the decrement.
            this.sizeHint = this.sep.length() * list.size();
            if (this.sizeHint != 0) {
                this.sizeHint--;
            }
            for (final String s : this.list) {
                this.sizeHint += s.length();
            }
        }
    }

}
