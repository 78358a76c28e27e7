/*
 * Fans one item out to all five setters and answers "held" when any of the five checks is true.
 * Because canFirstResume asks the same question, a page shown before its item arrives stays in its
 * first-showing state until a later visible signal comes, or until the host runs the first showing
 * itself.
 */
package com.android.comicsisland.fragment;

/**
 * A page of a detail screen (book or story) that shows one item of type T. The host hands the
 * item to every page with setData; the page's first showing waits until it holds its item. Each
 * page takes the item under its own pair of names (setPendingBook / hasPendingBook, setBigBook /
 * isBookInfoReady, bindBigBook / hasBigBook, setBookData / hasBook, setStory / hasStory) and
 * overrides the pair it uses.
 */
public class BaseQueryFragment2<T> extends BaseQueryFragment {

    /**
     * All five setters are always called, in this order; the default ones do nothing, so only the
     * pair a page overrides stores the item. This call alone does not start the first showing.
     */
    public void setData(T data) {
        setPendingBook(data);
        setBigBook(data);
        bindBigBook(data);
        setBookData(data);
        setStory(data);
    }

    /** The page holds its item. */
    public boolean hasData() {
        // With no overrides all five return false, so the first showing never runs and firstResume
        // stays true.
        return hasPendingBook() || isBookInfoReady() || hasBigBook() || hasBook() || hasStory();
    }

    /** The page holds its item: a host that hands it over late then runs the first showing itself. */
    @Override
    public boolean isDataLoaded() {
        // Unlike the base, this ignores firstResume: it is true as soon as the item is held, even
        // if firstResumeVisible has not run.
        return hasData();
    }

    @Override
    protected boolean canFirstResume() {
        return hasData();
    }

    public void setPendingBook(T data) {
    }

    public boolean hasPendingBook() {
        return false;
    }

    public void setBigBook(T data) {
    }

    public boolean isBookInfoReady() {
        return false;
    }

    public void bindBigBook(T data) {
    }

    public boolean hasBigBook() {
        return false;
    }

    public void setBookData(T data) {
    }

    public boolean hasBook() {
        return false;
    }

    public void setStory(T data) {
    }

    public boolean hasStory() {
        return false;
    }
}
