/*
 * Puts the book title into every empty 《》 pair, e.g. "读《》" with "X" gives "读《X》"; an empty or null
 * template or title returns the template unchanged.
 */
package com.android.comicsisland.utils;

import android.text.TextUtils;

public class BookTitleFormatter {

    /**
     * 使用书名填充模板字符串中的双书名号空位
     * @param template 含有空双书名号的模板字符串
     * @param bookTitle 需要填充的书名
     * @return 填充后的字符串,双书名号内有书名
     */
    public static String fillBookTitle(String template, String bookTitle) {
        if (!TextUtils.isEmpty(template) && !TextUtils.isEmpty(bookTitle)) {
            return template.replace("《》", "《" + bookTitle + "》");
        }
        return template;
    }
}
