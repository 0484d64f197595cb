package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN back-end, pay area: accounts (sign-in, VIP, auto-renew, trial, tickets), goods and pay channels,
 * orders and the discount offer, from the data in pay.json beside it and what it records in memory.
 * An account is the signed-in uid, else the device. Billing never reports a payment here, so no order is
 * ever paid and VIP comes only from the data's accounts and spent experience tickets.
 */
public class PayRoutes {
    private static final String DATA = "stubs/server/backend/pay.json";
    private final JsonObject data;
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, String> deviceUids = new HashMap<>();
    private int nextUid = 10001;
    private int nextOrder = 1;

    PayRoutes() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonObject account = user.getAsJsonObject().deepCopy();
            account.addProperty("endtime", now() + account.get("vip_days").getAsLong() * 86400);
            accounts.put("u:" + account.get("uid").getAsString(), account);
        }
    }

    public static void register(BackendServer s) throws IOException {
        PayRoutes r = new PayRoutes();
        s.route("user/login", body -> BackendServer.encrypt(r.login(params(body)).toString()));
        s.route("vip/status", body -> r.status(r.account(params(body))).toString());
        s.route("vip/status/difflogin", body -> r.status(r.merged(params(body))).toString());
        s.route("vip/cycle/cancel", body -> r.cancelCycle(r.account(params(body))).toString());
        s.route("pay/goods", body -> BackendServer.encrypt(r.goods()));
        s.route("pay/types", body -> BackendServer.encrypt(r.payTypes().toString()));
        s.route("pay/order", body -> BackendServer.encrypt(r.order(params(body)).toString()));
        s.route("pay/action", body -> "ok");
        s.route("pay/discount", body -> BackendServer.encrypt(r.discount().toString()));
        s.route("ticket/list", body -> BackendServer.encrypt(r.tickets(r.account(params(body))).toString()));
        s.route("ticket/use", body -> BackendServer.encrypt(r.useTicket(params(body)).toString()));
        s.route("trial/request", body -> BackendServer.encrypt(r.trial(params(body)).toString()));
        for (Map.Entry<String, JsonElement> page : r.data.getAsJsonObject("pages").entrySet()) {
            s.route(page.getKey(), body -> page.getValue().getAsString());
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject params(String body) throws Exception {
        return JsonParser.parseString(BackendServer.decrypt(body)).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The account of a request: its uid's, else its device's; made on first sight. */
    synchronized JsonObject account(JsonObject params) {
        String uid = str(params, "uid");
        String key = uid.isEmpty() ? "d:" + str(params, "device") : "u:" + uid;
        return accounts.computeIfAbsent(key, k -> {
            JsonObject account = new JsonObject();
            account.addProperty("uid", uid);
            return account;
        });
    }

    private synchronized JsonObject login(JsonObject params) {
        String device = str(params, "device");
        String uid = deviceUids.computeIfAbsent(device, d -> String.valueOf(nextUid++));
        JsonObject account = account(params(uid, device));
        account.addProperty("nickname", "用户" + uid);
        account.addProperty("phone", "1380" + String.format("%07d", Integer.parseInt(uid)));
        account.addProperty("sex", 0);
        return account;
    }

    private static JsonObject params(String uid, String device) {
        JsonObject p = new JsonObject();
        p.addProperty("uid", uid);
        p.addProperty("device", device);
        return p;
    }

    /** A pay made before sign-in (on the device's account) passes to the signed-in account. */
    private synchronized JsonObject merged(JsonObject params) {
        JsonObject account = account(params);
        JsonObject device = accounts.get("d:" + str(params, "device"));
        if (device != null && device != account && device.has("endtime")
                && device.get("endtime").getAsLong() > (account.has("endtime") ? account.get("endtime").getAsLong() : 0)) {
            account.addProperty("vip", device.get("vip").getAsInt());
            account.addProperty("endtime", device.get("endtime").getAsLong());
        }
        return account;
    }

    /** The VIP answer: level (2, 3 VIP; 4 run out; 0 never), end times in seconds, auto-renew, last pay. */
    private synchronized JsonObject status(JsonObject account) {
        JsonObject answer = new JsonObject();
        long end = account.has("endtime") ? account.get("endtime").getAsLong() : 0;
        answer.addProperty("flag", 1);
        answer.addProperty("vip", end == 0 ? 0 : end > now() ? account.get("vip").getAsInt() : 4);
        answer.addProperty("endtime", end == 0 ? "" : String.valueOf(end));
        answer.addProperty("ad_end_time", str(account, "ad_end_time"));
        answer.addProperty("current", String.valueOf(now()));
        answer.addProperty("is_cycle", account.has("is_cycle") ? account.get("is_cycle").getAsInt() : 0);
        answer.addProperty("cycled", account.has("cycled") ? account.get("cycled").getAsInt() : 0);
        boolean paid = false;
        if (account.has("orders")) {
            for (JsonElement order : account.getAsJsonArray("orders")) {
                paid |= "paid".equals(order.getAsJsonObject().get("status").getAsString());
            }
        }
        answer.addProperty("pay_result", paid ? 1 : 0);
        return answer;
    }

    private synchronized JsonObject cancelCycle(JsonObject account) {
        account.addProperty("is_cycle", 0);
        JsonObject answer = new JsonObject();
        answer.addProperty("is_cycle", 0);
        return answer;
    }

    /** The goods of pay.json, or of the file that -Dmuter.pay.goods names (a JSON array). */
    private String goods() throws IOException {
        String file = System.getProperty("muter.pay.goods");
        return file == null ? data.getAsJsonArray("goods").toString()
                : new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    private JsonObject payTypes() {
        JsonObject answer = new JsonObject();
        answer.add("pay_types", data.getAsJsonArray("pay_types"));
        return answer;
    }

    /** Records an order as the app placed it, unpaid. */
    private synchronized JsonObject order(JsonObject params) {
        JsonObject account = account(params);
        if (!account.has("orders")) account.add("orders", new JsonArray());
        JsonObject order = params.deepCopy();
        order.addProperty("order_id", "O" + nextOrder++);
        order.addProperty("status", "unpaid");
        account.getAsJsonArray("orders").add(order);
        JsonObject answer = new JsonObject();
        answer.addProperty("order_id", order.get("order_id").getAsString());
        return answer;
    }

    private JsonObject discount() {
        JsonObject discount = data.getAsJsonObject("discount").deepCopy();
        discount.addProperty("endTime", (now() + discount.get("valid_hours").getAsLong() * 3600) * 1000);
        return discount;
    }

    /** The account's tickets: the data's tickets, dated from the account's first ticket request. */
    private synchronized JsonObject tickets(JsonObject account) {
        if (!account.has("tickets")) {
            JsonArray tickets = new JsonArray();
            for (JsonElement t : data.getAsJsonArray("tickets")) {
                JsonObject ticket = t.getAsJsonObject().deepCopy();
                ticket.addProperty("ticketStartTime", now());
                ticket.addProperty("ticketEndTime", now() + ticket.get("valid_days").getAsLong() * 86400);
                ticket.addProperty("canUse", true);
                tickets.add(ticket);
            }
            account.add("tickets", tickets);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("serverCurrentTime", now());
        answer.addProperty("url", com.galtenor.kxqp.util.CommonData.COMMON_QUESTION_URL);
        answer.add("tickets", account.getAsJsonArray("tickets"));
        return answer;
    }

    /** Spends an experience ticket (type 4) of the account: VIP for its days, recorded here. */
    private synchronized JsonObject useTicket(JsonObject params) {
        JsonObject account = account(params);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 0);
        JsonArray tickets = account.has("tickets") ? account.getAsJsonArray("tickets") : new JsonArray();
        for (int i = 0; i < tickets.size(); i++) {
            JsonObject ticket = tickets.get(i).getAsJsonObject();
            if (str(ticket, "ticketId").equals(str(params, "ticket_id")) && ticket.get("ticketType").getAsInt() == 4) {
                long end = Math.max(now(), account.has("endtime") ? account.get("endtime").getAsLong() : 0);
                account.addProperty("vip", 2);
                account.addProperty("endtime", end + ticket.get("experienceDays").getAsLong() * 86400);
                tickets.remove(i);
                answer.addProperty("result", 1);
                answer.addProperty("endtime", account.get("endtime").getAsLong());
                break;
            }
        }
        return answer;
    }

    /** One free trial per device: granted once with its end time, refused after. */
    private synchronized JsonObject trial(JsonObject params) {
        JsonObject device = account(params("", str(params, "device")));
        JsonObject answer = new JsonObject();
        if (!device.has("trial_end")) {
            device.addProperty("trial_end", now() + data.get("trial_days").getAsLong() * 86400);
            answer.addProperty("result", 1);
        } else {
            answer.addProperty("result", 2);
        }
        answer.addProperty("days", data.get("trial_days").getAsInt());
        answer.addProperty("endTime", device.get("trial_end").getAsLong());
        return answer;
    }
}
