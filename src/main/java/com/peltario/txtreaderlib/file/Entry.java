/*
 * Represents a named item addressed by a path, with a kind code, valid and flag bits, a size and a
 * free tag object, and sorts entries by the locale collation of their paths. serialize turns a
 * list of entries into a compact byte form and deserialize rebuilds it, so deserialize must read
 * the fields in exactly the order serialize writes them. Only name, path, kind, valid and flag
 * pass through that form, so tag and size come back at their defaults.
 */
package com.peltario.txtreaderlib.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Entry implements Serializable, Comparable {
    private static final long serialVersionUID = 1;
    public Object tag;
    public String name = null;
    public String path = null;
    public boolean flag = false;
    public long size = 0;
    public short kind = 1;
    public boolean valid = false;

    public Entry() {
    }

    public Entry(String title, String href, short kind, boolean valid) {
        this.name = title;
        this.path = href;
        this.kind = kind;
        this.valid = valid;
    }

    public Entry(String title, String href, short kind, boolean valid, boolean flag) {
        this.name = title;
        this.path = href;
        this.kind = kind;
        this.valid = valid;
        this.flag = flag;
    }

    /**
     * The Boolean argument is unboxed, so a null valid throws NullPointerException.
     */
    protected void update(String title, String href, short kind, Boolean valid) {
        this.name = title;
        this.path = href;
        this.kind = kind;
        this.valid = valid.booleanValue();
    }

    /**
     * Uses the default-locale Collator, so the order follows language rules rather than raw char
     * codes.
     */
    public int compareByPath(Entry item) {
        Collator collator = Collator.getInstance();
        return collator.compare(this.path, item.path);
    }

    @Override
    public int compareTo(Object another) {
        // Any argument that is not an Entry fails this cast with ClassCastException.
        Entry item = (Entry) another;
        return compareByPath(item);
    }

    boolean isValid() {
        return this.valid;
    }

    /**
     * The layout is an int count, then for each entry an int name length followed by that many
     * chars, the same for path, then kind as a short and valid and flag as booleans; a null entry
     * writes only -1 as its length. Example: one entry named "ab" with path "x" writes 1, 2, 'a',
     * 'b', 1, 'x', kind, valid, flag. The name and path of each non-null entry must be non-null,
     * since their lengths are read.
     */
    public static byte[] serialize(List<Entry> list) {
        if (list == null) {
            return null;
        }
        // The capacity is only a starting size; the buffer grows as needed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream((list.size() * 1024) + 4);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeInt(list.size());
            Iterator<Entry> iterator = list.listIterator();
            while (iterator.hasNext()) {
                Entry entry = iterator.next();
                if (entry != null) {
                    int cnt = 0;
                    int len = entry.name.length();
                    oos.writeInt(len);
                    while (cnt < len) {
                        oos.writeChar(entry.name.charAt(cnt));
                        cnt++;
                    }
                    int cnt2 = 0;
                    int len2 = entry.path.length();
                    oos.writeInt(len2);
                    while (cnt2 < len2) {
                        oos.writeChar(entry.path.charAt(cnt2));
                        cnt2++;
                    }
                    oos.writeShort(entry.kind);
                    oos.writeBoolean(entry.valid);
                    oos.writeBoolean(entry.flag);
                } else {
                    oos.writeInt(-1);
                }
            }
            oos.flush();
        } catch (IOException e) {
        }
        // If writing fails, the bytes written before the failure are returned.
        return bos.toByteArray();
    }

    /**
     * Reads the layout written by serialize through an ObjectInputStream, which also expects the
     * stream header that ObjectOutputStream wrote. A length of -1 puts null back in its slot, so
     * positions stay aligned with the source list.
     */
    public static ArrayList<Entry> deserialize(byte[] rep) {
        if (rep == null) {
            return null;
        }
        ArrayList<Entry> list = new ArrayList<>();
        ByteArrayInputStream bis = new ByteArrayInputStream(rep);
        try {
            ObjectInputStream ois = new ObjectInputStream(bis);
            int cnt = ois.readInt();
            for (int i = 0; i < cnt; i++) {
                int j = 0;
                int len = ois.readInt();
                if (len == -1) {
                    list.add(null);
                } else {
                    StringBuffer buffer = new StringBuffer(len);
                    while (j < len) {
                        buffer.append(ois.readChar());
                        j++;
                    }
                    int len2 = ois.readInt();
                    int j2 = 0;
                    StringBuffer href = new StringBuffer(len2);
                    while (j2 < len2) {
                        href.append(ois.readChar());
                        j2++;
                    }
                    Short kind = Short.valueOf(ois.readShort());
                    Boolean valid2 = Boolean.valueOf(ois.readBoolean());
                    Boolean flag = Boolean.valueOf(ois.readBoolean());
                    Entry entry = new Entry(new String(buffer), new String(href), kind.shortValue(), valid2.booleanValue(), flag.booleanValue());
                    list.add(entry);
                }
            }
        } catch (Exception e) {
        }
        // Any read failure, such as truncated input, ends the loop and returns the entries read so
        // far.
        return list;
    }
}
