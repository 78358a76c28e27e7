// Part of the stand-in for the app's servers (see Server, Reader): comic search and the shelf's update badges (J14, J15).
// Searches match a comic's name or author (case-insensitive); each first-page search counts its word
// in data list "searchcounts" ({keyword, count}), whose most counted words are the hot words; the
// community's post searches (CommunityBlogs) count theirs in "communitysearchcounts" (hot words of searchtype 2).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ReaderSearch {

    private final Server server;
    private final Data data;

    private ReaderSearch(Server server) {
        this.server = server;
        this.data = server.data;
    }

    static void register(final Server server) {
        final ReaderSearch search = new ReaderSearch(server);
        server.on("/comic/hotsearch", new Server.Handler() {
            public Object handle(Server.Req req) {
                return search.hotWords("2".equals(req.param("searchtype")));
            }
        });
        server.on("/comic_v2/searchindex_v2", new Server.Handler() {
            public Object handle(Server.Req req) {
                return search.suggestions(req);
            }
        });
        // SearchActivity pages with pindex/psize and reads info.data.items; ResultSearchActivity pages
        // with pageno/pagesize and reads a bare list.
        server.on("/comic_v2/searchbookauthor", new Server.Handler() {
            public Object handle(Server.Req req) {
                return req.params.containsKey("pindex") ? search.items(req) : search.keywordList(req);
            }
        });
        server.on("/comic/searchbookauthor_v2", new Server.Handler() {
            public Object handle(Server.Req req) {
                return search.items(req);
            }
        });
        // type 3 (anime) is the novels part's
        server.on("/comic_v2/searchbookauthor_v2", new Server.Handler() {
            public Object handle(Server.Req req) {
                return "3".equals(req.param("type")) ? null : search.matchAndRelated(req);
            }
        });
        server.on("/comic_v2/recommendsubject", new Server.Handler() {
            public Object handle(Server.Req req) {
                return search.subjects();
            }
        });
        server.on("/comic/comicsupdateinfo_sb", new Server.Handler() {
            public Object handle(Server.Req req) throws Exception {
                return search.updates(req);
            }
        });
    }

    /** The comics whose name or author holds the word (all comics for an empty word). */
    private List<JsonObject> find(String word) {
        String w = word.trim().toLowerCase();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement c : data.list("comics")) {
            JsonObject comic = c.getAsJsonObject();
            if (Data.text(comic.get("bigbook_name")).toLowerCase().contains(w)
                    || Data.text(comic.get("bigbook_author")).toLowerCase().contains(w)) {
                found.add(comic);
            }
        }
        return found;
    }

    private static boolean exact(JsonObject comic, String word) {
        return Data.text(comic.get("bigbook_name")).equalsIgnoreCase(word.trim())
                || Data.text(comic.get("bigbook_author")).equalsIgnoreCase(word.trim());
    }

    private void count(String word) {
        count(data.list("searchcounts"), word);
    }

    /** Counts a searched word in its list (searchcounts, or the community's communitysearchcounts). */
    static void count(JsonArray rows, String word) {
        if (word.trim().length() == 0) {
            return;
        }
        synchronized (rows) {
            for (JsonElement row : rows) {
                JsonObject r = row.getAsJsonObject();
                if (Data.text(r.get("keyword")).equalsIgnoreCase(word.trim())) {
                    r.addProperty("count", r.get("count").getAsInt() + 1);
                    return;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("keyword", word.trim());
            row.addProperty("count", 1);
            rows.add(row);
        }
    }

    private static JsonObject lastPart(JsonObject comic) {
        JsonObject last = null;
        for (JsonElement p : comic.getAsJsonArray("parts")) {
            JsonObject part = p.getAsJsonObject();
            if (last == null || Data.text(part.get("createtime")).compareTo(Data.text(last.get("createtime"))) >= 0) {
                last = part;
            }
        }
        return last;
    }

    /** A search row with the fields of HistorySearchBean, SearchKeyWordsBean and SearchBookResultBean. */
    private JsonObject row(JsonObject comic, String word) {
        JsonObject last = lastPart(comic);
        JsonObject row = new JsonObject();
        row.addProperty("id", Data.text(comic.get("bigbook_id")));
        row.addProperty("name", Data.text(comic.get("bigbook_name")));
        row.addProperty("author", Data.text(comic.get("bigbook_author")));
        row.addProperty("coverurl", server.fileUrl(Data.text(comic.get("cover"))));
        row.addProperty("key_name", word);
        row.addProperty("keyword", word);
        row.addProperty("brief", Data.text(comic.get("brief")));
        row.addProperty("subject_name", Data.text(comic.get("subject")));
        row.addProperty("progresstype", Data.text(comic.get("progresstype")));
        row.addProperty("isfull", "0".equals(Data.text(comic.get("progresstype"))) ? "1" : "0");
        row.addProperty("bigbookview", Data.text(comic.get("bigbookview")));
        row.addProperty("clickrate", Data.text(comic.get("bigbookview")));
        row.addProperty("lastpartname", last == null ? "" : Data.text(last.get("name")));
        row.addProperty("updateepisode", last == null ? "" : Data.text(last.get("partnumber")));
        return row;
    }

    private JsonArray page(List<JsonObject> comics, String word, int index, int size) {
        JsonArray list = new JsonArray();
        for (int i = index * size; i < comics.size() && i < (index + 1) * size; i++) {
            list.add(row(comics.get(i), word));
        }
        return list;
    }

    /**
     * hotsearch: {hotWordsList:[{id,keyword,bigbookid}]}, the ten most searched words; searchtype 2 those
     * of the community's post searches, with no comic (a bigbookid there opens a post).
     */
    Object hotWords(boolean community) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        JsonArray counts = data.list(community ? "communitysearchcounts" : "searchcounts");
        synchronized (counts) {
            for (JsonElement row : counts) {
                rows.add(row.getAsJsonObject().deepCopy());
            }
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return b.get("count").getAsInt() - a.get("count").getAsInt();
            }
        });
        JsonArray list = new JsonArray();
        for (int i = 0; i < rows.size() && i < 10; i++) {
            String word = Data.text(rows.get(i).get("keyword"));
            JsonObject comic = community ? null : data.find("comics", "bigbook_name", word);
            JsonObject hot = new JsonObject();
            hot.addProperty("id", String.valueOf(i + 1));
            hot.addProperty("keyword", word);
            hot.addProperty("bigbookid", comic == null ? "" : Data.text(comic.get("bigbook_id")));
            list.add(hot);
        }
        JsonObject info = new JsonObject();
        info.add("hotWordsList", list);
        return info;
    }

    /** searchindex_v2: [SearchAssociateBean] of the comics whose name starts with the text. */
    Object suggestions(Server.Req req) {
        String prefix = req.param("name").trim().toLowerCase();
        JsonArray list = new JsonArray();
        for (JsonElement c : data.list("comics")) {
            JsonObject comic = c.getAsJsonObject();
            if (prefix.length() > 0 && Data.text(comic.get("bigbook_name")).toLowerCase().startsWith(prefix)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", Data.text(comic.get("bigbook_id")));
                item.addProperty("name", Data.text(comic.get("bigbook_name")));
                // type "4" would make the app reopen a chapter the user read; these are plain comics
                item.addProperty("type", "2");
                item.addProperty("bigbookid", Data.text(comic.get("bigbook_id")));
                list.add(item);
            }
        }
        return list;
    }

    /** {data:{totalcount,items:[HistorySearchBean]}}, paged by pindex (from 0) and psize. */
    Object items(Server.Req req) {
        String word = req.param("name");
        int index = Math.max(0, req.intParam("pindex", 0));
        if (index == 0) {
            count(word);
        }
        List<JsonObject> found = find(word);
        JsonObject page = new JsonObject();
        page.addProperty("totalcount", found.size());
        page.add("items", page(found, word, index, Math.max(1, req.intParam("psize", 20))));
        JsonObject info = new JsonObject();
        info.add("data", page);
        return info;
    }

    /** [SearchKeyWordsBean], paged by pageno (from 1) and pagesize. */
    Object keywordList(Server.Req req) {
        String word = req.param("name");
        int index = Math.max(1, req.intParam("pageno", 1)) - 1;
        if (index == 0) {
            count(word);
        }
        return page(find(word), word, index, Math.max(1, req.intParam("pagesize", 20)));
    }

    /** {matchbook (name or author equal to the word, first page only), relationbook (the others, paged)}. */
    Object matchAndRelated(Server.Req req) {
        String word = req.param("name");
        int index = Math.max(1, req.intParam("pageno", 1)) - 1;
        List<JsonObject> match = new ArrayList<JsonObject>();
        List<JsonObject> related = new ArrayList<JsonObject>();
        for (JsonObject comic : find(word)) {
            (exact(comic, word) ? match : related).add(comic);
        }
        if (index == 0) {
            count(word);
        }
        JsonObject info = new JsonObject();
        info.add("matchbook", page(match, word, 0, index == 0 ? match.size() : 0));
        info.add("relationbook", page(related, word, index, Math.max(1, req.intParam("pagesize", 20))));
        return info;
    }

    /** recommendsubject: {subjects:[{subjectid,name,cover3url}]} from categories.json. */
    Object subjects() {
        JsonArray list = new JsonArray();
        for (JsonElement c : data.list("categories")) {
            JsonObject category = c.getAsJsonObject();
            JsonObject comic = data.find("comics", "subject", Data.text(category.get("name")));
            JsonObject subject = new JsonObject();
            subject.addProperty("subjectid", Data.text(category.get("sorttypeid")));
            subject.addProperty("name", Data.text(category.get("name")));
            subject.addProperty("cover3url", comic == null ? "" : server.fileUrl(Data.text(comic.get("cover"))));
            list.add(subject);
        }
        JsonObject info = new JsonObject();
        info.add("subjects", list);
        return info;
    }

    /**
     * comicsupdateinfo_sb: the body is a JSON array [{bookid, updatetime}]; the reply lists the comics
     * whose newest chapter (its createtime) is later than the time sent (an empty time counts as older).
     */
    Object updates(Server.Req req) throws Exception {
        String body = req.rawBody.trim();
        if (body.startsWith("%")) {
            body = URLDecoder.decode(body, "UTF-8");
        }
        JsonArray books = new JsonArray();
        if (body.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
                String bookId = Data.text(e.getAsJsonObject().get("bookid"));
                String sent = Data.text(e.getAsJsonObject().get("updatetime"));
                JsonObject comic = Reader.comic(data, bookId);
                JsonObject last = comic == null ? null : lastPart(comic);
                String created = last == null ? "" : Data.text(last.get("createtime"));
                // a date sent without a time is compared with the date of the chapter
                if (last != null && created.substring(0, Math.min(created.length(), Math.max(sent.length(), 10)))
                        .compareTo(sent) > 0) {
                    JsonObject book = new JsonObject();
                    book.addProperty("bookid", bookId);
                    book.addProperty("updatetime", created);
                    book.addProperty("progresstype", Data.text(comic.get("progresstype")));
                    book.addProperty("gradescore", "");
                    book.addProperty("lastpartname", Data.text(last.get("name")));
                    books.add(book);
                }
            }
        }
        JsonObject info = new JsonObject();
        info.add("books", books);
        return info;
    }
}
