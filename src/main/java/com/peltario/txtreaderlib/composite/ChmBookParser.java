/*
 * Exposes the pages of a container opened as a b_2 in isSupported as a chapter catalog.
 * getEntryList builds the list once, from the object returned by getTocRoot when there is one,
 * otherwise from items visited by chmFile.a(1, ...). loadChapterByPath turns a page path into a
 * Document and records the loaded item in currentUnit, and getIndex later finds that page's list
 * position lazily. clear drops both fields, so lookups return null or -1 until isSupported
 * succeeds again.
 */
package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.file.BinaryReader;
import com.peltario.txtreaderlib.reader.ByteArrayReader;
import com.peltario.txtreaderlib.file.Document;
import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.FileCatalog;
import com.peltario.txtreaderlib.file.FileFormats;
import com.peltario.txtreaderlib.file.FileItem;
import com.peltario.txtreaderlib.file.PathPair;

import java.util.ArrayList;
import java.util.List;

import org.a.a_2;
import org.a.b_2;
import org.a.j;
import org.a.k;
import org.a.m_2;

public class ChmBookParser extends FileCatalog {
	protected b_2 chmFile;
	/**
	 * Item of the page most recently opened by loadChapterByPath; its e field serves as the page
	 * path for the index lookup and for resolving relative links.
	 */
	protected k currentUnit;
	
	@Override
	public boolean hasEntries() {
		return chmFile != null;
	}
	
	@Override
	public boolean isSupported(String path) {
		// Dropping earlier state first means a failed open leaves the parser empty rather than
		// still pointing at the previous file.
		clear();
		try {
			chmFile = new b_2(path);
		} catch (Exception e) {
			chmFile = null;
			return false;
		}
		name = path;
		return true;
	}

	@Override
	public boolean clear() {
		chmFile = null;
		currentUnit = null;
		return super.clear();
	}
	
	@Override
	public int getIndex() {
		if (hasEntries()) {
			// loadChapterByPath resets index to -1, so the first call after a load looks the page
			// path up in the entry list and keeps the result; it stays -1 if the page is not
			// listed.
			if (index < 0 && currentUnit != null) {
				index = indexOf(currentUnit.e);
			}
		} else {
			index = -1;
		}
		return index;
	}

	@Override
	public Entry getCurrent() {
		int i = getIndex();
		// A page opened by a path that is not in the list still gets a valid entry built from its
		// own path, so callers see a current entry either way.
		return i >= 0
			? entries.get(i)
			: currentUnit != null
				? new Entry(null, currentUnit.e, (short) 1, true)
				: null;
	}

	@Override
	public Entry getPrevious() {
		int i = getIndex();
		if (i > 0) {
			Entry entry;
			while (--i >= 0) {
				entry = entries.get(i);
				if (entry.valid)
					return entry;
			}
		}
		return null;
	}

	@Override
	public Entry getNext() {
		int i = getIndex();
		if (i >= 0 && i + 1 < entries.size()) {
			Entry entry;
			while (++i < entries.size()) {
				entry = entries.get(i);
				if (entry.valid)
					return entry;
			}
		}
		return null;
	}
	
	@Override
	public CharSequence getTitle() {
		return currentUnit != null ? title : null;
	}
	
	@Override
	public Document getBook(final int pos) {
		Document result = null;
		List<Entry> entryList = getEntryList();
		if (hasEntries()
				&& entryList != null
				&& pos < entryList.size()) {
			// loadChapterByPath sets index to -1 on success, so assigning pos afterwards is what
			// fixes the position; reversing the order would lose it.
			result = loadChapterByPath(entryList.get(pos).path);
			if (result != null) {
				index = pos;
			}
		}
		return result;
	}
	
	public Document loadChapterByPath(String path) {
		Document result = null;
		String fileName = normalizePath(path);
		if (!hasEntries() || fileName == null) {
			return result;
		}
		k utils = chmFile.a(fileName);
		if (utils != null) {
			byte[] contents = chmFile.b(utils);
			if (contents != null) {
				BinaryReader reader = new ByteArrayReader(contents, fileName);
				Document entry = FileFormats.createReaderFor(FileItem.getExtension(fileName), reader);
				if (entry != null
						&& entry.isSupported((String)null)) {
					// success
					title = PathPair.join(name, fileName);
					currentUnit = utils;
					index = -1;
					result = entry;
					return result;
				}
				
				// the entry could not be opened
				if (entry != null)
					entry.close();
				if (reader != null)
					reader.hasMore();
			}
		}
		return result;
	}
	
	@Override
	public List<Entry> getEntryList() {
		try {
			if (!hasEntries())
				return null;
			if (super.getEntryList() == null) {
				j root = getTocRoot();
				entries = new ArrayList<Entry>();
				if (root != null) {					
					// Passes 0 to the root before visiting; each visited node with a non-empty a
					// or b string becomes an entry, valid only when its d list is null or empty.
					root.a(0);
					root.a(new m_2() {						
						@Override
						public void a(j utils) {
							if (utils.b.length() == 0 && utils.a.length() == 0)
								return;
							Entry entry = new Entry(
									utils.a,
									utils.b,
									(short)utils.e,
									(utils.d == null || utils.d.size() == 0)
								);
							entries.add(entry);
						}
					});
				} else {
					// Used when there is no root: each visited item whose d field has bit 16 clear
					// goes through addBookEntry, with e as both name and path.
					chmFile.a(1, new a_2() {						
						@Override
						public void a(k utils) {
							if ((utils.d & 16) == 0)
								addBookEntry(utils.e, utils.e, (short) 1);
						}
					});
				}				
			}
			return super.getEntryList();
		} catch (Exception e) {
		}
		return null;
	}
	
	public boolean hasPath(String path) {
		return hasEntries() && chmFile.a(path) != null;
	}
	
	public String getBookTitle() {
		if (chmFile != null) {
			if (chmFile.t != null)
				return chmFile.t;
			List<Entry> entryList = getEntryList();
			if (entryList != null) {
				for (Entry entry : entryList) {
					if (entry.valid)
						return entry.path;
				}
			}
		}
		return null;
	}
	
	public j getTocRoot() {
		return hasEntries() ? chmFile.a() : null;
	}
	
	public final String normalizePath(String path) {
		// Keeps only the part after "::"; the search starts at 8, the prefix length, so
		// "/ms-its:book::/a.htm" becomes "/a.htm". The path must not be null here.
		if (path.startsWith("/ms-its:")) {
			int index;
			index = path.indexOf("::", 8);
			if (index != -1)
				path = path.substring(index + 2);
		}
		path = resolvePath(path);
		// Removes a 14-character prefix of slash, capital letter, colon, capital letter,
		// ":/makehtml", so "/C:D:/makehtml/x.htm" becomes "/x.htm".
		if (   path.length() >= 14
			&& path.charAt(0) == '/'
			&& path.charAt(1) >= 'A'
			&& path.charAt(1) <= 'Z'
			&& path.charAt(2) == ':'
			&& path.charAt(3) >= 'A'
			&& path.charAt(3) <= 'Z'
			&& path.startsWith(":/makehtml", 4))
			path = path.substring(14);
		return path;
	}
	
	private final String resolvePath(String path) {
		// Relative paths resolve against the directory of the current page, or against the root
		// before a page has been loaded.
		if (path != null && path.length() > 0 && path.charAt(0) != '/') {
			return FileItem.resolvePath(
				hasEntries() && currentUnit != null ? FileItem.getParentDirectory(currentUnit.e) : "/", path);
		}
		return path;
	}	
}
