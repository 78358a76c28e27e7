/*
 * Keeps an ordered reading history of BookUrl entries, with the end of items as the newest place.
 * replaceItem, findMatching and indexOfMatching compare entries by PathPair.parse of each url and
 * isSamePath. Each of them scans from the last index down to 0, so the match nearest the end is
 * found first.
 */
package com.peltario.txtreaderlib.viewer.model;

import com.peltario.txtreaderlib.file.PathPair;
import com.peltario.txtreaderlib.util.ByteArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class BookUrlList implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Public and returned directly by getItems, so callers can change the list without going
     * through these methods.
     */
    public List<BookUrl> items = new ArrayList<BookUrl>();

    public void addItem(BookUrl url) {
        replaceItem(url, true);
    }

    /**
     * 新加的内容放进BookUrlList里，如果是同一个文件且readCount相同，会删掉之前的历史记录
     *
     * @return 返回 所有替换的项
     */
    public List<BookUrl> replaceItem(final BookUrl url, boolean end) {
        List<BookUrl> results = new ArrayList<BookUrl>();
        PathPair pp1 = PathPair.parse(url.url);
        // Walking backwards lets remove(i) drop an entry without shifting any index still to be
        // visited. The removed entries are returned in that reverse order.
        for (int i = items.size() - 1; i >= 0; i--) {
            BookUrl item = items.get(i);
            PathPair pp2 = PathPair.parse(item.url);
            if (pp1.isSamePath(pp2)) {
                // 同一文件且readCount相同,取消之前的记录
                if (url.readCount == item.readCount) {
                    items.remove(i);
                    results.add(item);
                }
            }
        }

        // end true appends, as addItem does; false inserts at the front.
        if (end)
            items.add(url);
        else
            items.add(0, url);

        return results;
    }

    //找到第一个找得到就返回
    public BookUrl findMatching(final BookUrl url) {

        // Returns the matching entry with the highest index, ignoring readCount, or null when none
        // matches.
        PathPair pp1 = PathPair.parse(url.url);
        for (int i = items.size() - 1; i >= 0; i--) {
            BookUrl item = items.get(i);
            PathPair pp2 = PathPair.parse(item.url);
            if (pp1.isSamePath(pp2)) {
                return item;
            }
        }
        return null;
    }

    public int indexOfMatching(final BookUrl url) {

        PathPair pp1 = PathPair.parse(url.url);
        for (int i = items.size() - 1; i >= 0; i--) {
            BookUrl item = items.get(i);
            PathPair pp2 = PathPair.parse(item.url);
            if (pp1.isSamePath(pp2)) {
                return i;
            }
        }
        return -1;
    }


    public BookUrl last() {
        return items.size() > 0 ? items.get(items.size() - 1) : null;
    }

    public void clearItems() {
        items.clear();
    }

    public void copyFrom(BookUrlList urls) {
        items.clear();
        // The entries are shared with urls, not copied, so changing a BookUrl in one list shows in
        // the other.
        items.addAll(urls.items);
    }

    /**
     * 文章阅读记录列表中删除某个记录
     */
    public void removeAt(int i) {
        if (i >= 0 && i < items.size())
            items.remove(i);
    }

    /**
     * 删除从第i个到倒数第二个位置的文章阅读记录，最后一个保留
     *
     * @param i 开始删除的位置
     */
    public void removeFrom(int i) {
        // Example: with five items and i = 1, it removes indexes 3, 2 and 1, which leaves the
        // first and last entries.
        for (int k = items.size() - 2; k >= i; k--) {
            items.remove(k);
        }
    }

    public int size() {
        return items.size();
    }

    public BookUrl get(int index) {
        BookUrl result = null;
        // An out-of-range index prints the stack trace and yields null instead of throwing.
        try {
            result = items.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<BookUrl> getItems() {
        return items;
    }

    public void appendAll(BookUrlList bookUrlList) {
        if (ByteArrayUtils.isEmpty(bookUrlList))
            return;
        List<BookUrl> bookUrls = bookUrlList.getItems();
        if (ByteArrayUtils.isEmpty(bookUrls))
            return;
        for (BookUrl bl : bookUrls) {
            items.add(bl);
        }
    }
}
