/*
 * A plain holder set and read field by field. The discount itself has no getter and is exposed
 * only through hasDisccount. Strings are null and rank is 0 until set, so a row that was never
 * ranked reports rank 0 rather than 1.
 */
package com.android.comicsisland.entitys;

import android.text.TextUtils;

import com.android.comicsisland.bean.IndexTopicBean;

/**
 * One ranked comic row of a recommend page section: rank (from 1), name, cover, view count,
 * recommend words and discount. Its obj is the row's click target.
 */
public class DiscountComicEntity extends IndexTopicBean {

    private int rank;
    private String name;
    private String imageUrl;
    /**
     * Kept as text exactly as given, so any formatting must happen before it is set.
     */
    private String viewCount;
    private String recommendWords;
    private String discount;

    public DiscountComicEntity(int topicType) {
        super(topicType);
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getRecommendWords() {
        return recommendWords;
    }

    public void setRecommendWords(String recommendWords) {
        this.recommendWords = recommendWords;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public boolean hasDisccount() {
        // A text comparison only: null, "" and "0" mean no discount, while any other text such as
        // "15" or "0.0" counts as one.
        return !TextUtils.isEmpty(discount) && !"0".equals(discount);
    }
}
