package com.oblazo.stub;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Iterator;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the platform's device API (base {url}/v1), the one push's Client calls:
 * GET /application (seed "application"; with secureSendingEnabled its configuration also carries
 * secureSendingAppPublicKey, the public half of an RSA pair made at start, so the stub can read
 * the devices' secureKeys), POST /device, PUT and GET /device/{deviceId}, GET, POST and DELETE
 * /device/{deviceId}/topics over the catalogue of seed "device"."topics", and POST /event/visit,
 * /event/custom and /event/journey, kept in stub.events with their path as "endpoint".
 * An unknown device answers 404.
 */
class DeviceApi {

    static void register(StubServer stub) {
        KeyPair appKeys;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            appKeys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException("app key pair: " + e.getMessage());
        }
        JSONObject section = stub.seed.optJSONObject("device");
        JSONArray catalogue = section != null && section.optJSONArray("topics") != null
                ? section.optJSONArray("topics") : new JSONArray();

        stub.route("GET", "/v1/application", call -> {
            JSONObject application = copy(stub.seed.optJSONObject("application"));
            JSONObject configuration = application.optJSONObject("configuration");
            if (configuration != null && configuration.optBoolean("secureSendingEnabled")) {
                configuration.put("secureSendingAppPublicKey", "-----BEGIN PUBLIC KEY-----\n"
                        + Base64.getMimeEncoder().encodeToString(appKeys.getPublic().getEncoded())
                        + "\n-----END PUBLIC KEY-----");
            }
            return new StubServer.Answer(200, application);
        });
        // Creates a device from any subset of its keys; its id has 12 hex characters.
        stub.route("POST", "/v1/device", call -> {
            JSONObject device = new JSONObject().put("enabled", 1).put("platform", "android")
                    .put("topics", new JSONArray());
            StubServer.Answer refused = update(device, call.body, appKeys);
            if (refused != null) return refused;
            String id = "dev-" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            device.put("deviceId", id);
            stub.devices.put(id, device);
            return new StubServer.Answer(201, device);
        });
        stub.route("PUT", "/v1/device/{deviceId}", call -> {
            JSONObject device = stub.device(call);
            if (device == null) return unknown(call);
            StubServer.Answer refused = update(device, call.body, appKeys);
            return refused != null ? refused : new StubServer.Answer(200, device);
        });
        stub.route("GET", "/v1/device/{deviceId}", call -> {
            JSONObject device = stub.device(call);
            return device == null ? unknown(call) : new StubServer.Answer(200, device);
        });
        stub.route("GET", "/v1/device/{deviceId}/topics", call -> {
            JSONObject device = stub.device(call);
            return device == null ? unknown(call) : new StubServer.Answer(200, topics(catalogue, device));
        });
        // Codes outside the catalogue (in-app topics sent along) are left out.
        stub.route("POST", "/v1/device/{deviceId}/topics", call -> {
            JSONObject device = stub.device(call);
            if (device == null) return unknown(call);
            JSONArray codes = call.body.optJSONArray("topics");
            JSONArray subscribed = subscribed(device);
            for (int i = 0; codes != null && i < codes.length(); i++) {
                String code = codes.getString(i);
                if (find(catalogue, code) != null && indexOf(subscribed, code) < 0) subscribed.put(code);
            }
            return new StubServer.Answer(200, topics(catalogue, device));
        });
        stub.route("DELETE", "/v1/device/{deviceId}/topics", call -> {
            JSONObject device = stub.device(call);
            if (device == null) return unknown(call);
            JSONArray codes = call.body.optJSONArray("topics");
            JSONArray subscribed = subscribed(device);
            for (int i = 0; codes != null && i < codes.length(); i++) {
                int at = indexOf(subscribed, codes.getString(i));
                if (at >= 0) subscribed.remove(at);
            }
            return new StubServer.Answer(200, topics(catalogue, device));
        });
        for (String type : new String[]{"visit", "custom", "journey"}) {
            String path = "/v1/event/" + type;
            stub.route("POST", path, call -> {
                // The journey event belongs to a user (externalCode), the others to a device.
                if (type.equals("journey") ? call.body.optString("externalCode").isEmpty() : stub.device(call) == null) {
                    return type.equals("journey") ? StubServer.Answer.error(400, "externalCode missing") : unknown(call);
                }
                if (!type.equals("visit") && call.body.optString("eventType").isEmpty()) {
                    return StubServer.Answer.error(400, "eventType missing");
                }
                JSONObject event = copy(call.body).put("endpoint", path);
                stub.events.add(event);
                return new StubServer.Answer(200, event);
            });
        }
    }

    /**
     * Writes the keys sent onto the device: "enabled" as 1/0, a null "externalCode" logs the user
     * out, "secureKeys" must be readable with the app key pair (their device public key is kept as
     * "devicePublicKey"). Answers 400 when the keys cannot be read, else null.
     */
    private static StubServer.Answer update(JSONObject device, JSONObject body, KeyPair appKeys) throws JSONException {
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = body.get(key);
            if (key.equals("deviceId")) continue;
            if (key.equals("enabled")) {
                device.put(key, value instanceof Boolean ? ((Boolean) value ? 1 : 0) : body.getInt(key));
            } else if (key.equals("externalCode") && body.isNull(key)) {
                device.remove(key);
            } else if (key.equals("secureKeys")) {
                try {
                    device.put("devicePublicKey", readDeviceKey(body.getJSONObject(key), appKeys));
                } catch (Exception e) {
                    return StubServer.Answer.error(400, "secureKeys not readable: " + e.getMessage());
                }
                device.put(key, value);
            } else {
                device.put(key, value);
            }
        }
        return null;
    }

    /**
     * Decrypts "key" (an AES key, RSA-OAEP with the app public key) and with it "publicKey" (the
     * device's X.509 public key), as SecretDataUtils.getDeviceSecuredKeys makes them.
     */
    private static String readDeviceKey(JSONObject secureKeys, KeyPair appKeys) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, appKeys.getPrivate());
        byte[] aesKey = rsa.doFinal(Base64.getMimeDecoder().decode(secureKeys.getString("key")));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        byte[] publicKey = aes.doFinal(Base64.getMimeDecoder().decode(secureKeys.getString("publicKey")));
        KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        return Base64.getEncoder().encodeToString(publicKey);
    }

    /**
     * The catalogue, each topic with "subscribed" for this device.
     */
    private static JSONArray topics(JSONArray catalogue, JSONObject device) throws JSONException {
        JSONArray topics = new JSONArray();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject topic = copy(catalogue.getJSONObject(i));
            topics.put(topic.put("subscribed", indexOf(subscribed(device), topic.getString("code")) >= 0));
        }
        return topics;
    }

    /**
     * The codes the device is subscribed to; a device made elsewhere starts with none.
     */
    private static JSONArray subscribed(JSONObject device) throws JSONException {
        if (device.optJSONArray("topics") == null) device.put("topics", new JSONArray());
        return device.getJSONArray("topics");
    }

    private static JSONObject find(JSONArray catalogue, String code) throws JSONException {
        for (int i = 0; i < catalogue.length(); i++) {
            if (code.equals(catalogue.getJSONObject(i).getString("code"))) return catalogue.getJSONObject(i);
        }
        return null;
    }

    private static int indexOf(JSONArray codes, String code) throws JSONException {
        for (int i = 0; i < codes.length(); i++) {
            if (code.equals(codes.getString(i))) return i;
        }
        return -1;
    }

    private static JSONObject copy(JSONObject json) throws JSONException {
        return json == null ? new JSONObject() : new JSONObject(json.toString());
    }

    private static StubServer.Answer unknown(StubServer.Call call) {
        return StubServer.Answer.error(404, "unknown device " + call.pathParams.getOrDefault("deviceId", call.body.optString("deviceId")));
    }
}
