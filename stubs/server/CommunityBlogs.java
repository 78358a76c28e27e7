// Part of the stand-in for the app's servers (see Server, Community): the community's posts ("blogs"),
// replies, likes, collections, follows, topics with their roles, and the message centre.
// Data: blogs.json [{id, userid, type (1 post, 2 comic review, 3 repost, 4 novel review, 5 chapter post),
// typetagid (book, source post or chapter id), content, createtime, score, topics[{topicid, topiccontent,
// beginindex, length}], ats[{userid, beginindex, length}], picurls[{smallpictureurl, bigpictureurl, width,
// height, pictype}], praises[uids], toptopics[topic ids it is pinned in], homepagetop, iswonderful}],
// blogreplies.json [{id, blogid, userid, content, createtime, type, picurls, ats, praises[uids]}],
// topics.json [{id, content, coverurl, discription, bigbookid, ispause, totalreadcount, typeid,
// admin[{userid, roletype (1 host, 2 admin)}]}], collects.json [{userid, tagid, tagtype (1 post, 5 topic)}],
// notices.json (made by Community.notice), topicadminapplications.json (applications),
// communityconfig.json {roledesc{masterrequirement, masterrole, adminrequirement, adminrole},
// topictypes[{id, name}], usertypes[{id, name}], officialnotices[BookShopBannerBean rows]}.
// File names (no "http") in picurls, coverurl and profileimageurl are served from the data folder's files/.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Answers the community endpoints that register wires up, reading and changing the shared Data
 * lists (blogs, blogreplies, topics, collects, notices, users) in place. Lists filter those rows,
 * reverse the stored order so the latest added come first, may re-sort them by likes, pins or the
 * wonderful flag, and shape each row with blogJson, replyJson, topicCard or fanRow before
 * Community.page cuts the page. Replies, likes, follows and posts add or mark rows and call
 * Community.notice; noticelist counts the unread notices by kind, and noticeinfolist marks them
 * read as it lists them. register must run first, because blogJson, replyJson, url and the other
 * helpers read the static server it stores.
 */
class CommunityBlogs {
    static Server server;

