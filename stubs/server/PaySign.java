// Part of the stand-in for the app's servers (see Server, Pay): the daily sign-in, the task centre and the
// level experience (J40; also J01/J02 expinfo and IsSigned type 3, J04 sign-in type 2, J26 grade).
// Data: signin.json {days: 7 x {presenttype, skus:[{skutype, calcquantity, days}]}, share: [skus]} (the
// reward of each day of a 7-day streak, and of the day's share); tasks.json {daytask, activitytask,
// normaltask: [{id, jsonvalue, type, coptaskid, expva, skus}]}; exp.json {levels: [{level, exp}],
// types: [{exptype, name, exp, perday | once, counter}], roles: [{name, level, imageurl, userfunctiontype}]}.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Registers handlers on the given Server that read the JSON settings in server.data and keep
 * per-user rows in its signins, taskstates and explog lists; each handler that reads or writes
 * those rows holds the lock on server.data. A daily sign-in works from the user's last row of type
 * "": the streak carries over only from a row dated yesterday whose day is below 7, so after day 7
 * the next sign-in starts again at day 1, and a share sign-in needs today's daily row first. Task
 * status only moves forward through 2, 4 and 6, a day task's row counts only on its own date, and
 * reaching 6 pays the task's skus through Pay.reward. Experience is logged per exptype up to its
 * perday or once limit, and the level is the last levels row whose exp the user has reached.
 */
class PaySign {

    static final String[] TASK_KINDS = {"daytask", "activitytask", "normaltask"};

