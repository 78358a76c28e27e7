// Part of the stand-in for the app's servers (see Server): the store and catalogue (J04-J08): banners by
// ad group, the store home's sections, rankings, category and filter lists, the weekly updates, specials
// (book lists and topics), a comic's detail, source and chapter list, and the "more like this" lists.
// The start-up paths (J01-J02: config, app version, collection sync, activity host) are in StoreStart.
// Everything is computed from comics.json, categories.json, banners.json, specials.json and the
// sections*.json files of the data folder and from what the app sends.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Answers the store and catalogue request paths that register binds on the Server, with each
 * handler reading the request's parameters or JSON body, looking rows up in server.data (comics,
 * specials, banners, categories, users and the sections files of the data folder), and building a
 * Gson reply from them. The list handlers share helpers: sorted orders comics by a numeric field,
 * most first, with text that is not a number counted as 0, or by their highest-numbered chapter's
 * createtime. page then cuts out the pageno-th block of pagesize rows, and book, bigBook and
 * sources reshape a comic row into the list, detail and source forms. A comic id that is not found
 * gives a "404" fail reply rather than an empty object. register also calls StoreStart.register,
 * so the same Server gets the start-up paths as well.
 */
class Store {

    static void register(final Server server) {
        final Store store = new Store(server);
        server.on("/comic_v2/getproad", new Server.Handler() {
            public Object handle(Server.Req req) {
                return store.banners(req);
            }
        });
        server.on("/comic_v2/customerview", new Server.Handler() {
            public Object handle(Server.Req req) {
                return store.sections(req.param("viewtype"));
            }
        });
        server.on("/comic_v2/comicsranknew", new Server.Handler() {
            public Object handle(Server.Req req) {
                return store.ranking(req);
            }
        });
        server.on("/comic_v2/comicsfilterlist_v2", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject info = new JsonObject();
                info.add("comicsList", store.books(page(store.filter(req), req, 20)));
                return info;
            }
        });
        server.on("/comic/sorttypelist", new Server.Handler() {
            public Object handle(Server.Req req) {
                return "novel".equals(req.param("type")) ? null : store.subjects();
            }
        });
        server.on("/comic_v2/comicsweeklyupdatelist", new Server.Handler() {
            public Object handle(Server.Req req) {
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject comic : store.comics()) {
                    if (Data.text(comic.get("updateweekday")).equals(req.param("date"))) {
                        list.add(comic);
                    }
                }
                return store.books(page(list, req, 20));
            }
        });
        server.on("/comic/recommendspecial_sb", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject info = new JsonObject();
                info.add("specials", store.specials(req.param("retype")));
                return info;
            }
        });
        server.on("/comic/specialdesc", new Server.Handler() {
            public Object handle(Server.Req req) {
                return store.specialDescription(req);
            }
        });
        Server.Handler detail = new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject comic = store.comic(req.param("bigbookid"));
                if (comic == null) {
                    return unknown(req.param("bigbookid"));
                }
                JsonObject info = new JsonObject();
                JsonArray details = new JsonArray();
                details.add(store.bigBook(comic));
                info.add("comicsdetail", details);
                info.add("comicssource", store.sources(comic));
                return info;
            }
        };
        server.on("/comic_v2/comicsdetail_v2", detail);
        server.on("/comic_v2/bookreadstatistics", detail);
        server.on("/comic_v2/bigbooksource_v3", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject comic = store.comic(req.param("bigbookid"));
                if (comic == null) {
                    return unknown(req.param("bigbookid"));
                }
                JsonObject info = new JsonObject();
                info.add("comicssource", store.sources(comic));
                return info;
            }
        });
        Server.Handler parts = new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject comic = store.comic(req.param("bookid"));
                return comic == null ? unknown(req.param("bookid")) : store.partList(comic, req.param("userid"));
            }
        };
        server.on("/comic_v2/partlistbybook_v4", parts);
        server.on("/comic_v2/partlistbybook_v5", parts);
        Server.Handler alike = new Server.Handler() {
            public Object handle(Server.Req req) {
                return store.alike(req);
            }
        };
        server.on("/comic_v2/bookrecommend", alike);
        server.on("/comic_v2/recommendbooks", alike);
        server.on("/comic_v2/gltj", alike);
        server.on("/comic/gltj_v2", alike);
        server.on("/comic/bigbookbybookid_v2", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonArray list = new JsonArray();
                JsonArray ids = req.json.has("bookids") ? req.json.getAsJsonArray("bookids") : new JsonArray();
                for (JsonElement id : ids) {
                    JsonObject comic = store.comic(Data.text(id));
                    if (comic != null) {
                        JsonObject row = new JsonObject();
                        row.addProperty("bigbook_id", Data.text(comic.get("bigbook_id")));
                        row.addProperty("book_id", Data.text(comic.get("bigbook_id")));
                        list.add(row);
                    }
                }
                JsonObject info = new JsonObject();
                info.add("comic", list);
                return info;
            }
        });
        StoreStart.register(server);
    }

    private final Server server;

    Store(Server server) {
        this.server = server;
    }

    // ---- comics ----------------------------------------------------------------------------------------

    List<JsonObject> comics() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement element : server.data.list("comics")) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    JsonObject comic(String id) {
        return id.isEmpty() ? null : server.data.find("comics", "bigbook_id", id);
    }

    static Server.Reply unknown(String id) {
        return Server.Reply.fail("404", "No comic " + id);
    }

    static long number(JsonObject row, String field) {
        try {
            return Long.parseLong(Data.text(row.get(field)).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The comics ordered by a count of comics.json (most first), or by their last chapter's time. */
    static List<JsonObject> sorted(List<JsonObject> list, final String field) {
        List<JsonObject> result = new ArrayList<JsonObject>(list);
        Collections.sort(result, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                if ("updatedate".equals(field)) {
                    return updateDate(b).compareTo(updateDate(a));
                }
                return Long.compare(number(b, field), number(a, field));
            }
        });
        return result;
    }

    /** The page pageno (from 1) of pagesize rows. */
    static <T> List<T> page(List<T> list, Server.Req req, int size) {
        int pageSize = Math.max(1, req.intParam("pagesize", size));
        int from = (Math.max(1, req.intParam("pageno", 1)) - 1) * pageSize;
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + pageSize));
    }

    static JsonObject lastPart(JsonObject comic) {
        JsonObject last = null;
        for (JsonElement part : parts(comic)) {
            if (last == null || number(part.getAsJsonObject(), "partnumber") > number(last, "partnumber")) {
                last = part.getAsJsonObject();
            }
        }
        return last;
    }

    static JsonArray parts(JsonObject comic) {
        return comic.has("parts") ? comic.getAsJsonArray("parts") : new JsonArray();
    }

    static String updateDate(JsonObject comic) {
        JsonObject last = lastPart(comic);
        return last == null ? "" : Data.text(last.get("createtime"));
    }

    String cover(JsonObject comic) {
        return server.fileUrl(Data.text(comic.get("cover")));
    }

    /** A comic as the lists give it (VisitBookModel). */
    JsonObject book(JsonObject comic) {
        JsonObject book = new JsonObject();
        for (String field : new String[] {"bigbook_id", "bigbook_name", "bigbook_author", "bigbookview", "brief",
                "collectcount", "progresstype", "area", "authoruserid"}) {
            book.addProperty(field, Data.text(comic.get(field)));
        }
        book.addProperty("coverurl", cover(comic));
        book.addProperty("bigcoverurl", cover(comic));
        book.addProperty("description", Data.text(comic.get("brief")));
        book.addProperty("discusscount", "0");
        JsonObject last = lastPart(comic);
        book.addProperty("lastpartname", last == null ? "" : Data.text(last.get("name")));
        book.addProperty("updatedate", updateDate(comic));
        book.addProperty("subjectid", Data.text(comic.get("sorttype")));
        book.addProperty("subject_name", Data.text(comic.get("subject")));
        book.addProperty("key_name", Data.text(comic.get("subject")));
        book.addProperty("islimited", "0");
        book.addProperty("discount", "0");
        book.addProperty("extension", extension(comic).toString());
        return book;
    }

    /** The display extras the store rows read: the recommend words and a picture for each layout. */
    JsonObject extension(JsonObject comic) {
        JsonObject extension = new JsonObject();
        extension.addProperty("recommendwords", Data.text(comic.get("brief")));
        for (String layout : new String[] {"x1d3xdt", "scfk344_202", "scph404_190", "xsyzfx"}) {
            extension.addProperty(layout, cover(comic));
        }
        return extension;
    }

    JsonArray books(List<JsonObject> comics) {
        JsonArray list = new JsonArray();
        for (JsonObject comic : comics) {
            list.add(book(comic));
        }
        return list;
    }

    /** A comic as the detail gives it (BigBookBean). */
    JsonObject bigBook(JsonObject comic) {
        JsonObject book = new JsonObject();
        for (String field : new String[] {"bigbook_id", "bigbook_name", "bigbook_author", "bigbookview",
                "progresstype", "collectcount", "authoruserid"}) {
            book.addProperty(field, Data.text(comic.get(field)));
        }
        book.addProperty("bigbook_brief", Data.text(comic.get("brief")));
        book.addProperty("coverurl", cover(comic));
        book.addProperty("subject_name", Data.text(comic.get("subject")));
        book.addProperty("discusscount", "0");
        book.addProperty("wonderfuldiscusscount", CommunityBlogs.hotDiscussCount(server.data, Data.text(comic.get("bigbook_id"))));
        JsonObject last = lastPart(comic);
        book.addProperty("updatedetail", last == null ? "" : Data.text(last.get("name")));
        long lowest = Long.MAX_VALUE;
        for (JsonElement part : parts(comic)) {
            long price = number(part.getAsJsonObject(), "price");
            if (price > 0) {
                lowest = Math.min(lowest, price);
            }
        }
        // chargetype "1" free, "0" paid (DownloadComicActivity)
        book.addProperty("chargetype", lowest == Long.MAX_VALUE ? "1" : "0");
        // no price (empty) is free, as the app reads it
        book.addProperty("currentprice", lowest == Long.MAX_VALUE ? "" : Pay.money((int) lowest));
        book.addProperty("extension", extension(comic).toString());
        return book;
    }

    /**
     * The comic's one source (SourceBean); its book_id is the comic's id. A partner's source in comics.json
     * gives its viewtype ("3": read on the partner's page) and sourceurl (that page, a file of files/).
     */
    JsonArray sources(JsonObject comic) {
        JsonObject given = comic.has("source") ? comic.getAsJsonObject("source") : new JsonObject();
        JsonObject source = new JsonObject();
        source.addProperty("book_id", Data.text(comic.get("bigbook_id")));
        source.addProperty("sourceurl", given.has("sourceurl") ? server.fileUrl(Data.text(given.get("sourceurl"))) : "");
        source.addProperty("totalpart", String.valueOf(parts(comic).size()));
        source.addProperty("updatedate", updateDate(comic));
        JsonObject last = lastPart(comic);
        source.addProperty("updatemessage", last == null ? "" : Data.text(last.get("name")));
        source.addProperty("progresstype", Data.text(comic.get("progresstype")));
        source.addProperty("viewtype", given.has("viewtype") ? Data.text(given.get("viewtype")) : "1");
        JsonArray list = new JsonArray();
        list.add(source);
        return list;
    }

    /** The chapters (BookPartBean), newest first, with buy "1" for the ones the user bought. */
    JsonObject partList(JsonObject comic, String userId) {
        JsonObject user = userId.isEmpty() ? null : server.data.find("users", "uid", userId);
        JsonArray bought = user != null && user.has("bought") ? user.getAsJsonArray("bought") : new JsonArray();
        JsonArray list = new JsonArray();
        List<JsonObject> parts = new ArrayList<JsonObject>();
        for (JsonElement element : parts(comic)) {
            parts.add(element.getAsJsonObject());
        }
        // newest first: the detail's directory reverses it for its (default) oldest-first order
        for (JsonObject part : sorted(parts, "partnumber")) {
            JsonObject row = new JsonObject();
            for (String field : new String[] {"part_id", "name", "partnumber", "createtime"}) {
                row.addProperty(field, Data.text(part.get(field)));
            }
            JsonArray pages = part.has("pages") ? part.getAsJsonArray("pages") : new JsonArray();
            row.addProperty("totalpage", String.valueOf(pages.size()));
            row.addProperty("partcoverurl", pages.size() == 0 ? cover(comic) : server.fileUrl(Data.text(pages.get(0))));
            // an empty price is a free chapter (PartInfoBean.isFree); a price is coins / 100, as a balance
            String price = number(part, "price") > 0 ? Pay.money((int) number(part, "price")) : "";
            row.addProperty("currentprice", price);
            row.addProperty("sourceprice", price);
            row.addProperty("islimited", "0");
            row.addProperty("monthtype", "0");
            row.addProperty("status", part.has("status") ? Data.text(part.get("status")) : "1");
            boolean has = false;
            for (JsonElement id : bought) {
                has |= Data.text(id).equals(Data.text(part.get("part_id")));
            }
            row.addProperty("buy", has ? "1" : "0");
            row.addProperty("bookId", Data.text(comic.get("bigbook_id")));
            list.add(row);
        }
        JsonObject info = new JsonObject();
        info.add("bookPartList", list);
        info.addProperty("partVersion", updateDate(comic));
        info.addProperty("sizetype", "1");
        info.add("viewtype", sources(comic).get(0).getAsJsonObject().get("viewtype"));
        return info;
    }

    // ---- lists -----------------------------------------------------------------------------------------

    /**
     * comicsfilterlist_v2: special (its comics), subject (category id or name, "-1" all), progresstype,
     * area, update (weekday), then sort: 0 and 4 most read, 1 and 5 most collected (the Favorites tab, the
     * Most Favorited ranking) (4 keeps a special's own order).
     */
    List<JsonObject> filter(Server.Req req) {
        String special = req.param("special");
        List<JsonObject> list = special.isEmpty() ? comics() : specialComics(server.data.find("specials", "specialid", special));
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject comic : list) {
            if (matches(req.param("subject"), comic, "sorttype", "subject")
                    && matches(req.param("progresstype"), comic, "progresstype", "progresstype")
                    && matches(req.param("area"), comic, "area", "area")
                    && matches(req.param("update"), comic, "updateweekday", "updateweekday")) {
                result.add(comic);
            }
        }
        String sort = req.param("sort");
        if ("0".equals(sort) || "4".equals(sort) && special.isEmpty()) {
            return sorted(result, "bigbookview");
        } else if ("1".equals(sort) || "5".equals(sort)) {
            return sorted(result, "collectcount");
        }
        return result;
    }

    private static boolean matches(String value, JsonObject comic, String field, String nameField) {
        return value.isEmpty() || "-1".equals(value) || value.equals(Data.text(comic.get(field)))
                || value.equalsIgnoreCase(Data.text(comic.get(nameField)));
    }

    /** comicsranknew: ranktype 4 by collect count, the others by views; {ranklist:[CategoryRightBean]}. */
    JsonObject ranking(Server.Req req) {
        JsonArray list = new JsonArray();
        String field = "4".equals(req.param("ranktype")) ? "collectcount" : "bigbookview";
        for (JsonObject comic : page(sorted(comics(), field), req, 20)) {
            JsonObject row = new JsonObject();
            row.addProperty("bigbookid", Data.text(comic.get("bigbook_id")));
            row.addProperty("name", Data.text(comic.get("bigbook_name")));
            row.addProperty("author", Data.text(comic.get("bigbook_author")));
            row.addProperty("coverurl", cover(comic));
            row.addProperty("keyword", Data.text(comic.get("subject")));
            row.addProperty("summary", Data.text(comic.get("brief")));
            row.addProperty("progresstype", Data.text(comic.get("progresstype")));
            row.addProperty("totalchapter", String.valueOf(parts(comic).size()));
            row.addProperty("weekhits", Data.text(comic.get("bigbookview")));
            row.addProperty("levelcount", Data.text(comic.get("bigbookview")));
            row.addProperty("sales", Data.text(comic.get("collectcount")));
            row.addProperty("islimited", "0");
            row.addProperty("discount", "0");
            list.add(row);
        }
        JsonObject info = new JsonObject();
        info.add("ranklist", list);
        return info;
    }

    /** sorttypelist: {subjectList:[{subject_id,subject_name}]} from categories.json. */
    JsonObject subjects() {
        JsonArray list = new JsonArray();
        for (JsonElement element : server.data.list("categories")) {
            JsonObject row = new JsonObject();
            row.addProperty("subject_id", Data.text(element.getAsJsonObject().get("sorttypeid")));
            row.addProperty("subject_name", Data.text(element.getAsJsonObject().get("name")));
            list.add(row);
        }
        JsonObject info = new JsonObject();
        info.add("subjectList", list);
        return info;
    }

    /** getproad: the banners of the ad group (banners.json); group 131 is the category tabs. */
    Object banners(Server.Req req) {
        String group = req.param("adgroupid");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement element : server.data.list("banners")) {
            JsonObject row = element.getAsJsonObject();
            if (Data.text(row.get("adgroupid")).equals(group)) {
                list.add(banner(row));
            }
        }
        if ("131".equals(group)) {
            for (JsonElement element : server.data.list("categories")) {
                JsonObject category = element.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("id", Data.text(category.get("sorttypeid")));
                row.addProperty("name", Data.text(category.get("name")));
                row.addProperty("title", Data.text(category.get("name")));
                row.addProperty("targetmethod", "2");
                row.addProperty("targetargument", Data.text(category.get("sorttypeid")));
                list.add(row);
            }
        }
        JsonArray result = new JsonArray();
        for (JsonObject row : req.param("pageno").isEmpty() ? list : page(list, req, 20)) {
            result.add(row);
        }
        return result;
    }

    /**
     * A banner row of banners.json as BookShopBannerBean: its image file as imageurl, cornermark "" when
     * the row has none (the real server always sends it), a web banner's page (target 5) as its file's URL.
     */
    JsonObject banner(JsonObject row) {
        JsonObject banner = new JsonObject();
        for (String field : row.keySet()) {
            if (!"adgroupid".equals(field) && !"image".equals(field)) {
                banner.add(field, row.get(field));
            }
        }
        banner.addProperty("imageurl", server.fileUrl(Data.text(row.get("image"))));
        if (!banner.has("name")) {
            banner.addProperty("name", Data.text(row.get("title")));
        }
        if (!banner.has("cornermark")) {
            banner.addProperty("cornermark", "");
        }
        String target = Data.text(row.get("targetargument"));
        if ("5".equals(Data.text(row.get("targetmethod"))) && !target.startsWith("http")) {
            banner.addProperty("targetargument", server.fileUrl(target));
        }
        return banner;
    }

    // ---- specials and sections -------------------------------------------------------------------------

    /** A special's comics: its bigbook_ids in order, or every comic by its orderby count; at most count. */
    List<JsonObject> specialComics(JsonObject special) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (special == null) {
            return list;
        }
        if (special.has("bigbook_ids")) {
            for (JsonElement id : special.getAsJsonArray("bigbook_ids")) {
                JsonObject comic = comic(Data.text(id));
                if (comic != null) {
                    list.add(comic);
                }
            }
        } else {
            list = sorted(comics(), Data.text(special.get("orderby")));
        }
        int count = (int) number(special, "count");
        return count > 0 && count < list.size() ? list.subList(0, count) : list;
    }

    /** The specials of a retype (3 book lists, 2 topics; all when none) as TopBean/TabBooklistBean. */
    JsonArray specials(String retype) {
        JsonArray list = new JsonArray();
        for (JsonElement element : server.data.list("specials")) {
            JsonObject special = element.getAsJsonObject();
            if (retype.isEmpty() || retype.equals(Data.text(special.get("retype")))) {
                JsonObject row = new JsonObject();
                row.addProperty("specialid", Data.text(special.get("specialid")));
                row.addProperty("name", Data.text(special.get("name")));
                row.addProperty("coverurl", server.fileUrl(Data.text(special.get("cover"))));
                row.addProperty("coverurl3", server.fileUrl(Data.text(special.get("cover"))));
                row.addProperty("collectcount", Data.text(special.get("collectcount")));
                list.add(row);
            }
        }
        return list;
    }

    /**
     * specialdesc: {specialdescription:[TopicDetailBean]}, the special itself first, then an entry per
     * comic (a tap opens it); paged when the app sends pageno.
     */
    Object specialDescription(Server.Req req) {
        JsonObject special = server.data.find("specials", "specialid", req.param("specialid"));
        if (special == null) {
            return Server.Reply.fail("404", "No special " + req.param("specialid"));
        }
        List<JsonObject> entries = new ArrayList<JsonObject>();
        JsonObject head = new JsonObject();
        head.addProperty("title", Data.text(special.get("name")));
        head.addProperty("coverurl", server.fileUrl(Data.text(special.get("cover"))));
        head.addProperty("description", Data.text(special.get("description")));
        head.addProperty("screenname", Data.text(special.get("screenname")));
        head.addProperty("collectcount", Data.text(special.get("collectcount")));
        entries.add(head);
        for (JsonObject comic : specialComics(special)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("title", Data.text(comic.get("bigbook_name")));
            entry.addProperty("coverurl", cover(comic));
            entry.addProperty("description", Data.text(comic.get("brief")));
            entry.addProperty("targetmethod", "4");
            entry.addProperty("targetargument", Data.text(comic.get("bigbook_id")));
            entries.add(entry);
        }
        JsonArray list = new JsonArray();
        for (JsonObject entry : req.param("pageno").isEmpty() ? entries : page(entries, req, 20)) {
            list.add(entry);
        }
        JsonObject info = new JsonObject();
        info.add("specialdescription", list);
        return info;
    }

    /**
     * customerview: the rows of every sections*.json file with the asked viewtype. A row with
     * comicsviewtype gets comicslist (the comics of its specialid), one with reviewtype gets speciallist
     * (the specials of its retype), one with adviewtype gets adpositionlist (the banners of its adgroupid);
     * other fields go as they are.
     */
    Object sections(String viewType) {
        JsonArray result = new JsonArray();
        File[] files = server.data.dir.listFiles();
        List<String> names = new ArrayList<String>();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().startsWith("sections") && files[i].getName().endsWith(".json")) {
                names.add(files[i].getName().substring(0, files[i].getName().length() - 5));
            }
        }
        Collections.sort(names);
        for (String name : names) {
            for (JsonElement element : server.data.list(name)) {
                JsonObject row = element.getAsJsonObject();
                if (!Data.text(row.get("viewtype")).equals(viewType)) {
                    continue;
                }
                JsonObject section = new JsonObject();
                for (String field : row.keySet()) {
                    if (!"viewtype".equals(field)) {
                        section.add(field, row.get(field));
                    }
                }
                if (row.has("comicsviewtype")) {
                    section.add("comicslist", books(specialComics(server.data.find("specials", "specialid",
                            Data.text(row.get("specialid"))))));
                } else if (row.has("reviewtype")) {
                    section.add("speciallist", specials(Data.text(row.get("retype"))));
                } else if (row.has("adviewtype")) {
                    JsonArray ads = new JsonArray();
                    for (JsonElement banner : server.data.list("banners")) {
                        if (Data.text(banner.getAsJsonObject().get("adgroupid")).equals(Data.text(row.get("adgroupid")))) {
                            ads.add(banner(banner.getAsJsonObject()));
                        }
                    }
                    section.add("adpositionlist", ads);
                } else if (row.has("novelviewtype")) {
                    section.add("novellist", Novels.sectionNovels(server, row, 0, Integer.MAX_VALUE));
                }
                result.add(section);
            }
        }
        return result;
    }

    // ---- more like this --------------------------------------------------------------------------------

    /**
     * bookrecommend, recommendbooks, gltj, gltj_v2 (the shelf's empty downloads): for the sent comics (bookid or bigbookid), authors and
     * subjects, the other comics of the same subject, of the same author, and the most read.
     */
    JsonObject alike(Server.Req req) {
        List<String> ids = texts(req.json, "bookid");
        ids.addAll(texts(req.json, "bigbookid"));
        List<String> authors = texts(req.json, "authorname");
        List<String> subjects = texts(req.json, "subjectname");
        List<JsonObject> bySubject = new ArrayList<JsonObject>();
        List<JsonObject> byAuthor = new ArrayList<JsonObject>();
        List<JsonObject> top = new ArrayList<JsonObject>();
        for (JsonObject comic : sorted(comics(), "bigbookview")) {
            if (ids.contains(Data.text(comic.get("bigbook_id")))) {
                continue;
            }
            if (subjects.contains(Data.text(comic.get("subject")))) {
                bySubject.add(comic);
            }
            if (authors.contains(Data.text(comic.get("bigbook_author")))) {
                byAuthor.add(comic);
            }
            top.add(comic);
        }
        JsonObject info = new JsonObject();
        info.add("subjectBigBooks", recommended(bySubject));
        info.add("authorBigBooks", recommended(byAuthor));
        info.add("topBigBooks", recommended(top));
        return info;
    }

    private JsonArray recommended(List<JsonObject> comics) {
        JsonArray list = new JsonArray();
        for (JsonObject comic : comics.subList(0, Math.min(3, comics.size()))) {
            JsonObject row = new JsonObject();
            row.addProperty("bigbook_id", Data.text(comic.get("bigbook_id")));
            row.addProperty("bigbook_name", Data.text(comic.get("bigbook_name")));
            row.addProperty("coverurl", cover(comic));
            list.add(row);
        }
        return list;
    }

    /** The texts of a JSON array field (or of a single value). */
    static List<String> texts(JsonObject json, String field) {
        List<String> list = new ArrayList<String>();
        JsonElement value = json.get(field);
        if (value != null && value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                list.add(Data.text(element));
            }
        } else if (value != null && !value.isJsonNull()) {
            list.add(Data.text(value));
        }
        return list;
    }
}
