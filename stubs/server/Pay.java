// Part of the stand-in for the app's servers (see Server): sign-in, tasks, pay, assets and services (J40-J42, J44-J47).
// This class holds what the Pay parts share: the user's balance, rewards, VIP days, dates. The paths are in
// PaySign (sign-in, tasks, experience), PayShop (products, orders, assets, records) and PayServices.
// Balance (users.json): coins (paid coins, never raised here: no order is ever marked paid) and giftcoins
// (raised only by the app's own rewards: sign-in, tasks, gift codes). The app shows both times 100 of the
// decimal it is sent, so they go out as coins/100 ("usingdeposit") and giftcoins/100 ("usingpresent").
// Kept in memory (data lists): "signins", "taskstates", "explog", "presents", "deposits", "giftcodesused",
// "feedback", "clicklogs", "errorlogs"; "orders" is filled by the parts that sell chapters (Reader, Novels):
// rows {userid, bookid, bookname, chapterid, chaptername, price, paidwith, time}, paidwith either
// {"giftcoins":n,"coins":m} or the name of what paid the whole price ("giftcoins", "coins", "vip", "free").
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class Pay {

    static final long DAY = 24L * 60 * 60 * 1000;

    static void register(final Server server) {
        PaySign.register(server);
        PayShop.register(server);
        PayServices.register(server);
    }

    /** The user the request names by userid (or uid), or null. */
    static JsonObject user(Server.Req req) {
        String id = req.param("userid");
        if (id.length() == 0) {
            id = req.param("uid");
        }
        return id.length() == 0 ? null : req.server.data.find("users", "uid", id);
    }

    static String uid(JsonObject user) {
        return Data.text(user.get("uid"));
    }

    static int number(JsonObject row, String field) {
        try {
            return row.has(field) ? (int) Math.round(Double.parseDouble(Data.text(row.get(field)))) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void add(JsonObject row, String field, int amount) {
        row.addProperty(field, number(row, field) + amount);
    }

    /** An amount of coins as the app reads a balance: the decimal that it multiplies by 100. */
    static String money(int amount) {
        return String.format(Locale.US, "%.2f", amount / 100.0);
    }

    /** Days of VIP left (from the user's vipuntil, set only by rewards), 0 when none. */
    static int vipDays(JsonObject user) {
        long until = user.has("vipuntil") ? user.get("vipuntil").getAsLong() : 0;
        long left = until - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + DAY - 1) / DAY);
    }

    /** Balance and VIP as UserAccountBean reads them. */
    static JsonObject account(JsonObject user) {
        JsonObject info = new JsonObject();
        info.addProperty("userid", uid(user));
        info.addProperty("usingdeposit", money(number(user, "coins")));
        info.addProperty("usingpresent", money(number(user, "giftcoins")));
        int days = vipDays(user);
        info.addProperty("ismonthly", days > 0 ? "1" : "0");
        info.addProperty("days", String.valueOf(days));
        return info;
    }

    /**
     * Gives the user a reward list, each {skutype|Type, calcquantity|Quantity, days, Name}: type "1" is that
     * many VIP days, any other (the app's "4": comic coupons) that many gift coins, valid for days when given.
     * Each reward is recorded in "presents" with where it came from. Returns the gift coins given.
     */
    static int reward(Server server, JsonObject user, JsonArray skus, String source) {
        int given = 0;
        for (JsonElement element : skus) {
            JsonObject sku = element.getAsJsonObject();
            String type = Data.text(sku.has("skutype") ? sku.get("skutype") : sku.get("Type"));
            int quantity = number(sku, sku.has("calcquantity") ? "calcquantity" : "Quantity");
            int days = number(sku, "days");
            long now = System.currentTimeMillis();
            JsonObject present = new JsonObject();
            present.addProperty("userid", uid(user));
            present.addProperty("source", source);
            present.addProperty("name", sku.has("Name") ? Data.text(sku.get("Name")) : source);
            present.addProperty("time", time(now));
            if (type.equals("1")) {
                long from = Math.max(now, user.has("vipuntil") ? user.get("vipuntil").getAsLong() : 0);
                user.addProperty("vipuntil", from + quantity * DAY);
                present.addProperty("vipdays", quantity);
                present.addProperty("giftcoins", 0);
            } else {
                add(user, "giftcoins", quantity);
                given += quantity;
                present.addProperty("giftcoins", quantity);
            }
            present.addProperty("endtime", days > 0 ? time(now + days * DAY) : "");
            present.addProperty("until", days > 0 ? now + days * DAY : 0);
            server.data.list("presents").add(present);
        }
        return given;
    }

    /** The rows of a data list that belong to the user. */
    static JsonArray rows(Server server, String list, JsonObject user) {
        JsonArray result = new JsonArray();
        for (JsonElement element : server.data.list(list)) {
            if (Data.text(element.getAsJsonObject().get("userid")).equals(uid(user))) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * One page (pageindex, pagesize) of a list; the app counts a short page as the last. The records
     * screens count pages from 1, the coupon/coin lists (which send starttime) and the bought books from 0.
     */
    static JsonArray page(Server.Req req, JsonArray all, int size, int first) {
        int pageSize = Math.max(1, req.intParam("pagesize", size));
        int index = Math.max(0, req.intParam("pageindex", first) - first);
        JsonArray result = new JsonArray();
        for (int i = index * pageSize; i < all.size() && i < (index + 1) * pageSize; i++) {
            result.add(all.get(i));
        }
        return result;
    }

    static String today() {
        return format("yyyy-MM-dd", System.currentTimeMillis());
    }

    static String yesterday() {
        return format("yyyy-MM-dd", System.currentTimeMillis() - DAY);
    }

    static String time(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /** Dates as the app reckons its day (SignDialogHelper): GMT. */
    private static String format(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    static Server.Reply noUser() {
        return Server.Reply.fail("-100", "Unknown user");
    }
}
