// Part of the stand-in for the app's servers (see Server): novels, bubble stories, anime, games and partner content (J18-J24, J43).
// This class answers the novels and the buying of novel chapters; NovelsMedia answers bubble stories, anime and games.
// Data: novels.json (bid, bn, au, cv = category id, fm = cover file, sm, es, isor, lvct, chapters[{vid, vn, oid,
// price in coins, file = text file in files/, da}]), novel_categories.json (cv, cn, fm), novel_sections.json
// (specialid, name, novelviewtype, novels[bid]: the novel tab's sections, viewtype 6, answered here), sections_novel.json
// (the store home's novel row, read by the Store part; sectionNovels makes its novellist from its novels[bid]),
// sections_video.json (the store home's anime row, vedioviewtype 1 with its vediolist, passed on as it is by the Store).
// partnerbooks.json ({apk: file in files/, books[{_id, title, author, cover: file in files/}]}): the partner's book
// list (zhuishu.host /outside/book-list, asked with target) and its app's download (/manhuadao, the apk file).
// A bought chapter's vid goes into the user's "bought" list and a row into the Pay part's "orders" list.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class Novels {

    /** Where a bought chapter's file is fetched: http://HOST/BID/file/FILE (StoryPartPayActivity.finishWithResult). */
    static final String CHAPTER_PATH = "/novel/";

    static void register(final Server server) {
        final Data data = server.data;
        server.on("/comic/sorttypelist", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                if (!"novel".equals(req.param("type"))) {
                    return null;
                }
                JsonArray result = new JsonArray();
                for (JsonElement element : data.list("novel_categories")) {
                    JsonObject row = element.getAsJsonObject();
                    String cv = Data.text(row.get("cv"));
                    if (req.param("cv").length() > 0 && !req.param("cv").equals(cv)) {
                        continue;
                    }
                    JsonObject bean = new JsonObject();
                    bean.addProperty("cv", cv);
                    bean.addProperty("cn", Data.text(row.get("cn")));
                    bean.addProperty("fm", server.fileUrl(Data.text(row.get("fm"))));
                    bean.addProperty("bc", String.valueOf(novels(data, cv, "").size()));
                    result.add(bean);
                }
                return result;
            }
        });
        server.on("/comic/lightbooklist", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                // a keyword (search, think-words) or a category id; a cv that is no category (e.g. "mhdss", "") lists all
                List<JsonObject> found = req.params.containsKey("keyword") ? novels(data, "", req.param("keyword"))
                        : novels(data, req.param("cv"), "");
                if (req.intParam("sort", 0) == 1) {
                    Collections.sort(found, new Comparator<JsonObject>() {
                        @Override
                        public int compare(JsonObject a, JsonObject b) {
                            return b.get("lvct").getAsInt() - a.get("lvct").getAsInt();
                        }
                    });
                }
                // start counts from 1
                int start = Math.max(req.intParam("start", 1), 1) - 1;
                int size = req.intParam("size", 20);
                JsonArray list = new JsonArray();
                for (int i = start; i < found.size() && i < start + size; i++) {
                    JsonObject row = found.get(i);
                    JsonObject bean = new JsonObject();
                    bean.addProperty("bid", row.get("bid").getAsInt());
                    bean.addProperty("bn", Data.text(row.get("bn")));
                    bean.addProperty("fm", server.fileUrl(Data.text(row.get("fm"))));
                    bean.addProperty("au", Data.text(row.get("au")));
                    bean.addProperty("sm", Data.text(row.get("sm")));
                    bean.addProperty("lvct", Data.text(row.get("lvct")));
                    list.add(bean);
                }
                JsonObject info = new JsonObject();
                info.addProperty("totalcount", found.size());
                info.add("data", list);
                return info;
            }
        });
        server.on("/comic/lightbookinfo", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                JsonObject row = data.find("novels", "bid", req.param("bid"));
                return row == null ? Server.Reply.fail("404", "no such novel") : storyBean(server, row);
            }
        });
        server.on("/comic/lightchapterlist", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                JsonObject row = data.find("novels", "bid", req.param("bid"));
                if (row == null) {
                    return Server.Reply.fail("404", "no such novel");
                }
                int from = Math.max(req.intParam("oid", 1), 1);
                JsonArray list = new JsonArray();
                for (JsonObject chapter : chapters(row, from, req.intParam("count", 200))) {
                    list.add(partBean(server, row, chapter));
                }
                return list;
            }
        });
        server.on("/comic_v2/customerview", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                if (!"6".equals(req.param("viewtype"))) {
                    return null;
                }
                JsonArray sections = new JsonArray();
                for (JsonElement element : data.list("novel_sections")) {
                    JsonObject row = element.getAsJsonObject();
                    JsonObject section = new JsonObject();
                    section.addProperty("specialid", Data.text(row.get("specialid")));
                    section.addProperty("name", Data.text(row.get("name")));
                    section.addProperty("novelviewtype", Data.text(row.get("novelviewtype")));
                    section.add("novellist", sectionNovels(server, row, 0, Integer.MAX_VALUE));
                    sections.add(section);
                }
                return sections;
            }
        });
        server.on("/comic_v2/novelfilterlist", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                JsonObject row = data.find("novel_sections", "specialid", req.param("specialid"));
                int size = req.intParam("pagesize", 10);
                return row == null ? new JsonArray()
                        : sectionNovels(server, row, (Math.max(req.intParam("pageno", 1), 1) - 1) * size, size);
            }
        });
        server.on("/UserNovelOrder/PreCalcNovelChapters", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                return order(server, req, false);
            }
        });
        server.on("/userorder/CreateUserOrder", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                // comic chapters are the Reader's
                return data.find("novels", "bid", req.param("bookid")) == null ? null : order(server, req, true);
            }
        });
        server.on(CHAPTER_PATH, new Server.Handler() {
            @Override
            public Object handle(Server.Req req) throws Exception {
                // /novel/BID/file/FILE
                String[] parts = req.path.substring(CHAPTER_PATH.length()).split("/");
                JsonObject row = parts.length == 3 ? data.find("novels", "bid", parts[0]) : null;
                if (row != null) {
                    for (JsonObject chapter : chapters(row, 1, Integer.MAX_VALUE)) {
                        File file = data.file(Data.text(chapter.get("file")));
                        if (parts[2].equals(Data.text(chapter.get("file"))) && file != null) {
                            return Server.Reply.file(file);
                        }
                    }
                }
                return Server.Reply.status(404);
            }
        });
        server.on("/outside/book-list", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                // the partner lists its books to a partner that names itself (target), with cover addresses
                boolean named = req.param("target").length() > 0;
                JsonArray rows = data.object("partnerbooks").getAsJsonArray("books");
                JsonArray books = new JsonArray();
                for (int i = 0; named && rows != null && i < rows.size(); i++) {
                    JsonObject book = rows.get(i).getAsJsonObject().deepCopy();
                    book.addProperty("cover", server.fileUrl(Data.text(book.get("cover"))));
                    books.add(book);
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("ok", named);
                reply.add("books", books);
                return Server.Reply.bare(reply);
            }
        });
        server.on("/manhuadao", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) throws Exception {
                File file = data.file(Data.text(data.object("partnerbooks").get("apk")));
                return file == null ? Server.Reply.status(404) : Server.Reply.file(file);
            }
        });
        NovelsMedia.register(server);
    }

    /** The novels of a category ("" or no such category: all) whose name or author holds the keyword. */
    static List<JsonObject> novels(Data data, String cv, String keyword) {
        boolean category = data.find("novel_categories", "cv", cv) != null;
        String word = keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement element : data.list("novels")) {
            JsonObject row = element.getAsJsonObject();
            if (category && !cv.equals(Data.text(row.get("cv")))) {
                continue;
            }
            if (word.length() > 0 && !Data.text(row.get("bn")).toLowerCase(Locale.ROOT).contains(word)
                    && !Data.text(row.get("au")).toLowerCase(Locale.ROOT).contains(word)) {
                continue;
            }
            found.add(row);
        }
        return found;
    }

    /** count chapters of a novel from chapter number from (1 = the first). */
    static List<JsonObject> chapters(JsonObject novel, int from, int count) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement element : novel.getAsJsonArray("chapters")) {
            JsonObject chapter = element.getAsJsonObject();
            int oid = chapter.get("oid").getAsInt();
            if (oid >= from && oid < (long) from + count) {
                list.add(chapter);
            }
        }
        return list;
    }

    static JsonArray sectionNovels(Server server, JsonObject section, int start, int size) {
        JsonArray list = new JsonArray();
        JsonArray ids = section.getAsJsonArray("novels");
        for (int i = start; ids != null && i < ids.size() && i < (long) start + size; i++) {
            JsonObject row = server.data.find("novels", "bid", Data.text(ids.get(i)));
            if (row != null) {
                JsonObject bean = new JsonObject();
                bean.addProperty("novelid", Data.text(row.get("bid")));
                bean.addProperty("name", Data.text(row.get("bn")));
                bean.addProperty("coverurl", server.fileUrl(Data.text(row.get("fm"))));
                bean.addProperty("author", Data.text(row.get("au")));
                bean.addProperty("summary", Data.text(row.get("sm")));
                list.add(bean);
            }
        }
        return list;
    }

    /** StoryBean: the novel with its category, sizes and chapter count worked out from its chapters. */
    static JsonObject storyBean(Server server, JsonObject row) {
        JsonObject category = server.data.find("novel_categories", "cv", Data.text(row.get("cv")));
        String categoryName = category == null ? "" : Data.text(category.get("cn"));
        JsonObject bean = new JsonObject();
        bean.addProperty("bid", Data.text(row.get("bid")));
        bean.addProperty("bn", Data.text(row.get("bn")));
        bean.addProperty("au", Data.text(row.get("au")));
        bean.addProperty("es", Data.text(row.get("es")));
        bean.addProperty("fm", server.fileUrl(Data.text(row.get("fm"))));
        bean.addProperty("chid", row.get("cv").getAsInt());
        bean.addProperty("chn", categoryName);
        bean.addProperty("bt", categoryName);
        bean.addProperty("sm", Data.text(row.get("sm")));
        bean.addProperty("lvct", row.get("lvct").getAsInt());
        bean.addProperty("isor", row.has("isor") && row.get("isor").getAsBoolean());
        int words = 0;
        long bytes = 0;
        boolean charged = false;
        JsonObject last = null;
        for (JsonObject chapter : chapters(row, 1, Integer.MAX_VALUE)) {
            File file = server.data.file(Data.text(chapter.get("file")));
            bytes += file == null ? 0 : file.length();
            words += file == null ? 0 : (int) (file.length() / 5);
            charged |= chapter.get("price").getAsInt() > 0;
            last = chapter;
        }
        bean.addProperty("ws", words);
        bean.addProperty("bs", bytes);
        bean.addProperty("isc", charged);
        // a priced book or chapter is paid by VIP members too (at the VIP discount); gift coins may pay for it
        bean.addProperty("ivippay", charged ? 1 : 0);
        bean.addProperty("iamtpay", 1);
        bean.addProperty("ibvo", row.getAsJsonArray("chapters").size());
        if (last != null) {
            bean.addProperty("vlut", Data.text(last.get("da")));
            bean.addProperty("uat", Data.text(last.get("da")));
            bean.addProperty("dput", Data.text(last.get("da")));
            bean.addProperty("max_order_filename", Data.text(last.get("file")));
        }
        return bean;
    }

    /** StoryPartBean: fn is the address of the chapter's text. */
    static JsonObject partBean(Server server, JsonObject novel, JsonObject chapter) {
        File file = server.data.file(Data.text(chapter.get("file")));
        JsonObject bean = new JsonObject();
        bean.addProperty("bid", novel.get("bid").getAsInt());
        bean.addProperty("vid", chapter.get("vid").getAsInt());
        bean.addProperty("vn", Data.text(chapter.get("vn")));
        bean.addProperty("oid", chapter.get("oid").getAsInt());
        bean.addProperty("ws", file == null ? 0 : (int) (file.length() / 5));
        bean.addProperty("bs", file == null ? 0 : file.length());
        bean.addProperty("isc", chapter.get("price").getAsInt() > 0 ? 1 : 0);
        bean.addProperty("ext", "txt");
        bean.addProperty("status", "1");
        bean.addProperty("fn", server.fileUrl(Data.text(chapter.get("file"))));
        bean.addProperty("da", Data.text(chapter.get("da")));
        bean.addProperty("ivippay", chapter.get("price").getAsInt() > 0 ? "1" : "0");
        bean.addProperty("iamtpay", "1");
        return bean;
    }

    /**
     * PreCalcNovelChapters (buy = false) and CreateUserOrder (buy = true) for getcount chapters of bookid from
     * chapteroid: the price is that of the priced chapters the user has not bought; buying spends the user's
     * giftcoins first, then coins, and is refused (status 2) when both together fall short.
     */
    static Object order(Server server, Server.Req req, boolean buy) {
        Data data = server.data;
        JsonObject novel = data.find("novels", "bid", req.param("bookid"));
        if (novel == null) {
            return Server.Reply.fail("404", "no such novel");
        }
        int from = req.intParam("chapteroid", 0);
        if (from <= 0) {
            for (JsonObject chapter : chapters(novel, 1, Integer.MAX_VALUE)) {
                if (req.param("chapterid").equals(Data.text(chapter.get("vid")))) {
                    from = chapter.get("oid").getAsInt();
                }
            }
        }
        List<JsonObject> chapters = chapters(novel, Math.max(from, 1), Math.max(req.intParam("getcount", 1), 1));
        String userId = req.param("userid").length() > 0 ? req.param("userid") : req.param("uid");
        JsonObject user = userId.length() == 0 ? null : data.find("users", "uid", userId);
        String host = server.url().substring("http://".length()) + CHAPTER_PATH.substring(0, CHAPTER_PATH.length() - 1);
        // VIP (monthly) while the user's vipuntil (ms, set by the Pay part's rewards) lies ahead
        String monthly = user != null && user.has("vipuntil")
                && user.get("vipuntil").getAsLong() > System.currentTimeMillis() ? "1" : "0";
        JsonArray details = new JsonArray();
        for (JsonObject chapter : chapters) {
            JsonObject detail = new JsonObject();
            detail.addProperty("cid", Data.text(chapter.get("vid")));
            detail.addProperty("coid", Data.text(chapter.get("oid")));
            detail.addProperty("cname", Data.text(chapter.get("vn")));
            detail.addProperty("file", Data.text(chapter.get("file")));
            details.add(detail);
        }
        JsonObject info = new JsonObject();
        info.addProperty("host", host);
        info.addProperty("bookid", Data.text(novel.get("bid")));
        info.addProperty("ismonthly", monthly);
        synchronized (data) {
            JsonArray bought = user == null ? null : user.getAsJsonArray("bought");
            if (bought == null) {
                bought = new JsonArray();
                if (user != null) {
                    user.add("bought", bought);
                }
            }
            int price = 0;
            List<String> toBuy = new ArrayList<String>();
            for (JsonObject chapter : chapters) {
                String vid = Data.text(chapter.get("vid"));
                if (chapter.get("price").getAsInt() > 0 && !holds(bought, vid)) {
                    price += chapter.get("price").getAsInt();
                    toBuy.add(vid);
                }
            }
            String discount = vipDiscount(data);
            int toPay = "1".equals(monthly) ? Math.round(price * Float.parseFloat(discount)) : price;
            if (!buy) {
                info.addProperty("amount", money(price));
                info.addProperty("calculatedamount", money(toPay));
                info.addProperty("vipdiscount", discount);
                info.add("chapters", details);
                return info;
            }
            if (user == null) {
                return Server.Reply.fail("404", "no such user");
            }
            int gift = user.get("giftcoins").getAsInt();
            int coins = user.get("coins").getAsInt();
            if (gift + coins < toPay) {
                info.addProperty("status", "2");
            } else {
                int fromGift = Math.min(gift, toPay);
                user.addProperty("giftcoins", gift - fromGift);
                user.addProperty("coins", coins - (toPay - fromGift));
                for (String vid : toBuy) {
                    bought.add(Integer.parseInt(vid));
                }
                // the Pay part's records list the order (data list "orders")
                for (JsonObject chapter : chapters) {
                    if (toBuy.contains(Data.text(chapter.get("vid")))) {
                        int cost = "1".equals(monthly) ? Math.round(chapter.get("price").getAsInt() * Float.parseFloat(discount))
                                : chapter.get("price").getAsInt();
                        int paidGift = Math.min(fromGift, cost);
                        fromGift -= paidGift;
                        JsonObject paidWith = new JsonObject();
                        paidWith.addProperty("giftcoins", paidGift);
                        paidWith.addProperty("coins", cost - paidGift);
                        JsonObject order = new JsonObject();
                        order.addProperty("userid", Data.text(user.get("uid")));
                        order.addProperty("bookid", Data.text(novel.get("bid")));
                        order.addProperty("bookname", Data.text(novel.get("bn")));
                        order.addProperty("chapterid", Data.text(chapter.get("vid")));
                        order.addProperty("chaptername", Data.text(chapter.get("vn")));
                        order.addProperty("price", cost);
                        order.add("paidwith", paidWith);
                        order.addProperty("time", Pay.time(System.currentTimeMillis()));
                        data.list("orders").add(order);
                    }
                }
                info.addProperty("status", "1");
                info.add("details", details);
            }
            info.addProperty("usingamount", money(user.get("coins").getAsInt()));
            info.addProperty("present", money(user.get("giftcoins").getAsInt()));
            return info;
        }
    }

    static boolean holds(JsonArray list, String value) {
        for (JsonElement element : list) {
            if (value.equals(Data.text(element))) {
                return true;
            }
        }
        return false;
    }

    /** The VIP discount of the Pay part's config (key vipbuymutilchapters), "1" when there is none. */
    static String vipDiscount(Data data) {
        JsonObject row = data.find("payconfig", "key", "vipbuymutilchapters");
        try {
            JsonElement content = row == null ? null : row.get("content");
            JsonObject config = content == null ? null : content.isJsonObject() ? content.getAsJsonObject()
                    : com.google.gson.JsonParser.parseString(content.getAsString()).getAsJsonObject();
            return config != null && config.has("vipdiscount") ? Data.text(config.get("vipdiscount")) : "1";
        } catch (RuntimeException e) {
            return "1";
        }
    }

    /** Coins as the app's money text: the app shows amount x 100 (100 coins = "1.00"). */
    static String money(int coins) {
        return String.format(Locale.US, "%.2f", coins / 100.0);
    }
}