    static void register(final Server server) {
        CommunityBlogs.server = server;
        final Data data = server.data;
        server.on("/comic_v2/bloglist", new Server.Handler() {
            public Object handle(Server.Req req) {
                return blogList(data, req);
            }
        });
        server.on("/comic_v2/bloginfo", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject blog = data.find("blogs", "id", req.param("blogid"));
                if (blog == null) {
                    JsonObject none = new JsonObject();
                    none.addProperty("id", "");
                    return none;
                }
                return blogJson(blog, req.param("userid"), false);
            }
        });
        server.on("/comic_v2/bloginfolast", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject last = new JsonObject();
                for (JsonElement element : data.list("blogs")) {
                    JsonObject blog = element.getAsJsonObject();
                    if (Data.text(blog.get("userid")).equals(req.param("userid"))
                            && Data.text(blog.get("type")).equals(req.param("type"))
                            && Data.text(blog.get("typetagid")).equals(req.param("typetagid"))) {
                        last.addProperty("score", Data.text(blog.get("score")));
                        last.addProperty("content", Data.text(blog.get("content")));
                    }
                }
                return last;
            }
        });
        server.on("/comic_v2/blogreplylist", new Server.Handler() {
            public Object handle(Server.Req req) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonElement element : data.list("blogreplies")) {
                    if (Data.text(element.getAsJsonObject().get("blogid")).equals(req.param("blogid"))) {
                        rows.add(element.getAsJsonObject());
                    }
                }
                if ("4".equals(req.param("type"))) {
                    sortByLikes(rows);
                }
                JsonArray list = new JsonArray();
                for (JsonObject reply : rows) {
                    list.add(replyJson(reply, req.param("userid")));
                }
                return Community.page(req, list);
            }
        });
        server.on("/comic_v2/blogreplyadd", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject blog = data.find("blogs", "id", req.param("blogid"));
                if (blog == null || Community.user(data, req.param("userid")) == null) {
                    return Server.Reply.fail("404", "The post is gone");
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("id", Community.nextId(data, "blogreplies"));
                reply.addProperty("blogid", req.param("blogid"));
                reply.addProperty("userid", req.param("userid"));
                reply.addProperty("type", req.param("type"));
                reply.addProperty("content", req.param("content"));
                reply.addProperty("createtime", Community.now());
                reply.add("picurls", pictures(req.json.get("listblogpic")));
                reply.add("ats", req.json.has("atlist") ? req.json.get("atlist") : new JsonArray());
                reply.add("praises", new JsonArray());
                data.list("blogreplies").add(reply);
                String blogId = Data.text(blog.get("id"));
                String replyId = Data.text(reply.get("id"));
                Community.notice(data, Data.text(blog.get("userid")), req.param("userid"), "1", blogId, replyId);
                for (JsonElement at : Community.arrayOf(reply, "ats")) {
                    Community.notice(data, Data.text(at.getAsJsonObject().get("userid")), req.param("userid"), "3",
                            blogId, replyId);
                }
                JsonObject info = new JsonObject();
                info.addProperty("id", replyId);
                return info;
            }
        });
        server.on("/comic_v2/blogadd", new Server.Handler() {
            public Object handle(Server.Req req) throws Exception {
                return addBlog(data, req);
            }
        });
        server.on("/comic_v2/blogpraiseadd", new Server.Handler() {
            public Object handle(Server.Req req) {
                boolean reply = "1".equals(req.param("praisetype"));
                JsonObject row = data.find(reply ? "blogreplies" : "blogs", "id", req.param("praisetagid"));
                if (row == null) {
                    return Server.Reply.fail("404", "It is gone");
                }
                boolean on = !"1".equals(req.param("isdelete"));
                JsonArray praises = Community.arrayOf(row, "praises");
                boolean was = Community.contains(praises, req.param("userid"));
                Community.mark(praises, req.param("userid"), on);
                if (on && !was) {
                    Community.notice(data, Data.text(row.get("userid")), req.param("userid"), "5",
                            Data.text(row.get(reply ? "blogid" : "id")), reply ? Data.text(row.get("id")) : "");
                }
                return "";
            }
        });
        server.on("/comic_v2/blogpraiselist", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject blog = data.find("blogs", "id", req.param("blogid"));
                JsonArray list = new JsonArray();
                if (blog != null) {
                    for (JsonElement uid : Community.arrayOf(blog, "praises")) {
                        JsonObject user = Community.user(data, Data.text(uid));
                        if (user != null) {
                            list.add(liker(user));
                        }
                    }
                }
                return Community.page(req, list);
            }
        });
        server.on("/comic_v2/blogmanage", new Server.Handler() {
            public Object handle(Server.Req req) {
                return manageBlog(data, req);
            }
        });
        server.on("/comic_v2/collectadd", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonArray collects = data.list("collects");
                synchronized (collects) {
                    for (int i = collects.size() - 1; i >= 0; i--) {
                        JsonObject row = collects.get(i).getAsJsonObject();
                        if (Data.text(row.get("userid")).equals(req.param("userid"))
                                && Data.text(row.get("tagid")).equals(req.param("collecttagid"))
                                && Data.text(row.get("tagtype")).equals(req.param("collecttagtype"))) {
                            collects.remove(i);
                        }
                    }
                    if ("1".equals(req.param("iscollected"))) {
                        JsonObject row = new JsonObject();
                        row.addProperty("userid", req.param("userid"));
                        row.addProperty("tagid", req.param("collecttagid"));
                        row.addProperty("tagtype", req.param("collecttagtype"));
                        collects.add(row);
                    }
                }
                return "";
            }
        });
        server.on("/comic_v2/collectlist", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonArray blogs = new JsonArray();
                for (JsonElement element : data.list("collects")) {
                    JsonObject row = element.getAsJsonObject();
                    if (Data.text(row.get("userid")).equals(req.param("userid")) && "1".equals(Data.text(row.get("tagtype")))) {
                        blogs.add(Community.intOf(row.get("tagid")));
                    }
                }
                JsonObject info = new JsonObject();
                info.add("blogs", blogs);
                return info;
            }
        });
        server.on("/comic_v2/userfollowadd", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject user = Community.user(data, req.param("userid"));
                String other = req.param("followuserid");
                if (user == null || Community.user(data, other) == null || other.equals(req.param("userid"))) {
                    return Server.Reply.fail("404", "No such user");
                }
                boolean on = !"1".equals(req.param("isdelete"));
                boolean was = Community.contains(Community.follows(user), other);
                Community.mark(Community.follows(user), other, on);
                if (on && !was) {
                    Community.notice(data, other, req.param("userid"), "8", "", "");
                }
                return "";
            }
        });
        server.on("/comic_v2/userfollowlist", new Server.Handler() {
            public Object handle(Server.Req req) {
                String uid = req.param("userid");
                String me = req.params.containsKey("myselfid") ? req.param("myselfid") : uid;
                JsonObject user = Community.user(data, uid);
                JsonArray rows = new JsonArray();
                if (user != null) {
                    if ("2".equals(req.param("type"))) {
                        rows = Community.fans(data, uid);
                    } else {
                        for (JsonElement id : Community.follows(user)) {
                            JsonObject other = Community.user(data, Data.text(id));
                            if (other != null) {
                                rows.add(other);
                            }
                        }
                    }
                }
                JsonArray list = new JsonArray();
                for (JsonElement element : rows) {
                    list.add(fanRow(data, element.getAsJsonObject(), uid, me));
                }
                return Community.page(req, list);
            }
        });
        server.on("/comic_v2/userlist", new Server.Handler() {
            public Object handle(Server.Req req) {
                String name = req.param("username").toLowerCase();
                JsonArray list = new JsonArray();
                for (JsonElement element : data.list("users")) {
                    JsonObject user = element.getAsJsonObject();
                    if (Data.text(user.get("screenname")).toLowerCase().contains(name)) {
                        list.add(Community.brief(data, user, req.param("userid")));
                    }
                }
                return Community.page(req, list);
            }
        });
        server.on("/comic_v2/blogrecommendlist", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject info = new JsonObject();
                info.add("recommenduserlist", recommendUsers(data, req.param("userid")));
                JsonObject config = data.object("communityconfig");
                info.add("recommendtopictypelist", config.has("topictypes") ? config.get("topictypes") : new JsonArray());
                info.add("recommendusertypelist", config.has("usertypes") ? config.get("usertypes") : new JsonArray());
                return info;
            }
        });
        server.on("/comic_v2/topiclist", new Server.Handler() {
            public Object handle(Server.Req req) {
                String text = req.param("topic").replace("#", "").toLowerCase();
                JsonArray list = new JsonArray();
                for (JsonElement element : data.list("topics")) {
                    JsonObject topic = element.getAsJsonObject();
                    if (!Data.text(topic.get("content")).toLowerCase().contains(text)
                            || req.params.containsKey("topictypeid") && topic.has("typeid")
                            && !Data.text(topic.get("typeid")).equals(req.param("topictypeid"))
                            || "5".equals(req.param("type")) && !collected(data, req.param("userid"), "5", Data.text(topic.get("id")))) {
                        continue;
                    }
                    list.add(topicCard(server, topic));
                }
                return Community.page(req, list);
            }
        });
        server.on("/comic_v2/topicinfo", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject topic = data.find("topics", "id", req.param("topicid"));
                if (topic == null) {
                    return Server.Reply.fail("404", "No such topic");
                }
                JsonObject info = topicCard(server, topic);
                info.addProperty("discription", Data.text(topic.get("discription")));
                info.addProperty("bigbookid", Data.text(topic.get("bigbookid")));
                info.addProperty("ispause", topic.has("ispause") ? Data.text(topic.get("ispause")) : "0");
                info.addProperty("iscollected", collected(data, req.param("userid"), "5", req.param("topicid")) ? "1" : "0");
                JsonArray admins = new JsonArray();
                for (JsonElement element : Community.arrayOf(topic, "admin")) {
                    JsonObject admin = element.getAsJsonObject();
                    JsonObject user = Community.user(data, Data.text(admin.get("userid")));
                    if (user != null) {
                        JsonObject row = Community.brief(data, user, req.param("userid"));
                        row.addProperty("roletype", Data.text(admin.get("roletype")));
                        admins.add(row);
                    }
                }
                info.add("admin", admins);
                return info;
            }
        });
        server.on("/comic_v2/topicrole", new Server.Handler() {
            public Object handle(Server.Req req) {
                if (req.params.containsKey("roledesinfo")) {
                    JsonObject config = data.object("communityconfig");
                    return config.has("roledesc") ? config.get("roledesc") : new JsonObject();
                }
                JsonArray roles = new JsonArray();
                for (JsonElement element : data.list("topics")) {
                    String role = role(element.getAsJsonObject(), req.param("userid"));
                    if (!role.isEmpty()) {
                        JsonObject row = new JsonObject();
                        row.addProperty("topicid", Data.text(element.getAsJsonObject().get("id")));
                        row.addProperty("roletype", role);
                        roles.add(row);
                    }
                }
                JsonObject info = new JsonObject();
                info.add("rolelist", roles);
                return info;
            }
        });
        server.on("/comic_v2/topicedit", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject topic = data.find("topics", "id", req.param("topicid"));
                if (topic == null || role(topic, req.param("userid")).isEmpty()) {
                    return Server.Reply.fail("820", "Only the topic's host and admins may do this");
                }
                String type = req.param("type");
                if ("1".equals(type)) {
                    if (req.params.containsKey("description")) {
                        topic.addProperty("discription", req.param("description"));
                    }
                    if (req.params.containsKey("iconurl")) {
                        topic.addProperty("coverurl", req.param("iconurl"));
                    }
                    return "";
                }
                JsonObject blog = data.find("blogs", "id", req.param("2".equals(type) ? "topictagid" : "tagid"));
                if (blog == null) {
                    return Server.Reply.fail("404", "The post is gone");
                }
                String topicId = req.param("topicid");
                if ("2".equals(type)) {
                    // the post leaves the topic
                    JsonArray topics = Community.arrayOf(blog, "topics");
                    for (int i = topics.size() - 1; i >= 0; i--) {
                        if (Data.text(topics.get(i).getAsJsonObject().get("topicid")).equals(topicId)) {
                            topics.remove(i);
                        }
                    }
                }
                Community.mark(Community.arrayOf(blog, "toptopics"), topicId, "3".equals(type));
                return "";
            }
        });
        server.on("/comic_v2/topicadminadd", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject row = new JsonObject();
                for (String name : new String[] {"userid", "qqnum", "topicname", "dailyonline", "roletype"}) {
                    row.addProperty(name, req.param(name));
                }
                row.addProperty("createtime", Community.now());
                data.list("topicadminapplications").add(row);
                return "";
            }
        });
        server.on("/comic/getrolefunction", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonArray list = new JsonArray();
                for (JsonElement element : data.list("rolefunctions")) {
                    if (Data.text(element.getAsJsonObject().get("userid")).equals(req.param("userid"))) {
                        list.add(element);
                    }
                }
                return list;
            }
        });
        server.on("/comic_v2/noticelist", new Server.Handler() {
            public Object handle(Server.Req req) {
                int[] counts = new int[9];
                for (JsonElement element : data.list("notices")) {
                    JsonObject notice = element.getAsJsonObject();
                    if (Data.text(notice.get("userid")).equals(req.param("userid")) && !notice.get("read").getAsBoolean()) {
                        counts[Community.intOf(notice.get("kind"))]++;
                    }
                }
                JsonObject info = new JsonObject();
                info.addProperty("noticenum", "0");
                info.addProperty("replynum", String.valueOf(counts[1]));
                info.addProperty("atnum", String.valueOf(counts[3]));
                info.addProperty("praisenum", String.valueOf(counts[5]));
                info.addProperty("follownum", String.valueOf(counts[8]));
                return info;
            }
        });
        server.on("/comic_v2/noticeinfolist", new Server.Handler() {
            public Object handle(Server.Req req) {
                return noticeList(data, req);
            }
        });
    }

    // ---- posts -------------------------------------------------------------------------------------

    private static Object blogList(Data data, Server.Req req) {
        String type = req.param("type");
        String viewer = req.param("userid");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement element : data.list("blogs")) {
            JsonObject blog = element.getAsJsonObject();
            String owner = Data.text(blog.get("userid"));
            String tag = Data.text(blog.get("typetagid"));
            String kind = Data.text(blog.get("type"));
            boolean take;
            if ("0".equals(type)) {
                take = owner.equals(viewer) || Community.isFollowing(data, viewer, owner);
            } else if ("1".equals(type)) {
                take = owner.equals(req.param("targetuserid"));
            } else if ("3".equals(type) || "10".equals(type)) {
                take = ("2".equals(kind) || "4".equals(kind)) && tag.equals(req.param("bigbookid"));
            } else if ("4".equals(type) || "9".equals(type)) {
                take = inTopic(blog, req.param("topicid"));
            } else if ("15".equals(type)) {
                take = Community.contains(Community.arrayOf(blog, "toptopics"), req.param("topicid"));
            } else if ("5".equals(type)) {
                take = "3".equals(kind) && tag.equals(req.param("blogid"));
            } else if ("6".equals(type)) {
                take = Data.text(blog.get("content")).toLowerCase().contains(req.param("searchcontent").toLowerCase());
            } else if ("8".equals(type)) {
                take = collected(data, req.param("targetuserid"), "1", Data.text(blog.get("id")));
            } else if ("14".equals(type)) {
                take = "5".equals(kind) && tag.equals(req.param("partid"));
            } else {
                take = true;
            }
            if (take) {
                rows.add(blog);
            }
        }
        Collections.reverse(rows);
        if ("2".equals(type) || "9".equals(type) || "10".equals(type)) {
            sortByLikes(rows);
        }
        if ("3".equals(type)) {
            // a comic's wonderful posts first
            Collections.sort(rows, new Comparator<JsonObject>() {
                public int compare(JsonObject a, JsonObject b) {
                    return (wonderful(b) ? 1 : 0) - (wonderful(a) ? 1 : 0);
                }
            });
        }
        if ("6".equals(type) && req.intParam("pageno", 1) == 1) {
            ReaderSearch.count(data.list("communitysearchcounts"), req.param("searchcontent"));
        }
        final String topicId = req.param("topicid");
        if ("4".equals(type) || "1".equals(type)) {
            // pinned posts first
            final boolean home = "1".equals(type);
            Collections.sort(rows, new Comparator<JsonObject>() {
                public int compare(JsonObject a, JsonObject b) {
                    return (pinned(b, home, topicId) ? 1 : 0) - (pinned(a, home, topicId) ? 1 : 0);
                }
            });
        }
        JsonArray list = new JsonArray();
        for (JsonObject blog : rows) {
            JsonObject item = blogJson(blog, viewer, true);
            if (!topicId.isEmpty()) {
                item.addProperty("toptype", Community.contains(Community.arrayOf(blog, "toptopics"), topicId) ? "2" : "0");
            }
            list.add(item);
        }
        JsonObject info = new JsonObject();
        info.add("list", Community.page(req, list));
        if ("16".equals(type)) {
            info.add("recommenduserlist", recommendUsers(data, viewer));
            info.addProperty("userlistposition", "2");
        }
        if ("0".equals(type)) {
            JsonArray topics = new JsonArray();
            for (JsonElement element : data.list("topics")) {
                topics.add(topicCard(server, element.getAsJsonObject()));
            }
            JsonObject recommend = new JsonObject();
            recommend.add("recommendtopiclist", topics);
            recommend.addProperty("recommendtopicindex", "0");
            info.add("recommendlist", recommend);
        }
        return info;
    }

    private static boolean wonderful(JsonObject blog) {
        return "1".equals(Data.text(blog.get("iswonderful")));
    }

    /** The detail's wonderfuldiscusscount: how many posts the comic's hot discussions (bloglist type 10) hold. */
    static String hotDiscussCount(Data data, String bookId) {
        int count = 0;
        for (JsonElement element : data.list("blogs")) {
            String kind = Data.text(element.getAsJsonObject().get("type"));
            if (("2".equals(kind) || "4".equals(kind)) && bookId.equals(Data.text(element.getAsJsonObject().get("typetagid")))) {
                count++;
            }
        }
        return String.valueOf(count);
    }

    private static boolean pinned(JsonObject blog, boolean home, String topicId) {
        return home ? "1".equals(Data.text(blog.get("homepagetop")))
                : Community.contains(Community.arrayOf(blog, "toptopics"), topicId);
    }

    static boolean inTopic(JsonObject blog, String topicId) {
        for (JsonElement element : Community.arrayOf(blog, "topics")) {
            if (Data.text(element.getAsJsonObject().get("topicid")).equals(topicId)) {
                return true;
            }
        }
        return false;
    }

    private static void sortByLikes(List<JsonObject> rows) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Community.arrayOf(b, "praises").size() - Community.arrayOf(a, "praises").size();
            }
        });
    }

    /** A post as BlogListBean / WeiboDetailBean / BlogItemBean read it. */
    static JsonObject blogJson(JsonObject blog, String viewer, boolean withReplies) {
        Data data = server.data;
        String id = Data.text(blog.get("id"));
        JsonObject user = Community.user(data, Data.text(blog.get("userid")));
        JsonObject item = user == null ? new JsonObject() : Community.brief(data, user, viewer);
        item.addProperty("id", id);
        item.addProperty("userid", Data.text(blog.get("userid")));
        for (String name : new String[] {"type", "typetagid", "content", "createtime", "score", "havelink"}) {
            item.addProperty(name, Data.text(blog.get(name)));
        }
        item.addProperty("goodtype", "0");
        item.addProperty("homepagetop", blog.has("homepagetop") ? Data.text(blog.get("homepagetop")) : "0");
        // "4": pinned on the author's home, as the app's lists and more sheets read it
        item.addProperty("toptype", "1".equals(item.get("homepagetop").getAsString()) ? "4" : "0");
        item.addProperty("iswonderful", blog.has("iswonderful") ? Data.text(blog.get("iswonderful")) : "0");
        JsonArray praises = Community.arrayOf(blog, "praises");
        item.addProperty("ispraised", Community.contains(praises, viewer) ? "1" : "0");
        item.addProperty("praisecount", String.valueOf(praises.size()));
        int replies = 0;
        JsonArray replyList = new JsonArray();
        for (JsonElement element : data.list("blogreplies")) {
            if (Data.text(element.getAsJsonObject().get("blogid")).equals(id)) {
                replies++;
                if (withReplies && replyList.size() < 2) {
                    replyList.add(replyJson(element.getAsJsonObject(), viewer));
                }
            }
        }
        item.addProperty("replycount", String.valueOf(replies));
        int forwards = 0;
        for (JsonElement element : data.list("blogs")) {
            JsonObject other = element.getAsJsonObject();
            if ("3".equals(Data.text(other.get("type"))) && id.equals(Data.text(other.get("typetagid")))) {
                forwards++;
            }
        }
        item.addProperty("forwardcount", String.valueOf(forwards));
        String type = Data.text(blog.get("type"));
        if ("3".equals(type)) {
            JsonObject source = data.find("blogs", "id", Data.text(blog.get("typetagid")));
            item.addProperty("forwardsourceid", Data.text(blog.get("typetagid")));
            if (source != null) {
                item.add("forwardinfo", blogJson(source, viewer, false));
            }
        }
        JsonObject comic = "2".equals(type) ? data.find("comics", "bigbook_id", Data.text(blog.get("typetagid"))) : null;
        if (comic != null) {
            JsonObject book = new JsonObject();
            book.addProperty("id", Data.text(comic.get("bigbook_id")));
            book.addProperty("bookname", Data.text(comic.get("bigbook_name")));
            book.addProperty("author", Data.text(comic.get("bigbook_author")));
            book.addProperty("coverurl", url(Data.text(comic.get("cover"))));
            book.addProperty("superscript", "");
            item.add("bookinfo", book);
        }
        JsonArray pictures = new JsonArray();
        for (JsonElement element : Community.arrayOf(blog, "picurls")) {
            JsonObject picture = element.getAsJsonObject().deepCopy();
            picture.addProperty("blogid", id);
            picture.addProperty("smallpictureurl", url(Data.text(picture.get("smallpictureurl"))));
            picture.addProperty("bigpictureurl", url(Data.text(picture.get("bigpictureurl"))));
            pictures.add(picture);
        }
        item.add("picurls", pictures);
        item.add("ats", Community.arrayOf(blog, "ats"));
        JsonArray topics = new JsonArray();
        JsonArray top = Community.arrayOf(blog, "toptopics");
        for (JsonElement element : Community.arrayOf(blog, "topics")) {
            JsonObject topic = element.getAsJsonObject().deepCopy();
            topic.addProperty("isTop", Community.contains(top, Data.text(topic.get("topicid"))));
            topics.add(topic);
        }
        item.add("topics", topics);
        item.add("topontopic", top);
        item.add("extendinfo", new JsonArray());
        item.add("bookmarks", new JsonArray());
        item.addProperty("viewType", "0");
        if (withReplies) {
            item.add("replylist", replyList);
        }
        return item;
    }

    /** A reply as WeiboListBean reads it. */
    static JsonObject replyJson(JsonObject reply, String viewer) {
        Data data = server.data;
        JsonObject user = Community.user(data, Data.text(reply.get("userid")));
        JsonObject item = user == null ? new JsonObject() : Community.brief(data, user, viewer);
        for (String name : new String[] {"id", "blogid", "type", "userid", "content", "createtime"}) {
            item.addProperty(name, Data.text(reply.get(name)));
        }
        item.addProperty("typetagname", "");
        item.addProperty("havelink", "0");
        item.addProperty("iswonderful", "0");
        JsonArray praises = Community.arrayOf(reply, "praises");
        item.addProperty("ispraised", Community.contains(praises, viewer) ? "1" : "0");
        item.addProperty("praisecount", String.valueOf(praises.size()));
        JsonArray pictures = new JsonArray();
        for (JsonElement element : Community.arrayOf(reply, "picurls")) {
            JsonObject picture = element.getAsJsonObject().deepCopy();
            picture.addProperty("smallpictureurl", url(Data.text(picture.get("smallpictureurl"))));
            picture.addProperty("bigpictureurl", url(Data.text(picture.get("bigpictureurl"))));
            pictures.add(picture);
        }
        item.add("picurls", pictures);
        item.add("ats", Community.arrayOf(reply, "ats"));
        item.add("topics", new JsonArray());
        item.add("bookmarks", new JsonArray());
        return item;
    }

    /** The pictures of listblogpic as stored: {smallpictureurl, bigpictureurl, width, height, pictype}. */
    private static JsonArray pictures(JsonElement sent) {
        JsonArray pictures = new JsonArray();
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement element : sent.getAsJsonArray()) {
                JsonObject picture = new JsonObject();
                for (String name : new String[] {"smallpictureurl", "bigpictureurl", "width", "height", "pictype"}) {
                    picture.addProperty(name, Data.text(element.getAsJsonObject().get(name)));
                }
                pictures.add(picture);
            }
        }
        return pictures;
    }

    /**
     * blogadd: DownloadService seals the body with the token as key and IV, the drafts with the AES key
     * of the token; either way the reply is read plain.
     */
    private static Object addBlog(Data data, Server.Req req) throws Exception {
        String body = req.rawBody.trim();
        if (body.contains("%")) {
            body = java.net.URLDecoder.decode(body, "UTF-8");
        }
        String plain = body.startsWith("{") ? body : Server.open(req.token, body);
        if (plain == null && req.key != null) {
            plain = Server.open(req.key, body);
        }
        JsonObject sent;
        try {
            sent = JsonParser.parseString(plain).getAsJsonObject();
        } catch (RuntimeException e) {
            return Server.Reply.fail("400", "The post could not be read");
        }
        String uid = Data.text(sent.get("userid"));
        if (Community.user(data, uid) == null) {
            return Server.Reply.fail("400", "Log in to post");
        }
        JsonObject blog = new JsonObject();
        blog.addProperty("id", Community.nextId(data, "blogs"));
        blog.addProperty("userid", uid);
        blog.addProperty("type", sent.has("type") ? Data.text(sent.get("type")) : "1");
        blog.addProperty("typetagid", Data.text(sent.get("typetagid")));
        blog.addProperty("content", Data.text(sent.get("content")));
        blog.addProperty("createtime", Community.now());
        blog.addProperty("score", Data.text(sent.get("score")));
        blog.addProperty("havelink", Data.text(sent.get("havelink")));
        blog.add("picurls", pictures(sent.get("listblogpic")));
        blog.add("ats", sent.has("atlist") ? sent.get("atlist") : new JsonArray());
        JsonArray topics = new JsonArray();
        if (sent.has("topiclist") && sent.get("topiclist").isJsonArray()) {
            for (JsonElement element : sent.getAsJsonArray("topiclist")) {
                JsonObject topic = element.getAsJsonObject().deepCopy();
                topic.addProperty("topicid", topicId(data, Data.text(topic.get("topicid")), Data.text(topic.get("topiccontent"))));
                topics.add(topic);
            }
        }
        blog.add("topics", topics);
        blog.add("praises", new JsonArray());
        blog.add("toptopics", new JsonArray());
        data.list("blogs").add(blog);
        for (JsonElement at : Community.arrayOf(blog, "ats")) {
            Community.notice(data, Data.text(at.getAsJsonObject().get("userid")), uid, "3", Data.text(blog.get("id")), "");
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", Data.text(blog.get("id")));
        return Server.Reply.okPlain(info);
    }

    /** The id of a post's topic: as sent, else the topic of that name, else a new topic. */
    private static synchronized String topicId(Data data, String id, String content) {
        if (!id.isEmpty() && data.find("topics", "id", id) != null) {
            return id;
        }
        String name = content.replace("#", "").trim();
        for (JsonElement element : data.list("topics")) {
            if (Data.text(element.getAsJsonObject().get("content")).equalsIgnoreCase(name)) {
                return Data.text(element.getAsJsonObject().get("id"));
            }
        }
        JsonObject topic = new JsonObject();
        topic.addProperty("id", Community.nextId(data, "topics"));
        topic.addProperty("content", name);
        topic.addProperty("coverurl", "");
        topic.addProperty("discription", "");
        topic.add("admin", new JsonArray());
        data.list("topics").add(topic);
        return Data.text(topic.get("id"));
    }

    /**
     * blogmanage: operatetype 1 delete, 2 pin on the author's home (operatevalue 1/0), 3 mark as
     * wonderful (1/0). idtype 2 is a reply (delete only). The author may delete and pin; a host or
     * admin of a topic of the post, or a user with role function 3, may do all.
     */
    private static Object manageBlog(Data data, Server.Req req) {
        String uid = req.param("userid");
        boolean reply = "2".equals(req.param("idtype"));
        JsonObject row = data.find(reply ? "blogreplies" : "blogs", "id", req.param("id"));
        if (row == null) {
            return Server.Reply.fail("404", "It is gone");
        }
        JsonObject blog = reply ? data.find("blogs", "id", Data.text(row.get("blogid"))) : row;
        String operation = req.param("operatetype");
        boolean own = uid.equals(Data.text(row.get("userid")));
        if (!(own && ("1".equals(operation) || "2".equals(operation))) && !moderates(data, blog, uid)) {
            return Server.Reply.fail("820", "You may not do this");
        }
        if ("1".equals(operation)) {
            data.list(reply ? "blogreplies" : "blogs").remove(row);
        } else if (!reply) {
            row.addProperty("2".equals(operation) ? "homepagetop" : "iswonderful", "1".equals(req.param("operatevalue")) ? "1" : "0");
        }
        return "";
    }

    /** Whether the user hosts or keeps a topic of the post, or has the moderator's role function (3). */
    static boolean moderates(Data data, JsonObject blog, String uid) {
        for (JsonElement element : data.list("rolefunctions")) {
            JsonObject function = element.getAsJsonObject();
            if (uid.equals(Data.text(function.get("userid"))) && "3".equals(Data.text(function.get("functiontype")))) {
                return true;
            }
        }
        if (blog != null) {
            for (JsonElement element : Community.arrayOf(blog, "topics")) {
                JsonObject topic = data.find("topics", "id", Data.text(element.getAsJsonObject().get("topicid")));
                if (topic != null && !role(topic, uid).isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- topics and users --------------------------------------------------------------------------

    static String role(JsonObject topic, String uid) {
        for (JsonElement element : Community.arrayOf(topic, "admin")) {
            if (Data.text(element.getAsJsonObject().get("userid")).equals(uid)) {
                return Data.text(element.getAsJsonObject().get("roletype"));
            }
        }
        return "";
    }

    /** A topic as its lists and page give it; its name goes out as "#name#", as the app writes and parses topics. */
    static JsonObject topicCard(Server server, JsonObject topic) {
        String id = Data.text(topic.get("id"));
        int blogs = 0;
        int today = 0;
        String day = Community.now().substring(0, 10);
        for (JsonElement element : server.data.list("blogs")) {
            if (inTopic(element.getAsJsonObject(), id)) {
                blogs++;
                if (Data.text(element.getAsJsonObject().get("createtime")).startsWith(day)) {
                    today++;
                }
            }
        }
        JsonObject card = new JsonObject();
        card.addProperty("id", id);
        card.addProperty("content", "#" + Data.text(topic.get("content")) + "#");
        card.addProperty("coverurl", url(Data.text(topic.get("coverurl"))));
        card.addProperty("blogcount", String.valueOf(blogs));
        card.addProperty("dailyblogcount", String.valueOf(today));
        card.addProperty("totalreadcount", topic.has("totalreadcount") ? Data.text(topic.get("totalreadcount")) : "0");
        card.addProperty("isTop", false);
        return card;
    }

    static boolean collected(Data data, String uid, String type, String id) {
        for (JsonElement element : data.list("collects")) {
            JsonObject row = element.getAsJsonObject();
            if (uid.equals(Data.text(row.get("userid"))) && type.equals(Data.text(row.get("tagtype")))
                    && id.equals(Data.text(row.get("tagid")))) {
                return true;
            }
        }
        return false;
    }

    /** Users the viewer does not follow yet, with their counts (RecommendUserBean). */
    private static JsonArray recommendUsers(Data data, String viewer) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.list("users")) {
            JsonObject user = element.getAsJsonObject();
            String uid = Data.text(user.get("uid"));
            if (uid.equals(viewer) || Community.isFollowing(data, viewer, uid)) {
                continue;
            }
            JsonObject row = Community.brief(data, user, viewer);
            row.addProperty("fanscount", String.valueOf(Community.fans(data, uid).size()));
            int blogs = 0;
            for (JsonElement blog : data.list("blogs")) {
                if (uid.equals(Data.text(blog.getAsJsonObject().get("userid")))) {
                    blogs++;
                }
            }
            row.addProperty("blogcount", String.valueOf(blogs));
            JsonObject comic = collectedComic(data, uid);
            if (comic != null) {
                row.add("collectcomic", comic);
            }
            list.add(row);
        }
        return list;
    }

    /** The comic the user put on the shelf last and has not taken off (bookcollections, type 1 removed): {bigbookid, name}. */
    private static JsonObject collectedComic(Data data, String uid) {
        JsonArray rows = data.list("bookcollections");
        List<String> seen = new ArrayList<String>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i).getAsJsonObject();
            String bookId = Data.text(row.get("bigbookid"));
            JsonObject comic = data.find("comics", "bigbook_id", bookId);
            if (!uid.equals(Data.text(row.get("userid"))) || comic == null || seen.contains(bookId)) {
                continue;
            }
            seen.add(bookId);
            if (!"1".equals(Data.text(row.get("type")))) {
                JsonObject info = new JsonObject();
                info.addProperty("bigbookid", bookId);
                info.addProperty("name", Data.text(comic.get("bigbook_name")));
                return info;
            }
        }
        return null;
    }

    /** FansAndFollowBean: followstatus between the list's owner and the row, myfollowstatus for me. */
    private static JsonObject fanRow(Data data, JsonObject user, String owner, String me) {
        String uid = Data.text(user.get("uid"));
        JsonObject row = Community.brief(data, user, me);
        row.addProperty("followstatus", status(data, owner, uid));
        row.addProperty("myfollowstatus", status(data, me, uid));
        return row;
    }

    /** "3" both follow each other, "1" a follows b, "0" not. */
    private static String status(Data data, String a, String b) {
        boolean follows = Community.isFollowing(data, a, b);
        return follows && Community.isFollowing(data, b, a) ? "3" : follows ? "1" : "0";
    }

    private static JsonObject liker(JsonObject user) {
        JsonObject row = new JsonObject();
        row.addProperty("userid", Data.text(user.get("uid")));
        row.addProperty("screenname", Data.text(user.get("screenname")));
        row.addProperty("profileimageurl", url(Data.text(user.get("profileimageurl"))));
        row.addProperty("usertype", user.has("usertype") ? Data.text(user.get("usertype")) : "0");
        return row;
    }

    // ---- messages ----------------------------------------------------------------------------------

    /**
     * noticeinfolist by type: 1 replies, 3 @mentions, 5 likes (NoticeInfoBean), 7 official notices
     * (communityconfig's officialnotices), 8 new fans (FansAndFollowBean). Listing marks them read.
     */
    private static Object noticeList(Data data, Server.Req req) {
        String type = req.param("type");
        String uid = req.param("userid");
        JsonArray list = new JsonArray();
        if ("7".equals(type)) {
            JsonObject config = data.object("communityconfig");
            return Community.page(req, config.has("officialnotices") ? config.getAsJsonArray("officialnotices") : list);
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement element : data.list("notices")) {
            JsonObject notice = element.getAsJsonObject();
            if (uid.equals(Data.text(notice.get("userid"))) && type.equals(Data.text(notice.get("kind")))) {
                rows.add(notice);
                notice.addProperty("read", true);
            }
        }
        Collections.reverse(rows);
        for (JsonObject notice : rows) {
            JsonObject from = Community.user(data, Data.text(notice.get("fromuserid")));
            if (from == null) {
                continue;
            }
            if ("8".equals(type)) {
                list.add(fanRow(data, from, uid, uid));
                continue;
            }
            JsonObject blog = data.find("blogs", "id", Data.text(notice.get("blogid")));
            JsonObject reply = data.find("blogreplies", "id", Data.text(notice.get("replyid")));
            if (blog == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", Data.text(notice.get("id")));
            row.addProperty("userid", Data.text(from.get("uid")));
            row.addProperty("screenname", Data.text(from.get("screenname")));
            row.addProperty("profileimageurl", url(Data.text(from.get("profileimageurl"))));
            row.addProperty("usertype", from.has("usertype") ? Data.text(from.get("usertype")) : "0");
            row.addProperty("createtime", Data.text(notice.get("createtime")));
            row.addProperty("idtype", reply == null ? "1" : "2");
            row.add("blogdata", blogJson(blog, uid, false));
            row.add("replydata", reply == null ? blogJson(blog, uid, false) : replyJson(reply, uid));
            row.add("extendinfo", new JsonArray());
            list.add(row);
        }
        return Community.page(req, list);
    }

    /** A file name of the data folder as its address; addresses as they are. */
    static String url(String value) {
        return value.isEmpty() || value.startsWith("http") ? value : server.fileUrl(value);
    }
}
