/*
 * Opens an archive entry's in-memory bytes with an image decoder chosen by file extension, and
 * adds chapters through createEntry.
 */
package com.peltario.txtreaderlib.reader.parser.zip;

import com.peltario.txtreaderlib.file.BinaryReader;
import com.peltario.txtreaderlib.reader.ByteArrayReader;
import com.peltario.txtreaderlib.file.Document;
import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.FileFormats;
import com.peltario.txtreaderlib.file.FileItem;
import com.peltario.txtreaderlib.reader.parser.composite.ArchiveBookParser;

import java.util.zip.ZipFile;

public class ZipEntryParser extends ArchiveBookParser {
	protected ZipFile zipFile;	
	
	@Override
	protected Document parseBytes(byte[] buf, String path) {
		BinaryReader reader = new ByteArrayReader(buf, path);
		// The decoder must accept the path; otherwise it is closed and null is returned, so
		// callers only receive opened documents.
		Document entry = FileFormats.createImageDecoderFor(FileItem.getExtension(path), reader);
		if (entry == null
				|| !entry.isSupported(path)) {
			if (entry != null)
				entry.close();
			if (reader != null)
				reader.hasMore();
			entry = null;
		}
		return entry;
	}
	
	@Override
	protected Entry addChapter(String name, short offset) {
		return createEntry(name, offset);
	}
}
