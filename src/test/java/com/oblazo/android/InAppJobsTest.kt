/*
 * Drives the SDK's in-app features end to end against the stub server from StubTest. Each test
 * calls a public entry point, then polls the main looper until a ShowInAppCallback, an
 * InAppCallback or the stub's recorded calls and events show the expected outcome. Campaigns are
 * drawn into WebViews attached to root inside a Robolectric Activity. Request counts taken from
 * stub.calls before and after an action show which requests were sent and which answers came from
 * stored configuration, audiences or campaigns. Tests that edit stub.seed put the seeded values
 * back in finally blocks.
 */
package com.oblazo.android

import android.app.Activity
import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.PopupWindow

import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.DeviceUtils
import com.oblazo.android.inapp.InAppConfiguration
import com.oblazo.android.inapp.InAppOblazo
import com.oblazo.android.inapp.Utils.InAppFilterUtils
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils
import com.oblazo.android.inapp.Utils.InAppSendStatistics
import com.oblazo.android.inapp.api.responses.InAppAudienceResponse
import com.oblazo.android.inapp.callbacks.InAppAudienceCallback
import com.oblazo.android.inapp.callbacks.InAppCallback
import com.oblazo.android.inapp.callbacks.InAppTopicCallback
import com.oblazo.android.inapp.callbacks.InAppTopicListCallback
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.dao.audiences.AudienceDao
import com.oblazo.android.inapp.dao.audiences.AudienceSchema
import com.oblazo.android.inapp.interfaces.WebAppInterface
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppAudience
import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppErrorModel
import com.oblazo.android.inapp.models.InAppTopic

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * In-app jobs from Oblazo's, InAppOblazo's and WebAppInterface's public calls against the
 * stub server, drawn in WebViews of an attached Activity whose pages report that they finished.
 */
class InAppJobsTest : StubTest() {

    /**
     * setup() creates, starts and resumes the activity. show, popUp and the custom calls all pass
     * this same instance.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * It is set as the content view so every WebView added by webView() is attached to a window,
     * and popUp anchors its popups on it.
     */
    private val root = FrameLayout(activity).also { activity.setContentView(it) }

    /** What a ShowInAppCallback heard, in order, as "event:code". */
    private class Heard : ShowInAppCallback() {
        /**
         * The test thread iterates this list while callbacks append to it, and the copy-on-write
         * list lets those reads run without a ConcurrentModificationException.
         */
        val events = CopyOnWriteArrayList<String>()
        /**
         * Holds only the latest list passed to didFormError. It stays null until a form fails
         * validation.
         */
        var formErrors: List<InAppErrorModel>? = null
        /**
         * Records entries such as "success:welcome". A null inApp or schema gives "success:null".
         */
        private fun hear(event: String, inApp: InApp?) { events += event + ":" + inApp?.schema?.code }
        override fun onSuccess(inApp: InApp?) = hear("success", inApp)
        /**
         * Tests wait on "load:<code>", so the idInApp passed here is matched against the campaign
         * code.
         */
        override fun onLoad(idInApp: String?, webView: WebView?) { events += "load:$idInApp" }
        override fun onFail(idInApp: String?, webView: WebView?, message: String?) { events += "fail:$idInApp" }
        override fun didClicked() { events += "clicked" }
        override fun didClickOut(inApp: InApp?, error: InAppErrorModel?) = hear("clickOut", inApp)
        override fun didDismissForever(inApp: InApp?, error: InAppErrorModel?) = hear("dismissForever", inApp)
        override fun didExpired(inApp: InApp?, error: InAppErrorModel?) = hear("expired", inApp)
        override fun didShowManyTimes(inApp: InApp?, error: InAppErrorModel?) = hear("showManyTimes", inApp)
        /**
         * Form errors are kept apart from events, so a failed submit adds no entry to events.
         */
        override fun didFormError(inApp: InApp?, error: ArrayList<InAppErrorModel>?) { formErrors = error }
        override fun didFormSubmit(inApp: InApp?) = hear("formSubmit", inApp)
        /**
         * timeInApp is part of the entry, and the welcome test expects "timeFinished:welcome:10".
         */
        override fun onShowTimeFinished(idInApp: String?, webView: WebView?, timeInApp: Int) { events += "timeFinished:$idInApp:$timeInApp" }
    }

