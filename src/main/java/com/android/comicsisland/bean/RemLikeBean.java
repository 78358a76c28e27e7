/*
 * A read-only pair of lists; each getter returns its stored list itself, which stays null if it
 * was never set.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * Comics recommended beside a comic: of the same subject and by the same author.
 */
public class RemLikeBean {

    private List<RecommendBean> subjectBigBooks;
    private List<RecommendBean> authorBigBooks;

    public List<RecommendBean> getSubjectBigBooks() {
        return subjectBigBooks;
    }

    public List<RecommendBean> getAuthorBigBooks() {
        return authorBigBooks;
    }
}
