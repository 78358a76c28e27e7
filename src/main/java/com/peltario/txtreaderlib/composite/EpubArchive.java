package com.peltario.txtreaderlib.composite;

import com.peltario.txtreaderlib.reader.parser.composite.ArchiveBookParser;

/**
 * The pages of an EPUB archive read as text: its (X)HTML documents, each a chapter.
 */
class EpubArchive extends ArchiveBookParser
{
}
