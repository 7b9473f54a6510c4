package com.oblazo.stub;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the customer API of the device API (base {url}/v1): customers by customerId (the
 * user's external code), each with its dynamic fields and one device link per channel. A customer
 * is known when the seed ("customer"."customers") has it, when a device is logged in with its code,
 * or once fields are set or a link is made for it. The journey event (POST /v1/event/journey) is
 * served by DeviceApi.
 */
class CustomerApi {

    private interface Handler {
        StubServer.Answer handle(StubServer.Call call, JSONObject customer) throws Exception;
    }

    static void register(StubServer stub) {
        Map<String, JSONObject> customers = new ConcurrentHashMap<>();
        JSONObject section = stub.seed.optJSONObject("customer");
        JSONArray seeded = section == null ? null : section.optJSONArray("customers");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject s = seeded.optJSONObject(i);
            try {
                customers.put(s.getString("customerId"), record(s.getString("customerId"),
                        new JSONObject(String.valueOf(s.has("fields") ? s.getJSONObject("fields") : "{}"))));
            } catch (JSONException e) {
                throw new IllegalStateException("seed customer " + i + ": " + e.getMessage());
            }
        }
        // GET: the customer with its channels, deviceId and fields.
        route(stub, customers, "GET", "/v1/customer", false, (call, c) -> new StubServer.Answer(200, view(stub, c)));
        // GET: the named fields (fieldNames=a,b; all without names); a name without value is null.
        route(stub, customers, "GET", "/v1/customer/field", false, (call, c) -> {
            JSONObject all = c.getJSONObject("fields");
            JSONObject fields = all;
            String names = call.query.get("fieldNames");
            if (names != null && !names.isEmpty()) {
                fields = new JSONObject();
                for (String name : names.split(",")) {
                    fields.put(name.trim(), all.opt(name.trim()) == null ? JSONObject.NULL : all.get(name.trim()));
                }
            }
            return new StubServer.Answer(200, new JSONObject().put("customerId", c.get("customerId")).put("fields", fields));
        });
        // PUT: the body's fields are merged into the customer's.
        route(stub, customers, "PUT", "/v1/customer/field", true, (call, c) -> {
            for (Iterator<String> keys = call.body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                c.getJSONObject("fields").put(key, call.body.get(key));
            }
            return new StubServer.Answer(200, view(stub, c));
        });
        // DELETE: the fields named in the body's "fields" array are removed.
        route(stub, customers, "DELETE", "/v1/customer/field", false, (call, c) -> {
            JSONArray names = call.body.optJSONArray("fields");
            if (names == null) return StubServer.Answer.error(400, "fields missing");
            for (int i = 0; i < names.length(); i++) {
                c.getJSONObject("fields").remove(names.getString(i));
            }
            return new StubServer.Answer(200, view(stub, c));
        });
        // POST / DELETE: link or unlink the customer and the device on the body's channel.
        route(stub, customers, "POST", "/v1/customer/link", true, (call, c) -> {
            String channel = channel(call);
            if (channel == null) return StubServer.Answer.error(400, "channel missing or not valid");
            c.getJSONObject("links").put(channel, call.body.optString("deviceId", ""));
            return new StubServer.Answer(200, view(stub, c));
        });
        route(stub, customers, "DELETE", "/v1/customer/link", false, (call, c) -> {
            String channel = channel(call);
            if (channel == null) return StubServer.Answer.error(400, "channel missing or not valid");
            if (c.getJSONObject("links").remove(channel) == null) {
                return StubServer.Answer.error(404, "customer not linked on " + channel);
            }
            return new StubServer.Answer(200, view(stub, c));
        });
    }

    /**
     * Registers a route whose customerId comes from the query (GET, PUT, DELETE field) or the body
     * (link; else the customer linked with the body's device on its channel): 400 without it, 404
     * when the customer is unknown and the route does not create it.
     */
    private static void route(StubServer stub, Map<String, JSONObject> customers, String method, String path,
                              boolean create, Handler handler) {
        stub.route(method, path, call -> {
            String id = call.query.containsKey("customerId") ? call.query.get("customerId")
                    : call.body.optString("customerId", "");
            JSONObject customer = null;
            if (id.isEmpty() || "null".equals(id)) {
                // After a logOut the SDK unlinks with no customerId: the device's link names the customer.
                for (JSONObject c : customers.values()) {
                    String deviceId = c.getJSONObject("links").optString(call.body.optString("channel"), null);
                    if (deviceId != null && deviceId.equals(call.body.optString("deviceId", null))) customer = c;
                }
                if (customer == null) return StubServer.Answer.error(400, "customerId missing");
                id = customer.getString("customerId");
            }
            synchronized (customers) {
                if (customer == null) customer = customers.get(id);
                if (customer == null && (create || linkedDevice(stub, id) != null)) {
                    customer = record(id, new JSONObject());
                    customers.put(id, customer);
                }
            }
            if (customer == null) return StubServer.Answer.error(404, "customer " + id + " not found");
            synchronized (customer) {
                return handler.handle(call, customer);
            }
        });
    }

    private static JSONObject record(String id, JSONObject fields) throws JSONException {
        return new JSONObject().put("customerId", id).put("fields", fields).put("links", new JSONObject());
    }

    /**
     * The customer as answered: customerId, channels linked, deviceId (of a link, else of a device
     * logged in with the customer's code) and fields.
     */
    private static JSONObject view(StubServer stub, JSONObject c) throws JSONException {
        JSONObject links = c.getJSONObject("links");
        JSONArray channels = new JSONArray();
        String deviceId = null;
        for (Iterator<String> keys = links.keys(); keys.hasNext(); ) {
            String channel = keys.next();
            channels.put(channel);
            if (deviceId == null && !links.getString(channel).isEmpty()) deviceId = links.getString(channel);
        }
        if (deviceId == null) deviceId = linkedDevice(stub, c.getString("customerId"));
        return new JSONObject().put("customerId", c.get("customerId")).put("channels", channels)
                .put("deviceId", deviceId == null ? JSONObject.NULL : deviceId).put("fields", c.get("fields"));
    }

    /** The id of a device logged in with the external code, or null. */
    private static String linkedDevice(StubServer stub, String externalCode) {
        for (Map.Entry<String, JSONObject> device : stub.devices.entrySet()) {
            if (externalCode.equals(device.getValue().optString("externalCode"))) return device.getKey();
        }
        return null;
    }

    /** The body's channel when it is one the platform links (push, inapp, chat), else null. */
    private static String channel(StubServer.Call call) {
        String channel = call.body.optString("channel");
        return channel.matches("push|inapp|chat") ? channel : null;
    }
}
