// Part of the stand-in for the app's servers (see Server, Community): the legacy discussions (/comic/...,
// adddiscuss_v2, addreply, discussmanage, UPLOAD AddDiscuss), picture uploads (UPLOAD AddPic), the DIY
// stamp packages and sharing (sharelist, sharerewards, shareinfoadd, GetSharePic2).
// Data: discussions.json [{id, communityid (1 comics, 2 wallpapers, 5 games), communitysectionid,
// communityvalue (a game's id), discusstype, bigbookid, title, content, userid, createtime, gradescore,
// picurls[{smallpicture, bigpicture, width, height}], praises[uids], downloadnum, isgood, istop}],
// discussreplies.json [{id, discussid, userid, content, createtime, replyuserid, position}],
// communitysections.json [{id, sectiontitle, bigbookid, adgroupid}] (collected ones in collects.json with
// tagtype "section"), rolefunctions.json [{userid, functiontype (3 moderator, 4 sofa), communityid,
// communitysectionid}], picpackages.json [StampPackageBean rows; file names are served],
// shares.json [ShareListBean rows, each with its "rewarded" day], communityconfig.json's sharereward.
// Uploaded files are kept on disk in target/uploads/ and served at /uploads/NAME.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CommunityLegacy {
    static final File UPLOADS = new File("target/uploads");
    private static int uploads;

    static void register(final Server server) {
        final Data data = server.data;
        server.on("/App.FileUpload/api/Uploadapi/AddPic", new Server.Handler() {
            public Object handle(Server.Req req) throws Exception {
                Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
                multipart(req, files);
                if (files.isEmpty()) {
                    return Server.Reply.fail("400", "No picture");
                }
                byte[] bytes = files.values().iterator().next();
                String address = keep(server, files.keySet().iterator().next(), bytes);
                JsonObject info = new JsonObject();
                info.addProperty("bigpicture", address);
                info.addProperty("smallpicture", address);
                int[] size = pngSize(bytes);
                info.addProperty("width", String.valueOf(size[0]));
                info.addProperty("height", String.valueOf(size[1]));
                info.addProperty("size", String.valueOf(bytes.length));
                info.addProperty("pictype", "0");
                return info;
            }
        });
        server.on("/uploads/", new Server.Handler() {
            public Object handle(Server.Req req) throws Exception {
                File file = new File(UPLOADS, req.path.substring("/uploads/".length()));
                return req.path.contains("..") || !file.isFile() ? Server.Reply.status(404) : Server.Reply.file(file);
            }
        });
        server.on("/App.FileUpload/api/Uploadapi/AddDiscuss", new Server.Handler() {
            public Object handle(Server.Req req) throws Exception {
                Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
                multipart(req, files);
                JsonArray pictures = new JsonArray();
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    String address = keep(server, file.getKey(), file.getValue());
                    int[] size = pngSize(file.getValue());
                    JsonObject picture = new JsonObject();
                    picture.addProperty("smallpicture", address);
                    picture.addProperty("bigpicture", address);
                    picture.addProperty("width", String.valueOf(size[0]));
                    picture.addProperty("height", String.valueOf(size[1]));
                    pictures.add(picture);
                }
                JsonObject discussion = addDiscussion(data, req, URLDecoder.decode(req.param("content"), "UTF-8"));
                if (discussion == null) {
                    return Server.Reply.fail("400", "Log in to post");
                }
                discussion.add("picurls", pictures);
                return "";
            }
        });
        server.on("/comic_v2/adddiscuss_v2", new Server.Handler() {
            public Object handle(Server.Req req) throws Exception {
                if (req.json.size() == 0 && !req.rawBody.isEmpty()) {
                    // DownloadService seals the body with the token as key and reads the reply plain
                    String body = req.rawBody.trim();
                    String plain = Server.open(req.token, body.contains("%") ? URLDecoder.decode(body, "UTF-8") : body);
                    if (plain == null || !plain.trim().startsWith("{")) {
                        return Server.Reply.fail("400", "The post could not be read");
                    }
                    for (Map.Entry<String, JsonElement> entry : com.google.gson.JsonParser.parseString(plain).getAsJsonObject().entrySet()) {
                        req.json.add(entry.getKey(), entry.getValue());
                        req.params.put(entry.getKey(), Data.text(entry.getValue()));
                    }
                    JsonObject discussion = addDiscussion(data, req, req.param("content"));
                    return discussion == null ? Server.Reply.fail("400", "Log in to post") : Server.Reply.okPlain("");
                }
                JsonObject discussion = addDiscussion(data, req, req.param("content"));
                return discussion == null ? Server.Reply.fail("400", "Log in to post") : "";
            }
        });
        server.on("/comic/adddiscuss", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject info = new JsonObject();
                if ("1".equals(req.param("type"))) {
                    JsonObject discussion = data.find("discussions", "id", req.param("discussid"));
                    if (discussion == null || !req.param("userid").equals(Data.text(discussion.get("userid")))) {
                        return Server.Reply.fail("820", "You may not delete this");
                    }
                    data.list("discussions").remove(discussion);
                    info.addProperty("affected_rows", 1);
                    return info;
                }
                JsonObject discussion = addDiscussion(data, req, req.param("content"));
                if (discussion == null) {
                    return Server.Reply.fail("400", "Log in to post");
                }
                JsonObject comic = data.find("comics", "bigbook_id", req.param("bigbookid"));
                info.addProperty("id", Data.text(discussion.get("id")));
                info.addProperty("subjectName", comic == null ? "" : Data.text(comic.get("subject")));
                info.addProperty("affected_rows", 1);
                return info;
            }
        });
        server.on("/comic/getdiscussinfo", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject discussion = data.find("discussions", "id", req.param("id"));
                return discussion == null ? Server.Reply.fail("404", "The discussion is gone")
                        : discussionJson(data, discussion, req.param("userid"));
            }
        });
        server.on("/comic/getdiscussinfo_v2", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject discussion = data.find("discussions", "id", req.param("id"));
                return discussion == null ? Server.Reply.fail("404", "The discussion is gone")
                        : discussionJson(data, discussion, req.param("userid"));
            }
        });
        Server.Handler lists = new Server.Handler() {
            public Object handle(Server.Req req) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonElement element : data.list("discussions")) {
                    JsonObject discussion = element.getAsJsonObject();
                    if (matches(discussion, req, "communityid") && matches(discussion, req, "communitysectionid")
                            && matches(discussion, req, "bigbookid") && matches(discussion, req, "communityvalue")
                            && (!"1".equals(req.param("isgood")) || "1".equals(Data.text(discussion.get("isgood"))))
                            && (!"1".equals(req.param("toptype")) || "1".equals(Data.text(discussion.get("istop"))))
                            && (!req.path.endsWith("getuserdiscusslist") || matches(discussion, req, "userid"))) {
                        rows.add(discussion);
                    }
                }
                Collections.reverse(rows);
                JsonArray list = new JsonArray();
                for (JsonObject discussion : rows) {
                    list.add(discussionJson(data, discussion, req.param("userid")));
                }
                // sort 3: newest first; 4: most replies first; any other: the file's order reversed
                final String key = "3".equals(req.param("sort")) ? "createtime" : "4".equals(req.param("sort")) ? "replycount" : null;
                if (key != null) {
                    List<JsonElement> sorted = new ArrayList<JsonElement>();
                    for (JsonElement row : list) {
                        sorted.add(row);
                    }
                    Collections.sort(sorted, new java.util.Comparator<JsonElement>() {
                        public int compare(JsonElement a, JsonElement b) {
                            String x = Data.text(a.getAsJsonObject().get(key));
                            String y = Data.text(b.getAsJsonObject().get(key));
                            return key.equals("replycount") ? Integer.parseInt(y) - Integer.parseInt(x) : y.compareTo(x);
                        }
                    });
                    list = new JsonArray();
                    for (JsonElement row : sorted) {
                        list.add(row);
                    }
                }
                return Community.page(req, list);
            }
        };
        server.on("/comic/getdiscusslist", lists);
        server.on("/comic/getdiscusslist_v2", lists);
        server.on("/comic/getcommunitylist", lists);
        server.on("/comic/getuserdiscusslist", lists);
        server.on("/comic/getreplylist", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonArray list = new JsonArray();
                for (JsonElement element : data.list("discussreplies")) {
                    JsonObject reply = element.getAsJsonObject();
                    if (!Data.text(reply.get("discussid")).equals(req.param("discussid"))) {
                        continue;
                    }
                    JsonObject user = Community.user(data, Data.text(reply.get("userid")));
                    JsonObject row = user == null ? new JsonObject() : Community.brief(data, user, "");
                    for (String name : new String[] {"id", "userid", "content", "createtime", "position", "replyuserid"}) {
                        row.addProperty(name, Data.text(reply.get(name)));
                    }
                    JsonObject to = Community.user(data, Data.text(reply.get("replyuserid")));
                    row.addProperty("replyscreenname", to == null ? "" : Data.text(to.get("screenname")));
                    row.addProperty("toptype", "0");
                    row.add("extendinfo", new JsonArray());
                    row.add("replyList", new JsonArray());
                    list.add(row);
                }
                return Community.page(req, list);
            }
        });
        server.on("/comic/praiseinfolist", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject discussion = data.find("discussions", "id", req.param("discussid"));
                JsonArray list = new JsonArray();
                if (discussion != null) {
                    for (JsonElement uid : Community.arrayOf(discussion, "praises")) {
                        JsonObject user = Community.user(data, Data.text(uid));
                        if (user != null) {
                            JsonObject row = Community.brief(data, user, "");
                            list.add(row);
                        }
                    }
                }
                return Community.page(req, list);
            }
        });
        server.on("/comic/praiseadd", new Server.Handler() {
            public Object handle(Server.Req req) {
                if (req.params.containsKey("praisetagid")) {
                    // ReplyHotDiscussActivity likes a post's reply here
                    JsonObject reply = data.find("blogreplies", "id", req.param("praisetagid"));
                    if (reply == null) {
                        return Server.Reply.fail("404", "It is gone");
                    }
                    Community.mark(Community.arrayOf(reply, "praises"), req.param("userid"), !"1".equals(req.param("isdelete")));
                    return "";
                }
                JsonObject discussion = data.find("discussions", "id", req.param("discussid"));
                if (discussion == null) {
                    return Server.Reply.fail("404", "The discussion is gone");
                }
                if ("3".equals(req.param("discusstype"))) {
                    discussion.addProperty("downloadnum", Community.intOf(discussion.get("downloadnum")) + 1);
                } else {
                    // praisetype is the state before the tap: 1 liked (so undo), else like
                    Community.mark(Community.arrayOf(discussion, "praises"), req.param("userid"), !"1".equals(req.param("praisetype")));
                }
                return "";
            }
        });
        server.on("/comic/discussfeedback", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject row = new JsonObject();
                row.addProperty("feedtype", req.param("feedtype"));
                row.addProperty("feedbackdiscussid", req.param("feedbackdiscussid"));
                row.addProperty("createtime", Community.now());
                data.list("discussreports").add(row);
                return "";
            }
        });
        server.on("/comic_v2/addreply", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject discussion = data.find("discussions", "id", req.param("discussid"));
                if (discussion == null || Community.user(data, req.param("userid")) == null) {
                    return Server.Reply.fail("404", "The discussion is gone");
                }
                int position = 1;
                for (JsonElement element : data.list("discussreplies")) {
                    if (Data.text(element.getAsJsonObject().get("discussid")).equals(req.param("discussid"))) {
                        position++;
                    }
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("id", Community.nextId(data, "discussreplies"));
                reply.addProperty("discussid", req.param("discussid"));
                reply.addProperty("userid", req.param("userid"));
                reply.addProperty("replyuserid", req.param("replyuserid"));
                reply.addProperty("content", req.param("content"));
                reply.addProperty("createtime", Community.now());
                reply.addProperty("position", String.valueOf(position));
                data.list("discussreplies").add(reply);
                JsonObject info = new JsonObject();
                info.addProperty("id", Data.text(reply.get("id")));
                info.addProperty("position", String.valueOf(position));
                return info;
            }
        });
        server.on("/comic_v2/discussmanage", new Server.Handler() {
            public Object handle(Server.Req req) {
                return manage(data, req);
            }
        });
        server.on("/comic/communitysectioninfo", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject section = data.find("communitysections", "id", req.param("id"));
                if (section == null) {
                    return Server.Reply.fail("404", "No such section");
                }
                JsonObject info = new JsonObject();
                info.addProperty("sectiontitle", Data.text(section.get("sectiontitle")));
                info.addProperty("iscollected", CommunityBlogs.collected(data, req.param("userid"), "section", req.param("id")) ? "1" : "0");
                info.addProperty("adgroupid", Data.text(section.get("adgroupid")));
                return info;
            }
        });
        server.on("/comic/communitysectioncollect", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonArray collects = data.list("collects");
                synchronized (collects) {
                    for (int i = collects.size() - 1; i >= 0; i--) {
                        JsonObject row = collects.get(i).getAsJsonObject();
                        if (Data.text(row.get("userid")).equals(req.param("userid")) && "section".equals(Data.text(row.get("tagtype")))
                                && Data.text(row.get("tagid")).equals(req.param("communitysectionid"))) {
                            collects.remove(i);
                        }
                    }
                    if ("1".equals(req.param("type"))) {
                        JsonObject row = new JsonObject();
                        row.addProperty("userid", req.param("userid"));
                        row.addProperty("tagid", req.param("communitysectionid"));
                        row.addProperty("tagtype", "section");
                        collects.add(row);
                    }
                }
                return "";
            }
        });
        server.on("/comic/bookrackdiscuss", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonArray list = new JsonArray();
                JsonElement ids = req.json.get("bigBookids");
                if (ids == null || !ids.isJsonArray()) {
                    return list;
                }
                for (JsonElement id : ids.getAsJsonArray()) {
                    JsonObject comic = data.find("comics", "bigbook_id", Data.text(id));
                    JsonObject last = null;
                    int count = 0;
                    for (JsonElement element : data.list("discussions")) {
                        if (Data.text(element.getAsJsonObject().get("bigbookid")).equals(Data.text(id))) {
                            last = element.getAsJsonObject();
                            count++;
                        }
                    }
                    if (comic == null || last == null) {
                        continue;
                    }
                    JsonObject row = new JsonObject();
                    row.addProperty("id", Data.text(id));
                    row.addProperty("title", Data.text(last.get("title")));
                    row.addProperty("coverurl", CommunityBlogs.url(Data.text(comic.get("cover"))));
                    row.addProperty("discusscount", String.valueOf(count));
                    row.addProperty("name", Data.text(comic.get("bigbook_name")));
                    list.add(row);
                }
                return list;
            }
        });
        server.on("/comic/getpicpackagelist", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonArray list = new JsonArray();
                for (JsonElement element : data.list("picpackages")) {
                    JsonObject row = element.getAsJsonObject().deepCopy();
                    for (String name : new String[] {"smallpicurl", "bigpicurl", "detailpicurl", "downloadurl"}) {
                        row.addProperty(name, CommunityBlogs.url(Data.text(row.get(name))));
                    }
                    list.add(row);
                }
                return Community.page(req, list);
            }
        });
        server.on("/comic_v2/shareinfoadd", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject row = new JsonObject();
                row.addProperty("userid", req.param("userid"));
                row.addProperty("inviteeid", req.param("inviteeid"));
                row.addProperty("inviteeip", req.param("inviteeip"));
                row.addProperty("type", req.param("type"));
                JsonObject comic = data.find("comics", "bigbook_id", req.param("bigbookid"));
                row.addProperty("bigbookname", comic == null ? "" : Data.text(comic.get("bigbook_name")));
                row.addProperty("createtime", Community.now());
                row.addProperty("status", "1");
                data.list("shares").add(row);
                return "";
            }
        });
        server.on("/comic_v2/sharelist", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonArray list = new JsonArray();
                int awards = 0;
                for (JsonElement element : data.list("shares")) {
                    JsonObject share = element.getAsJsonObject();
                    if (!Data.text(share.get("userid")).equals(req.param("userid"))) {
                        continue;
                    }
                    // status "1": its reward can be claimed (ShareListAdapter), "2": claimed
                    awards += "1".equals(Data.text(share.get("status"))) ? 1 : 0;
                    JsonObject row = share.deepCopy();
                    JsonObject invitee = Community.user(data, Data.text(share.get("inviteeid")));
                    row.addProperty("screenname", invitee == null ? "" : Data.text(invitee.get("screenname")));
                    row.addProperty("profileimageurl", invitee == null ? "" : CommunityBlogs.url(Data.text(invitee.get("profileimageurl"))));
                    row.remove("rewarded");
                    list.add(row);
                }
                JsonObject info = new JsonObject();
                info.add("sharelist", Community.page(req, list));
                info.addProperty("awardcount", String.valueOf(awards));
                return info;
            }
        });
        server.on("/comic_v2/sharerewards", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject user = Community.user(data, req.param("userid"));
                if (user == null) {
                    return Server.Reply.fail("404", "No such user");
                }
                String today = Community.now().substring(0, 10);
                JsonObject share = null;
                for (JsonElement element : data.list("shares")) {
                    JsonObject row = element.getAsJsonObject();
                    if (Data.text(row.get("userid")).equals(req.param("userid"))
                            && Data.text(row.get("inviteeid")).equals(req.param("inviteeid"))) {
                        share = row;
                    }
                }
                if (share == null) {
                    return Server.Reply.fail("404", "No such share");
                }
                if (!"1".equals(Data.text(share.get("status")))) {
                    return Server.Reply.fail("830", "The share reward was claimed already");
                }
                JsonObject config = data.object("communityconfig");
                int present = config.has("sharereward") ? config.get("sharereward").getAsInt() : 0;
                share.addProperty("rewarded", today);
                share.addProperty("status", "2");
                user.addProperty("giftcoins", Community.intOf(user.get("giftcoins")) + present);
                JsonObject info = new JsonObject();
                info.addProperty("present", String.valueOf(present));
                return info;
            }
        });
        server.on("/FileUpload/api/Uploadapi/GetSharePic2", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject comic = data.find("comics", "bigbook_id", req.param("bigbookid"));
                String name = comic != null ? Data.text(comic.get("cover")) : "share.png";
                JsonObject info = new JsonObject();
                info.addProperty("imgurl", data.file(name) == null ? "" : server.fileUrl(name));
                return info;
            }
        });
    }

    private static boolean matches(JsonObject row, Server.Req req, String name) {
        return req.param(name).isEmpty() || req.param(name).equals(Data.text(row.get(name)));
    }

    private static JsonObject addDiscussion(Data data, Server.Req req, String content) {
        if (Community.user(data, req.param("userid")) == null) {
            return null;
        }
        JsonObject discussion = new JsonObject();
        discussion.addProperty("id", Community.nextId(data, "discussions"));
        for (String name : new String[] {"communityid", "communitysectionid", "communityvalue", "discusstype",
                "bigbookid", "title", "userid", "gradescore"}) {
            discussion.addProperty(name, req.param(name));
        }
        discussion.addProperty("content", content);
        discussion.addProperty("createtime", Community.now());
        JsonArray pictures = new JsonArray();
        JsonElement sent = req.json.get("listdiscusspic");
        if (sent != null && sent.isJsonArray()) {
            pictures = sent.getAsJsonArray();
        }
        discussion.add("picurls", pictures);
        discussion.add("praises", new JsonArray());
        discussion.addProperty("downloadnum", 0);
        discussion.addProperty("isgood", "0");
        discussion.addProperty("istop", "0");
        data.list("discussions").add(discussion);
        return discussion;
    }

    /** DiscussBookListBean (and DiscussDetialBean, MyDiscussBean) of a discussion. */
    private static JsonObject discussionJson(Data data, JsonObject discussion, String viewer) {
        JsonObject user = Community.user(data, Data.text(discussion.get("userid")));
        JsonObject row = user == null ? new JsonObject() : Community.brief(data, user, viewer);
        String id = Data.text(discussion.get("id"));
        for (String name : new String[] {"id", "communityid", "communitysectionid", "discusstype", "title", "content",
                "createtime", "userid", "gradescore", "downloadnum", "isgood", "istop", "bigbookid"}) {
            row.addProperty(name, Data.text(discussion.get(name)));
        }
        row.addProperty("toptype", "1".equals(Data.text(discussion.get("istop"))) ? "1" : "0");
        JsonArray praises = Community.arrayOf(discussion, "praises");
        row.addProperty("praisenum", String.valueOf(praises.size()));
        row.addProperty("ispraised", Community.contains(praises, viewer) ? "1" : "0");
        int replies = 0;
        for (JsonElement element : data.list("discussreplies")) {
            if (Data.text(element.getAsJsonObject().get("discussid")).equals(id)) {
                replies++;
            }
        }
        row.addProperty("replycount", String.valueOf(replies));
        JsonArray pictures = new JsonArray();
        for (JsonElement element : Community.arrayOf(discussion, "picurls")) {
            JsonObject picture = element.getAsJsonObject().deepCopy();
            picture.addProperty("smallpicture", CommunityBlogs.url(Data.text(picture.get("smallpicture"))));
            picture.addProperty("bigpicture", CommunityBlogs.url(Data.text(picture.get("bigpicture"))));
            pictures.add(picture);
        }
        row.add("picurls", pictures);
        row.add("extendinfo", new JsonArray());
        JsonObject comic = data.find("comics", "bigbook_id", Data.text(discussion.get("bigbookid")));
        row.addProperty("bookname", comic == null ? "" : Data.text(comic.get("bigbook_name")));
        row.addProperty("coverurl", comic == null ? "" : CommunityBlogs.url(Data.text(comic.get("cover"))));
        row.addProperty("sujectname", comic == null ? "" : Data.text(comic.get("subject")));
        row.addProperty("keyword", "");
        row.addProperty("bigbookscore", comic == null ? "" : Data.text(comic.get("gradescore")));
        return row;
    }

    /**
     * discussmanage: idtype 1 a discussion, 2 a reply (of a discussion, else of a post); operatetype
     * 1 good, 2 top, 3 delete (a reply of a post: 1 also deletes); operatevalue 1/0. A moderator (role
     * function 3) may do all, the author may delete; else 820.
     */
    private static Object manage(Data data, Server.Req req) {
        String uid = req.param("userid");
        boolean moderator = CommunityBlogs.moderates(data, null, uid);
        if ("2".equals(req.param("idtype"))) {
            JsonObject reply = data.find("discussreplies", "id", req.param("id"));
            String list = "discussreplies";
            if (reply == null) {
                reply = data.find("blogreplies", "id", req.param("id"));
                list = "blogreplies";
                JsonObject blog = reply == null ? null : data.find("blogs", "id", Data.text(reply.get("blogid")));
                moderator = moderator || CommunityBlogs.moderates(data, blog, uid);
            }
            if (reply == null) {
                return Server.Reply.fail("404", "It is gone");
            }
            if (!moderator && !uid.equals(Data.text(reply.get("userid")))) {
                return Server.Reply.fail("820", "You may not do this");
            }
            data.list(list).remove(reply);
            return "";
        }
        JsonObject discussion = data.find("discussions", "id", req.param("id"));
        if (discussion == null) {
            return Server.Reply.fail("404", "The discussion is gone");
        }
        String operation = req.param("operatetype");
        boolean own = uid.equals(Data.text(discussion.get("userid")));
        if (!moderator && !(own && "3".equals(operation))) {
            return Server.Reply.fail("820", "You may not do this");
        }
        if ("3".equals(operation)) {
            data.list("discussions").remove(discussion);
        } else {
            discussion.addProperty("1".equals(operation) ? "isgood" : "istop", "1".equals(req.param("operatevalue")) ? "1" : "0");
        }
        return "";
    }

    // ---- uploads -----------------------------------------------------------------------------------

    /** The files of a multipart body (field name -> bytes); its other fields go into req.params. */
    static void multipart(Server.Req req, Map<String, byte[]> files) throws IOException {
        String type = req.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(req.bodyBytes, "ISO-8859-1");
        int start = body.indexOf(boundary);
        while (start >= 0) {
            int next = body.indexOf(boundary, start + boundary.length());
            if (next < 0) {
                break;
            }
            String part = body.substring(start + boundary.length(), next);
            int split = part.indexOf("\r\n\r\n");
            if (split > 0) {
                String headers = part.substring(0, split);
                String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                String name = attribute(headers, "name");
                if (headers.contains("filename=")) {
                    files.put(name, value.getBytes("ISO-8859-1"));
                } else if (name != null) {
                    req.params.put(name, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    /** Writes an upload to target/uploads/ and returns its address. */
    private static synchronized String keep(Server server, String field, byte[] bytes) throws IOException {
        UPLOADS.mkdirs();
        boolean png = bytes.length > 8 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        String name = "upload_" + System.currentTimeMillis() + "_" + (++uploads) + (png ? ".png" : ".jpg");
        FileOutputStream out = new FileOutputStream(new File(UPLOADS, name));
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        Server.log("kept upload " + field + " as " + name + " (" + bytes.length + " bytes)");
        return server.url() + "/uploads/" + name;
    }

    /** Width and height of a PNG (0, 0 for other pictures). */
    private static int[] pngSize(byte[] bytes) {
        if (bytes.length < 24 || bytes[1] != 'P' || bytes[2] != 'N' || bytes[3] != 'G') {
            return new int[] {0, 0};
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes, 16, 8);
        return new int[] {buffer.getInt(), buffer.getInt()};
    }
}
