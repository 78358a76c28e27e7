/*
 * Adds access to the parsed book and its total content length.
 */
package com.peltario.txtreaderlib.viewer.cache;

import com.peltario.txtreaderlib.file.reader.parser.BookDocument;

public interface DocumentReader extends ReaderView {

    BookDocument getDocument();

    long getContentLength();

}
