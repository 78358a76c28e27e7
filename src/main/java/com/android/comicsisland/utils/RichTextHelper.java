/*
 * Builds a styled comment text in which mentions, topics and 《book titles》 that lie within the
 * first 80 characters become highlighted clickable spans, and text past 80 characters is greyed.
 * Positions arrive as strings in the beans and are parsed on each use. Mention and topic positions
 * are shifted left by shopOffect, while book positions are used as given, since findBookNames
 * computes them from the text itself. Each span class opens a different screen when clicked and
 * adds FLAG_ACTIVITY_NEW_TASK so it can start from a non-Activity context. createUserSpan builds a
 * single mention span covering a leading name.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.android.comicsisland.activity.CommunityBlogActivity;
import com.android.comicsisland.activity.DiscussBookSearchActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.TopicBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @desc 评论富文本高亮显示处理
 */
public class RichTextHelper {

    /**
     * @param textContent 全部评论文本
     * @param atList      @别人信息
     * @param topicList   话题信息
     * @param booksList   书籍信息
     * @param shopOffect  起始偏移
     */
    public static SpannableString applySpans(String textContent, List<AtBean> atList, List<TopicBean> topicList, List<ExtendInfoBean> booksList, int shopOffect) {
        SpannableString span = new SpannableString(textContent);
        int foregroundColor;
        // Text longer than 80 characters is greyed from index 80 to the end; a 100-character text
        // is greyed over 80..99.
        if (textContent.length() > 80) {
            foregroundColor = Color.parseColor("#999999");
            //80个字符之后的内容置灰
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(foregroundColor);
            span.setSpan(colorSpan, 80, textContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (atList != null) {
            try {
                foregroundColor = Color.parseColor("#1185fe");
                for (int i = 0; i < atList.size(); i++) {
                    // Items must come in ascending order: the first one that starts after 80 or
                    // ends past 80 stops the loop for all later items. The limit is checked on
                    // unshifted positions.
                    if (Integer.parseInt(atList.get(i).beginindex) > 80) {
                        break;
                    }
                    if (Integer.parseInt(atList.get(i).beginindex) + Integer.parseInt(atList.get(i).length) > 80) {
                        break;
                    }
                    AtBean atBean = atList.get(i);
                    // beginindex 12, length 5 and shopOffect 4 give the range 8..13. A parse error
                    // or out-of-range span ends the whole mention loop silently, and spans already
                    // set stay.
                    span.setSpan(new AtSpan(atBean), Integer.parseInt(atList.get(i).beginindex) - shopOffect, Integer.parseInt(atList.get(i).beginindex) + Integer.parseInt(atList.get(i).length) - shopOffect, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(foregroundColor);
                    span.setSpan(colorSpan, Integer.parseInt(atList.get(i).beginindex) - shopOffect, Integer.parseInt(atList.get(i).beginindex) + Integer.parseInt(atList.get(i).length) - shopOffect, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
            }
        }
        if (topicList != null) {
            try {
                foregroundColor = Color.parseColor("#1185fe");
                for (int i = 0; i < topicList.size(); i++) {
                    if (Integer.parseInt(topicList.get(i).beginindex) > 80) {
                        break;
                    }
                    if (Integer.parseInt(topicList.get(i).beginindex) + Integer.parseInt(topicList.get(i).length) > 80) {
                        break;
                    }
                    // A topic at index 0 is left unstyled whenever shopOffect is positive.
                    if (Integer.parseInt(topicList.get(i).beginindex) == 0 && shopOffect > 0) {

                    } else {
                        TopicBean topicBean = topicList.get(i);
                        // The title handed to TopicSpan is the exact substring being highlighted.
                        String title = textContent.substring(Integer.parseInt(topicList.get(i).beginindex) - shopOffect, Integer.parseInt(topicList.get(i).beginindex) + Integer.parseInt(topicList.get(i).length) - shopOffect);
                        TopicSpan topicSpan = new TopicSpan(topicBean, title);
                        span.setSpan(topicSpan, Integer.parseInt(topicList.get(i).beginindex) - shopOffect, Integer.parseInt(topicList.get(i).beginindex) + Integer.parseInt(topicList.get(i).length) - shopOffect, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(foregroundColor);
                        span.setSpan(colorSpan, Integer.parseInt(topicList.get(i).beginindex) - shopOffect, Integer.parseInt(topicList.get(i).beginindex) + Integer.parseInt(topicList.get(i).length) - shopOffect, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } catch (Exception e) {
            }
        }

        // booksList must not be null, because this loop has no null check and no enclosing catch.
        // Each book has its own try, so a bad entry is skipped, but a book past 80 returns at
        // once.
        for (int i = 0; i < booksList.size(); i++) {
            try {
                if (Integer.parseInt(booksList.get(i).Index) > 80)
                    return span;
                if (Integer.parseInt(booksList.get(i).Index) + Integer.parseInt(booksList.get(i).Length) > 80) {
                    return span;
                }
                ExtendInfoBean extendInfoBean = booksList.get(i);
                // Book positions are not shifted by shopOffect.
                span.setSpan(new BookNameSpan(extendInfoBean), Integer.parseInt(booksList.get(i).Index), Integer.parseInt(booksList.get(i).Index) + Integer.parseInt(booksList.get(i).Length), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#1185fe"));
                span.setSpan(colorSpan, Integer.parseInt(booksList.get(i).Index), Integer.parseInt(booksList.get(i).Index) + Integer.parseInt(booksList.get(i).Length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
            }
        }
        return span;
    }

    /**
     * 书名集合
     */
    public static ArrayList<ExtendInfoBean> findBookNames(String shopString) {
        ArrayList<ExtendInfoBean> bookList = new ArrayList<>();
        if (!TextUtils.isEmpty(shopString)) {
            //匹配书名号中的内容
            String regEx = "《(.*?)》";
            // The non-greedy group matches the shortest 《...》 pair, brackets included. "《A》和《B》"
            // yields "《A》" at index 0 and "《B》" at index 4, each with length 3.
            Pattern r = Pattern.compile(regEx);
            Matcher m = r.matcher(shopString);
            while (m.find()) {
                String bookStr = m.group();
                // indexOf returns the first occurrence, so a title that appears twice gives two
                // beans with the same index.
                int strIndex = shopString.indexOf(bookStr);
                int strLength = bookStr.length();
                ExtendInfoBean extendInfoBean = new ExtendInfoBean();
                extendInfoBean.Index = strIndex + "";
                extendInfoBean.Length = strLength + "";
                extendInfoBean.name = bookStr;
                bookList.add(extendInfoBean);
            }
        }
        return bookList;
    }


    public static class BookNameSpan extends ClickableSpan implements View.OnClickListener {

        private ExtendInfoBean bookInfo;

        public BookNameSpan(ExtendInfoBean book) {
            this.bookInfo = book;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Removes the default link underline and paints a white background behind the span.
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View view) {
            Context discussContext = view.getContext();
            Intent intent = new Intent(discussContext, DiscussBookSearchActivity.class);
            // The name passed as "bookName" still includes the 《》 brackets from findBookNames.
            intent.putExtra("bookName", bookInfo.name);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            discussContext.startActivity(intent);
        }
    }

    public static class TopicSpan extends ClickableSpan implements View.OnClickListener {

        private TopicBean topic;
        private String title;

        public TopicSpan(TopicBean bean, String title) {
            this.topic = bean;
            this.title = title;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View view) {
            Context topicContext = view.getContext();
            Intent intent = new Intent(topicContext, CommunityBlogActivity.class);
            // Opens the topic page with type "4", the topic id and the highlighted title.
            intent.putExtra("type", "4");
            intent.putExtra("topicid", topic.topicid);
            intent.putExtra("title", title);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            topicContext.startActivity(intent);
        }
    }

    /**
     * 用户信息处理
     */
    public static class AtSpan extends ClickableSpan implements View.OnClickListener {

        private AtBean atBean;

        public AtSpan(AtBean atBean) {
            this.atBean = atBean;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View view) {
            //进去用户信息页面
            Context atContext = view.getContext();
            Intent intent = new Intent(atContext, TalentDetailActivity.class);
            // Opens the user page for the mentioned user's id.
            intent.putExtra("userid", atBean.userid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            atContext.startActivity(intent);
        }
    }

    /**
     * @desc 发表的评论加用户信息处理
     */
    public static SpannableString createUserSpan(String displayName, int shopLength, String useId) {
        SpannableString span = new SpannableString(displayName);
        // Covers characters 0 through shopLength, so displayName must be at least shopLength + 1
        // characters long, or setSpan throws. The transparent background span sits alongside the
        // blue click span.
        span.setSpan(new AtSpan(new AtBean(String.valueOf(shopLength + 1), "0", useId)), 0, shopLength + 1,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#1185fe")), 0, shopLength + 1,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new BackgroundColorSpan(Color.parseColor("#00000000")), 0, shopLength + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
