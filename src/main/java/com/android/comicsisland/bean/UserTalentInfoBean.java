/*
 * Holds a user home page response: profile and counts at the top level, plus nested lists of made
 * comics, collected comics and followed topics. The two nested classes name the same comic data
 * differently, bigbook_id against bigbookid and bigbook_name against name. Code filling a row must
 * therefore read the field of the right list.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * A user's (talent's) home page data: profile, counts, and the comics the user made (workslist),
 * collected (collectcomiclist) and the topics the user follows (collecttopiclist).
 */
public class UserTalentInfoBean {

    public String screenname;
    public String profileimageurl;
    public String backgroundurl;
    public String signature;
    public String userlevel;
    public String usertype;
    /**
     * gender is an int here, while isfollow and the counts stay strings.
     */
    public int gender;
    public String isfollow;
    public String followcount;
    public String fanscount;
    public boolean ismonthly;
    public List<WorksListBean> workslist;
    public List<CollectComiclistBean> collectcomiclist;
    public List<RecommendTopicBean> collecttopiclist;

    /** A comic the user made. */
    public static class WorksListBean {
        public String bigbook_id;
        public String bigbook_name;
        public String bigbook_author;
        public String bigbookview;
        public String coverurl;
        public String key_name;
        public String lastpartname;
    }

    /** A comic the user collected. */
    public static class CollectComiclistBean {
        public String bigbookid;
        public String name;
        public String author;
        public String clickrate;
        public String coverurl;
        public String keyword;
        public String lastpartname;
    }
}
