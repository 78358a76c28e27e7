/*
 * A mutable record with mostly public fields that TitleFormatter and ChapterReader fill in
 * directly. The few derived answers combine fields: isDownloaded holds once the state says so or
 * content is set, isLoaded once either text buffer is set, and isFree depends on isc alone. name
 * and size come from Entry and are set by the constructor and by ChapterReader.
 */
package com.peltario.txtreaderlib.file.koc.model;

import com.peltario.txtreaderlib.file.Entry;

import java.io.Serializable;

/**
 * One chapter of a novel as the reader and its caches know it: its place in the book (index,
 * number, volume), its identity (chapterId, key, name/title), the server fields of the chapter list
 * (fn, ext, size, isc, ivippay, iamtpay ...), where its text is (url/file/path) and the text bytes
 * once loaded (data / content), with the download state. It is the reader's table-of-contents
 * entry for a novel chapter (name, path and size are the Entry fields).
 */
public class ChapterData extends Entry implements Serializable {

    public static final int STATE_NONE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DOWNLOADED = 2;
    public static final int STATE_FAILED = 6;

    // place in the book
    public int index;
    /**
     * TitleFormatter sets number to the volume index, and ChapterReader sets it to the record
     * index.
     */
    public int number;
    public String indexKey;
    public String order;
    public int chapterNo;

    // identity
    public String chapterId;
    public String key;
    public String title;
    public String chapterTitle;

    // volume (chapter list entries of the volume list)
    public String volumeId;
    public String volumeKey;
    public String volumeName;
    public int chapterCount;

    // server fields of the chapter list
    public String fn;
    public String ext;
    public int isc;
    public String ivippay;
    public String iamtpay;

    // cache record fields
    public int flag;
    public String flagText;
    public int extraCode;
    public String extraText;
    public int formatType;
    public String expireDate;
    public String cacheKey;

    // where the text is
    public String url;
    public String file;

    // the text
    public byte[] data;
    /**
     * ChapterReader.write falls back to content when data is null.
     */
    public byte[] content;

    /**
     * Starts at STATE_NONE; setState accepts any int without checking it against the constants.
     */
    private int state = STATE_NONE;
    private boolean temporary;
    private boolean finalChapter;
    private boolean invalid;

    public ChapterData() {
    }

    /** A chapter known by its id (kept as volumeId, as ChangeModelUtils does), index, size and name. */
    public ChapterData(String volumeId, int index, long size, String name) {
        this.volumeId = volumeId;
        this.index = index;
        // indexKey is the index as text, so 7 gives "7".
        this.indexKey = String.valueOf(index);
        this.size = size;
        this.name = name;
    }

    /** Free chapters carry isc 0. */
    public boolean isFree() {
        // Any nonzero isc counts as not free; TitleFormatter fills isc from the volume's
        // downloadType.
        return isc == 0;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isDownloaded() {
        // content alone is enough, even when the state was never set to STATE_DOWNLOADED.
        return state == STATE_DOWNLOADED || content != null;
    }

    public boolean isLoaded() {
        // Unlike hasData, a set content also counts.
        return data != null || content != null;
    }

    public boolean hasData() {
        return data != null;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public boolean isFinal() {
        return finalChapter;
    }

    public void setFinal(boolean finalChapter) {
        this.finalChapter = finalChapter;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }
}
