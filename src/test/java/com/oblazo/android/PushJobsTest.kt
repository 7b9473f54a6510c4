/*
 * Exercises the SDK's push features against the device API of the stub server from StubTest: init,
 * log-in, device and topic calls, custom events, permission results and payload parsing.
 * Asynchronous calls go through call(), which waits for the callback and checks the answer's type.
 * register() inits a fresh device and waits until the stub holds its push token and a visit event.
 * Tests compare the SDK's stored preferences with the JSON device the stub keeps, which they may
 * edit in place to set server-side values. withStub starts a second stub from an edited copy of
 * the seed for remote-configuration cases.
 */
package com.oblazo.android

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.location.LocationManager
import com.oblazo.android.commons.models.Channel
import com.oblazo.android.commons.models.CoreAction
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.commons.models.ExecutorType
import com.oblazo.android.commons.models.Layout
import com.oblazo.android.commons.observers.OblazoLifeObserver
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.SecretDataUtils
import com.oblazo.android.inapp.InAppOblazo
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils
import com.oblazo.android.inapp.callbacks.InAppTopicCallback
import com.oblazo.android.inapp.models.InAppErrorModel
import com.oblazo.android.push.Configuration
import com.oblazo.android.push.callbacks.DeviceCallback
import com.oblazo.android.push.callbacks.EventCallback
import com.oblazo.android.push.callbacks.InitCallBack
import com.oblazo.android.push.callbacks.TopicsCallback
import com.oblazo.android.push.models.Device
import com.oblazo.android.push.models.Permission
import com.oblazo.android.push.models.Push
import com.oblazo.android.push.models.PushAction
import com.oblazo.android.push.models.PushErrorCode
import com.oblazo.android.push.models.Topic
import com.oblazo.android.push.utils.PushPreferenceUtils
import com.oblazo.android.push.utils.ServiceUtils
import com.oblazo.stub.StubServer
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Push jobs from Oblazo's public calls against the stub's device API.
 */
class PushJobsTest : StubTest() {

    /**
     * Keeps the last value each callback received. A field still null means that callback never
     * ran.
     */
    private class InitRecorder : InitCallBack() {
        var initialized: Pair<Array<Permission>, Device>? = null
        var registered: Device? = null
        var error: ErrorModel? = null
        override fun onOblazoInitialized(permissions: Array<Permission>, device: Device) { initialized = permissions to device }
        override fun onNewUserRegistered(device: Device) { registered = device }
        override fun onErrorInitialized(error: ErrorModel?) { this.error = error }
    }

    /**
     * Hands either outcome to done, so call<Device> can tell a Device from an ErrorModel.
     */
    private fun deviceCb(done: (Any?) -> Unit) = object : DeviceCallback(context) {
        override fun onSuccess(device: Device) = done(device)
        override fun onFail(error: ErrorModel?) = done(error)
    }

    /**
     * Hands either outcome to done, so call<Array<Topic>> can tell topics from an ErrorModel.
     */
    private fun topicsCb(done: (Any?) -> Unit) = object : TopicsCallback() {
        override fun onSuccess(topics: Array<Topic>) = done(topics)
        override fun onFail(error: ErrorModel?) = done(error)
    }

    /**
     * Hands either outcome to done, so call<JSONObject> can tell a JSON answer from an ErrorModel.
     */
    private fun eventCb(done: (Any?) -> Unit) = object : EventCallback() {
        override fun onSuccess(json: JSONObject?) = done(json)
        override fun onFail(error: ErrorModel?) = done(error)
    }

    /** Runs the call until its callback answered, checking the answer's type. */
    private inline fun <reified T> call(noinline start: ((Any?) -> Unit) -> Unit): T =
        await(start).let { it as? T ?: throw AssertionError("answered $it") }

