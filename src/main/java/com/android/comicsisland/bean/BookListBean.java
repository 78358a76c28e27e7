/*
 * ok and books are independent fields. books stays null when the answer has no books key.
 */
package com.android.comicsisland.bean;

import java.util.List;

/** The book list answer of the partner novel app's API: ok and its books. */
public class BookListBean {

    public boolean ok;
    public List<ZhuiShuBean> books;

    /** A book of the partner app: its id (_id), title, author and cover image. */
    public static class ZhuiShuBean {

        public String _id;
        public String title;
        public String author;
        public String cover;
    }
}
