// Part of the stand-in for the app's servers (see Server, Novels): bubble stories (bubble host: GET, no envelope),
// anime and games (J22-J24). Data: bubble.json (id, name, cover, brief, authorid, authorname, categoryid,
// contents[{role, content, image}]), bubble_banners.json (id, title, name, description, image, targetmethod,
// targetargument = the bubble category id), anime.json (the AnimationDetailBean and VideoInfoBean fields, coverurl and
// coverhorizontal as file names, episodes[{number, page = an HTML file of files/}], specials = the specialids whose
// vediospecial lists it), games.json (the GameCenterListBean fields, image and promotionimage as file names, apk = the
// file its download address names). The partner video host (iqiyi.host, J23) is answered by registerVideos from
// iqiyi.json: [{albumId, albumName, albumType, categoryId, pic = a file of files/, playcnt, timeLength in seconds,
// videos[{tvId, name, page = the video's play page, a file of files/}]}], in the partner's shape {code "A00000", data}.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class NovelsMedia {

    static void register(final Server server) {
        final Data data = server.data;
        registerVideos(server);
        server.on("/comic_v2/reactnovellist", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                String category = req.param("categoryid");
                JsonArray found = new JsonArray();
                for (JsonElement element : data.list("bubble")) {
                    JsonObject row = element.getAsJsonObject();
                    if (category.length() == 0 || category.equals(Data.text(row.get("categoryid")))) {
                        found.add(story(server, row));
                    }
                }
                JsonObject body = new JsonObject();
                body.add("list", page(found, req, 20));
                return Server.Reply.bare(body);
            }
        });
        server.on("/comic_v2/reactnovelinfo", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                JsonObject row = data.find("bubble", "id", req.param("reactnovelid"));
                if (row == null) {
                    return Server.Reply.status(404);
                }
                JsonObject bean = story(server, row);
                JsonArray contents = new JsonArray();
                for (JsonElement element : row.getAsJsonArray("contents")) {
                    JsonObject line = element.getAsJsonObject();
                    JsonObject message = new JsonObject();
                    message.addProperty("role", Data.text(line.get("role")));
                    message.addProperty("content", Data.text(line.get("content")));
                    message.addProperty("imageurl", line.has("image") ? server.fileUrl(Data.text(line.get("image"))) : "");
                    contents.add(message);
                }
                bean.add("contents", contents);
                return Server.Reply.bare(bean);
            }
        });
        server.on("/comic_v2/getproad", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                // ad group 145 is the bubble host's section list; the other groups are the Store's
                if (!"145".equals(req.param("adgroupid"))) {
                    return null;
                }
                JsonArray banners = new JsonArray();
                for (JsonElement element : data.list("bubble_banners")) {
                    JsonObject banner = copy(element.getAsJsonObject(), "image");
                    banner.addProperty("imageurl", server.fileUrl(Data.text(element.getAsJsonObject().get("image"))));
                    banners.add(banner);
                }
                return Server.Reply.bare(banners);
            }
        });
        server.on("/comic_v2/vedioinfo", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                JsonObject row = data.find("anime", "id", req.param("vedioid"));
                if (row == null) {
                    return Server.Reply.fail("404", "no such video");
                }
                JsonObject bean = anime(server, row);
                bean.addProperty("coververtical", bean.get("coverurl").getAsString());
                return bean;
            }
        });
        server.on("/comic_v2/vedioepisodelist", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                JsonObject row = data.find("anime", "id", req.param("vedioid"));
                JsonArray episodes = new JsonArray();
                for (JsonElement element : row == null ? new JsonArray() : row.getAsJsonArray("episodes")) {
                    JsonObject episode = new JsonObject();
                    episode.addProperty("number", Data.text(element.getAsJsonObject().get("number")));
                    episode.addProperty("playurl", "");
                    episode.addProperty("playurlh5", server.fileUrl(Data.text(element.getAsJsonObject().get("page"))));
                    episodes.add(episode);
                }
                return page(episodes, req, 25);
            }
        });
        server.on("/comic_v2/vediofilterlist", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                JsonArray list = new JsonArray();
                for (JsonElement element : data.list("anime")) {
                    list.add(anime(server, element.getAsJsonObject()));
                }
                return page(list, req, 20);
            }
        });
        server.on("/comic_v2/vediospecial", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                // the anime of a special: those whose specials (anime.json) hold the asked specialid
                JsonArray list = new JsonArray();
                for (JsonElement element : data.list("anime")) {
                    JsonObject row = element.getAsJsonObject();
                    if (row.has("specials") && row.getAsJsonArray("specials").contains(new JsonPrimitive(req.param("specialid")))) {
                        list.add(anime(server, row));
                    }
                }
                return page(list, req, 9);
            }
        });
        server.on("/comic_v2/searchbookauthor_v2", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                if (!"3".equals(req.param("type"))) {
                    return null;
                }
                String word = req.param("name").trim().toLowerCase(Locale.ROOT);
                JsonArray match = new JsonArray();
                for (JsonElement element : data.list("anime")) {
                    JsonObject row = element.getAsJsonObject();
                    if (word.length() > 0 && Data.text(row.get("name")).toLowerCase(Locale.ROOT).contains(word)) {
                        JsonObject bean = new JsonObject();
                        bean.addProperty("id", Data.text(row.get("id")));
                        bean.addProperty("name", Data.text(row.get("name")));
                        bean.addProperty("author", "");
                        bean.addProperty("coverurl", server.fileUrl(Data.text(row.get("coverurl"))));
                        bean.addProperty("keyword", req.param("name"));
                        bean.addProperty("brief", Data.text(row.get("brief")));
                        bean.addProperty("clickrate", Data.text(row.get("playcount")));
                        bean.addProperty("isHot", "0");
                        bean.addProperty("islimited", "0");
                        match.add(bean);
                    }
                }
                JsonObject info = new JsonObject();
                info.add("matchbook", page(match, req, 20));
                info.add("relationbook", new JsonArray());
                return info;
            }
        });
        server.on("/comic/getapplicationlist", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                JsonArray list = new JsonArray();
                for (JsonElement element : data.list("games")) {
                    list.add(game(server, element.getAsJsonObject()));
                }
                return page(list, req, 20);
            }
        });
        server.on("/comic/getapplicationinfo", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                JsonObject row = data.find("games", "id", req.param("id"));
                return row == null ? Server.Reply.fail("404", "no such game") : game(server, row);
            }
        });
    }

    /** The partner video host: top list, album list, search (albums as IqiyiAlbumBean) and a video's play page. */
    static void registerVideos(final Server server) {
        server.on("/api/top/list.json", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                List<JsonObject> found = albums(server, req, "");
                Collections.sort(found, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Long.compare(b.get("playcnt").getAsLong(), a.get("playcnt").getAsLong());
                    }
                });
                return videoReply(found, 0, req.intParam("limit", 50));
            }
        });
        server.on("/api/album/list.json", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                return videoPage(albums(server, req, ""), req);
            }
        });
        server.on("/api/search/list.json", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                return videoPage(albums(server, req, req.param("keyWord").trim()), req);
            }
        });
        server.on("/api/video/info.json", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                JsonObject body = new JsonObject();
                for (JsonElement album : server.data.list("iqiyi")) {
                    for (JsonElement element : album.getAsJsonObject().getAsJsonArray("videos")) {
                        JsonObject video = element.getAsJsonObject();
                        if (req.param("tvId").equals(Data.text(video.get("tvId")))) {
                            JsonObject info = copy(video, "page");
                            info.addProperty("albumId", Data.text(album.getAsJsonObject().get("albumId")));
                            info.addProperty("html5PlayUrl", server.fileUrl(Data.text(video.get("page"))));
                            info.addProperty("playUrl", server.fileUrl(Data.text(video.get("page"))));
                            body.addProperty("code", "A00000");
                            body.add("data", info);
                            return Server.Reply.bare(body);
                        }
                    }
                }
                body.addProperty("code", "A00001");
                body.addProperty("msg", "no such video");
                return Server.Reply.bare(body);
            }
        });
    }

    /** The albums of the asked categoryId (all when none is asked) whose name holds the word, as IqiyiAlbumBean. */
    static List<JsonObject> albums(Server server, Server.Req req, String word) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement element : server.data.list("iqiyi")) {
            JsonObject row = element.getAsJsonObject();
            if (req.param("categoryId").length() > 0 && !req.param("categoryId").equals(Data.text(row.get("categoryId")))
                    || !Data.text(row.get("albumName")).toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT))) {
                continue;
            }
            JsonObject bean = copy(row, "pic");
            bean.addProperty("picUrl", server.fileUrl(Data.text(row.get("pic"))));
            JsonArray tvIds = new JsonArray();
            for (JsonElement video : row.getAsJsonArray("videos")) {
                tvIds.add(Data.text(video.getAsJsonObject().get("tvId")));
            }
            bean.add("tvIds", tvIds);
            found.add(bean);
        }
        return found;
    }

    /** The page pageNo (from 1) of pageSize albums. */
    static Server.Reply videoPage(List<JsonObject> found, Server.Req req) {
        int size = req.intParam("pageSize", 20);
        return videoReply(found, (Math.max(req.intParam("pageNo", 1), 1) - 1) * size, size);
    }

    /** {"code":"A00000","data":[the albums from start, at most count]}. */
    static Server.Reply videoReply(List<JsonObject> found, int start, int count) {
        JsonArray list = new JsonArray();
        for (int i = start; i < found.size() && i < (long) start + count; i++) {
            list.add(found.get(i));
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", "A00000");
        body.add("data", list);
        return Server.Reply.bare(body);
    }

    /** The page pageno (from 1) of pagesize items. */
    static JsonArray page(JsonArray all, Server.Req req, int fallbackSize) {
        int size = req.intParam("pagesize", fallbackSize);
        int start = (Math.max(req.intParam("pageno", 1), 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = start; i < all.size() && i < (long) start + size; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    /** A copy of the row's plain fields but the named ones. */
    static JsonObject copy(JsonObject row, String... skip) {
        JsonObject bean = new JsonObject();
        outer:
        for (Map.Entry<String, JsonElement> entry : row.entrySet()) {
            for (String name : skip) {
                if (name.equals(entry.getKey())) {
                    continue outer;
                }
            }
            if (entry.getValue().isJsonPrimitive()) {
                bean.addProperty(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return bean;
    }

    /** BubbleStoryBean. */
    static JsonObject story(Server server, JsonObject row) {
        JsonObject bean = copy(row, "cover");
        bean.addProperty("coverurl", server.fileUrl(Data.text(row.get("cover"))));
        return bean;
    }

    /** AnimationDetailBean / VideoInfoBean. */
    static JsonObject anime(Server server, JsonObject row) {
        JsonObject bean = copy(row, "coverurl", "coverhorizontal");
        bean.addProperty("coverurl", server.fileUrl(Data.text(row.get("coverurl"))));
        bean.addProperty("coverhorizontal", server.fileUrl(Data.text(row.get("coverhorizontal"))));
        return bean;
    }

    /** GameCenterListBean: its id is the communityvalue of its comments (Community, communityid 5). */
    static JsonObject game(Server server, JsonObject row) {
        JsonObject bean = copy(row, "image", "promotionimage", "apk");
        bean.addProperty("imageurl", server.fileUrl(Data.text(row.get("image"))));
        bean.addProperty("promotionimage", server.fileUrl(Data.text(row.get("promotionimage"))));
        JsonObject urls = new JsonObject();
        urls.addProperty("android", server.fileUrl(Data.text(row.get("apk"))));
        bean.add("downloadurls", urls);
        return bean;
    }
}
