/*
 * Badge helpers only toggle or style the given view. The text helpers pass through to
 * RichTextHelper with nulls replaced. The event path searches the adapter's data list for the
 * post, changes the bean in place, and then tells the adapter which row changed or was removed.
 * The many same-signature methods are plain aliases; each ends in one of a few real methods, so
 * behaviour lives in setUserTypeIcon, setLevelStyle, buildContent and applyBlogEvent.
 */
package com.android.comicsisland.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.entitys.BlogEvent;
import com.quadelia.hfrecyleviewlib.HeaderFooterAdapter;
import com.quadelia.hfrecyleviewlib.RecyclerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Community lists: user badges (verified type, level), rich post text, the row types of the feed
 * adapters, and applying a BlogEvent (praise, reply, repost, delete, pin) to the row it names.
 */
public class UserBadgeUtils {

    /** Row types of the community feed adapters. */
    public static final int TYPE_WEIBO = 1;
    /**
     * Distinct values that adapters return as view types; WeiboListHelper continues the sequence
     * with 9.
     */
    public static final int TYPE_BLOG = 2;
    public static final int TYPE_USER_LIST = 3;
    public static final int TYPE_TOPIC_LIST_SIMPLE = 4;
    public static final int TYPE_TOPIC_LIST_DETAILED = 5;
    public static final int TYPE_NO_ATTENTION = 6;
    public static final int TYPE_NOT_LOGIN = 7;
    public static final int DRAFT_VIEW_TYPE = 8;
    public static int noAttentionType = TYPE_NO_ATTENTION;

    /** The screen that hosts the community lists, set by the lists when they start. */
    public static String currentActivityName;
    public static String currentPage;
    public static String currentPageTag;
    public static String currentTab;
    public static String topActivityName;

    // ---------------------------------------------------------------- badges

