/*
 * Keeps parallel fixed-capacity arrays pairing each character with its file offset: chars[i]
 * belongs to offsets[i], and size counts the valid entries. The arrays never grow, and reverse and
 * removeLeadingBlanks move both arrays together so the pairs stay aligned.
 */
package com.peltario.txtreaderlib.viewer.geom;

import com.peltario.txtreaderlib.file.codec.CharCodec;

public final class CharOffsets {

    public final static int DEFAULT_CAPACITY = 1024;

    public char []  chars;
    public int      size;
    public int      capacity;
    public long[]   offsets;

    public CharOffsets() {
        this(DEFAULT_CAPACITY);
    }

    public CharOffsets(int capacity) {
        this.chars = new char[capacity];
        this.offsets = new long[capacity];
        this.capacity = capacity;
        this.size = 0;
    }

    public CharOffsets(CharOffsets obj) {
        // Cloning both arrays gives the copy its own storage, independent of obj.
        this.chars = obj.chars.clone();
        this.offsets = obj.offsets.clone();
        this.capacity = obj.capacity;
        this.size = obj.size;
    }

    /**
     * Appends a character at given offset; no buffer extending,
     * returns false if the buffer is full, otherwise returns true.
     *
     * @param marker
     */
    public boolean append(char marker, long offset) {
        // Once size reaches capacity, the character is dropped and false is returned; the caller
        // decides what to do.
        if (size < capacity) {
            chars[size] = marker;
            offsets[size++] = offset;
            return true;
        }
        return false;
    }

    public void reverse() {
        if (!isEmpty()) {
            // j is decremented before each swap, so index i swaps with size-1-i until the indices
            // meet. For size 4 it swaps (0,3) and (1,2); for size 3 it swaps only (0,2).
            for (int i = 0, j = size; i != j && i != --j; i++) {
                char t = chars[i];
                chars[i] = chars[j];
                chars[j] = t;
            }
            // Same swap pattern applied to offsets, keeping each offset with its character.
            for (int i = 0, j = size; i != j && i != --j; i++) {
                long t = offsets[i];
                offsets[i] = offsets[j];
                offsets[j] = t;
            }
        }
    }

    public void removeLeadingBlanks() {
        int blankCount = 0;
        while (blankCount < size) {
            if (CharCodec.isSpace(chars[blankCount])
               || CharCodec.isFullWidthSpace(chars[blankCount])) {
                blankCount += 1;
                continue;
            }
            break;
        }
        if (blankCount > 0) {
            // Shifts the remaining entries left by blankCount. For example, size 5 with two
            // leading blanks moves entries 2..4 to 0..2 and leaves size 3.
            for (int i = 0; i < size - blankCount; i++) {
                chars[i] = chars[i+blankCount];
                offsets[i] = offsets[i+blankCount];
            }
            size -= blankCount;
        }
    }

    public boolean isAllBlank() {
        // An empty list has nothing to test, so it counts as all blank.
        for (int i = 0; i < size; i++) {
            if (CharCodec.isSpace(chars[i]) || CharCodec.isFullWidthSpace(chars[i]))
                continue;
            return false;
        }
        return true;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        size = 0;
    }

    public boolean isFull() {
        return capacity == size;
    }

}
