// Stand-in for com.zenririo.comicsreader.reader.setting.Habit (comic page reader library): reading direction in pager mode: LEFT_HABIT lays the pages out right to left.
package com.zenririo.comicsreader.reader.setting;

public enum Habit {
    LEFT_HABIT, RIGHT_HABIT
}
