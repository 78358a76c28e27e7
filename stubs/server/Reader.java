// Part of the stand-in for the app's servers (see Server): reading, buying chapters, downloads, search and the shelf (J09-J17).
// Reading: comicsread gives a free or bought chapter's pages (files of data/files/, their size read from
// the PNG header); for a priced chapter the user has not bought it gives only its first page with
// iscomplete "0", which the readers treat as a locked chapter. Buying spends gift coins, then coins, and
// adds the part ids to the user's "bought" (users.json); a short balance is refused with code 203 and a
// code_msg. Danmaku comments live in data list "danmaku" (danmaku.json: id, pageid, pagetype, userid,
// content, color, fontsize, showtype, createtime; a page id is its file name less ".png"); chapter likes
// in list "partpraises" ({partid, userid}); reading-time reports in list "readingtimes". Search and the
// shelf are in ReaderSearch.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class Reader {

    private final Server server;
    private final Data data;
    /** token -> the user id last sent with it (the download worker sends no user id). */
    private final Map<String, String> tokenUsers = new HashMap<String, String>();

    private Reader(Server server) {
        this.server = server;
        this.data = server.data;
    }

    static void register(final Server server) {
        final Reader reader = new Reader(server);
        server.on("/comic_v2/comicsread", new Server.Handler() {
            public Object handle(Server.Req req) throws Exception {
                return reader.read(req);
            }
        });
        server.on("/comic_v2/comicsdetail", new Server.Handler() {
            public Object handle(Server.Req req) {
                return reader.detail(req);
            }
        });
        server.on("/comic_v2/partinfo", new Server.Handler() {
            public Object handle(Server.Req req) {
                return reader.partInfo(req);
            }
        });
        server.on("/comic_v2/partpraiseadd", new Server.Handler() {
            public Object handle(Server.Req req) {
                return reader.praise(req);
            }
        });
        server.on("/comic_v2/partdiscussinfo", new Server.Handler() {
            public Object handle(Server.Req req) {
                return new JsonObject();
            }
        });
        server.on("/comic/bookad", new Server.Handler() {
            public Object handle(Server.Req req) {
                return reader.bookAd();
            }
        });
        server.on("/activity/hongbao/reading", new Server.Handler() {
            public Object handle(Server.Req req) {
                return reader.readingTime(req);
            }
        });
        server.on("/comic_v2/pagediscussadd", new Server.Handler() {
            public Object handle(Server.Req req) {
                return reader.addDanmu(req);
            }
        });
        server.on("/comic/pagediscusslist", new Server.Handler() {
            public Object handle(Server.Req req) {
                return reader.danmuList(req);
            }
        });
        server.on("/UserOrder/PreCalculatMutilChapters", new Server.Handler() {
            public Object handle(Server.Req req) {
                reader.user(req);
                JsonObject info = new JsonObject();
                info.addProperty("totaldiscount", "1");
                info.addProperty("vipdiscount", "1");
                info.addProperty("discounttips", "");
                return info;
            }
        });
        server.on("/userorder/CreateUserOrder", new Server.Handler() {
            public Object handle(Server.Req req) {
                return reader.buy(req);
            }
        });
        server.on("/UserOrder/CreateUserMutilChaptersOrder", new Server.Handler() {
            public Object handle(Server.Req req) {
                return reader.buyMany(req);
            }
        });
        ReaderSearch.register(server);
    }

    // ---- data lookups --------------------------------------------------------------------------

    /** A comic of comics.json by its bigbook_id (or a book_id field, when the data gives one). */
    static JsonObject comic(Data data, String id) {
        JsonObject comic = data.find("comics", "bigbook_id", id);
        return comic != null ? comic : data.find("comics", "book_id", id);
    }

    /** {comic, part} of the part with this id, or null. */
    static JsonObject[] part(Data data, String partId) {
        for (JsonElement c : data.list("comics")) {
            for (JsonElement p : c.getAsJsonObject().getAsJsonArray("parts")) {
                if (Data.text(p.getAsJsonObject().get("part_id")).equals(partId)) {
                    return new JsonObject[] {c.getAsJsonObject(), p.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    static int price(JsonObject part) {
        return part.has("price") ? part.get("price").getAsInt() : 0;
    }

    /** The user of the request: its userid/uid, else the one last seen with its token; null for a guest. */
    JsonObject user(Server.Req req) {
        String id = req.param("userid").length() > 0 ? req.param("userid") : req.param("uid");
        synchronized (tokenUsers) {
            if (id.length() > 0 && req.token.length() > 0) {
                tokenUsers.put(req.token, id);
            } else if (id.length() == 0 && tokenUsers.containsKey(req.token)) {
                id = tokenUsers.get(req.token);
            }
        }
        return id.length() == 0 ? null : data.find("users", "uid", id);
    }

    static boolean bought(JsonObject user, String partId) {
        if (user != null && user.has("bought")) {
            for (JsonElement id : user.getAsJsonArray("bought")) {
                if (Data.text(id).equals(partId)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- reading -------------------------------------------------------------------------------

    /** comicsread: the chapter's pages; only the first, with iscomplete "0", when it is priced and not bought. */
    Object read(Server.Req req) throws IOException {
        JsonObject[] found = part(data, req.param("partid"));
        if (found == null) {
            return Server.Reply.fail("404", "No such chapter");
        }
        JsonObject part = found[1];
        boolean open = price(part) <= 0 || bought(user(req), Data.text(part.get("part_id")));
        JsonArray pages = new JsonArray();
        for (JsonElement name : part.getAsJsonArray("pages")) {
            if (!open && pages.size() > 0) {
                break;
            }
            File file = data.file(name.getAsString());
            JsonObject page = new JsonObject();
            page.addProperty("pageid", name.getAsString().replaceAll("\\.png$", ""));
            page.addProperty("url", server.fileUrl(name.getAsString()));
            page.addProperty("imgurl", server.fileUrl(name.getAsString()));
            if (file != null) {
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    in.skipBytes(16);
                    page.addProperty("width", String.valueOf(in.readInt()));
                    page.addProperty("height", String.valueOf(in.readInt()));
                } finally {
                    in.close();
                }
            }
            page.addProperty("referer", server.url());
            pages.add(page);
        }
        JsonObject info = new JsonObject();
        info.add("pages", pages);
        info.addProperty("iscomplete", open ? "1" : "0");
        info.addProperty("encryptiontype", "0");
        info.addProperty("waitsecond", "0");
        info.addProperty("givepartnum", "");
        return info;
    }

    /** comicsdetail (legacy landscape reader): {comicsdetail:[BigBookBean]} of the comic "bookid". */
    Object detail(Server.Req req) {
        JsonObject comic = comic(data, req.param("bookid"));
        JsonArray list = new JsonArray();
        if (comic != null) {
            boolean priced = false;
            for (JsonElement p : comic.getAsJsonArray("parts")) {
                priced |= price(p.getAsJsonObject()) > 0;
            }
            JsonObject book = new JsonObject();
            book.addProperty("bigbook_id", Data.text(comic.get("bigbook_id")));
            book.addProperty("bigbook_name", Data.text(comic.get("bigbook_name")));
            book.addProperty("bigbook_author", Data.text(comic.get("bigbook_author")));
            book.addProperty("bigbook_brief", Data.text(comic.get("brief")));
            book.addProperty("coverurl", server.fileUrl(Data.text(comic.get("cover"))));
            book.addProperty("subject_name", Data.text(comic.get("subject")));
            book.addProperty("progresstype", Data.text(comic.get("progresstype")));
            book.addProperty("bigbookview", Data.text(comic.get("bigbookview")));
            book.addProperty("buytype", priced ? "1" : "0");
            book.addProperty("chargetype", priced ? "1" : "0");
            book.addProperty("communitysectionid", Data.text(comic.get("communitysectionid")));
            list.add(book);
        }
        JsonObject info = new JsonObject();
        info.add("comicsdetail", list);
        return info;
    }

    /** partinfo (end page): the chapter's likes, whether this user liked it, and its comments (chapter posts, bloglist type 14). */
    Object partInfo(Server.Req req) {
        String partId = req.param("partid");
        JsonObject user = user(req);
        String uid = user == null ? "" : Data.text(user.get("uid"));
        int praises = 0;
        boolean mine = false;
        for (JsonElement row : data.list("partpraises")) {
            if (Data.text(row.getAsJsonObject().get("partid")).equals(partId)) {
                praises++;
                mine |= uid.length() > 0 && Data.text(row.getAsJsonObject().get("userid")).equals(uid);
            }
        }
        int comments = 0;
        for (JsonElement row : data.list("blogs")) {
            JsonObject blog = row.getAsJsonObject();
            comments += "5".equals(Data.text(blog.get("type"))) && Data.text(blog.get("typetagid")).equals(partId) ? 1 : 0;
        }
        JsonObject info = new JsonObject();
        info.addProperty("praisenum", String.valueOf(praises));
        info.addProperty("praisestatus", mine ? "1" : "0");
        info.addProperty("discussnum", String.valueOf(comments));
        return info;
    }

    /** partpraiseadd: isdelete 0 likes the chapter (once per user), 1 takes the like back. */
    Object praise(Server.Req req) {
        JsonObject user = user(req);
        if (user == null) {
            return Server.Reply.fail("500", "Please log in");
        }
        String partId = req.param("partid");
        String uid = Data.text(user.get("uid"));
        JsonArray rows = data.list("partpraises");
        synchronized (rows) {
            JsonObject mine = null;
            for (JsonElement row : rows) {
                JsonObject r = row.getAsJsonObject();
                if (Data.text(r.get("partid")).equals(partId) && Data.text(r.get("userid")).equals(uid)) {
                    mine = r;
                }
            }
            if ("1".equals(req.param("isdelete"))) {
                rows.remove(mine);
            } else if (mine == null) {
                JsonObject row = new JsonObject();
                row.addProperty("partid", partId);
                row.addProperty("userid", uid);
                rows.add(row);
            }
        }
        return new JsonObject();
    }

    /** bookad: the rows of banners.json (a file name in imageurl or image served as imageurl), none without it. */
    Object bookAd() {
        JsonArray list = new JsonArray();
        for (JsonElement row : data.list("banners")) {
            JsonObject banner = row.getAsJsonObject().deepCopy();
            String image = Data.text(banner.has("imageurl") ? banner.get("imageurl") : banner.get("image"));
            if (image.length() > 0 && !image.startsWith("http")) {
                banner.addProperty("imageurl", server.fileUrl(image));
            }
            list.add(banner);
        }
        return list;
    }

    /** The reading red packet: the time is kept; the stand-in has no packets to give (nomore). */
    Object readingTime(Server.Req req) {
        JsonObject row = new JsonObject();
        row.addProperty("token", req.param("token"));
        row.addProperty("bookId", req.param("bookId"));
        row.addProperty("readTime", req.param("readTime"));
        row.addProperty("isComic", req.param("isComic"));
        row.addProperty("time", now());
        JsonArray rows = data.list("readingtimes");
        synchronized (rows) {
            rows.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ok", true);
        reply.addProperty("code", "0");
        reply.addProperty("nomore", true);
        reply.addProperty("detail", 0);
        return Server.Reply.bare(reply);
    }

    // ---- danmaku -------------------------------------------------------------------------------

    Object addDanmu(Server.Req req) {
        JsonObject user = user(req);
        if (user == null || req.param("pageid").length() == 0 || req.param("content").trim().length() == 0) {
            return Server.Reply.fail("500", "Please log in and write a comment");
        }
        JsonArray rows = data.list("danmaku");
        JsonObject row = new JsonObject();
        synchronized (rows) {
            int id = 0;
            for (JsonElement r : rows) {
                id = Math.max(id, r.getAsJsonObject().get("id").getAsInt());
            }
            row.addProperty("id", id + 1);
            row.addProperty("pageid", req.param("pageid"));
            row.addProperty("pagetype", req.param("pagetype"));
            row.addProperty("userid", Data.text(user.get("uid")));
            row.addProperty("content", req.param("content"));
            row.addProperty("color", req.param("color"));
            row.addProperty("fontsize", req.param("fontsize"));
            row.addProperty("showtype", req.param("showtype"));
            row.addProperty("createtime", now());
            rows.add(row);
        }
        return row;
    }

    /** pagediscusslist: the page's comments, newest first, paged; isme "1" for the asking user's own. */
    Object danmuList(Server.Req req) {
        String pageId = req.param("pageid");
        String uid = req.param("userid");
        int size = Math.max(1, req.intParam("pagesize", 200));
        int skip = (Math.max(1, req.intParam("pageno", 1)) - 1) * size;
        JsonArray rows = data.list("danmaku");
        JsonArray list = new JsonArray();
        synchronized (rows) {
            for (int i = rows.size() - 1; i >= 0 && list.size() < size; i--) {
                JsonObject row = rows.get(i).getAsJsonObject();
                if (Data.text(row.get("pageid")).equals(pageId) && skip-- <= 0) {
                    JsonObject item = row.deepCopy();
                    item.addProperty("isme", uid.length() > 0 && uid.equals(Data.text(row.get("userid"))) ? "1" : "0");
                    list.add(item);
                }
            }
        }
        return list;
    }

    // ---- buying --------------------------------------------------------------------------------

    /** Takes the price from gift coins, then coins; false (nothing taken) when they are short. */
    static boolean spend(JsonObject user, int price) {
        int gifts = user.has("giftcoins") ? user.get("giftcoins").getAsInt() : 0;
        int coins = user.has("coins") ? user.get("coins").getAsInt() : 0;
        if (gifts + coins < price) {
            return false;
        }
        int fromGifts = Math.min(gifts, price);
        user.addProperty("giftcoins", gifts - fromGifts);
        user.addProperty("coins", coins - (price - fromGifts));
        return true;
    }

    static void markBought(JsonObject user, JsonElement partId) {
        if (!user.has("bought")) {
            user.add("bought", new JsonArray());
        }
        if (!bought(user, Data.text(partId))) {
            user.getAsJsonArray("bought").add(partId);
        }
    }

    /** CreateUserOrder: buys one comic chapter (chapterid) for the user; novels pass on. */
    Object buy(Server.Req req) {
        JsonObject[] found = part(data, req.param("chapterid"));
        if (found == null) {
            return null;
        }
        return order(req, new String[] {req.param("chapterid")}, false);
    }

    /** CreateUserMutilChaptersOrder: buys details[].chapterid together. */
    Object buyMany(Server.Req req) {
        JsonArray details = req.json.has("details") && req.json.get("details").isJsonArray()
                ? req.json.getAsJsonArray("details") : new JsonArray();
        String[] ids = new String[details.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Data.text(details.get(i).getAsJsonObject().get("chapterid"));
        }
        return order(req, ids, true);
    }

    private Object order(Server.Req req, String[] partIds, boolean many) {
        JsonObject user = user(req);
        if (user == null) {
            return Server.Reply.fail("203", "Please log in first");
        }
        synchronized (data) {
            int total = 0;
            for (String id : partIds) {
                JsonObject[] found = part(data, id);
                if (found == null) {
                    return Server.Reply.fail("203", "No such chapter: " + id);
                }
                total += bought(user, id) ? 0 : Math.max(0, price(found[1]));
            }
            int fromGift = Math.min(user.has("giftcoins") ? user.get("giftcoins").getAsInt() : 0, total);
            if (!spend(user, total)) {
                return Server.Reply.fail("203", "Not enough coins: " + total + " needed");
            }
            for (String id : partIds) {
                JsonObject[] found = part(data, id);
                int cost = bought(user, id) ? 0 : Math.max(0, price(found[1]));
                if (cost > 0) { // the Pay part's records and bought books list the order (data list "orders")
                    JsonObject paidWith = new JsonObject();
                    paidWith.addProperty("giftcoins", Math.min(fromGift, cost));
                    paidWith.addProperty("coins", cost - Math.min(fromGift, cost));
                    fromGift -= Math.min(fromGift, cost);
                    JsonObject order = new JsonObject();
                    order.addProperty("userid", Data.text(user.get("uid")));
                    order.addProperty("bookid", Data.text(found[0].get("bigbook_id")));
                    order.addProperty("bookname", Data.text(found[0].get("bigbook_name")));
                    order.addProperty("chapterid", id);
                    order.addProperty("chaptername", Data.text(found[1].get("name")));
                    order.addProperty("price", cost);
                    order.add("paidwith", paidWith);
                    order.addProperty("time", Pay.time(System.currentTimeMillis()));
                    data.list("orders").add(order);
                }
                markBought(user, found[1].get("part_id"));
            }
        }
        JsonObject info = new JsonObject();
        String coins = Data.text(user.get("coins"));
        String gifts = Data.text(user.get("giftcoins"));
        if (many) {
            info.addProperty("status", "1");
            info.addProperty("usingamount", coins);
            info.addProperty("present", gifts);
        } else {
            info.addProperty("usingdeposit", coins);
            info.addProperty("usingpresent", gifts);
        }
        info.addProperty("ismonthly", "0");
        return info;
    }
}
