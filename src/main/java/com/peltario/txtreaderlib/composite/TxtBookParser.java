/*
 * Serves a text book as numbered chapters taken from the PageLayout supplied by AppContext's text
 * converter. Chapters come from the layout, or from ChapterFiles' cache when missing; getBook
 * converts raw chapters with the layout's encoding, writes them to a cache file on a background
 * thread and parses the bytes as a TXT Document. Chapter numbers double as paths, which indexOf
 * parses back. Layout access is synchronized on the layout object, and two flags with their own
 * locks drive hasEntries and track a load in progress.
 */
package com.peltario.txtreaderlib.composite;

import android.text.TextUtils;

import com.peltario.txtreaderlib.file.BinaryReader;
import com.peltario.txtreaderlib.reader.ByteArrayReader;
import com.peltario.txtreaderlib.file.Document;
import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.FileCatalog;
import com.peltario.txtreaderlib.file.FileFormats;
import com.peltario.txtreaderlib.file.PathPair;
import com.peltario.txtreaderlib.file.koc.model.ChapterData;
import com.peltario.txtreaderlib.file.online.chapter.ChapterReader;
import com.peltario.txtreaderlib.file.book.model.PageLayout;
import com.peltario.txtreaderlib.util.ChapterFiles;
import com.peltario.txtreaderlib.util.StringUtils;
import com.peltario.txtreaderlib.viewer.AppContext;
import com.peltario.txtreaderlib.viewer.layout.ReaderFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TxtBookParser extends FileCatalog {
	private PageLayout bookSource;
	private ChapterReader chapterWriter;
	/**
	 * Set while getBook runs; clear keeps bookSource while it is true so a load in progress does
	 * not lose it.
	 */
	private boolean loading = false;
	private final Object loadingLock = new Object();
	/**
	 * Inverted: setCacheWriting(true) stores false here, which makes hasEntries return true;
	 * isSupported enables it and clear disables it.
	 */
	private boolean cacheWriting = false;
	private final Object writingLock = new Object();

	@Override
	public boolean isSupported(String path) {
		// Must come before refreshChapterList, which empties the list when hasEntries is false.
		setCacheWriting(true);
		name = path;
		bookSource = AppContext.getTextConverter()
				.getPageLayout();
		setLoading(false);
		refreshChapterList();
		return true;
	}

	@Override
	public boolean clear() {
		setCacheWriting(false);

		if (!isLoading()) {
			bookSource = null;
		}
		return super.clear();
	}

	@Override
	public boolean hasEntries() {
		synchronized (writingLock) {
			return !cacheWriting;
		}
	}

	public void setCacheWriting(boolean enabled) {
		synchronized (writingLock) {
			cacheWriting = !enabled;
		}
	}

	@Override
	public Document getBook(int pos) {
		Document result = null;
		if (!hasEntries()) {
			return result;
		}
		setLoading(true);
		byte[] unit = null;
		ChapterData data = loadChapterUnit(pos);
		if (data != null
				&& !data.isInvalid()) {
			if (data.hasData()) {
				unit = (byte[]) data.data;
			} else if (bookSource.mode != 3) {
				unit = AppContext.getTextConverter()
						.convert(data, bookSource.encoding);
				if (unit == null) {
					setLoading(false);
					return null;
				}
				data.path = Integer.toString(data.number);
				data.setData(unit);
				setLoading(false);
				if (!data.isTemporary()
						&& !data.isFinal()) {
					// Chapters that are neither temporary nor final get a cache key of "key" plus
					// the chapter id, for example "key42".
					data.cacheKey = "key" + data.chapterId;
				}
				// Writing happens on a separate thread, so getBook does not wait for the cache
				// file.
				cacheChapter(data);
			}
			if (unit != null) {
				result = parseTxtBytes(unit, data.path);
				if (result != null) {
					index = pos;
					title = PathPair.join(name,
							data.path);
				} else {
					data.setData(null);
				}
				setLoading(false);
			}
		} else {
			setLoading(false);
		}
		return result;
	}
	
	private boolean isLoading() {
		synchronized (loadingLock) {
			return loading;
		}
	}
	
	private void setLoading(boolean loading) {
		synchronized (loadingLock) {
			this.loading = loading;
		}
	}

	public static boolean isCjkChar(char c) {
		Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
		return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| block == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}

	// Judge the rate of Non-CJK and Non-alnum characters.
	public static boolean isMostlyText(String str) {
		String dest = null;
		// Removes whitespace first, then Unicode punctuation, so only letters, digits, symbols and
		// other characters are counted.
		Pattern pattern = Pattern.compile("\\s*|\t*|\r*|\n*");
		Matcher matcher = pattern.matcher(str);
		dest = matcher.replaceAll("");
		dest = dest.replaceAll("\\p{P}", "");
		dest = dest.trim();

		char[] chars = dest.toCharArray();
		float totalCnt = chars.length;
		float otherCnt = 0.0f;
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (!Character.isLetterOrDigit(c) && !isCjkChar(c))
				otherCnt += 1.0f;
		}
		// An empty string gives 0/0, which is NaN, and NaN > 0.4 is false; "ab++" gives 2 other
		// characters of 4, 0.5, so true.
		float radio = otherCnt / totalCnt;
		return radio > 0.4;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public Entry getCurrent() {
		return hasEntries() && index >= 0 ? loadChapterUnit(index) : null;
	}

	@Override
	public Entry getPrevious() {
		return index > 0 && hasEntries() ? loadChapterUnit(index - 1) : null;
	}

	@Override
	public Entry getNext() {
		return hasEntries()
				&& index + 1 < bookSource.getCount() ? loadChapterUnit(index + 1)
				: null;
	}

	@Override
	public int indexOf(String path) {
		try {
			if (!hasEntries() || StringUtils.isEmpty(path)) {
				return -1;
			}
			// Paths are chapter numbers, so "12" gives 12 while "-3" or "abc" give -1.
			int result = Integer.parseInt(path);
			if (result >= 0) {
				return result;
			}
		} catch (Exception e) {
		}
		return -1;
	}

	@Override
	public CharSequence getTitle() {
		return index >= 0 ? title : null;
	}

	@Override
	public List<Entry> getEntryList() {
		List<Entry> entries = null;
		if (hasEntries()) {
			if (this.entries == null
					|| this.entries.size() != bookSource.getCount()) {
				refreshChapterList();
			}
			entries = this.entries;
		}
		return entries;
	}
	
	public PageLayout getBookSource() {
		return hasEntries() ? bookSource : null;
	}
	
	private ChapterData loadChapterUnit(int pos) {
		ChapterData data = null;
		try {
			// A position beyond the count grows the layout to pos + 1 first, and the entry list is
			// rebuilt when it is shorter than the count.
			if (pos >= bookSource.getCount()) {
				bookSource.ensureCapacity(pos + 1);
			}
			if (getEntries() == null
					|| getEntries().size() < bookSource.getCount()) {
				refreshChapterList();
			}

			synchronized (bookSource) {
				data = bookSource.getChapter(pos);
			}
			// A missing, invalid or empty chapter is reloaded through ChapterFiles; a valid copy
			// replaces the slot in both the layout and the entry list.
			if (data == null || data.isInvalid() || !data.hasData()) {
				ChapterData realData = ChapterFiles.loadChapter(
						AppContext.getAppContext(),
						AppContext.getUserName(),
						AppContext.getCachePath(), bookSource.encoding, pos);
				if (realData != null && !realData.isInvalid()) {
					data = realData;
					data.path = Integer.toString(data.number);

					synchronized (bookSource) {
						bookSource.setChapter(pos, data);
					}
					entries.set(pos, data);
				} else if (data == null) {
					refreshChapterList();
					bookSource.dirty = true;
					data = bookSource.getChapter(pos);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	protected Document parseTxtBytes(byte[] bytes, String path) {
		try {
			BinaryReader reader = new ByteArrayReader(bytes, path);
			Document entry = FileFormats.createReaderFor("TXT", reader);
			if (entry != null
					&& entry.isSupported(path)) {
				return entry;
			} else {
				if (entry != null) {
					entry.close();
				}
				if (reader != null) {
					reader.hasMore();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void refreshChapterList() {
		synchronized (bookSource) {
			if (!hasEntries()) {
				entries = null;
				return;
			}

			if (entries == null) {
				entries = new ArrayList<Entry>();
			}

			if (entries != null) {
				int n = bookSource.getCount();
				ArrayList<Entry> list = (ArrayList<Entry>) entries;
				// The list is rebuilt only when its size differs from the chapter count; the same
				// list object is cleared and refilled from the layout.
				if (entries.size() != n) {
					list.clear();
					for (int i = 0; i < n; i++) {
						list.add(bookSource.getChapter(i));
					}
					setEntries(entries);
				}
			}
		}
	}
	
	private void cacheChapter(final ChapterData data) {
		if (bookSource == null) {
			return;
		}
		if (bookSource.mode == 2) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				OutputStream out = null;
				try {
					String rootPath = AppContext.getRootPath();
					if (TextUtils.isEmpty(rootPath)) {
						rootPath = ReaderFacade.getInstance()
								.getBasePath();
					}
					// The cache file name comes from the root path, the book id and the chapter
					// number plus one, so chapter 0 maps to slot 1.
					String cachePath = ReaderFacade.getInstance()
							.lookupStringAt(rootPath, bookSource.bookId,
									data.number + 1);
					File cachedBook = new File(cachePath);
					if (!cachedBook.exists()) {
						cachedBook.createNewFile();
					}
					// Opening with append false replaces earlier content; the header is written
					// before the chapter data.
					out = new FileOutputStream(cachedBook, false);
					if (chapterWriter == null) {
						chapterWriter = new ChapterReader();
					}
					chapterWriter.write(out, rootPath,
							bookSource.encoding, data.number+"");
					chapterWriter.write(out, data);
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
}