    /**
     * Calls settle(5) between checks. After ten seconds, check throws
     * IllegalStateException("condition not met").
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) { check(System.currentTimeMillis() < end) { "condition not met" }; settle(5) }
    }

    /**
     * Reference value computed independently: HMAC-SHA256 of userId keyed with the appKey bytes,
     * as lowercase two-digit hex per byte. Tests compare it to the stored and sent external code.
     */
    private fun hmac(userId: String) = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(appKey.toByteArray(), "HmacSHA256")) }
        .doFinal(userId.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * Returns the seed's push topic codes in seed order; the getter reads the seed again on each
     * use.
     */
    private val catalogue get() = stub.seed.getJSONObject("device").getJSONArray("topics")
        .let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("code") } }

    /**
     * Error descriptions start with the code's errorId followed by a space. A null error fails
     * with the message "null".
     */
    private fun startsWith(code: PushErrorCode, error: ErrorModel?) =
        assertTrue("$error", error?.descriptionMessage?.startsWith("${code.errorId} ") == true)

    /**
     * One recorder per test instance; register reads its registered device or its error.
     */
    private val registration = InitRecorder()

    /** Inits a new device, waits for its token and visit on the server and gives the server's device. */
    private fun register(builder: Configuration.Builder = configuration(), server: StubServer = stub): JSONObject {
        Oblazo.init(context, builder.build(), registration)
        // Waits for either outcome, so a failed init does not hang until the timeout.
        until { registration.error != null || registration.registered != null }
        // An init error becomes an AssertionError that carries the error.
        val id = registration.registered?.deviceId ?: throw AssertionError("init: ${registration.error}")
        // Also waits for the token and the visit event, so the test starts after init's background
        // requests have finished.
        until { server.devices[id]?.has("pushToken") == true
            && server.events.any { it.optString("endpoint") == "/v1/event/visit" && it.optString("deviceId") == id } }
        // Returns the stub's live object, so values a test puts on it change what the server
        // answers, as deviceGetReadsTheServerDevice shows.
        return server.devices[id]!!
    }

    /** Runs body against a second stub whose remote configuration was edited. */
    private fun withStub(edit: (JSONObject) -> Unit, body: (StubServer) -> Unit) {
        // Deep-copies through toString so the running stub's seed is untouched; edit receives the
        // application's configuration object.
        val seed = JSONObject(stub.seed.toString()).also { edit(it.getJSONObject("application").getJSONObject("configuration")) }
        val file = kotlin.io.path.createTempFile("seed", ".json").toFile().apply { writeText(seed.toString()) }
        // The seed path reaches StubServer.start through the system property. The property is
        // cleared and the file deleted whether start succeeds or throws.
        System.setProperty("stub.seed", file.path)
        val other = try { StubServer.start() } finally { System.clearProperty("stub.seed"); file.delete() }
        // The second stub is stopped even when body fails.
        try { body(other) } finally { other.stop() }
    }

    // New device (remote configuration, device, token, visit), then the known device updated.
    @Test
    fun initRegistersNewDeviceThenUpdatesKnownOne() {
        // The default builder leaves in-app disabled.
        assertFalse(configuration().build().isInAppEnabled)
        val held = register(configuration().setAlwaysLaunchOnInit(true))
        val id = CorePreferenceUtils.getDeviceId(context)
        val token = PushPreferenceUtils.getPushToken(context)
        // The same id and token appear on the server, in preferences and in both callbacks.
        assertEquals(listOf(id, token, token, id), listOf(held.getString("deviceId"), held.getString("pushToken"),
            registration.registered!!.pushToken, registration.initialized!!.second.deviceId))
        // The inboxAuthMode from the remote configuration is stored locally.
        assertEquals(stub.seed.getJSONObject("application").getJSONObject("configuration").getString("inboxAuthMode"),
            CorePreferenceUtils.getInboxAuthMode(context))

        val devices = stub.devices.size
        val puts = { stub.calls.count { it == "PUT /v1/device/$id" } }
        val before = puts()
        // init without a callback on a known device sends a PUT update for that device.
        Oblazo.init(context, configuration().build())
        until { puts() > before }
        val known = InitRecorder()
        // A later init on the known device reports onOblazoInitialized only, with
        // POST_NOTIFICATIONS first, no new registration and no new device on the stub.
        Oblazo.init(context, configuration().build(), known)
        until { known.initialized != null }
        assertEquals(id, known.initialized!!.second.deviceId)
        assertEquals(POST_NOTIFICATIONS, known.initialized!!.first[0].name)
        assertTrue(known.registered == null && devices == stub.devices.size)
    }

    // With secure sending the device hands over its public key, which the stub decrypted.
    @Test
    fun initWithSecureSendingHandsOverTheDeviceKey() = withStub({ it.put("secureSendingEnabled", true) }) { other ->
        val device = register(configuration().setUrlDeviceApi(other.url() + "/v1"), other)
        val publicKey = SecretDataUtils().getPublicKey(context)!!.encoded
        // The stub stored the device's public key encoded as standard Base64.
        assertEquals(Base64.getEncoder().encodeToString(publicKey), device.getString("devicePublicKey"))
        assertTrue(CorePreferenceUtils.getSecuredDataEnabled(context))
        // The application's public key from the server is stored.
        assertFalse(CorePreferenceUtils.getSecureSendingAppPublicKey(context).isNullOrEmpty())
    }

    // Refused: app key or sender id missing, push service disabled, platform disabled.
    @Test
    fun initAndLogInRefusals() {
        val calls = stub.calls.size
        val recorder = InitRecorder()
        // A null app key or a null sender id sends no request, stores no app key and calls no
        // callback.
        Oblazo.init(context, null, "sender-id")
        Oblazo.init(context, appKey, null, recorder)
        settle(200)
        assertTrue(calls == stub.calls.size && CorePreferenceUtils.getAppKey(context) == null)
        assertTrue(recorder.error == null && recorder.registered == null && recorder.initialized == null)

        // With the push service disabled, DISABLED_CHANNEL is heard right after the call, before
        // any wait.
        Oblazo.init(context, configuration().setPushServiceDisabled(true).build(), recorder)
        assertEquals(ErrorCode.DISABLED_CHANNEL, recorder.error?.errorCode)
        // logIn is refused with DISABLED_CHANNEL but still stores the hashed external id locally.
        assertEquals(ErrorCode.DISABLED_CHANNEL, call<ErrorModel> { Oblazo.logIn(context, "user-1", deviceCb(it)) }.errorCode)
        assertEquals(hmac("user-1"), CorePreferenceUtils.getExternalId(context))
        settle(200)
        // None of these refusals sent a request.
        assertEquals(calls, stub.calls.size)

        withStub({ it.put("enabled", false) }) { other ->
            val disabled = InitRecorder()
            // With the platform disabled in the remote configuration, init fails with
            // PUSH_INITIALIZATION_ERROR and no device reaches that stub.
            Oblazo.init(context, configuration().setUrlDeviceApi(other.url() + "/v1").build(), disabled)
            until { disabled.error != null }
            startsWith(PushErrorCode.PUSH_INITIALIZATION_ERROR, disabled.error)
            assertTrue(other.devices.isEmpty())
        }
    }

    // The external code is the app-keyed HMAC of the user id; log out clears it.
    @Test
    @Suppress("DEPRECATION")
    fun logInLogOutAndSetExternalCode() {
        val held = register()
        val code = hmac("user-42")
        val device = call<Device> { Oblazo.logIn(context, "user-42", deviceCb(it)) }
        // The same code appears on the callback's device, in preferences and on the server.
        assertEquals(listOf(code, code, code), listOf(device.externalCode, CorePreferenceUtils.getExternalId(context), held.getString("externalCode")))
        // After logOut, the callback's device has no external code, the stored value reads as the
        // text "null", and the server dropped the field.
        assertNull(call<Device> { Oblazo.logOut(context, deviceCb(it)) }.externalCode)
        assertEquals("null", CorePreferenceUtils.getExternalId(context))
        assertFalse(held.has("externalCode"))
        // setExternalCode also hashes the user id before sending it.
        call<Device> { Oblazo.setExternalCode(context, "user-7", deviceCb(it)) }
        assertEquals(hmac("user-7"), held.getString("externalCode"))
    }

    // The device is read from the server, not from what is stored here.
    @Test
    fun deviceGetReadsTheServerDevice() {
        // Only the server's device is edited, so deviceGet must return these values rather than
        // stored ones.
        val held = register().put("pushToken", "token-set-on-server").put("enabled", 0)
        val device = call<Device> { Oblazo.deviceGet(context, deviceCb(it)) }
        assertEquals(listOf<Any?>(held.getString("deviceId"), "token-set-on-server", 0), listOf(device.deviceId, device.pushToken, device.enabled))
    }

    @Test
    fun deviceDisableThenEnable() {
        val held = register()
        // Disabling and enabling are reflected both in the callback's device and on the server.
        assertEquals(0, call<Device> { Oblazo.deviceDisable(context, deviceCb(it)) }.enabled)
        assertEquals(0, held.getInt("enabled"))
        assertEquals(1, call<Device> { Oblazo.deviceEnable(context, deviceCb(it)) }.enabled)
        assertEquals(1, held.getInt("enabled"))
    }

    // Push topics of the server (with this device's subscriptions), then the in-app ones.
    @Test
    fun topicsListGivesPushTopicsThenInAppOnes() {
        // Subscribes the device to "sports" on the server side only.
        register().put("topics", JSONArray().put("sports"))
        // Keeps "promo" as an in-app topic on the device. An error fails the test.
        InAppOblazo.topicsSubscribe(context, arrayOf("promo"), object : InAppTopicCallback() {
            override fun onError(error: InAppErrorModel) = throw AssertionError(error.toString())
            override fun onSuccess(topicCodes: String) {}
        })
        val topics = call<Array<Topic>> { Oblazo.topicsList(context, topicsCb(it)) }
        // Push catalogue topics come first in seed order, then the in-app "promo".
        assertEquals(catalogue.map { it to Channel.PUSH } + ("promo" to Channel.INAPP), topics.map { it.code to it.channel })
        // The subscribed flags follow the server device's topics and the in-app store.
        assertEquals(listOf("sports", "promo"), topics.filter { it.subscribed }.map { it.code })
    }

    // Codes or Topic objects, push first, then the in-app codes kept on the device.
    @Test
    fun topicsSubscribeThenUnsubscribe() {
        val held = register()
        // Each code is also kept as an in-app topic. On the push side only "news" is in the
        // catalogue, so only it is subscribed and stored on the server device.
        val subscribed = call<Array<Topic>> { Oblazo.topicsSubscribe(context, arrayOf("news", "promo"), topicsCb(it)) }
        assertEquals(catalogue.map { it to Channel.PUSH } + listOf("news", "promo").map { it to Channel.INAPP }, subscribed.map { it.code to it.channel })
        assertEquals(listOf("news"), subscribed.filter { it.channel == Channel.PUSH && it.subscribed }.map { it.code })
        assertEquals("[\"news\"]", held.getJSONArray("topics").toString())

        val news = subscribed.filter { it.code == "news" }.toTypedArray()
        val left = call<Array<Topic>> { Oblazo.topicsUnsubscribe(context, news, topicsCb(it)) }
        // After unsubscribing, the catalogue is listed plus the in-app "promo"; "news" is gone
        // from the in-app list.
        assertEquals(catalogue + "promo", left.map { it.code })
        assertTrue(left.none { it.channel == Channel.PUSH && it.subscribed })
        assertEquals(0, held.getJSONArray("topics").length())
    }

    // Topic fallbacks: one channel failing leaves the other's topics; both failing is a fail.
    @Test
    fun topicsFallBackWhenAChannelFails() {
        // Stores the stub's URL and app key but registers no device: the push calls answer 404.
        Oblazo.init(context, configuration().setPushServiceDisabled(true).build())
        // With the push calls failing, only the in-app topics are returned.
        val inAppOnly = call<Array<Topic>> { Oblazo.topicsSubscribe(context, arrayOf("promo"), topicsCb(it)) }
        assertEquals(listOf("promo" to Channel.INAPP), inAppOnly.map { it.code to it.channel })
        assertEquals(listOf("promo"), call<Array<Topic>> { Oblazo.topicsList(context, topicsCb(it)) }.map { it.code })

        // An unreadable in-app topic store makes the in-app side fail too, and with both channels
        // failing, subscribe answers an ErrorModel.
        InAppPreferenceUtils.setInAppTopicList(context, "{unreadable")
        call<ErrorModel> { Oblazo.topicsSubscribe(context, arrayOf("news"), topicsCb(it)) }
        register()
        // Once registered, the push side answers again while the in-app store is still unreadable,
        // so only the catalogue comes back.
        assertEquals(catalogue, call<Array<Topic>> { Oblazo.topicsUnsubscribe(context, arrayOf("news"), topicsCb(it)) }.map { it.code })
    }

    // Custom endpoint for the device, journey endpoint once a user is logged in.
    @Test
    fun sendCustomEventToCustomOrJourneyEndpoint() {
        val id = register().getString("deviceId")
        call<JSONObject> { Oblazo.sendCustomEvent(context, "opened", eventCb(it)) }
        val custom = stub.events.last()
        assertEquals(listOf("/v1/event/custom", "opened", id), listOf("endpoint", "eventType", "deviceId").map { custom.getString(it) })
        // No customData key is sent when none is given.
        assertFalse(custom.has("customData"))

        // After logIn, events go to the journey endpoint carrying the external code instead of the
        // device id.
        call<Device> { Oblazo.logIn(context, "user-42", deviceCb(it)) }
        call<JSONObject> { Oblazo.sendCustomEvent(context, "bought", JSONObject().put("amount", 3), eventCb(it)) }
        val journey = stub.events.last()
        assertEquals(listOf("/v1/event/journey", "bought", hmac("user-42")), listOf("endpoint", "eventType", "externalCode").map { journey.getString(it) })
        assertEquals(3, journey.getJSONObject("customData").getInt("amount"))
    }

    // The notification result is stored and sent; a location grant starts location updates.
    @Test
    fun permissionResultsAreStoredAndSent() {
        val held = register()
        // Denied first, then granted; the stored pushEnabled and the server's enabled follow each
        // result.
        for (enabled in listOf(0, 1)) {
            Oblazo.onRequestPermissionsResult(context, ServiceUtils.PERMISSIONS_REQUEST_CODE,
                arrayOf(POST_NOTIFICATIONS),
                intArrayOf(if (enabled == 1) PERMISSION_GRANTED else PERMISSION_DENIED))
            assertEquals(enabled, PushPreferenceUtils.getPushEnabled(context))
            until { held.getInt("enabled") == enabled }
        }
        // Grants location and enables GPS in the shadow so that the location updates started by
        // the grant can get a fix.
        shadowOf(context as Application).grantPermissions(ACCESS_FINE_LOCATION)
        val locations = shadowOf(context.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        Oblazo.onRequestPermissionsResult(context, ServiceUtils.PERMISSIONS_REQUEST_CODE, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_GRANTED))
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.25; longitude = -3.5; time = System.currentTimeMillis() })
        // The stored latitude is polled because 0f means no fix has been stored yet.
        until { CorePreferenceUtils.getLocationLatitude(context) != 0f }
        assertEquals(40.25f to -3.5f, CorePreferenceUtils.getLocationLatitude(context) to CorePreferenceUtils.getLocationLongitude(context))
    }

    // The default activity is what an app action opens; every executor type still answers.
    @Test
    fun defaultActivityAndExecutorTypeAreHonoured() {
        val openApp = PushAction(JSONObject().put("type", "app"))
        // The Activity overload stores its class name, and the string overload then replaces it.
        Oblazo.setDefaultActivity(context, Robolectric.buildActivity(Activity::class.java).get())
        assertEquals(Activity::class.java.name, openApp.getIntent(context)!!.component!!.className)
        Oblazo.setDefaultActivity(context, "com.example.MainActivity")
        assertEquals("com.example.MainActivity", openApp.getIntent(context)!!.component!!.className)

        val id = register().getString("deviceId")
        // Each executor type is stored, and deviceGet still answers under it.
        for (type in ExecutorType.values()) {
            Oblazo.setExecutorType(context, type)
            assertEquals(type, CorePreferenceUtils.getExecutorType(context))
            assertEquals(id, call<Device> { Oblazo.deviceGet(context, deviceCb(it)) }.deviceId)
        }
    }

    // The executors answer on several threads; setters called at once each keep their own value.
    @Test
    fun settersOnSeveralThreadsKeepEachValue() {
        // Reflection finds set/get pairs by name, such as setExternalId and getExternalId.
        val prefs = CorePreferenceUtils::class.java
        val keys = listOf("ExternalId", "AuthToken", "ApplicationId", "DefaultActivity")
        val lost = AtomicInteger()
        keys.map { key ->
            val set = prefs.getMethod("set$key", Context::class.java, String::class.java)
            val get = prefs.getMethod("get$key", Context::class.java)
            // Each thread writes 200 distinct values to its own key and reads each one back at
            // once. Any mismatch counts as lost, so a write to one key must not overwrite another
            // key's value.
            Thread { repeat(200) { set.invoke(null, context, "$key-$it"); if (get.invoke(null, context) != "$key-$it") lost.incrementAndGet() } }
        }.onEach { it.start() }.forEach { it.join() }
        assertEquals(0, lost.get())
    }

    // A payload as the platform sends it, its securedData encrypted for this device.
    @Test
    fun pushPayloadIsReadAndSecuredDataDecrypted() {
        val secret = "{\"coupon\":\"X-42\"}"
        // Builds the payload as the platform does: a random 32-byte AES key encrypts the secret,
        // RSA-OAEP encrypts that key with the device's public key, and both results are
        // Base64-encoded.
        val aesKey = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val aes = Cipher.getInstance("AES/ECB/PKCS7Padding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(aesKey, "AES")) }
        val rsa = Cipher.getInstance("RSA/ECB/OAEPPadding").apply { init(Cipher.ENCRYPT_MODE, SecretDataUtils().getPublicKey(context)) }
        val json = JSONObject().put("appKey", appKey).put("id", 7).put("title", "Hi").put("gif", "a.gif").put("layout", "half_width").put("silent", 1)
            .put("action", JSONObject().put("type", "url").put("url", "https://example.org"))
            .put("buttons", JSONArray().put(JSONObject().put("id", 1).put("text", "Open")
                .put("action", JSONObject().put("type", "deeplink").put("url", "app://offer"))))
            .put("securedData", Base64.getEncoder().encodeToString(aes.doFinal(secret.toByteArray())))
            .put("securedKey", Base64.getEncoder().encodeToString(rsa.doFinal(aesKey)))
            .put("sendingId", "s-1").put("promo", "spring")
        val push = Push(context, json)
        // Checks the parsed push and one rebuilt from its toString, so serialising keeps every
        // field.
        for (p in listOf(push, Push(context, push.toString()))) {
            // silent 1 reads as true, the gif string becomes a one-element list and securedData
            // comes back decrypted.
            assertEquals(listOf<Any?>(appKey, 7, "Hi", true, Layout.half_width, listOf("a.gif"), secret, "s-1"),
                listOf(p.appKey, p.id, p.title, p.silent, p.layout, p.gif, p.securedData, p.sendingId))
            assertEquals(CoreAction.Type.URL to "https://example.org", p.action!!.type to p.action!!.url)
            val button = p.buttons!!.single()
            assertEquals(listOf<Any?>(1, "Open", CoreAction.Type.DEEPLINK, "app://offer"), listOf(button.id, button.text, button.action.type, button.action.url))
        }
        // From this payload, the statistics object gets exactly sendingId and promo.
        assertEquals(setOf("sendingId", "promo"), Push.prepareStatistics(json, JSONObject()).keys().asSequence().toSet())
    }

    // With background requests disabled, calls out of the foreground are refused.
    @Test
    fun backgroundRequestsAreRefusedOutOfTheForeground() {
        // Foreground during registration, then background before the calls are counted.
        val observer = OblazoLifeObserver(context)
        observer.onEnterForeground()
        val held = register(configuration().setBackgroundRequestsDisabled(true))
        observer.onEnterBackground()
        val calls = stub.calls.size

        val init = InitRecorder()
        // init is refused with PUSH_INITIALIZATION_ERROR right after the call.
        Oblazo.init(context, configuration().setBackgroundRequestsDisabled(true).build(), init)
        startsWith(PushErrorCode.PUSH_INITIALIZATION_ERROR, init.error)
        // Every device call answers with PUSH_DEVICE_ERROR.
        listOf<(DeviceCallback) -> Unit>({ Oblazo.deviceGet(context, it) }, { Oblazo.deviceEnable(context, it) },
            { Oblazo.deviceDisable(context, it) }, { Oblazo.logIn(context, "user-1", it) }, { Oblazo.logOut(context, it) })
            .forEach { deviceCall -> startsWith(PushErrorCode.PUSH_DEVICE_ERROR, call<ErrorModel> { deviceCall(deviceCb(it)) }) }
        // The topic and event calls call back nothing at all, and no request reaches the stub
        // within 300 ms.
        var heard: Any? = null
        Oblazo.topicsList(context, topicsCb { heard = it })
        Oblazo.topicsSubscribe(context, arrayOf("news"), topicsCb { heard = it })
        Oblazo.topicsUnsubscribe(context, arrayOf("news"), topicsCb { heard = it })
        Oblazo.sendCustomEvent(context, "opened", eventCb { heard = it })
        settle(300)
        assertTrue(heard == null && calls == stub.calls.size)

        // Back in the foreground, the device call succeeds again.
        observer.onEnterForeground()
        assertEquals(held.getString("deviceId"), call<Device> { Oblazo.deviceGet(context, deviceCb(it)) }.deviceId)
    }
}