    /** The verified mark shows for any user type other than none/"0". */
    public static void setUserTypeIcon(String userType, View icon) {
        if (icon != null) {
            // null, "" and "0" hide the mark; "1" or "2" shows it. A null icon does nothing.
            boolean verified = !TextUtils.isEmpty(userType) && !"0".equals(userType);
            icon.setVisibility(verified ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Aliases of setUserTypeIcon, kept for callers that use these names.
     */
    public static void showUserType(String userType, View icon) {
        setUserTypeIcon(userType, icon);
    }

    public static void showUserTypeBadge(String userType, View icon) {
        setUserTypeIcon(userType, icon);
    }

    public static void setUserBadge(String userType, View icon) {
        setUserTypeIcon(userType, icon);
    }

    public static void setBadge(String userType, View icon) {
        setUserTypeIcon(userType, icon);
    }

    /** A level label ("Lv n") gets a rounded background coloured by level band; no level hides it. */
    public static void setLevelStyle(String level, View label) {
        if (label == null) {
            return;
        }
        // Unreadable level text parses to 0 and lands in the lowest band while the label stays
        // visible; only null or empty text hides it.
        int lv = NumberUtils.parseInt(level, 0);
        if (TextUtils.isEmpty(level)) {
            label.setVisibility(View.GONE);
            return;
        }
        label.setVisibility(View.VISIBLE);
        int color;
        // The bands are 3 or less, 4–6, 7–9 and 10 or more. For example "5" takes the second
        // colour and "12" the last; negative levels fall in the first band.
        if (lv <= 3) {
            color = Color.parseColor("#7ccd7c");
        } else if (lv <= 6) {
            color = Color.parseColor("#5ab0f5");
        } else if (lv <= 9) {
            color = Color.parseColor("#ffa033");
        } else {
            color = Color.parseColor("#ff5a5a");
        }
        // A new drawable is built on each call, so labels never share one background object.
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // The 3dp radius is converted to pixels for the label's screen density.
        background.setCornerRadius(DensityUtils.dip2px(label.getContext(), 3));
        label.setBackgroundDrawable(background);
        // Only TextViews get white text; other views get just the background.
        if (label instanceof TextView) {
            ((TextView) label).setTextColor(Color.WHITE);
        }
    }

    /**
     * Aliases of setLevelStyle.
     */
    public static void showUserLevel(String level, View label) {
        setLevelStyle(level, label);
    }

    public static void setUserLevelIcon(String level, View label) {
        setLevelStyle(level, label);
    }

    public static void setLevelBackground(String level, View label) {
        setLevelStyle(level, label);
    }

    public static void applyLevelStyle(String level, View label) {
        setLevelStyle(level, label);
    }

    /** Called with the user type and its icon, and with the level and its label (a TextView). */
    public static void setBadgeBackground(String value, View view) {
        // The choice rests on the view's class: a TextView is styled as a level label, and any
        // other view is treated as the user-type icon.
        if (view instanceof TextView) {
            setLevelStyle(value, view);
        } else {
            setUserTypeIcon(value, view);
        }
    }

    public static void applyBadge(String value, View view) {
        setBadgeBackground(value, view);
    }

    // ---------------------------------------------------------------- post text

    /** The 《book titles》 in a post's text with their positions. */
    public static ArrayList<ExtendInfoBean> parseExtendInfo(String content) {
        // The scan and the positions are RichTextHelper's.
        return RichTextHelper.findBookNames(content);
    }

    public static ArrayList<ExtendInfoBean> parseExtendInfos(String content) {
        return parseExtendInfo(content);
    }

    public static ArrayList<ExtendInfoBean> parseLinks(String content) {
        return parseExtendInfo(content);
    }

    /** The post's text with its @users, #topics# and book titles highlighted and clickable. */
    public static SpannableString buildContent(String content, List<AtBean> ats, List<TopicBean> topics,
                                               List<ExtendInfoBean> books, Object unused) {
        // Null content becomes "" and null books become an empty list. ats and topics go through
        // unchanged.
        return RichTextHelper.applySpans(content == null ? "" : content, ats, topics,
                books == null ? new ArrayList<ExtendInfoBean>() : books, 0);
    }

    public static SpannableString buildContentSpan(String content, List<AtBean> ats, List<TopicBean> topics,
                                                   List<ExtendInfoBean> books, Object unused) {
        return buildContent(content, ats, topics, books, unused);
    }

    public static SpannableString buildLinkContent(String content, List<AtBean> ats, List<TopicBean> topics) {
        // Book titles are found in the content itself, so callers need not pass them.
        return buildContent(content, ats, topics, parseExtendInfo(content), null);
    }

    /** "@name:text" of a reposted post with the "@name" part linked to the user. */
    public static SpannableString createUserSpan(String text, int nameLength, String userId) {
        return RichTextHelper.createUserSpan(text, nameLength, userId);
    }

    public static SpannableString buildForwardContent(String text, int nameLength, String userId) {
        return createUserSpan(text, nameLength, userId);
    }

    /** The array without the given entry. */
    public static String[] removeItem(String[] items, String value) {
        // Removes every equal entry and keeps the others in order: {"a","b","a"} without "a" gives
        // {"b"}. TextUtils.equals is null-safe, so a null value removes null entries. A null array
        // gives null.
        if (items == null) {
            return null;
        }
        List<String> kept = new ArrayList<String>();
        for (String item : items) {
            if (!TextUtils.equals(item, value)) {
                kept.add(item);
            }
        }
        return kept.toArray(new String[kept.size()]);
    }

    // ---------------------------------------------------------------- blog events

    private static BlogListBean blogAt(HeaderFooterAdapter adapter, int dataPosition) {
        // Rows may hold a RecyclerItem wrapper or the bean itself; anything that is not a
        // BlogListBean yields null.
        Object item = adapter.getData().get(dataPosition);
        Object data = item instanceof RecyclerItem ? ((RecyclerItem) item).getData() : item;
        return data instanceof BlogListBean ? (BlogListBean) data : null;
    }

    /**
     * The data position of the post with this id, searched from {@code first} to {@code last}
     * (adapter positions of the visible rows); -1 if it is not there.
     */
    public static int findItemPosition(int first, int last, String blogId, HeaderFooterAdapter adapter) {
        if (adapter == null || blogId == null) {
            return -1;
        }
        // Adapter positions include the headers and data positions do not. With 2 headers, first
        // 5, last 10 and 6 data items, the scan covers data positions 3 to 5.
        int headers = adapter.getHeaderCount();
        int size = adapter.getData().size();
        int from = Math.max(0, first - headers);
        // A negative last means scan to the end of the data.
        int to = last < 0 ? size - 1 : Math.min(size - 1, last - headers);
        for (int i = from; i <= to; i++) {
            BlogListBean blog = blogAt(adapter, i);
            // Rows that are not posts are skipped, so a list mixing row kinds is searched safely.
            if (blog != null && blogId.equals(blog.id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Applies a changed post to its row: 1 praise state and count, 3 one more repost, 4 one more
     * reply, 5 deleted (row removed), 10 pinned flag, 12/14 topic pinned/unpinned, 13 removed
     * from a topic. Other events do not concern a row.
     */
    public static void applyBlogEvent(BlogEvent event, RecyclerView recyclerView, HeaderFooterAdapter adapter) {
        // A missing event, adapter or post id leaves the list untouched.
        if (event == null || adapter == null || event.id == null) {
            return;
        }
        // The whole data list is searched, not just the visible rows, so posts scrolled out of
        // view are updated too.
        int position = findItemPosition(0, -1, event.id, adapter);
        if (position < 0) {
            return;
        }
        // Not null here, because findItemPosition only returns positions that hold a BlogListBean.
        BlogListBean blog = blogAt(adapter, position);
        // Header rows come before the data, so the adapter notification needs the data position
        // shifted by the header count.
        int adapterPosition = position + adapter.getHeaderCount();
        switch (event.type) {
            case 1:
                // A null field in the event keeps the post's current value, so a state-only event
                // does not clear the count.
                if (event.praised != null) {
                    blog.ispraised = event.praised;
                }
                if (event.praiseCount != null) {
                    blog.praisecount = event.praiseCount;
                }
                break;
            case 3:
                // Counts are stored as text and read leniently, so "7" becomes "8" and an
                // unreadable or empty count becomes "1".
                blog.forwardcount = String.valueOf(NumberUtils.toInt(blog.forwardcount) + 1);
                break;
            case 4:
                blog.replycount = String.valueOf(NumberUtils.toInt(blog.replycount) + 1);
                break;
            case 5:
            case 13:
                // The data item is removed before the adapter is told. The return skips
                // notifyItemChanged for a row that no longer exists.
                adapter.getData().remove(position);
                adapter.notifyItemRemoved(adapterPosition);
                return;
            case 10:
                blog.toptype = event.value;
                break;
            case 12:
                // Adding keeps a single entry for the topic id, moved to the end.
                blog.topontopic = addItem(blog.topontopic, event.value);
                break;
            case 14:
                blog.topontopic = removeItem(blog.topontopic, event.value);
                break;
            // Unlisted event types return before any notification, so the row is not redrawn.
            default:
                return;
        }
        adapter.notifyItemChanged(adapterPosition);
    }

    private static String[] addItem(String[] items, String value) {
        // Removing the value first avoids duplicates: {"t1","t2"} plus "t1" gives {"t2","t1"}, and
        // a null array plus "t1" gives {"t1"}.
        String[] kept = removeItem(items == null ? new String[0] : items, value);
        String[] added = new String[kept.length + 1];
        System.arraycopy(kept, 0, added, 0, kept.length);
        added[kept.length] = value;
        return added;
    }

    /**
     * The methods from here on are aliases of applyBlogEvent with the same arguments.
     */
    public static void updateBlogItem(BlogEvent event, RecyclerView recyclerView, HeaderFooterAdapter adapter) {
        applyBlogEvent(event, recyclerView, adapter);
    }

    public static void handleBlogEvent(BlogEvent event, RecyclerView recyclerView, HeaderFooterAdapter adapter) {
        applyBlogEvent(event, recyclerView, adapter);
    }

    public static void updateItem(BlogEvent event, RecyclerView recyclerView, HeaderFooterAdapter adapter) {
        applyBlogEvent(event, recyclerView, adapter);
    }

    public static void updateItemByEvent(BlogEvent event, RecyclerView recyclerView, HeaderFooterAdapter adapter) {
        applyBlogEvent(event, recyclerView, adapter);
    }

    public static void updateByEvent(BlogEvent event, RecyclerView recyclerView, HeaderFooterAdapter adapter) {
        applyBlogEvent(event, recyclerView, adapter);
    }

    public static void updateBadges(BlogEvent event, RecyclerView recyclerView, HeaderFooterAdapter adapter) {
        applyBlogEvent(event, recyclerView, adapter);
    }
}
