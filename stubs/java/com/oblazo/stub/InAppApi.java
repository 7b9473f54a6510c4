package com.oblazo.stub;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the platform's in-app API (base {url}/v2), the one InAppClient calls:
 * GET /application (seed "application"), GET /inapp/campaign/{tag} (the campaign of seed
 * "inapp"."campaigns" with that schema.code, its contentUrl pointing at this stub; 404 when unknown,
 * or when it names an "audience" that the query's audiences lack), GET /inapp/device/audiences (the
 * codes of seed "inapp"."audiences" whose "match" the device meets), POST /inapp/event/print,
 * /inapp/event/click and /inapp/event/form (kept in stub.events with their path as "endpoint") and
 * GET /inapp/topic (seed "inapp"."topics"). The open route GET /content/{code} serves a campaign's
 * "html". The in-app device registration (POST /v1/device) is DeviceApi's.
 */
class InAppApi {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    static void register(StubServer stub) {
        JSONObject section = stub.seed.optJSONObject("inapp");
        JSONArray campaigns = array(section, "campaigns");
        JSONArray audiences = array(section, "audiences");
        JSONArray topics = array(section, "topics");

        stub.route("GET", "/v2/application", call ->
                new StubServer.Answer(200, copy(stub.seed.optJSONObject("application"))));

        stub.route("GET", "/v2/inapp/campaign/{tag}", call -> {
            JSONObject campaign = campaign(campaigns, call.pathParams.get("tag"));
            if (campaign == null) {
                return StubServer.Answer.error(404, "Campaign doesn't exist with the code " + call.pathParams.get("tag"));
            }
            String audience = campaign.optString("audience", null);
            Set<String> sent = new HashSet<>(Arrays.asList(call.query.getOrDefault("audiences", "").split(",")));
            if (audience != null && !sent.contains(audience)) {
                return StubServer.Answer.error(404, "Campaign " + call.pathParams.get("tag") + " is not for this device");
            }
            JSONObject answer = copy(campaign);
            answer.remove("html");
            answer.remove("audience");
            JSONObject schema = answer.optJSONObject("schema");
            schema.put("contentUrl", stub.url() + "/content/" + schema.getString("code"));
            return new StubServer.Answer(200, answer);
        });

        stub.route("GET", "/content/{code}", true, call -> {
            JSONObject campaign = campaign(campaigns, call.pathParams.get("code"));
            return campaign == null ? StubServer.Answer.error(404, "no content for " + call.pathParams.get("code"))
                    : new StubServer.Answer(200, campaign.optString("html"), "text/html; charset=utf-8");
        });

        // A device the stub does not know is judged by what the query says of it.
        stub.route("GET", "/v2/inapp/device/audiences", call -> {
            JSONObject device = stub.device(call);
            if (device == null) {
                if (!call.query.containsKey("externalCode")) {
                    return StubServer.Answer.error(404, "unknown device");
                }
                device = new JSONObject().put("externalCode", call.query.get("externalCode"))
                        .put("platform", call.query.getOrDefault("platform", "android"));
            }
            JSONArray codes = new JSONArray();
            for (int i = 0; i < audiences.length(); i++) {
                JSONObject audience = audiences.getJSONObject(i);
                if (matches(device, audience.optJSONObject("match"))) {
                    codes.put(audience.getString("code"));
                }
            }
            return new StubServer.Answer(200, new JSONObject().put("audiences", codes)
                    .put("lastUpdate", new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date())));
        });

        for (String event : new String[]{"print", "click", "form"}) {
            stub.route("POST", "/v2/inapp/event/" + event, call -> {
                if (!call.body.has("inAppId") || (!call.body.has("deviceId") && !call.body.has("externalCode"))) {
                    return StubServer.Answer.error(400, "inAppId and deviceId or externalCode are required");
                }
                JSONObject received = copy(call.body).put("endpoint", call.path);
                stub.events.add(received);
                return new StubServer.Answer(200, received);
            });
        }

        stub.route("GET", "/v2/inapp/topic", call -> new StubServer.Answer(200, new JSONObject().put("topics", topics)));
    }

    /**
     * The device meets a match when each key's value is what the device has: "*" means any
     * non-empty value, and a device array (such as topics) must contain the value.
     */
    private static boolean matches(JSONObject device, JSONObject match) throws JSONException {
        if (match == null) return true;
        Iterator<String> keys = match.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String wanted = match.getString(key);
            Object has = device.opt(key);
            if (has instanceof JSONArray) {
                JSONArray values = (JSONArray) has;
                boolean found = false;
                for (int i = 0; i < values.length() && !found; i++) {
                    found = wanted.equals(values.optString(i));
                }
                if (!found) return false;
            } else if (has == null || JSONObject.NULL.equals(has) || String.valueOf(has).isEmpty()) {
                return false;
            } else if (!"*".equals(wanted) && !wanted.equals(String.valueOf(has))) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject campaign(JSONArray campaigns, String code) {
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject campaign = campaigns.optJSONObject(i);
            JSONObject schema = campaign != null ? campaign.optJSONObject("schema") : null;
            if (schema != null && schema.optString("code").equals(code)) return campaign;
        }
        return null;
    }

    private static JSONArray array(JSONObject section, String key) {
        JSONArray array = section != null ? section.optJSONArray(key) : null;
        return array != null ? array : new JSONArray();
    }

    private static JSONObject copy(JSONObject json) throws JSONException {
        return json == null ? new JSONObject() : new JSONObject(json.toString());
    }
}
