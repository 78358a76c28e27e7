/*
 * Passes a post's text and its mention, topic and book lists to RichTextHelper.applySpans, which
 * builds the highlighted text.
 */
package com.android.comicsisland.utils;

import android.text.SpannableString;

import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.TopicBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A post's text with @users, #topics# and book titles highlighted (RichTextHelper).
 */
public class BlogContentParser {

    public static SpannableString buildContentText(String content, List<AtBean> ats, List<TopicBean> topics,
                                                   List<ExtendInfoBean> books, int offset) {
        // Null content becomes "" and null books become an empty list; ats, topics and offset are
        // passed on as given.
        return RichTextHelper.applySpans(content == null ? "" : content, ats, topics,
                books == null ? new ArrayList<ExtendInfoBean>() : books, offset);
    }
}
