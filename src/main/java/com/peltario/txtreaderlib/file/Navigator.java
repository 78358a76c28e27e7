/*
 * Keeps an ordered list of entries with a cursor, index, where -1 means no entry is selected; the
 * current, previous and next entries are read relative to that cursor. clear empties and drops the
 * list and resets title, name and cursor, and finalize calls it as well.
 */
package com.peltario.txtreaderlib.file;

import java.util.List;

public abstract class Navigator {
    protected List<Entry> entries;
    public String name;
    protected String title;
    protected int index = -1;

    @Override
    protected void finalize() throws Throwable {
        clear();
        super.finalize();
    }

    public boolean hasEntries() {
        return this.entries != null && this.entries.size() > 0;
    }

    public boolean clear() {
        if (this.entries != null) {
            this.entries.clear();
            this.entries = null;
        }
        this.title = null;
        this.name = null;
        this.index = -1;
        return true;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * A non-negative index must be below entries.size(), or List.get throws.
     */
    public Entry getCurrent() {
        if (this.index >= 0 && this.entries != null) {
            return this.entries.get(this.index);
        }
        return null;
    }

    public Entry getPrevious() {
        if (this.index > 0 && this.entries != null) {
            return this.entries.get(this.index - 1);
        }
        return null;
    }

    public Entry getNext() {
        if (this.entries != null && this.index + 1 < this.entries.size()) {
            return this.entries.get(this.index + 1);
        }
        return null;
    }

    /**
     * Returns the position of the first entry whose path equals path ignoring case, or -1; it
     * walks getEntryList, so an override of that method changes the lookup.
     */
    public int indexOf(String path) {
        int i = 0;
        if (hasEntries()) {
            List<Entry> pages = getEntryList();
            if (pages != null) {
                for (Entry entry : pages) {
                    if (entry.path.equalsIgnoreCase(path)) {
                        return i;
                    }
                    i++;
                }
            }
        }
        return -1;
    }

    /**
     * The title is only returned while an entry is selected.
     */
    public CharSequence getTitle() {
        if (this.index >= 0) {
            return this.title;
        }
        return null;
    }

    public List<Entry> getEntryList() {
        return this.entries;
    }
}
