// Stand-in for com.zenririo.comicsreader.reader.setting.ChapterMode (comic page reader library): a chapter edge: PREV_CHAPTER is the start edge of the layout, NEXT_CHAPTER its end edge; changeChapter adds after (NEXT) or before (PREV) in layout order.
package com.zenririo.comicsreader.reader.setting;

public enum ChapterMode {
    PREV_CHAPTER, NEXT_CHAPTER
}