    /**
     * Points the in-app API at the stub's /v2 base. intentActionDisabled decides whether a
     * campaign click starts an activity, as the click test checks.
     */
    private fun config(intentActionDisabled: Boolean = false) = InAppConfiguration.Builder(appKey)
        .setUrlInAppApi(stub.url() + "/v2").setIntentActionDisabled(intentActionDisabled).build()

    /**
     * Each call makes a fresh WebView, attaches it under root and runs the successful page-load
     * callbacks straight away.
     */
    private fun webView() = WebView(activity).also {
        root.addView(it)
        shadowOf(it).performSuccessfulPageLoadClientCallbacks()
    }

    /**
     * Returns the HTML the SDK last passed to loadDataWithBaseURL. It is null when nothing was
     * drawn, as with an expired campaign.
     */
    private fun WebView.html(): String? = shadowOf(this).lastLoadDataWithBaseURL?.data

    /**
     * Returns the JavaScript bridge registered under "InAppOblazoInterface". Tests call its
     * onClick and submit the way the page would.
     */
    private fun WebView.page() = shadowOf(this).getJavascriptInterface("InAppOblazoInterface") as WebAppInterface

    /**
     * Counts only recorded requests that equal call exactly, such as "GET /v2/application".
     */
    private fun sent(call: String) = stub.calls.count { it == call }

    /**
     * Snapshots with toList before filtering. It matches by endpoint suffix, such as
     * "/event/print", and by numeric inAppId, so events of other campaigns are ignored.
     */
    private fun events(endpoint: String, inAppId: Int) =
        stub.events.toList().filter { it.optString("endpoint").endsWith(endpoint) && it.optInt("inAppId") == inAppId }

