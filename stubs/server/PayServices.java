// Part of the stand-in for the app's servers (see Server, Pay): the services (J44-J46): a book's submissions
// (data toudi.json [{bigbookid, name, partname, createtime}]), and what the app sends to be kept while the
// server runs: feedback and reports (data list "feedback"), click logs ("clicklogs"), crash logs ("errorlogs").
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class PayServices {

    static void register(final Server server) {
        server.on("/comic/toudilist", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                JsonArray list = new JsonArray();
                for (JsonElement element : server.data.list("toudi")) {
                    JsonObject row = element.getAsJsonObject();
                    if (Data.text(row.get("bigbookid")).equals(req.param("bigbookid"))) {
                        JsonObject item = new JsonObject();
                        item.add("name", row.get("name"));
                        item.add("partname", row.get("partname"));
                        item.add("createtime", row.get("createtime"));
                        list.add(item);
                    }
                }
                JsonObject info = new JsonObject();
                info.add("toudi", list);
                return info;
            }
        });
        keep(server, "/comic/addfeedback", "feedback");
        keep(server, "/comic_v2/customer_clicklog", "clicklogs");
        keep(server, "/api/LogApi/Put", "errorlogs");
    }

    /** Keeps what the app sends (its parameters and JSON body) as a row of a data list. */
    private static void keep(final Server server, String path, final String list) {
        server.on(path, new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                JsonObject row = req.json.deepCopy();
                for (java.util.Map.Entry<String, String> param : req.params.entrySet()) {
                    if (!row.has(param.getKey())) {
                        row.addProperty(param.getKey(), param.getValue());
                    }
                }
                row.addProperty("time", Pay.time(System.currentTimeMillis()));
                synchronized (server.data) {
                    server.data.list(list).add(row);
                }
                return "";
            }
        });
    }
}
