package com.oblazo.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the inbox API (base {url}/inbox): the notifications of the seed
 * ("inbox"."notifications") in the inbox of the owner the query names, a known device (deviceId)
 * or the user (externalCode) as the app's inbox auth mode decides. A notification with an
 * "externalCode" is only in that user's inbox (the user's own, or a device logged in as the user).
 */
class InboxApi {

    private static final List<String> STATUSES = Arrays.asList("sent", "received", "read", "deleted");
    private static final String DATE = "\\d{4}-\\d{2}-\\d{2}(T\\d{2}:\\d{2}:\\d{2})?";

    static void register(StubServer stub) {
        // The page (page from 1, default 1; pageSize default 10) of the owner's notifications, newest
        // first, kept by date range and statuses (without statuses, all but the deleted ones).
        stub.route("GET", "/inbox/notifications", call -> {
            List<JSONObject> owned = owned(stub, call);
            if (owned == null) return StubServer.Answer.error(404, "inbox owner not found");
            int page = Integer.parseInt(call.query.getOrDefault("page", "1"));
            int pageSize = Integer.parseInt(call.query.getOrDefault("pageSize", "10"));
            String from = call.query.get("dateFrom");
            String to = call.query.get("dateTo");
            String status = call.query.get("status");
            List<String> statuses = status == null || status.isEmpty() ? STATUSES.subList(0, 3) : Arrays.asList(status.split(","));
            if (page < 1 || pageSize < 1) return StubServer.Answer.error(400, "page and pageSize start at 1");
            if (from != null && !from.matches(DATE) || to != null && !to.matches(DATE)) {
                return StubServer.Answer.error(400, "dates are yyyy-MM-dd or yyyy-MM-dd'T'HH:mm:ss");
            }
            if (!STATUSES.containsAll(statuses)) return StubServer.Answer.error(400, "status not valid: " + status);
            if (to != null && to.length() == 10) to += "T23:59:59";
            List<JSONObject> kept = new ArrayList<>();
            for (JSONObject n : owned) {
                String date = n.optString("date");
                if (statuses.contains(n.optString("status")) && (from == null || date.compareTo(from) >= 0)
                        && (to == null || date.compareTo(to) <= 0)) kept.add(n);
            }
            kept.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
            JSONArray notifications = new JSONArray();
            for (int i = (page - 1) * pageSize; i < Math.min(kept.size(), page * pageSize); i++) {
                notifications.put(kept.get(i));
            }
            return new StubServer.Answer(200, new JSONObject().put("page", page).put("pageSize", pageSize)
                    .put("count", kept.size()).put("pages", (kept.size() + pageSize - 1) / pageSize)
                    .put("notifications", notifications));
        });
        // The counters of the owner's notifications: total (not deleted), unread (sent or received)
        // and one count per status.
        stub.route("GET", "/inbox/notifications/counters", call -> {
            List<JSONObject> owned = owned(stub, call);
            if (owned == null) return StubServer.Answer.error(404, "inbox owner not found");
            JSONObject counters = new JSONObject().put("total", 0).put("unread", 0);
            for (String s : STATUSES) counters.put(s, 0);
            for (JSONObject n : owned) {
                String s = n.optString("status");
                if (counters.has(s)) counters.put(s, counters.getInt(s) + 1);
                if (!"deleted".equals(s)) counters.put("total", counters.getInt("total") + 1);
                if ("sent".equals(s) || "received".equals(s)) counters.put("unread", counters.getInt("unread") + 1);
            }
            return new StubServer.Answer(200, counters);
        });
    }

    /**
     * The notifications in the inbox of the query's owner, or null when the owner is not known
     * (a device the stub does not have, a user no device is logged in as, or neither given).
     */
    private static List<JSONObject> owned(StubServer stub, StubServer.Call call) throws JSONException {
        String user = call.query.get("externalCode");
        if (user != null) {
            boolean known = false;
            for (JSONObject device : stub.devices.values()) known |= user.equals(device.optString("externalCode"));
            if (!known) return null;
        } else {
            JSONObject device = call.query.containsKey("deviceId") ? stub.device(call) : null;
            if (device == null) return null;
            user = device.optString("externalCode", null);
        }
        List<JSONObject> owned = new ArrayList<>();
        JSONObject section = stub.seed.optJSONObject("inbox");
        JSONArray all = section == null ? null : section.optJSONArray("notifications");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (!n.has("externalCode") || n.getString("externalCode").equals(user)) owned.add(n);
        }
        return owned;
    }
}
