/*
 * Holds the grid's comics as a list set by setComics and read through getBookList. It is null
 * until set and kept as the same list instance.
 */
package com.android.comicsisland.entitys;

import com.android.comicsisland.bean.IndexTopicBean;
import com.android.comicsisland.bean.VisitBookModel;

import java.util.List;

/**
 * A grid row of comics of a recommend page section.
 */
public class ComicGridEntity extends IndexTopicBean {

    private List<VisitBookModel> comics;

    public ComicGridEntity(int topicType) {
        super(topicType);
    }

    public void setComics(List<VisitBookModel> comics) {
        this.comics = comics;
    }

    public List<VisitBookModel> getBookList() {
        return comics;
    }
}
