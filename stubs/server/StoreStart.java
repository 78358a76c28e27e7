// Part of the stand-in for the app's servers (see Server): what the app asks at start and on its main
// screen (J01-J02): the configuration (getconfig types 1 and 17, config.json), the newest app version
// (appversion.json, optional), the log level (logconfig.json, optional), the install log, the collection
// and reading-history sync, collected tags, share records, and the activity host's invite paths.
// What the app writes is kept in the data lists installs, bookcollections, collecttags, shares, promoters
// and hongbao while the server runs.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Registers one handler per path on the given Server, and each handler reads from or writes to the
 * shared Data. Writes go through keep, which copies the named request parameters into a new row
 * and appends it under a lock on data. The collection and tag handlers first remove any row with
 * the same user and key, so a repeated call replaces the earlier row. In collecttag, an
 * iscollected of "0" removes the row without adding a new one. The activity paths wrap their
 * objects in Server.Reply.bare, and appversion uses newer to compare versions number by number, so
 * "3.10" ranks above "3.9".
 */
class StoreStart {

    static void register(final Server server) {
        final Data data = server.data;
        server.on("/comic_v2/getconfig", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonArray list = new JsonArray();
                for (JsonElement element : data.list("config")) {
                    JsonObject row = element.getAsJsonObject();
                    if (Data.text(row.get("type")).equals(req.param("type"))) {
                        JsonObject item = new JsonObject();
                        item.addProperty("value", Data.text(row.get("value")));
                        item.addProperty("jsonvalue", Data.text(row.get("jsonvalue")));
                        list.add(item);
                    }
                }
                if ("1".equals(req.param("type"))) {
                    // the comics sold by the chapter: for them the app checks a chapter's price
                    // and purchase (AppConfigManager's list, UserStateUtil)
                    JsonArray sold = new JsonArray();
                    for (JsonElement comic : data.list("comics")) {
                        for (JsonElement part : comic.getAsJsonObject().getAsJsonArray("parts")) {
                            if (Store.number(part.getAsJsonObject(), "price") > 0) {
                                sold.add(Data.text(comic.getAsJsonObject().get("bigbook_id")));
                                break;
                            }
                        }
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("value", "f3tmfsjpz");
                    item.addProperty("jsonvalue", sold.toString());
                    list.add(item);
                }
                return list;
            }
        });
        server.on("/comic_v2/appversion", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject latest = data.object("appversion");
                JsonObject info = new JsonObject();
                if (newer(Data.text(latest.get("version")), req.param("appversion"))) {
                    info.addProperty("type", Data.text(latest.get("type")));
                    info.addProperty("releasenotes", Data.text(latest.get("releasenotes")));
                    info.addProperty("packageurl", server.fileUrl(Data.text(latest.get("package"))));
                }
                return info;
            }
        });
        server.on("/union/getlogconfig", new Server.Handler() {
            public Object handle(Server.Req req) {
                String level = Data.text(data.object("logconfig").get("level"));
                JsonObject row = new JsonObject();
                row.addProperty("level", level.isEmpty() ? "0" : level);
                JsonArray list = new JsonArray();
                list.add(row);
                return list;
            }
        });
        server.on("/comic_v2/appinstall", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject row = keep(data, "installs", req, "machineid", "userid", "channel", "appversion");
                row.addProperty("device", req.device());
                return "";
            }
        });
        server.on("/comic/bigbookcollectadd", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonArray infos = req.json.has("syncinfos") && req.json.get("syncinfos").isJsonArray()
                        ? req.json.getAsJsonArray("syncinfos") : new JsonArray();
                synchronized (data) {
                    JsonArray rows = data.list("bookcollections");
                    for (JsonElement element : infos) {
                        JsonObject info = element.getAsJsonObject().deepCopy();
                        info.addProperty("userid", req.param("userid"));
                        for (int i = rows.size() - 1; i >= 0; i--) {
                            JsonObject row = rows.get(i).getAsJsonObject();
                            if (same(row, info, "userid") && same(row, info, "bigbookid") && same(row, info, "type")) {
                                rows.remove(i);
                            }
                        }
                        rows.add(info);
                    }
                }
                return "";
            }
        });
        server.on("/comic_v2/collecttag", new Server.Handler() {
            public Object handle(Server.Req req) {
                synchronized (data) {
                    JsonArray rows = data.list("collecttags");
                    for (int i = rows.size() - 1; i >= 0; i--) {
                        JsonObject row = rows.get(i).getAsJsonObject();
                        if (Data.text(row.get("userid")).equals(req.param("userid"))
                                && Data.text(row.get("collecttagid")).equals(req.param("collecttagid"))
                                && Data.text(row.get("collecttagtype")).equals(req.param("collecttagtype"))) {
                            rows.remove(i);
                        }
                    }
                    if (!"0".equals(req.param("iscollected"))) {
                        keep(data, "collecttags", req, "userid", "collecttagid", "collecttagtype");
                    }
                }
                return "";
            }
        });
        server.on("/comic_v2/shareinfoadd", new Server.Handler() {
            public Object handle(Server.Req req) {
                keep(data, "shares", req, "userid", "inviteeid", "type", "bigbookid");
                return "";
            }
        });
        // who shared a book with this address (the share page would record it); {} when nobody did
        server.on("/comic_v2/ipinfo", new Server.Handler() {
            public Object handle(Server.Req req) {
                JsonObject visit = data.find("sharevisits", "ip", req.exchange.getRemoteAddress().getAddress().getHostAddress());
                return visit == null ? new JsonObject() : visit;
            }
        });

        // activity host (replies without envelope, {"ok":true,...})
        server.on("/springboard", new Server.Handler() {
            public Object handle(Server.Req req) {
                String device = req.exchange.getRequestHeaders().getFirst("X-Device-Id");
                JsonObject bound = device == null ? null : data.find("promoters", "device", device);
                JsonObject doc = new JsonObject();
                doc.addProperty("promoter", bound == null ? "" : Data.text(bound.get("promoter")));
                JsonObject reply = new JsonObject();
                reply.addProperty("ok", true);
                reply.addProperty("query", "");
                reply.add("doc", doc);
                return Server.Reply.bare(reply);
            }
        });
        server.on("/activity/dati/bindPromoter", new Server.Handler() {
            public Object handle(Server.Req req) {
                boolean ok = !req.param("userid").isEmpty() && !req.param("promoter").isEmpty()
                        && !req.param("userid").equals(req.param("promoter"))
                        && data.find("promoters", "userid", req.param("userid")) == null;
                if (ok) {
                    JsonObject row = keep(data, "promoters", req, "userid", "promoter");
                    row.addProperty("device", String.valueOf(req.exchange.getRequestHeaders().getFirst("X-Device-Id")));
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("ok", ok);
                return Server.Reply.bare(reply);
            }
        });
        // the first ask of a user opens the red-packet dialog; later asks don't
        server.on("/activity/dati/status", new Server.Handler() {
            public Object handle(Server.Req req) {
                boolean first = !req.param("userid").isEmpty() && data.find("hongbao", "userid", req.param("userid")) == null;
                if (first) {
                    keep(data, "hongbao", req, "userid", "inviter");
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("ok", !req.param("userid").isEmpty());
                reply.addProperty("showDialog", first);
                reply.addProperty("tips", "");
                return Server.Reply.bare(reply);
            }
        });
        // red packets of a user: one per user who bound them as promoter
        server.on("/activity/dati/hongbao/count", new Server.Handler() {
            public Object handle(Server.Req req) {
                int count = 0;
                for (JsonElement element : data.list("promoters")) {
                    if (Data.text(element.getAsJsonObject().get("promoter")).equals(req.param("userid"))) {
                        count++;
                    }
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("ok", true);
                reply.addProperty("count", count);
                return Server.Reply.bare(reply);
            }
        });
    }

    /** Adds a row of the request's named parameters to a data list and returns it. */
    static JsonObject keep(Data data, String list, Server.Req req, String... fields) {
        JsonObject row = new JsonObject();
        for (String field : fields) {
            row.addProperty(field, req.param(field));
        }
        synchronized (data) {
            data.list(list).add(row);
        }
        return row;
    }

    private static boolean same(JsonObject a, JsonObject b, String field) {
        return Data.text(a.get(field)).equals(Data.text(b.get(field)));
    }

    /** Whether version a (e.g. "3.2.1") is above b, compared number by number. */
    static boolean newer(String a, String b) {
        if (a.isEmpty()) {
            return false;
        }
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