    /**
     * Polls for up to ten seconds and idles the main looper between checks so posted callbacks
     * run. The final assertTrue checks condition once more, so a condition met right at the
     * deadline still passes, and a failure reads "no <what>".
     */
    private fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("no $what", condition())
    }

    /** Oblazo.showInApp, waiting until the callback heard `wait`. */
    private fun show(code: String, web: WebView = webView(), configuration: InAppConfiguration = config(),
                     wait: String = "load:$code"): Heard = Heard().also { heard ->
        Oblazo.showInApp(activity, configuration, code, web, heard)
        // The default "load:<code>" waits for the page to load. Callers pass an entry such as
        // "expired:old-offer" when the campaign should be refused instead.
        until(wait) { wait in heard.events }
    }

    /**
     * Returns Robolectric's most recently shown PopupWindow for the application, or null if none
     * has been shown.
     */
    private fun latestPopUp(): PopupWindow? = shadowOf(context as Application).latestPopupWindow

    /** Oblazo.showPopUp, waiting until a new popup's WebView holds the page. */
    private fun popUp(code: String, close: ImageButton?, disabled: Boolean, heard: Heard = Heard()): PopupWindow {
        // Remembered so that a popup left by an earlier call is not mistaken for the new one.
        val before = latestPopUp()
        Oblazo.showPopUp(activity, config(), root, code, close, disabled, heard)
        // Waits for a different popup whose content ViewGroup holds a WebView with HTML at index
        // 0. The close button, when there is one, sits at index 1.
        until("popup $code") { latestPopUp().let { it !== before && ((it!!.contentView as ViewGroup).getChildAt(0) as WebView).html() != null } }
        return latestPopUp()!!
    }

    /**
     * Folds both outcomes into one value: an InApp on success, an ErrorModel on failure. Tests
     * tell them apart with is and as.
     */
    private fun inApp(done: (Any?) -> Unit) = object : InAppCallback(context) {
        override fun onSuccess(inApp: InApp) = done(inApp)
        override fun onFail(error: ErrorModel?) = done(error)
    }

    /**
     * Returns whatever the callback handed to await: an InApp or an ErrorModel.
     */
    private fun custom(code: String) = await<Any?> { Oblazo.showCustomInApp(activity, config(), code, inApp(it)) }

    @Test
    fun showInAppReadsConfigAudiencesAndCampaignThenDrawsIt() {
        val deviceId = initDevice()
        // Tracks three request counters, for configuration, audiences and the welcome campaign.
        // The lambda is evaluated again after each show.
        val calls = { listOf(sent("GET /v2/application"), sent("GET /v2/inapp/device/audiences"), sent(CAMPAIGN + "welcome")) }
        val before = calls()
        val registered = sent("POST /v1/device")
        val web = webView()
        val heard = show("welcome", web)
        // The first show sent each of the three requests exactly once.
        assertEquals(before.map { it + 1 }, calls())
        // Showing a campaign does not register a second device when initDevice already registered
        // one.
        assertEquals("the device Oblazo.init registered is kept", registered, sent("POST /v1/device"))
        val html = web.html()!!
        // No "{{" left in the HTML means every template value was filled in.
        assertTrue(html.contains("Hello friend") && html.contains("Thanks for installing the app") && !html.contains("{{"))
        assertTrue(shadowOf(web).getJavascriptInterface("InAppOblazoInterface") is WebAppInterface)
        // The print event is sent asynchronously, so the test polls until one with this device's
        // id arrives.
        until("print event") { events("/event/print", 101).any { it.optString("deviceId") == deviceId } }
        val looper = shadowOf(Looper.getMainLooper())
        // Advancing the main looper clock by 9 s and then by 1 s shows that the show-time callback
        // fires at 10 s, not before, and reports timeInApp 10.
        looper.idleFor(Duration.ofSeconds(9))
        assertFalse("timeFinished:welcome:10" in heard.events)
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue("timeFinished:welcome:10" in heard.events)
        // the cached configuration and audiences and the stored campaign serve the second show
        val again = webView()
        // This overload takes no configuration and relies on the one stored by the first show.
        Oblazo.showInApp(activity, "welcome", again, Heard())
        until("second show") { again.html()?.contains("Hello friend") == true }
        // The counts are unchanged, so the second show sent no request for configuration,
        // audiences or campaign.
        assertEquals(before.map { it + 1 }, calls())
    }

    @Test
    fun inAppAloneRegistersTheDeviceOnce() {
        // Without initDevice, this baseline counts registrations before any in-app call.
        val registered = sent("POST /v1/device")
        show("welcome")
        val deviceId = { CorePreferenceUtils.getDeviceId(context) }
        // The id is read lazily because it is stored only once the SDK has registered the device.
        until("print event of a registered device") { events("/event/print", 101).any { it.optString("deviceId") == deviceId() } }
        assertTrue(stub.devices.containsKey(deviceId()))
        show("welcome")
        // Lets pending background work finish before the registrations are counted.
        settle()
        // Two shows led to exactly one device registration.
        assertEquals(registered + 1, sent("POST /v1/device"))
    }

    @Test
    fun filtersRefuseExpiredAndOverShownCampaigns() {
        val web = webView()
        // For an expired campaign, the callback hears "expired" and the WebView stays empty.
        show("old-offer", web, wait = "expired:old-offer")
        assertNull(web.html())
        // Three shows of welcome succeed, and the fourth is refused with showManyTimes and no
        // success.
        repeat(3) { show("welcome") }
        val fourth = show("welcome", wait = "showManyTimes:welcome")
        assertFalse(fourth.events.any { it.startsWith("success") })
        // a stored campaign with no expiry date passes, and so does such an entry of the shown list
        // kept in preferences, where an expired entry is dropped
        val campaigns = stub.seed.getJSONObject("inapp").getJSONArray("campaigns")
        // Campaign 1 of the seed is newsletter, id 102. Removing its expiredDate lets it pass both
        // custom calls, and finally restores the date.
        val date = campaigns.getJSONObject(1).remove("expiredDate")
        try { repeat(2) { assertTrue(custom("newsletter") is InApp) } } finally { campaigns.getJSONObject(1).put("expiredDate", date) }
        val undated = JSONObject(campaigns.getJSONObject(1).toString()).apply { remove("expiredDate") }
        // Writes the shown list straight into preferences as a JSON array of campaign strings:
        // old-offer (seed index 3, id 104) and the undated newsletter.
        InAppPreferenceUtils.setInAppWasShown(context, JSONArray().put(campaigns.getJSONObject(3).toString()).put(undated.toString()).toString())
        val heard = Heard()
        // inAppWasGot looks each id up in that stored list and reports through the callback: 104
        // as expired and 102 as success.
        InAppFilterUtils.inAppWasGot(context, "104", heard)
        InAppFilterUtils.inAppWasGot(context, "102", heard)
        assertEquals(listOf("expired:old-offer", "success:newsletter"), heard.events)
        // After the two checks, only 102 is left in the stored list, because the expired entry was
        // dropped.
        assertEquals(listOf(102), JSONArray(InAppPreferenceUtils.getInAppWasShown(context)).let { a -> (0 until a.length()).map { InApp(a.getString(it)).inAppId } })
    }

    @Test
    fun audiencesUnchangedAnswerAndTable() {
        var heard: Any? = null
        InAppAudienceResponse(context, object : InAppAudienceCallback(context) {
            override fun onSuccess(audience: InAppAudience) { heard = audience }
            override fun onFail(error: ErrorModel?) { heard = error }
        }).processData(HttpURLConnection.HTTP_NOT_MODIFIED, "Not Modified", null)
        assertTrue(heard is InAppAudience)
        // Uses an in-memory database (null path) created with the audience table, separate from
        // any database the SDK opens itself.
        val db = SQLiteDatabase.create(null).apply { execSQL(AudienceSchema.AUDIENCE_TABLE_CREATE) }
        val dao = AudienceDao(context, db)
        // saveAudiences returns true, and getAudiences reads the same single audience back.
        assertTrue(dao.saveAudiences(InAppAudience(JSONObject().put("audiences", JSONArray().put("sports-fans")))))
        assertEquals(listOf("sports-fans"), dao.getAudiences()!!.audiences)
    }

    @Test
    fun freshApplicationConfigClearsStoredCampaigns() {
        val application = stub.seed.getJSONObject("application")
        val inapp = application.getJSONObject("inapp")
        application.put("serviceSyncTime", 0) // every call reads the configuration again
        try {
            // The first calls store both campaigns; the counts are taken afterwards.
            custom("welcome"); custom("newsletter")
            val welcome = sent(CAMPAIGN + "welcome")
            val newsletter = sent(CAMPAIGN + "newsletter")
            // A clearCacheList entry for inAppId 101 drops only the stored welcome campaign.
            inapp.put("clearCacheList", JSONArray().put(JSONObject().put("inAppId", 101).put("version", 2)))
            // The refetched welcome starts over with timesShowed 0, while newsletter is still
            // served from the store.
            assertEquals(0, (custom("welcome") as InApp).inAppShow.timesShowed)
            custom("newsletter")
            assertEquals(listOf(welcome + 1, newsletter), listOf(sent(CAMPAIGN + "welcome"), sent(CAMPAIGN + "newsletter")))
            // clearCacheAll drops every stored campaign, so newsletter is requested once more.
            inapp.put("clearCacheList", JSONArray()).put("clearCacheAll", true)
            custom("newsletter")
            assertEquals(newsletter + 1, sent(CAMPAIGN + "newsletter"))
        } finally {
            // Restores the seed values so the configuration is cached again.
            application.put("serviceSyncTime", 1)
            inapp.put("clearCacheList", JSONArray()).put("clearCacheAll", false)
        }
    }

    @Test
    fun showMultipleInAppShowsEachInItsWebView() {
        // Shows old-offer first so it is stored, and expired, before showMultipleInApp runs.
        show("old-offer", wait = "expired:old-offer") // now stored, and expired
        val views = List(4) { webView() }
        val codes = arrayListOf("welcome", "newsletter", "old-offer", "welcome")
        val heard = Heard()
        // codes is passed as is, and the SDK takes entries off it as it goes, as the assertion
        // after the sleep shows.
        Oblazo.showMultipleInApp(activity, config(), codes, ArrayList(views), heard)
        until("first loaded") { "load:welcome" in heard.events }
        Thread.sleep(300) // newsletter's answer waits on the main looper, and so does the rest
        assertEquals(listOf("old-offer", "welcome"), codes)
        // an expired one is reported and the queue goes on
        until("last loaded") { heard.events.count { it == "load:welcome" } == 2 }
        // Outcomes arrive in the order of codes, and the expired entry does not stop the rest of
        // the queue.
        assertEquals(listOf("success:welcome", "success:newsletter", "expired:old-offer", "success:welcome"),
            heard.events.filter { it.startsWith("success") || it.startsWith("expired") })
        assertTrue(views[0].html()!!.contains("Hello friend"))
        assertTrue(views[1].html()!!.contains("Join our newsletter, friend"))
        // The expired campaign leaves its WebView empty.
        assertNull(views[2].html())
        val third = webView()
        val none = Heard()
        // With one code for two views, no callback fires and nothing is drawn within a second.
        Oblazo.showMultipleInApp(activity, arrayListOf("welcome"), arrayListOf(third, webView()), none)
        settle(1000)
        assertTrue(none.events.isEmpty())
        assertNull(third.html())
    }

    @Test
    fun popUpShowsOverTheViewWithItsCloseButton() {
        val close = ImageButton(activity)
        val heard = Heard()
        // Passes a caller-supplied close button with the close icon enabled.
        val popup = popUp("welcome", close, false, heard)
        assertTrue(popup.isShowing)
        val frame = popup.contentView as ViewGroup
        assertTrue((frame.getChildAt(0) as WebView).html()!!.contains("Hello friend"))
        // The given button becomes the second child of the popup's content.
        assertSame(close, frame.getChildAt(1))
        // The click dismisses the popup and reports dismissForever, after which welcome is
        // refused.
        close.performClick()
        assertFalse(popup.isShowing)
        assertTrue("dismissForever:welcome" in heard.events)
        val again = Heard()
        // This overload takes the view first and no configuration. It is refused without a new
        // popup, so latestPopUp is still the old one.
        Oblazo.showPopUp(root, activity, "welcome", again)
        until("refusal") { "dismissForever:welcome" in again.events }
        assertSame(popup, latestPopUp())
        // without a given button the SDK draws its own; closeIconDisabled leaves none
        val own = popUp("newsletter", null, false)
        (own.contentView as ViewGroup).getChildAt(1).apply { assertEquals("close", contentDescription) }.performClick()
        assertFalse(own.isShowing)
        // With closeIconDisabled, the content holds only the WebView.
        assertEquals(1, (popUp("newsletter", null, true).contentView as ViewGroup).childCount)
    }

    @Test
    fun customInAppAndInAppGetGiveTheCampaign() {
        // no configuration can be read with an unknown or a blank app key: the callback hears it
        for (key in listOf("no-such-key", "")) {
            val configuration = InAppConfiguration.Builder(key).setUrlInAppApi(stub.url() + "/v2").build()
            // Both an unknown key and a blank key end in an ErrorModel instead of a campaign.
            assertTrue(await<Any?> { Oblazo.showCustomInApp(activity, configuration, "welcome", inApp(it)) } is ErrorModel)
        }
        val before = sent(CAMPAIGN + "welcome")
        val inApp = custom("welcome") as InApp
        // The customData name "friend" is the value behind the drawn "Hello friend".
        assertEquals(listOf(101, "friend"), listOf(inApp.inAppId, inApp.customData!!["name"]))
        assertEquals("welcome", (custom("welcome") as InApp).schema.code)
        // The second custom call is served from the store: one campaign request for two calls.
        assertEquals(before + 1, sent(CAMPAIGN + "welcome"))
        // inAppGet takes only a context and uses the stored configuration.
        assertEquals(102, (await<Any?> { Oblazo.inAppGet(context, "newsletter", inApp(it)) } as InApp).inAppId)
        // an unknown code reaches the error callbacks
        assertTrue((custom("nope") as ErrorModel).descriptionMessage!!.contains("nope"))
        assertTrue((await<Any?> { Oblazo.inAppGet(context, "nope", inApp(it)) } as ErrorModel).descriptionMessage!!.contains("nope"))
        // showInApp reports an unknown code through onFail.
        show("nope", wait = "fail:nope")
    }

    @Test
    fun campaignClickStartsIntentSendsClickAndCountsIt() {
        val deviceId = initDevice()
        // The default activity is given as a class name; it is what an "app" action opens.
        Oblazo.setDefaultActivity(context, "com.oblazo.example.ExampleActivity")
        val web = webView()
        val heard = show("newsletter", web, config(intentActionDisabled = true))
        // The click payload the page would post: action id 2 of type app.
        val click = """{"action":{"id":2,"type":"app"}}"""
        web.page().onClick(click)
        // With intent actions disabled, no activity starts, yet the click is still counted below.
        assertNull(shadowOf(activity).nextStartedActivity)
        // Replaces the stored configuration, and the same WebView's bridge uses it on the next
        // click.
        InAppOblazo.setConfiguration(context, config(intentActionDisabled = false))
        web.page().onClick(click)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.oblazo.example.ExampleActivity", intent.component!!.className)
        // The started intent carries the campaign code as an extra.
        assertEquals("newsletter", intent.getStringExtra(InAppSendStatistics.EXTRA_INAPP_CODE))
        assertEquals(2, heard.events.count { it == "clicked" })
        // Both clicks sent a click event with actionId 2 for this device.
        until("click events") { events("/event/click", 102).count { it.optString("deviceId") == deviceId && it.optInt("actionId") == 2 } == 2 }
        // After a click, newsletter is refused with clickOut.
        show("newsletter", wait = "clickOut:newsletter")
    }

    @Test
    fun formIsCheckedThenSentWithCustomerValues() {
        initDevice()
        InAppOblazo.logIn(context, "user-form")
        // logIn stores an external id, which is used below to find this user's form event and
        // customer record.
        val externalCode = CorePreferenceUtils.getExternalId(context)!!
        val web = webView()
        val heard = show("newsletter", web)
        // Declares email with no required key, which the expected errors below treat as required,
        // and age as an optional number.
        val form = """{"fields":[{"name":"email","type":"email"},{"name":"age","type":"number","required":false}]}"""
        // The third argument holds the values that end up on the customer record, as the
        // customerField check shows.
        web.page().submit(form, """{"email":"","age":"ten"}""", """{"email":""}""")
        // Errors come in field order. The empty email is reported, and "ten" fails the number type
        // even though age is optional.
        assertEquals(listOf(InAppErrorCode.INAPP_FORM_FIELD_IS_EMPTY to "email", InAppErrorCode.INAPP_FORM_TYPE_NOT_CORRECT to "age"),
            heard.formErrors!!.map { it.errorCode to it.descriptionMessage })
        // Failed validation does not lead to didFormSubmit.
        assertFalse("formSubmit:newsletter" in heard.events)
        web.page().submit(form, """{"email":"ana@example.org","age":"30"}""", """{"email":"ana@example.org"}""")
        assertTrue("formSubmit:newsletter" in heard.events)
        // Filters form events of newsletter (102) by this user's external code.
        val sent = { events("/event/form", 102).filter { it.optString("externalCode") == externalCode } }
        until("form event") { sent().isNotEmpty() }
        assertEquals(listOf("ana@example.org"), sent().map { it.getJSONObject("fields").getString("email") })
        // The customer update can arrive after the form event, so it is polled separately.
        until("customer field") { customerField(externalCode, "email") == "ana@example.org" }
    }

    /** A field of the customer as the stub's customer API holds it. */
    private fun customerField(customerId: String, name: String): String? =
        (URL(stub.url() + "/v1/customer/field?fieldNames=$name&customerId=" + URLEncoder.encode(customerId, "UTF-8"))
            .openConnection() as HttpURLConnection).run {
            // Set before responseCode is read, because reading it sends the request.
            setRequestProperty("appKey", appKey)
            if (responseCode != HttpURLConnection.HTTP_OK) null else JSONObject(inputStream.reader().readText()).getJSONObject("fields").optString(name, null)
        }

    @Test
    fun inAppTopicsAreKeptOnTheDevice() {
        // Forwards either the comma-joined topic codes or an InAppErrorModel to done.
        fun topics(done: (Any?) -> Unit) = object : InAppTopicCallback() {
            override fun onSuccess(topicCodes: String) = done(topicCodes)
            override fun onError(error: InAppErrorModel) = done(error)
        }
        // The duplicate "promos" is kept once, and codes come back comma-joined in first-seen
        // order.
        assertEquals("promos,tips", await<Any?> { InAppOblazo.topicsSubscribe(context, arrayOf("promos", "tips", "promos"), topics(it)) })
        // Topic objects work too: the new "beta" is appended and the existing "tips" is not
        // repeated.
        assertEquals("promos,tips,beta", await<Any?> { InAppOblazo.topicsSubscribe(context, arrayOf(InAppTopic("beta"), InAppTopic("tips")), topics(it)) })
        // Unsubscribing accepts codes or Topic objects and removes only those named.
        assertEquals("promos,beta", await<Any?> { InAppOblazo.topicsUnsubscribe(context, arrayOf("tips"), topics(it)) })
        assertEquals("beta", await<Any?> { InAppOblazo.topicsUnsubscribe(context, arrayOf(InAppTopic("promos")), topics(it)) })
        val list = await<Any?> { done ->
            InAppOblazo.topicsList(context, object : InAppTopicListCallback(context) {
                override fun onSuccess(topics: ArrayList<InAppTopic>?) = done(topics)
                override fun onFail(error: ErrorModel?) = done(error)
            })
        } as List<*>
        // The listed topics match what the subscribe and unsubscribe calls left on the device.
        assertEquals(listOf("beta"), list.map { (it as InAppTopic).code })
    }

    @Test
    fun inAppLogInSignsRequestsAndLogOutClearsIt() {
        // Stores the stub configuration before logIn.
        InAppOblazo.setConfiguration(context, config())
        InAppOblazo.logIn(context, "user-signed")
        val code = CorePreferenceUtils.getExternalId(context)
        // The external id is the HMAC-SHA256 of the user id keyed with the app key, not the raw
        // id.
        assertEquals(DeviceUtils.hMac(context, "HmacSHA256", appKey, "user-signed"), code)
        show("welcome")
        // The print event sent after log-in carries that external code.
        until("print event with the code") { events("/event/print", 101).any { it.optString("externalCode") == code } }
        InAppOblazo.logOut(context)
        // After logOut, no external id is stored.
        assertNull(CorePreferenceUtils.getExternalId(context))
    }

    private companion object {
        /**
         * Request prefix for campaign fetches; the campaign code follows it.
         */
        const val CAMPAIGN = "GET /v2/inapp/campaign/"
    }
}
