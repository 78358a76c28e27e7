/*
 * A listener with no logic: the loader reports text and page changes, and after a load attempt
 * either the book with its payment info or an error code.
 */
package com.peltario.txtreaderlib.file.book.page;

import com.peltario.txtreaderlib.model.BookInfo;
import com.peltario.txtreaderlib.model.PayInfo;

/**
 * Receives what the book loader reports: the text or page changed, and book data loaded or
 * failed (with an error code).
 */
public interface PageProvider {

    void onTextChanged(String text);

    void onPageChanged();

    void onDataLoaded(BookInfo info, PayInfo payInfo);

    void onDataLoadFailed(BookInfo info, int errorCode);
}
