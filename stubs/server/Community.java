// Part of the stand-in for the app's servers (see Server): accounts and the community (J11, J25-J39).
// Accounts live in users.json (uid, screenname, password, phone, email, signature, ..., and the fields
// added here: profileimageurl, backgroundurl, gender, birthday, fromarea, userlevel, usertype, follows
// [uids], logintoken). getvcode stands in for the SMS service: it prints the code on the console.
// The community's posts, topics and messages are in CommunityBlogs, the legacy discussions, uploads,
// stamps and shares in CommunityLegacy.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class Community {
    /** phone or e-mail -> the last code sent to it, and its message number. */
    static final Map<String, String[]> codes = new HashMap<String, String[]>();
    private static final SecureRandom random = new SecureRandom();
    private static int msgno = 1000;
    static Server server;

    static void register(final Server server) {
        final Data data = server.data;
        Community.server = server;
        server.on("/comic_v2/getvcode", new Server.Handler() {
            public Object handle(Server.Req req) {
                String phone = req.param("phonenumber");
                String code = String.valueOf(100000 + random.nextInt(900000));
                String no;
                synchronized (codes) {
                    no = String.valueOf(++msgno);
                    codes.put(phone, new String[] {code, no});
                }
                Server.log("SMS code for " + phone + ": " + code + " (msgno " + no + ")");
                JsonObject info = new JsonObject();
                info.addProperty("msgno", no);
                return info;
            }
        });
        server.on("/comic_v2/userphonecheck", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject info = new JsonObject();
                info.addProperty("isexist", findAccount(data, req.param("phonenumber")) != null);
                return info;
            }
        });
        server.on("/comic_v2/validuserphone", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject owner = findAccount(data, req.param("phonenumber"));
                if (owner != null && !Data.text(owner.get("uid")).equals(req.param("userid"))) {
                    return Server.Reply.fail("820", "This phone number is bound to another account");
                }
                return "";
            }
        });
        server.on("/comic_v2/userregister", new Server.Handler() {
            public Object handle(Server.Req req) {
                String email = req.param("email");
                if (email.isEmpty() || req.param("password").isEmpty()) {
                    return Server.Reply.fail("400", "E-mail and password are needed");
                }
                if (findAccount(data, email) != null) {
                    return Server.Reply.fail("820", "This e-mail is taken");
                }
                JsonObject user = newUser(data, req.param("screen_name").isEmpty() ? email : req.param("screen_name"));
                user.addProperty("email", email);
                user.addProperty("password", req.param("password"));
                JsonObject info = loginInfo(user);
                info.addProperty("id", Data.text(user.get("uid")));
                return info;
            }
        });
        server.on("/comic_v2/userlogin_v2", new Server.Handler() {
            public Object handle(Server.Req req) {
                String type = req.param("type");
                if ("3".equals(type)) {
                    JsonObject user = findAccount(data, req.param("email"));
                    if (user != null) {
                        user.addProperty("logintoken", "");
                    }
                    return new JsonObject();
                }
                if ("4".equals(type)) {
                    String phone = req.param("phonenumber");
                    String[] sent;
                    synchronized (codes) {
                        sent = codes.get(phone);
                    }
                    if (sent == null || !sent[0].equals(req.param("vcode").trim())) {
                        return Server.Reply.fail("822", "Wrong verification code");
                    }
                    synchronized (codes) {
                        codes.remove(phone);
                    }
                    JsonObject user = findAccount(data, phone);
                    if (user == null) {
                        // a new number: the code login registers it
                        user = newUser(data, "user" + phone.substring(Math.max(0, phone.length() - 4)));
                        user.addProperty("phone", phone);
                        user.addProperty("password", "");
                    }
                    return loginInfo(user);
                }
                JsonObject user = findAccount(data, req.param("email"));
                if (user == null || Data.text(user.get("password")).isEmpty()
                        || !Data.text(user.get("password")).equals(req.param("password"))) {
                    return Server.Reply.fail("822", "Wrong account or password");
                }
                return loginInfo(user);
            }
        });
        server.on("/comic_v2/userlogin", new Server.Handler() {
            public Object handle(Server.Req req) {
                if ("0".equals(req.param("islogout"))) {
                    JsonObject info = new JsonObject();
                    info.addProperty("uid", req.param("uid"));
                    return info;
                }
                // sign-in through another platform: no platform is connected
                return Server.Reply.fail("824", "Sign-in with this platform is not available");
            }
        });
        server.on("/comic_v2/userinfo", new Server.Handler() {
            public Object handle(Server.Req req) {
                // without an id the user asks for their own
                JsonObject user = user(data, req.params.containsKey("id") ? req.param("id") : req.param("userid"));
                if (user == null) {
                    return Server.Reply.fail("404", "No such user");
                }
                return userInfo(data, user, req.param("userid"));
            }
        });
        server.on("/comic_v2/userinfoedit", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject user = user(data, req.param("userid"));
                if (user == null) {
                    return Server.Reply.fail("404", "No such user");
                }
                if (req.params.containsKey("phonenumber")) {
                    String phone = req.param("phonenumber");
                    String[] sent;
                    synchronized (codes) {
                        sent = codes.get(phone);
                    }
                    if (sent == null || !sent[0].equals(req.param("vcode").trim())) {
                        return Server.Reply.fail("822", "Wrong verification code");
                    }
                    JsonObject owner = findAccount(data, phone);
                    if (owner != null && owner != user) {
                        return Server.Reply.fail("820", "This phone number is bound to another account");
                    }
                    user.addProperty("phone", phone);
                }
                String[][] fields = {{"screenname", "screenname"}, {"signature", "signature"},
                        {"password", "password"}, {"profileimageurl", "profileimageurl"},
                        {"backgroundurl", "backgroundurl"}, {"gender", "gender"}, {"birthday", "birthday"},
                        {"fromarea", "fromarea"}};
                for (String[] field : fields) {
                    if (req.params.containsKey(field[0])) {
                        user.addProperty(field[1], req.param(field[0]));
                    }
                }
                return "";
            }
        });
        server.on("/comic_v2/collectlist_bigbook", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonArray list = new JsonArray();
                for (JsonElement element : data.list("bookcollections")) {
                    JsonObject row = element.getAsJsonObject();
                    String bookId = row.has("bigbookid") ? Data.text(row.get("bigbookid")) : Data.text(row.get("bigbook_id"));
                    JsonObject comic = data.find("comics", "bigbook_id", bookId);
                    if (!Data.text(row.get("userid")).equals(req.param("userid")) || comic == null) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("bigbookid", bookId);
                    item.addProperty("name", Data.text(comic.get("bigbook_name")));
                    item.addProperty("author", Data.text(comic.get("bigbook_author")));
                    item.addProperty("coverurl", server.fileUrl(Data.text(comic.get("cover"))));
                    JsonArray parts = comic.has("parts") ? comic.getAsJsonArray("parts") : new JsonArray();
                    item.addProperty("lastpartname", parts.size() == 0 ? ""
                            : Data.text(parts.get(parts.size() - 1).getAsJsonObject().get("name")));
                    list.add(item);
                }
                return list;
            }
        });
        CommunityBlogs.register(server);
        CommunityLegacy.register(server);
    }

    // ---- accounts ----------------------------------------------------------------------------------

    static JsonObject user(Data data, String uid) {
        return uid.isEmpty() ? null : data.find("users", "uid", uid);
    }

    /** The account whose e-mail, phone, id or name is the given text. */
    static JsonObject findAccount(Data data, String account) {
        if (account.trim().isEmpty()) {
            return null;
        }
        for (String field : new String[] {"email", "phone", "uid", "screenname"}) {
            JsonObject user = data.find("users", field, account.trim());
            if (user != null) {
                return user;
            }
        }
        return null;
    }

    static synchronized JsonObject newUser(Data data, String name) {
        int max = 500;
        for (JsonElement element : data.list("users")) {
            max = Math.max(max, intOf(element.getAsJsonObject().get("uid")));
        }
        JsonObject user = new JsonObject();
        user.addProperty("uid", String.valueOf(max + 1));
        user.addProperty("screenname", name);
        user.addProperty("password", "");
        user.addProperty("phone", "");
        user.addProperty("email", "");
        user.addProperty("signature", "");
        user.addProperty("profileimageurl", "avatar_default.png");
        user.addProperty("created", System.currentTimeMillis());
        user.addProperty("coins", 0);
        user.addProperty("giftcoins", 0);
        user.addProperty("exp", 0);
        user.add("bought", new JsonArray());
        user.add("follows", new JsonArray());
        data.list("users").add(user);
        Server.log("new user " + (max + 1) + " (" + name + ")");
        return user;
    }

    private static JsonObject loginInfo(JsonObject user) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        user.addProperty("logintoken", token);
        JsonObject info = new JsonObject();
        info.addProperty("uid", Data.text(user.get("uid")));
        info.addProperty("logintoken", token);
        info.addProperty("discusscount", "0");
        info.addProperty("zhuishuid", Data.text(user.get("uid")));
        info.addProperty("rotateArgs", "");
        info.addProperty("mobile", Data.text(user.get("phone")));
        info.addProperty("phonenumber", Data.text(user.get("phone")));
        info.addProperty("isPasswordSet", Data.text(user.get("password")).isEmpty() ? "0" : "1");
        return info;
    }

    /** The user's home data (both the login's UserInfoBean and the homepage's UserTalentInfoBean). */
    static JsonObject userInfo(Data data, JsonObject user, String viewer) {
        String uid = Data.text(user.get("uid"));
        JsonObject info = brief(data, user, viewer);
        info.addProperty("rongtoken", "");
        info.addProperty("signature", Data.text(user.get("signature")));
        info.addProperty("backgroundurl", Data.text(user.get("backgroundurl")));
        info.addProperty("fromarea", Data.text(user.get("fromarea")));
        info.addProperty("birthday", Data.text(user.get("birthday")));
        info.addProperty("gender", intOf(user.get("gender")));
        info.addProperty("userno", uid);
        // seconds since the account was made (the app treats under two days as a new user)
        info.addProperty("newusertime", user.has("created")
                ? String.valueOf((System.currentTimeMillis() - user.get("created").getAsLong()) / 1000) : "99999999");
        info.addProperty("followcount", String.valueOf(follows(user).size()));
        info.addProperty("fanscount", String.valueOf(fans(data, uid).size()));
        JsonArray works = new JsonArray();
        for (JsonElement element : data.list("comics")) {
            JsonObject comic = element.getAsJsonObject();
            if (uid.equals(Data.text(comic.get("authoruserid")))) {
                JsonObject work = new JsonObject();
                for (String key : new String[] {"bigbook_id", "bigbook_name", "bigbook_author", "bigbookview"}) {
                    work.addProperty(key, Data.text(comic.get(key)));
                }
                work.addProperty("coverurl", CommunityBlogs.url(Data.text(comic.get("cover"))));
                work.addProperty("key_name", Data.text(comic.get("subject")));
                JsonObject last = Store.lastPart(comic);
                work.addProperty("lastpartname", last == null ? "" : Data.text(last.get("name")));
                works.add(work);
            }
        }
        info.add("workslist", works);
        info.add("collectcomiclist", new JsonArray());
        JsonArray topics = new JsonArray();
        for (JsonElement element : data.list("collects")) {
            JsonObject row = element.getAsJsonObject();
            JsonObject topic = data.find("topics", "id", Data.text(row.get("tagid")));
            if (uid.equals(Data.text(row.get("userid"))) && "5".equals(Data.text(row.get("tagtype"))) && topic != null) {
                topics.add(CommunityBlogs.topicCard(server(data), topic));
            }
        }
        info.add("collecttopiclist", topics);
        return info;
    }

    /** id, screenname, profileimageurl, userlevel, usertype, isfollow (viewer follows the user). */
    static JsonObject brief(Data data, JsonObject user, String viewer) {
        JsonObject info = new JsonObject();
        String uid = Data.text(user.get("uid"));
        info.addProperty("id", uid);
        info.addProperty("userid", uid);
        info.addProperty("screenname", Data.text(user.get("screenname")));
        info.addProperty("profileimageurl", CommunityBlogs.url(Data.text(user.get("profileimageurl"))));
        info.addProperty("signature", Data.text(user.get("signature")));
        info.addProperty("userlevel", user.has("userlevel") ? Data.text(user.get("userlevel")) : "1");
        info.addProperty("usertype", user.has("usertype") ? Data.text(user.get("usertype")) : "0");
        info.addProperty("isfollow", isFollowing(data, viewer, uid) ? "1" : "0");
        info.addProperty("ismonthly", false);
        return info;
    }

    static JsonArray follows(JsonObject user) {
        if (!user.has("follows")) {
            user.add("follows", new JsonArray());
        }
        return user.getAsJsonArray("follows");
    }

    static boolean isFollowing(Data data, String uid, String other) {
        JsonObject user = user(data, uid);
        return user != null && contains(follows(user), other);
    }

    static JsonArray fans(Data data, String uid) {
        JsonArray fans = new JsonArray();
        for (JsonElement element : data.list("users")) {
            if (contains(follows(element.getAsJsonObject()), uid)) {
                fans.add(element);
            }
        }
        return fans;
    }

    // ---- messages ----------------------------------------------------------------------------------

    /**
     * A message for a user (notices.json): kind 1 reply, 3 @mention, 5 like, 8 new fan; blogid/replyid
     * name what it is about. None for what users do to themselves.
     */
    static void notice(Data data, String to, String from, String kind, String blogId, String replyId) {
        if (to.isEmpty() || to.equals(from) || user(data, to) == null) {
            return;
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("id", nextId(data, "notices"));
        notice.addProperty("userid", to);
        notice.addProperty("fromuserid", from);
        notice.addProperty("kind", kind);
        notice.addProperty("blogid", blogId);
        notice.addProperty("replyid", replyId);
        notice.addProperty("createtime", now());
        notice.addProperty("read", false);
        data.list("notices").add(notice);
    }

    // ---- small helpers -----------------------------------------------------------------------------

    static Server server(Data data) {
        return server;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** One more than the largest numeric id of the list (at least 1). */
    static synchronized String nextId(Data data, String list) {
        int max = 0;
        for (JsonElement element : data.list(list)) {
            max = Math.max(max, intOf(element.getAsJsonObject().get("id")));
        }
        return String.valueOf(max + 1);
    }

    static int intOf(JsonElement value) {
        try {
            return Integer.parseInt(Data.text(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean contains(JsonArray list, String value) {
        for (JsonElement element : list) {
            if (Data.text(element).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Adds or removes a text value of a list. */
    static void mark(JsonArray list, String value, boolean on) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (Data.text(list.get(i)).equals(value)) {
                list.remove(i);
            }
        }
        if (on) {
            list.add(new JsonPrimitive(value));
        }
    }

    static JsonArray arrayOf(JsonObject row, String name) {
        if (!row.has(name) || !row.get(name).isJsonArray()) {
            row.add(name, new JsonArray());
        }
        return row.getAsJsonArray(name);
    }

    /** The rows of a list from page pageno (1-based) of pagesize (or psize) rows. */
    static JsonArray page(Server.Req req, JsonArray rows) {
        int size = req.intParam("pagesize", req.intParam("psize", 20));
        int page = Math.max(1, req.intParam("pageno", req.intParam("pageindex", 1)));
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < rows.size() && i < page * size; i++) {
            result.add(rows.get(i));
        }
        return result;
    }
}
