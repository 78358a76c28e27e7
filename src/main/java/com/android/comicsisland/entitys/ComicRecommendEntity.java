/*
 * A plain holder filled through setters whose getters use other names: setName feeds getBookName,
 * setRecommendWords feeds getHotDesc and setImageUrl feeds getCoverUrl. Every value is null until
 * set.
 */
package com.android.comicsisland.entitys;

import android.text.TextUtils;

import com.android.comicsisland.bean.IndexTopicBean;

/**
 * One recommended comic row of a recommend page section: name, recommend words (shown as the
 * "hot" description), cover and discount. Its obj is the row's click target.
 */
public class ComicRecommendEntity extends IndexTopicBean {

    private String name;
    private String recommendWords;
    private String imageUrl;
    private String discount;

    public ComicRecommendEntity(int topicType) {
        super(topicType);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecommendWords(String recommendWords) {
        this.recommendWords = recommendWords;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getBookName() {
        return name;
    }

    public String getHotDesc() {
        return recommendWords;
    }

    public String getCoverUrl() {
        return imageUrl;
    }

    /** Same rule as the comic itself: a discount that is set and not "0". */
    public boolean hasDisccount() {
        // Compares the raw string, so null, "" and "0" give false, while "20" or even "0.0" give
        // true.
        return !TextUtils.isEmpty(discount) && !"0".equals(discount);
    }
}