    static void register(final Server server) {
        server.on("/usersign/IsSigned", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                synchronized (server.data) {
                    return isSigned(server, req);
                }
            }
        });
        server.on("/usersign/Sign", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                synchronized (server.data) {
                    return sign(server, req);
                }
            }
        });
        server.on("/Order/GetUserSigninPresent", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                synchronized (server.data) {
                    return signinPresent(server, req);
                }
            }
        });
        server.on("/Activity/GetCurrentValidActivity", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                // userid 0: the VIP code exchange of the assets screen (data activities.json "vipexchange")
                if (req.param("userid").equals("0")) {
                    JsonElement exchange = server.data.object("activities").get("vipexchange");
                    return exchange == null ? new JsonObject() : exchange;
                }
                return server.data.object("tasks");
            }
        });
        server.on("/User/GetUserPresentHistory", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                synchronized (server.data) {
                    JsonObject user = Pay.user(req);
                    return user == null ? Pay.noUser() : taskStates(server, user);
                }
            }
        });
        server.on("/Activity/UpdateUserTaskStatus", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                synchronized (server.data) {
                    return updateTask(server, req);
                }
            }
        });
        server.on("/comic_v2/expinfo", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                synchronized (server.data) {
                    JsonObject user = Pay.user(req);
                    return user == null ? Pay.noUser() : expInfo(server, user);
                }
            }
        });
        server.on("/comic_v2/expadd", new Server.Handler() {
            @Override
            public Object handle(Server.Req req) {
                synchronized (server.data) {
                    JsonObject user = Pay.user(req);
                    if (user == null) {
                        return Pay.noUser();
                    }
                    addExp(server, user, req.param("exptype"));
                    return "";
                }
            }
        });
    }

    // ---- sign-in --------------------------------------------------------------------------------

    /** The user's last daily sign-in (type ""), or null. */
    private static JsonObject lastSignin(Server server, JsonObject user, String type) {
        JsonObject last = null;
        for (JsonElement element : Pay.rows(server, "signins", user)) {
            if (Data.text(element.getAsJsonObject().get("type")).equals(type)) {
                last = element.getAsJsonObject();
            }
        }
        return last;
    }

    /** Days of the current 7-day streak already signed (today's included). */
    private static int streak(Server server, JsonObject user) {
        JsonObject last = lastSignin(server, user, "");
        if (last == null) {
            return 0;
        }
        String date = Data.text(last.get("date"));
        int day = Pay.number(last, "day");
        if (date.equals(Pay.today())) {
            return day;
        }
        return date.equals(Pay.yesterday()) && day < 7 ? day : 0;
    }

    private static boolean signedToday(Server server, JsonObject user, String type) {
        JsonObject last = lastSignin(server, user, type);
        return last != null && Data.text(last.get("date")).equals(Pay.today());
    }

    private static JsonArray days(Server server) {
        JsonElement days = server.data.object("signin").get("days");
        return days == null ? new JsonArray() : days.getAsJsonArray();
    }

    private static Object isSigned(Server server, Server.Req req) {
        JsonObject user = Pay.user(req);
        if (user == null) {
            return Pay.noUser();
        }
        JsonObject info = new JsonObject();
        String type = req.param("type");
        if (type.equals("2")) {
            // the reward of sharing the day's sign-in
            JsonElement share = server.data.object("signin").get("share");
            info.add("skus", share == null ? new JsonArray() : share);
            return info;
        }
        info.addProperty("issigned", signedToday(server, user, "") ? "1" : "0");
        if (type.length() == 0) {
            // the streak's 7 days: a signed day has no skus left, the others show what they give
            int done = streak(server, user);
            JsonArray history = new JsonArray();
            JsonArray days = days(server);
            for (int i = 0; i < days.size(); i++) {
                JsonObject day = days.get(i).getAsJsonObject();
                JsonObject entry = new JsonObject();
                entry.add("presenttype", day.get("presenttype"));
                entry.add("skus", i < done ? JsonNull.INSTANCE : day.get("skus"));
                history.add(entry);
            }
            info.add("signhistory", history);
        }
        return info;
    }

    /** Records today's sign-in (type "" the daily one, "2" its share) and gives its reward; null when done already. */
    private static JsonArray signToday(Server server, JsonObject user, String type) {
        if (signedToday(server, user, type) || type.equals("2") && !signedToday(server, user, "")) {
            return null;
        }
        JsonArray skus;
        int day = 0;
        if (type.equals("2")) {
            JsonElement share = server.data.object("signin").get("share");
            skus = share == null ? new JsonArray() : share.getAsJsonArray();
        } else {
            JsonArray days = days(server);
            day = streak(server, user) + 1;
            skus = days.size() < day ? new JsonArray() : days.get(day - 1).getAsJsonObject().getAsJsonArray("skus");
            addExp(server, user, "sign");
        }
        JsonObject row = new JsonObject();
        row.addProperty("userid", Pay.uid(user));
        row.addProperty("type", type);
        row.addProperty("date", Pay.today());
        row.addProperty("day", day);
        server.data.list("signins").add(row);
        Pay.reward(server, user, skus, type.equals("2") ? "signin share" : "signin day " + day);
        return skus;
    }

    private static Object sign(Server server, Server.Req req) {
        JsonObject user = Pay.user(req);
        if (user == null) {
            return Pay.noUser();
        }
        String type = req.param("type").equals("2") ? "2" : "";
        JsonArray skus = signToday(server, user, type);
        if (skus == null) {
            return Server.Reply.fail("-1", type.equals("2") ? "The share reward was already given today"
                    : "Already signed in today");
        }
        JsonObject info = new JsonObject();
        info.add("data", skus);
        return info;
    }

    /** The grade screen's check-in: the same daily sign-in, answered as {present, days} (present -1: done today). */
    private static Object signinPresent(Server server, Server.Req req) {
        JsonObject user = Pay.user(req);
        if (user == null) {
            return Pay.noUser();
        }
        JsonObject info = new JsonObject();
        JsonArray skus = signToday(server, user, "");
        if (skus == null) {
            info.addProperty("present", "-1");
            info.addProperty("days", "0");
            return info;
        }
        int present = 0;
        int days = 0;
        for (JsonElement sku : skus) {
            if (!Data.text(sku.getAsJsonObject().get("skutype")).equals("1")) {
                present += Pay.number(sku.getAsJsonObject(), "calcquantity");
                days = Math.max(days, Pay.number(sku.getAsJsonObject(), "days"));
            }
        }
        info.addProperty("present", String.valueOf(present));
        info.addProperty("days", String.valueOf(days));
        return info;
    }

    // ---- tasks ----------------------------------------------------------------------------------

    /** The task of the data and its kind, or null. */
    private static Object[] task(Server server, String id) {
        JsonObject tasks = server.data.object("tasks");
        for (String kind : TASK_KINDS) {
            if (tasks.has(kind)) {
                for (JsonElement element : tasks.getAsJsonArray(kind)) {
                    if (Data.text(element.getAsJsonObject().get("id")).equals(id)) {
                        return new Object[] {element.getAsJsonObject(), kind};
                    }
                }
            }
        }
        return null;
    }

    /** The user's state of a task; a day task's state counts only on its day. */
    private static JsonObject state(Server server, JsonObject user, String taskId, String kind) {
        for (JsonElement element : Pay.rows(server, "taskstates", user)) {
            JsonObject row = element.getAsJsonObject();
            if (Data.text(row.get("taskid")).equals(taskId)
                    && (!kind.equals("daytask") || Data.text(row.get("date")).equals(Pay.today()))) {
                return row;
            }
        }
        return null;
    }

    private static JsonObject taskStates(Server server, JsonObject user) {
        JsonObject tasks = server.data.object("tasks");
        JsonObject info = new JsonObject();
        for (String kind : TASK_KINDS) {
            JsonArray states = new JsonArray();
            if (tasks.has(kind)) {
                for (JsonElement element : tasks.getAsJsonArray(kind)) {
                    JsonObject state = state(server, user, Data.text(element.getAsJsonObject().get("id")), kind);
                    if (state != null) {
                        JsonObject entry = new JsonObject();
                        entry.add("taskid", state.get("taskid"));
                        entry.add("status", state.get("status"));
                        entry.add("updatetime", state.get("updatetime"));
                        states.add(entry);
                    }
                }
            }
            info.add(kind, states);
        }
        return info;
    }

    /** Status 2 started, 4 done, 6 reward taken: each only forward, the reward once, after done. */
    private static Object updateTask(Server server, Server.Req req) {
        JsonObject user = Pay.user(req);
        if (user == null) {
            return Pay.noUser();
        }
        Object[] found = task(server, req.param("taskid"));
        if (found == null) {
            return Server.Reply.fail("-100", "Unknown task");
        }
        JsonObject task = (JsonObject) found[0];
        String kind = (String) found[1];
        int status = req.intParam("status", 0);
        JsonObject state = state(server, user, req.param("taskid"), kind);
        int current = state == null ? 0 : Pay.number(state, "status");
        if (status <= current || status > 6 || status == 6 && current < 4) {
            return Server.Reply.fail("-101", current >= 6 ? "The reward of this task was already given"
                    : "The task is not in that state");
        }
        if (state == null) {
            state = new JsonObject();
            state.addProperty("userid", Pay.uid(user));
            state.addProperty("taskid", req.param("taskid"));
            server.data.list("taskstates").add(state);
        }
        state.addProperty("status", status);
        state.addProperty("date", Pay.today());
        state.addProperty("updatetime", Pay.time(System.currentTimeMillis()));
        if (status == 6 && task.has("skus")) {
            Pay.reward(server, user, task.getAsJsonArray("skus"), "task " + Data.text(task.get("jsonvalue")));
        }
        return "";
    }

    // ---- experience -----------------------------------------------------------------------------

    private static JsonArray expList(Server server, String name) {
        JsonElement list = server.data.object("exp").get(name);
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    /** How often the user got a kind of experience: today, or ever for a once-only kind. */
    private static int expCount(Server server, JsonObject user, JsonObject type) {
        boolean once = type.has("once") && type.get("once").getAsBoolean();
        int count = 0;
        for (JsonElement element : Pay.rows(server, "explog", user)) {
            JsonObject row = element.getAsJsonObject();
            if (Data.text(row.get("exptype")).equals(Data.text(type.get("exptype")))
                    && (once || Data.text(row.get("date")).equals(Pay.today()))) {
                count++;
            }
        }
        return count;
    }

    /** Adds the experience of a kind (exp.json types) within its daily (or once-only) limit. */
    static void addExp(Server server, JsonObject user, String exptype) {
        for (JsonElement element : expList(server, "types")) {
            JsonObject type = element.getAsJsonObject();
            if (Data.text(type.get("exptype")).equals(exptype)) {
                int limit = type.has("once") && type.get("once").getAsBoolean() ? 1 : Math.max(1, Pay.number(type, "perday"));
                if (expCount(server, user, type) < limit) {
                    JsonObject row = new JsonObject();
                    row.addProperty("userid", Pay.uid(user));
                    row.addProperty("exptype", exptype);
                    row.addProperty("date", Pay.today());
                    server.data.list("explog").add(row);
                    Pay.add(user, "exp", Pay.number(type, "exp"));
                }
            }
        }
    }

    /** level, nextlevel ("" at the top), nextlevelexp and expvalue of the user's experience. */
    static JsonObject level(Server server, JsonObject user) {
        int exp = Pay.number(user, "exp");
        int level = 1;
        JsonObject next = null;
        for (JsonElement element : expList(server, "levels")) {
            JsonObject row = element.getAsJsonObject();
            if (Pay.number(row, "exp") <= exp) {
                level = Pay.number(row, "level");
            } else if (next == null) {
                next = row;
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("level", String.valueOf(level));
        info.addProperty("nextlevel", next == null ? "" : String.valueOf(Pay.number(next, "level")));
        info.addProperty("nextlevelexp", String.valueOf(next == null ? exp : Pay.number(next, "exp")));
        info.addProperty("expvalue", String.valueOf(exp));
        JsonArray config = new JsonArray();
        for (JsonElement element : expList(server, "types")) {
            JsonObject type = element.getAsJsonObject();
            JsonObject line = new JsonObject();
            line.add("name", type.get("name"));
            int times = type.has("once") ? 1 : Math.max(1, Pay.number(type, "perday"));
            line.addProperty("expvalue", String.valueOf(Pay.number(type, "exp") * times));
            config.add(line);
        }
        info.add("expconfiglist", config);
        return info;
    }

    private static JsonObject expInfo(Server server, JsonObject user) {
        JsonObject info = level(server, user);
        info.remove("expconfiglist");
        int level = Integer.parseInt(Data.text(info.get("level")));
        JsonObject times = new JsonObject();
        for (String counter : new String[] {"signtimes", "blogtimes", "readtimes", "sharetimes", "fullinfotask", "followtask"}) {
            int count = 0;
            for (JsonElement element : expList(server, "types")) {
                if (Data.text(element.getAsJsonObject().get("counter")).equals(counter)) {
                    count += expCount(server, user, element.getAsJsonObject());
                }
            }
            times.addProperty(counter, String.valueOf(count));
        }
        info.add("exptimes", times);
        JsonArray roles = new JsonArray();
        for (JsonElement element : expList(server, "roles")) {
            JsonObject role = element.getAsJsonObject().deepCopy();
            role.addProperty("own", level >= Pay.number(role, "level") ? "1" : "0");
            roles.add(role);
        }
        info.add("rolelist", roles);
        return info;
    }
}
