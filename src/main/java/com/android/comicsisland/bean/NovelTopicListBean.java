/*
 * Copies a topic-list novel into a StoryCategoryBookBean field for field; only the id changes
 * type, from text to int.
 */
package com.android.comicsisland.bean;

import com.android.comicsisland.bean.story.StoryCategoryBookBean;

/**
 * A novel of a novel topic list (same keys as {@link NovelBean}); made into the category bean so
 * one list adapter shows both.
 */
public class NovelTopicListBean {

    public String novelid;
    public String name;
    public String coverurl;
    public String author;
    public String summary;

    public StoryCategoryBookBean makeCategory() {
        StoryCategoryBookBean book = new StoryCategoryBookBean();
        try {
            // Whitespace is trimmed first, so " 123 " gives 123; null, text such as "abc" or a
            // value past the int range all give 0.
            book.bid = novelid == null ? 0 : Integer.parseInt(novelid.trim());
        } catch (NumberFormatException e) {
            book.bid = 0;
        }
        book.bn = name;
        book.fm = coverurl;
        book.au = author;
        book.sm = summary;
        return book;
    }
}
