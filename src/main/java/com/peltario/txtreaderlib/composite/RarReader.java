package com.peltario.txtreaderlib.composite;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;
import com.peltario.txtreaderlib.file.Document;
import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.FileCatalog;
import com.peltario.txtreaderlib.file.FileFormats;
import com.peltario.txtreaderlib.file.FileItem;
import com.peltario.txtreaderlib.file.PathPair;
import com.peltario.txtreaderlib.reader.ByteArrayReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * A RAR archive of text files read as one book, one entry per chapter (junrar).
 */
public class RarReader extends CompositeTextFile
{
	public RarReader()
	{
		super(new RarCatalog());
	}

	@Override
	public CharSequence getFormatName()
	{
		return "RAR";
	}

	/** The text entries of a RAR archive; a chapter is extracted and parsed when opened. */
	static class RarCatalog extends FileCatalog
	{
		private Archive archive;

		@Override
		public boolean isSupported(String path)
		{
			clear();
			try
			{
				archive = new Archive(new File(path));
				for (FileHeader header : archive.getFileHeaders())
				{
					if (!header.isDirectory())
						addBookEntry(null, header.getFileName().replace('\\', '/'), (short) 1, header);
				}
				List<Entry> list = getEntryList();
				if (list != null)
					Collections.sort(list);
				name = path;
				return true;
			}
			catch (Exception e)
			{
				clear();
				return false;
			}
		}

		@Override
		public boolean clear()
		{
			if (archive != null)
			{
				try
				{
					archive.close();
				}
				catch (Exception ignore)
				{
				}
				archive = null;
			}
			return super.clear();
		}

		@Override
		public Document getBook(int pos)
		{
			List<Entry> list = getEntryList();
			if (archive == null || list == null || pos < 0 || pos >= list.size())
				return null;
			Entry entry = list.get(pos);
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				archive.extractFile((FileHeader) entry.tag, out);
				ByteArrayReader reader = new ByteArrayReader(out.toByteArray(), entry.path);
				CompositeFile file = FileFormats.createReaderFor(FileItem.getExtension(entry.path), reader);
				if (file != null && file.open(entry.path))
				{
					index = pos;
					title = PathPair.join(name, entry.path);
					return file;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
	}
}
