// Part of the stand-in for the app's servers (see Server, Pay): VIP and recharge, the assets and the records
// (J41, J42; GetUserAccountInfo and GetConfig for every screen that reads them).
// Data: products.json [{ismonthly ("1" VIP, "0" coins), channel {Id, Type}, products: [{Id, PointId, Name,
// StoreKey, Price, Discount, SKUs: [{Name, Type, Quantity}]}]}]; payconfig.json [{key, content}] (content
// an object, sent as its JSON text); activities.json {vipexchange: {isshow, codetype, activityid},
// couponexchange: {id, codetype, skus}, channel: [{codeid (a gift code), activityname, starttime, endtime}]};
// giftcodes.json [{code, skus: [{Name, Type, Quantity, days}]}] (Type "1" VIP days, any other gift coins).
// Payment itself goes through Google Play or WeChat, whose stand-ins answer unpaid: an order made here stays
// unpaid (status 0) and no order is ever marked paid.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class PayShop {

    private interface Action {
        Object run(Server server, Server.Req req, JsonObject user);
    }

    /** Registers a path answered for the request's user, under the data lock. */
    private static void on(final Server server, String path, final Action action) {
        server.on(path, new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                synchronized (server.data) {
                    JsonObject user = Pay.user(req);
                    return user == null ? Pay.noUser() : action.run(server, req, user);
                }
            }
        });
    }

    static void register(final Server server) {
        server.on("/product/GetProducts", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                JsonArray result = new JsonArray();
                String monthly = req.param("ismonthly").equals("1") ? "1" : "0";
                for (JsonElement element : server.data.list("products")) {
                    JsonObject row = element.getAsJsonObject().deepCopy();
                    if (Data.text(row.remove("ismonthly")).equals(monthly)) {
                        result.add(row);
                    }
                }
                return result;
            }
        });
        server.on("/config/GetConfig", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                JsonArray result = new JsonArray();
                for (JsonElement element : server.data.list("payconfig")) {
                    JsonObject row = element.getAsJsonObject().deepCopy();
                    row.addProperty("content", Data.text(row.get("content")));
                    result.add(row);
                }
                return result;
            }
        });
        Action createOrder = new Action() {
            @Override
            public Object run(Server server, Server.Req req, JsonObject user) {
                return createOrder(server, req, user);
            }
        };
        on(server, "/UserDeposit/CreateUserDepositOrder", createOrder);
        on(server, "/Order/CreateUserDepositOrder", createOrder);
        on(server, "/Payment/CreateWeiXinRequest", createOrder);
        on(server, "/Payment/CreateAlipayRequest", createOrder);
        on(server, "/Payment/CreateNRDORequest", createOrder);
        Action orderStatus = new Action() {
            @Override
            public Object run(Server server, Server.Req req, JsonObject user) {
                String id = req.param("depositid").length() > 0 ? req.param("depositid") : req.param("orderid");
                for (JsonElement element : Pay.rows(server, "deposits", user)) {
                    JsonObject order = element.getAsJsonObject();
                    if (Data.text(order.get("id")).equals(id)) {
                        JsonObject info = new JsonObject();
                        info.add("id", order.get("id"));
                        info.add("internalno", order.get("internalno"));
                        info.add("status", order.get("status"));
                        return info;
                    }
                }
                return Server.Reply.fail("-100", "Unknown order");
            }
        };
        on(server, "/UserDeposit/GetUserDepositOrderStatus", orderStatus);
        on(server, "/Order/GetUserDepositOrder", orderStatus);
        Action exchangeMonthly = new Action() {
            @Override
            public Object run(Server server, Server.Req req, JsonObject user) {
                // VIP for coins needs coins of a paid order; no order is ever paid here: status 0, not enough
                JsonObject info = new JsonObject();
                info.addProperty("status", "0");
                return info;
            }
        };
        on(server, "/UserDeposit/ExchangeMonthlyOrder", exchangeMonthly);
        on(server, "/Payment/ExchangeMonthOrder", exchangeMonthly);
        on(server, "/AgreementSignPay/GetUserAgreementInfo", new Action() {
            @Override
            public Object run(Server server, Server.Req req, JsonObject user) {
                return new JsonArray();
            }
        });
        on(server, "/AgreementSignPay/UserAgreementUnSign", new Action() {
            @Override
            public Object run(Server server, Server.Req req, JsonObject user) {
                return "";
            }
        });
        on(server, "/UserAccount/GetUserAccountInfo", new Action() {
            @Override
            public Object run(Server server, Server.Req req, JsonObject user) {
                JsonObject info = Pay.account(user);
                for (Map.Entry<String, JsonElement> entry : PaySign.level(server, user).entrySet()) {
                    info.add(entry.getKey(), entry.getValue());
                }
                return info;
            }
        });
        server.on("/Order/GetPresentActivity", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                JsonElement exchange = server.data.object("activities").get("couponexchange");
                JsonObject info = new JsonObject();
                if (exchange != null) {
                    info.add("id", exchange.getAsJsonObject().get("id"));
                    info.add("codetype", exchange.getAsJsonObject().get("codetype"));
                }
                return info;
            }
        });
        on(server, "/Order/GetUserPresent", new Action() {
            @Override
            public Object run(Server server, Server.Req req, JsonObject user) {
                return couponExchange(server, req, user);
            }
        });
        on(server, "/Activity/ObtainMonthOrder", new Action() {
            @Override
            public Object run(Server server, Server.Req req, JsonObject user) {
                JsonObject info = new JsonObject();
                JsonObject code = redeem(server, user, req.param("code"));
                int days = 0;
                if (code != null) {
                    for (JsonElement sku : code.getAsJsonArray("skus")) {
                        if (Data.text(sku.getAsJsonObject().get("Type")).equals("1")) {
                            days += Pay.number(sku.getAsJsonObject(), "Quantity");
                        }
                    }
                }
                info.addProperty("issuccess", code == null ? "0" : "1");
                info.addProperty("days", String.valueOf(days));
                return info;
            }
        });
        server.on("/Activity/GetActivitys", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) throws Exception {
                // a plain GET with no token or device id, whose info the caller opens with its key: sealed with
                // the last issued key that a token was made with; the list under "code" (activities.json "channel")
                String key = null;
                synchronized (server) {
                    for (int i = server.deviceKeys.size() - 1; key == null && i >= 0; i--) {
                        key = server.tokenKeys.containsValue(server.deviceKeys.get(i)[1]) ? server.deviceKeys.get(i)[1] : null;
                    }
                }
                if (key == null) {
                    return Server.Reply.fail("902", "key expired");
                }
                JsonElement channel = server.data.object("activities").get("channel");
                JsonObject list = new JsonObject();
                list.add("code", channel == null ? new JsonArray() : channel);
                return Server.Reply.okPlain(Server.seal(key, list.toString()));
            }
        });
        on(server, "/Activity/ExchangePresent", new Action() {
            @Override
            public Object run(Server server, Server.Req req, JsonObject user) {
                String code = req.param("code").trim();
                if (findCode(server, code) == null) {
                    return Server.Reply.fail("-103", "Unknown gift code");
                }
                JsonObject redeemed = redeem(server, user, code);
                return redeemed == null ? Server.Reply.fail("-109", "This gift code was already used")
                        : redeemed.getAsJsonArray("skus");
            }
        });
        registerRecords(server);
    }

    // ---- orders ---------------------------------------------------------------------------------

    private static JsonObject product(Server server, String id) {
        for (JsonElement element : server.data.list("products")) {
            for (JsonElement product : element.getAsJsonObject().getAsJsonArray("products")) {
                if (Data.text(product.getAsJsonObject().get("Id")).equals(id)) {
                    JsonObject found = product.getAsJsonObject().deepCopy();
                    found.add("ismonthly", element.getAsJsonObject().get("ismonthly"));
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Records a deposit order, unpaid. A Google Play order (channel 16) comes with the purchase the app
     * got from Play, which this stand-in cannot verify: it is kept unpaid and answered as not confirmed.
     */
    private static Object createOrder(Server server, Server.Req req, JsonObject user) {
        JsonObject product = product(server, req.param("productid"));
        String charge = req.param("deposit");
        if (product != null) {
            charge = String.format(java.util.Locale.US, "%.2f", Double.parseDouble(Data.text(product.get("Price")))
                    - Double.parseDouble(Data.text(product.get("Discount"))));
        }
        JsonArray deposits = server.data.list("deposits");
        JsonObject order = new JsonObject();
        order.addProperty("id", String.valueOf(deposits.size() + 1));
        order.addProperty("internalno", "D" + System.currentTimeMillis() + (deposits.size() + 1));
        order.addProperty("channelid", req.param("channelid").length() > 0 ? req.param("channelid") : "4");
        order.addProperty("userid", Pay.uid(user));
        order.addProperty("charge", charge);
        order.addProperty("createdtime", Pay.time(System.currentTimeMillis()));
        order.addProperty("url", "");
        order.addProperty("request", "");
        order.addProperty("productid", req.param("productid"));
        order.addProperty("productname", product == null ? "" : Data.text(product.get("Name")));
        order.addProperty("ismonthly", product == null ? "0" : Data.text(product.get("ismonthly")));
        order.addProperty("status", "0");
        deposits.add(order);
        if (order.get("channelid").getAsString().equals("16")) {
            return Server.Reply.fail("-1", "The payment is not confirmed; the order stays unpaid");
        }
        JsonObject info = new JsonObject();
        for (String field : new String[] {"id", "internalno", "channelid", "userid", "charge", "createdtime", "url", "request"}) {
            info.add(field, order.get(field));
        }
        return info;
    }

    // ---- codes ----------------------------------------------------------------------------------

    private static JsonObject findCode(Server server, String code) {
        return code.length() == 0 ? null : server.data.find("giftcodes", "code", code);
    }

    /** Gives the presents of a gift code of giftcodes.json once per user; null when unknown or used. */
    private static JsonObject redeem(Server server, JsonObject user, String code) {
        JsonObject row = findCode(server, code.trim());
        if (row == null) {
            return null;
        }
        if (!use(server, user, code.trim())) {
            return null;
        }
        Pay.reward(server, user, row.getAsJsonArray("skus"), "gift code");
        return row;
    }

    /** Marks a code used by the user; false when it was already. */
    private static boolean use(Server server, JsonObject user, String code) {
        for (JsonElement element : Pay.rows(server, "giftcodesused", user)) {
            if (Data.text(element.getAsJsonObject().get("code")).equals(code)) {
                return false;
            }
        }
        JsonObject used = new JsonObject();
        used.addProperty("userid", Pay.uid(user));
        used.addProperty("code", code);
        server.data.list("giftcodesused").add(used);
        return true;
    }

    /**
     * The coupon exchange of the assets screen: with codetype "1" a gift code (present -4: unknown, -2:
     * used), with codetype "0" the activity's own skus once per user (present -1: taken already).
     */
    private static Object couponExchange(Server server, Server.Req req, JsonObject user) {
        JsonElement exchange = server.data.object("activities").get("couponexchange");
        JsonObject info = new JsonObject();
        int present = 0;
        int days = 0;
        JsonArray skus = null;
        if (exchange != null && Data.text(exchange.getAsJsonObject().get("codetype")).equals("0")) {
            if (!use(server, user, "couponexchange")) {
                present = -1;
            } else if (exchange.getAsJsonObject().has("skus")) {
                skus = exchange.getAsJsonObject().getAsJsonArray("skus");
                Pay.reward(server, user, skus, "coupon exchange");
            }
        } else if (findCode(server, req.param("code").trim()) == null) {
            present = -4;
        } else {
            JsonObject row = redeem(server, user, req.param("code"));
            if (row == null) {
                present = -2;
            } else {
                skus = row.getAsJsonArray("skus");
            }
        }
        if (skus != null) {
            for (JsonElement sku : skus) {
                if (!Data.text(sku.getAsJsonObject().get("Type")).equals("1")) {
                    present += Pay.number(sku.getAsJsonObject(), "Quantity");
                    days = Math.max(days, Pay.number(sku.getAsJsonObject(), "days"));
                }
            }
        }
        info.addProperty("present", String.valueOf(present));
        info.addProperty("days", String.valueOf(days));
        return info;
    }

    // ---- records --------------------------------------------------------------------------------

    /** What paid an order row: {gift coins, coins}. */
    static int[] paid(JsonObject order) {
        JsonElement with = order.get("paidwith");
        int price = Pay.number(order, "price");
        if (with != null && with.isJsonObject()) {
            return new int[] {Pay.number(with.getAsJsonObject(), "giftcoins"), Pay.number(with.getAsJsonObject(), "coins")};
        }
        String name = Data.text(with);
        return new int[] {name.equals("giftcoins") ? price : 0, name.equals("coins") ? price : 0};
    }

    private static JsonObject line(JsonObject order) {
        JsonObject line = new JsonObject();
        line.addProperty("bookname", Data.text(order.get("bookname")));
        line.addProperty("chaptername", Data.text(order.get("chaptername")));
        line.addProperty("type", "1");
        line.addProperty("skuname", "");
        return line;
    }

    /** The user's chapter orders, newest first, as the consumption records (coins or gift coins spent). */
    private static JsonArray consumption(Server server, JsonObject user, boolean gift) {
        JsonArray result = new JsonArray();
        JsonArray orders = Pay.rows(server, "orders", user);
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject order = orders.get(i).getAsJsonObject();
            int[] paid = paid(order);
            if (paid[gift ? 0 : 1] > 0) {
                JsonObject row = new JsonObject();
                row.addProperty("productname", Data.text(order.get("bookname")));
                row.addProperty("paymenttime", Data.text(order.get("time")));
                row.addProperty("deposit", String.valueOf(paid[1]));
                row.addProperty("present", Pay.money(paid[0]));
                JsonArray lines = new JsonArray();
                lines.add(line(order));
                row.add("lines", lines);
                result.add(row);
            }
        }
        return result;
    }

    /**
     * The presents the user got, newest first; expired (endtime passed) or still valid. The gift coins
     * the user's orders spent are taken from the oldest presents first; "amount" is what is left, negative
     * when nothing is (the app's mark of a used-up present, listed with the expired ones where usedUp).
     */
    private static JsonArray presents(Server server, JsonObject user, boolean expired, boolean usedUp) {
        JsonArray result = new JsonArray();
        JsonArray presents = Pay.rows(server, "presents", user);
        long now = System.currentTimeMillis();
        int spent = 0;
        for (JsonElement order : Pay.rows(server, "orders", user)) {
            spent += paid(order.getAsJsonObject())[0];
        }
        int[] left = new int[presents.size()];
        for (int i = 0; i < left.length; i++) {
            int coins = Pay.number(presents.get(i).getAsJsonObject(), "giftcoins");
            left[i] = coins - Math.min(coins, spent);
            spent -= coins - left[i];
        }
        for (int i = presents.size() - 1; i >= 0; i--) {
            JsonObject present = presents.get(i).getAsJsonObject();
            long until = present.get("until").getAsLong();
            boolean over = until > 0 && until < now;
            if (Pay.number(present, "giftcoins") > 0 && (expired ? over || usedUp && left[i] == 0 : !over)) {
                JsonObject row = new JsonObject();
                row.addProperty("present", Pay.money(Pay.number(present, "giftcoins")));
                row.addProperty("amount", left[i] == 0 ? "-1" : Pay.money(left[i]));
                String source = Data.text(present.get("source"));
                // The app's kinds: 4 sign-in, 6 sign-in share, 3 activity (gift codes, exchanges, tasks).
                row.addProperty("type", source.equals("signin share") ? "6" : source.startsWith("signin") ? "4" : "3");
                row.add("starttime", present.get("time"));
                row.add("endtime", present.get("endtime"));
                row.addProperty("isexpired", over ? "1" : "0");
                result.add(row);
            }
        }
        return result;
    }

    private static void registerRecords(final Server server) {
        final Map<String, Action> records = new HashMap<String, Action>();
        records.put("/UserDeposit/GetUserDepositHistory", new Action() {
            @Override
            public Object run(Server server, Server.Req req, JsonObject user) {
                JsonArray result = new JsonArray();
                JsonArray deposits = Pay.rows(server, "deposits", user);
                for (int i = deposits.size() - 1; i >= 0; i--) {
                    JsonObject order = deposits.get(i).getAsJsonObject();
                    // status 1 asks for completed deposits only
                    if (req.param("status").equals("1") && !Data.text(order.get("status")).equals("3")) {
                        continue;
                    }
                    JsonObject row = new JsonObject();
                    row.add("status", order.get("status"));
                    row.add("productname", order.get("productname"));
                    row.add("channelid", order.get("channelid"));
                    row.add("paymenttime", order.get("createdtime"));
                    row.add("ismonthly", order.get("ismonthly"));
                    row.addProperty("starttime", "");
                    row.addProperty("endtime", "");
                    row.addProperty("present", "0");
                    row.add("deposit", order.get("charge"));
                    row.addProperty("batchpurchase", 0);
                    row.addProperty("autopurchase", 0);
                    row.add("lines", new JsonArray());
                    result.add(row);
                }
                return Pay.page(req, result, 20, req.params.containsKey("starttime") ? 0 : 1);
            }
        });
        records.put("/UserOrder/GetUserOrderHistory", new Action() {
            @Override
            public Object run(Server server, Server.Req req, JsonObject user) {
                JsonArray result = new JsonArray();
                JsonArray orders = Pay.rows(server, "orders", user);
                for (int i = orders.size() - 1; i >= 0; i--) {
                    JsonObject order = orders.get(i).getAsJsonObject();
                    int[] paid = paid(order);
                    JsonObject row = new JsonObject();
                    row.addProperty("status", "3");
                    row.addProperty("productname", Data.text(order.get("bookname")));
                    row.addProperty("channelid", "");
                    row.addProperty("paymenttime", Data.text(order.get("time")));
                    row.addProperty("ismonthly", "0");
                    row.addProperty("starttime", "");
                    row.addProperty("endtime", "");
                    row.addProperty("present", Pay.money(paid[0]));
                    row.addProperty("deposit", Pay.money(paid[1]));
                    row.addProperty("batchpurchase", 0);
                    row.addProperty("autopurchase", 0);
                    JsonArray lines = new JsonArray();
                    lines.add(line(order));
                    row.add("lines", lines);
                    result.add(row);
                }
                return Pay.page(req, result, 20, 1);
            }
        });
        records.put("/User/GetUserDepositConsumption", new Action() {
            @Override
            public Object run(Server server, Server.Req req, JsonObject user) {
                return Pay.page(req, consumption(server, user, false), 20, 0);
            }
        });
        records.put("/User/GetUserPresentConsumption", new Action() {
            @Override
            public Object run(Server server, Server.Req req, JsonObject user) {
                return Pay.page(req, consumption(server, user, true), 20, 0);
            }
        });
        records.put("/UserPresent/GetUserPresentHistory", new Action() {
            @Override
            public Object run(Server server, Server.Req req, JsonObject user) {
                return Pay.page(req, presents(server, user, false, false), 20, req.params.containsKey("starttime") ? 0 : 1);
            }
        });
        records.put("/UserPresent/GetUserInvalidPresentHistory", new Action() {
            @Override
            public Object run(Server server, Server.Req req, JsonObject user) {
                return Pay.page(req, presents(server, user, true, true), 20, 1);
            }
        });
        records.put("/User/GetUserInvalidPresent", new Action() {
            @Override
            public Object run(Server server, Server.Req req, JsonObject user) {
                return Pay.page(req, presents(server, user, true, false), 20, 0);
            }
        });
        records.put("/Order/GetPurchaseOrderBooks", new Action() {
            @Override
            public Object run(Server server, Server.Req req, JsonObject user) {
                JsonArray result = new JsonArray();
                JsonArray orders = Pay.rows(server, "orders", user);
                Map<String, JsonObject> books = new HashMap<String, JsonObject>();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    JsonObject order = orders.get(i).getAsJsonObject();
                    String id = Data.text(order.get("bookid"));
                    if (!books.containsKey(id)) {
                        JsonObject comic = server.data.find("comics", "bigbook_id", id);
                        JsonObject book = new JsonObject();
                        book.addProperty("id", id);
                        book.addProperty("name", Data.text(order.get("bookname")));
                        book.addProperty("author", comic == null ? "" : Data.text(comic.get("bigbook_author")));
                        book.addProperty("coverurl", comic == null ? "" : server.fileUrl(Data.text(comic.get("cover"))));
                        book.addProperty("lastpartname", Data.text(order.get("chaptername")));
                        books.put(id, book);
                        result.add(book);
                    }
                }
                return Pay.page(req, result, 20, 0);
            }
        });
        for (Map.Entry<String, Action> entry : records.entrySet()) {
            on(server, entry.getKey(), entry.getValue());
        }
    }
}
