/*
 * Lists the file entries of an archive opened with junrar's Archive and opens one entry at a time
 * as a Document. isSupported fills the catalog with entry names and keeps each FileHeader as the
 * entry's tag; getBook takes that tag back, and loadChapter extracts the entry once into a cache
 * file and opens it from disk. The strict flag decides both which entries are listed (TXT and UMD
 * through addBookEntry, or all through addEntry) and which factory builds the Document.
 */
package com.peltario.txtreaderlib.reader.parser.zip;

import com.peltario.txtreaderlib.file.BinaryReader;
import com.peltario.txtreaderlib.file.DefaultReaderCallback;
import com.peltario.txtreaderlib.file.Document;
import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.FileCatalog;
import com.peltario.txtreaderlib.file.FileFormats;
import com.peltario.txtreaderlib.file.FileItem;
import com.peltario.txtreaderlib.file.PathPair;
import com.peltario.txtreaderlib.reader.ReaderFiles;
import com.peltario.txtreaderlib.reader.text.EncodingConverter;
import com.peltario.comic.encrypt.Base64Codec;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;
import com.github.junrar.volume.FileVolume;

public class ZipBookParser extends FileCatalog {
	protected Archive zipFile;
	protected List<FileHeader> zipEntries;
	/**
	 * Set once in the constructor; the no-argument constructor uses true.
	 */
	protected boolean useStrictDecoder = true;
	
	public ZipBookParser(boolean strict) {
		useStrictDecoder = strict;
	}
	
	public ZipBookParser() {
		this(true);
	}
	
	@Override
	public boolean isSupported(String path) {
		boolean result = false;

		clear();
		try {
			zipFile = new Archive(new File(path));
			zipEntries = zipFile.getFileHeaders();
			// Directories and headers without a wide name are skipped; the list is sorted after
			// all entries are added.
			for (FileHeader zipEntry : zipEntries) {
				String name = entryName(zipEntry);
				if (name == null)
					continue;

				if (useStrictDecoder) {
					addBookEntry(null, name, (short) 1,
							zipEntry);
				} else {
					addEntry(null, name, (short) 1,
							zipEntry);
				}
			}
			name = path;
			List<Entry> entryList = getEntryList();
			if (entryList != null)
				Collections.sort(entryList);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			zipFile = null;
		}
		return result;
	}
	
	@Override
	public boolean clear() {
		try {
			if (zipFile != null)
				zipFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		zipFile = null;
		zipEntries = null;		
		return super.clear();
	}

	@Override
	public Document getBook(int pos) {
		Document result = null;
		List<Entry> entryList = getEntryList();
		if (hasEntries() && (entryList != null && pos < entryList.size()) && (zipEntries != null)) {
			String path = entryList.get(pos).path;
			FileHeader zipEntry = (FileHeader)entryList.get(pos).tag;
			result = loadChapter(zipEntry);
			if (result != null) {
				index = pos;
				this.title = PathPair.join(name, path);
			}
		}
		return result;
	}

	private String entryName(FileHeader zipEntry) {
		String name = null;
		if (!zipEntry.isDirectory() && zipEntry.getFileNameW() != null) {
			name = zipEntry.getFileNameW();
			// An empty wide name falls back to the plain name string, converted between the two
			// EncodingConverter encodings.
			if (name.length() < 1)
				name = EncodingConverter.convert(zipEntry.getFileNameString(),
						EncodingConverter.FROM_ENCODING, EncodingConverter.TO_ENCODING);
		}
		return name;
	}

	protected Document loadChapter(FileHeader zipEntry) {
		Document result = null;
		if (zipEntry != null) {
			try {
				String path = entryName(zipEntry);
				// The cache name is the archive path joined with the entry path, Base64-encoded,
				// with '/' replaced by '_' because Base64 output may contain '/', which would act
				// as a directory separator.
				String tmpPath = PathPair.join(((FileVolume) zipFile.getVolume()).getFile().getAbsolutePath(), path);
				tmpPath = new String (Base64Codec.encode(tmpPath.getBytes())).replace('/', '_');
				File file = ReaderFiles.getRootFile(tmpPath);
				// An existing cache file is reused as is; extraction writes a side file first so
				// only a complete write takes the cache file name.
				if (!file.exists()) {
					File part = new File(file.getPath() + ".part");
					FileOutputStream out = new FileOutputStream(part);
					try {
						zipFile.extractFile(zipEntry, out);
					} finally {
						out.close();
					}
					// If the rename fails the side file is deleted, so the next call extracts
					// again.
					if (!part.renameTo(file))
						part.delete();
				}
				
				String tmpFileName = file.getAbsolutePath();
				BinaryReader reader = new DefaultReaderCallback();
				String ext = FileItem.getExtension(path);
				Document entry = null;
				if (useStrictDecoder) {
					entry = FileFormats.createReaderFor(ext, reader);
				} else {
					entry = FileFormats.createImageDecoderFor(ext, reader);
				}
				// The Document opens the extracted file by its absolute path; when it refuses, it
				// is closed and null is returned.
				if (entry != null && entry.isSupported(tmpFileName)) {
					result = entry;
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
			} catch (Error e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	@Override
	protected Entry addBookEntry(String arcName, String path, short type, Object tag) {
		String ext = FileItem.getExtension(path);
		Entry result = null;
		// Keeps only TXT and UMD paths, matched case-insensitively; any other path returns null
		// and is not added.
		if (ext != null && (ext.equalsIgnoreCase("TXT")
				|| ext.equalsIgnoreCase("UMD")))
			result = super.addBookEntry(arcName, path, type, tag);
		return result;
	}
}
