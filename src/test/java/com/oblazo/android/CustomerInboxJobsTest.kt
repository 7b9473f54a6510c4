/*
 * Drives the customer and inbox calls of Oblazo against the stub server and checks both the
 * callback answers and what the stub recorded. Each callback helper passes a success or a failure
 * as one value to done. As the casts below use it, await then gives back either the model or an
 * ErrorModel, and errorOf narrows that to its error code. sent counts recorded calls, so a test
 * can prove that a refused call never left the device. Most tests first register a device through
 * initDevice, and register adds a logIn when a user is named.
 */
package com.oblazo.android

import com.oblazo.android.commons.models.Channel
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.customer.callbacks.CustomerCallback
import com.oblazo.android.customer.callbacks.CustomerFieldCallback
import com.oblazo.android.customer.models.Customer
import com.oblazo.android.inbox.Inbox
import com.oblazo.android.inbox.callbacks.InboxCallback
import com.oblazo.android.inbox.callbacks.InboxCountersCallback
import com.oblazo.android.inbox.models.InboxCounters
import com.oblazo.android.inbox.models.InboxPage
import com.oblazo.android.inbox.models.InboxStatus
import com.oblazo.android.push.Configuration
import com.oblazo.android.push.callbacks.DeviceCallback
import com.oblazo.android.push.models.Device

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Customer and inbox jobs from Oblazo's public calls against the stub server, and
 * the storing of the remote configuration.
 */
class CustomerInboxJobsTest : StubTest() {

    /**
     * Success and failure both reach done, so the caller tells them apart by type: a Customer or
     * an ErrorModel.
     */
    private fun customer(done: (Any?) -> Unit) = object : CustomerCallback() {
        override fun onSuccess(customer: Customer?) = done(customer)
        override fun onFail(error: ErrorModel?) = done(error)
    }

    private fun fields(done: (Any?) -> Unit) = object : CustomerFieldCallback() {
        override fun onSuccess(fields: Map<String, Any?>) = done(fields)
        override fun onFail(error: ErrorModel?) = done(error)
    }

    private fun inbox(done: (Any?) -> Unit) = object : InboxCallback() {
        override fun onSuccess(inbox: InboxPage) = done(inbox)
        override fun onFail(error: ErrorModel?) = done(error)
    }

    private fun counters(done: (Any?) -> Unit) = object : InboxCountersCallback() {
        override fun onSuccess(counters: InboxCounters) = done(counters)
        override fun onFail(error: ErrorModel?) = done(error)
    }

    /**
     * The cast throws a ClassCastException when the call succeeded, so any test using errorOf also
     * asserts that the call failed.
     */
    private fun errorOf(call: ((Any?) -> Unit) -> Unit) = (await(call) as ErrorModel).errorCode

    /**
     * Matches by substring, so "/inbox/" counts every inbox endpoint. Tests compare counts before
     * and after a call to show that nothing was sent.
     */
    private fun sent(path: String) = stub.calls.count { it.contains(path) }

    /** Registers the device, then logs the user in when one is given. */
    private fun register(user: String?): String {
        val deviceId = initDevice()
        // Checks that the registration reached the stub, so the customer calls that follow have a
        // device to act on.
        assertTrue(stub.devices.containsKey(deviceId))
        // The logIn answer is waited for but not checked. A failed logIn only shows up in the
        // caller's later assertions.
        if (user != null) await<Any?> { done ->
            Oblazo.logIn(context, user, object : DeviceCallback(context) {
                override fun onSuccess(device: Device) = done(device)
                override fun onFail(error: ErrorModel?) = done(error)
            })
        }
        return deviceId
    }

    @Test
    fun customerFieldsAreSetReadAndDeleted() {
        val deviceId = register("ana")
        val set = await<Any?> { Oblazo.assignOrUpdateValueToCustomerFields(context, JSONObject().put("name", "Ana").put("points", 5), customer(it)) } as Customer
        // The customer id is the external id stored on this device, and field values come back
        // with the types they were sent with.
        assertEquals(CorePreferenceUtils.getExternalId(context), set.customerId)
        assertEquals(mapOf("name" to "Ana", "points" to 5), set.fields)
        // A requested field that was never set comes back with a null value instead of being left
        // out.
        assertEquals(mapOf("name" to "Ana", "city" to null), await<Any?> { Oblazo.getCustomerInformation(context, arrayListOf("name", "city"), fields(it)) })
        await<Any?> { Oblazo.deleteValuesFromCustomerFields(context, arrayListOf("points"), customer(it)) }
        // An empty list of names returns every stored field, and only name is left after points
        // was deleted.
        assertEquals(mapOf("name" to "Ana"), await<Any?> { Oblazo.getCustomerInformation(context, arrayListOf(), fields(it)) })
        val read = await<Any?> { Oblazo.getCustomer(context, customer(it)) } as Customer
        assertEquals(mapOf("name" to "Ana"), read.fields)
        assertEquals(deviceId, read.deviceId)
    }

    @Test
    fun linkAndUnlinkHoldTheChannelOnTheStub() {
        val deviceId = initDevice()
        // Linking writes the stored external id to the device's externalCode on the stub, and the
        // customer lists the linked channel.
        val linked = await<Any?> { Oblazo.link(context, "bea", Channel.PUSH, customer(it)) } as Customer
        val code = CorePreferenceUtils.getExternalId(context)
        assertEquals(code, stub.devices[deviceId]!!.getString("externalCode"))
        assertEquals(listOf(code, deviceId, listOf(Channel.PUSH)), listOf(linked.customerId, linked.deviceId, linked.channels))
        val unlinked = await<Any?> { Oblazo.unlink(context, Channel.PUSH, customer(it)) } as Customer
        // Unlinking keeps the customer id but drops the device and every channel, and it clears
        // externalCode on the stub.
        assertEquals(listOf(code, null, emptyList<Channel>()), listOf(unlinked.customerId, unlinked.deviceId, unlinked.channels))
        assertTrue(stub.devices[deviceId]!!.isNull("externalCode"))
        // Channel.NONE: the logIn is made, the link is not asked for and the callback hears nothing.
        val links = sent("/customer/link")
        var heard = false
        // The callback only sets a flag and nothing waits on it, so the loop below polls the stub
        // instead.
        Oblazo.link(context, "bea", Channel.NONE, customer { heard = true })
        // Makes up to 100 checks, each followed by settle(100), until the logIn sets externalCode
        // again. Once the code is set, each remaining pass skips the pause.
        for (i in 1..100) if (stub.devices[deviceId]!!.isNull("externalCode")) settle(100)
        // A final settle gives a late link call or callback time to arrive before the negative
        // checks.
        settle()
        assertEquals(code, stub.devices[deviceId]!!.getString("externalCode"))
        assertEquals(links, sent("/customer/link"))
        assertFalse(heard)
    }

    @Test
    fun customerJourneyEventReachesTheStub() {
        register("carla")
        // Any Customer answer counts as success. The event's fields are checked on what the stub
        // received.
        val answer = await<Any?> { Oblazo.sendCustomerCustomEvent(context, "purchase", JSONObject().put("amount", 3), customer(it)) }
        assertTrue(answer is Customer)
        // Takes the latest journey event, so any earlier events recorded in the same run do not
        // matter.
        val event = stub.events.last { it.optString("endpoint") == "/v1/event/journey" }
        assertEquals(CorePreferenceUtils.getExternalId(context), event.getString("externalCode"))
        assertEquals("purchase", event.getString("eventType"))
        assertEquals(3, event.getJSONObject("customData").getInt("amount"))
    }

    @Test
    fun inboxPageAndCountersComeFromTheSeed() {
        initDevice()
        val plain = await<Any?> { Oblazo.getInbox(context, inbox(it)) } as InboxPage
        // The seed's three notifications come newest first, on a single page of the default size
        // 10.
        assertEquals(listOf("n3", "n2", "n1"), plain.notifications.map { it.id })
        assertEquals(listOf(1, 10, 3, 1), listOf(plain.page, plain.pageSize, plain.count, plain.pages))
        val statuses = arrayOf(InboxStatus.SENT, InboxStatus.READ, InboxStatus.DELETED)
        // Page 2 with a page size of 1, between two dates and over three statuses. Two
        // notifications match, which gives two pages, and the second page holds n3.
        val page = await<Any?> { Oblazo.getInbox(context, 2, 1, "2024-01-15", "2024-03-20", statuses, inbox(it)) } as InboxPage
        assertEquals(listOf("n3"), page.notifications.map { it.id })
        assertEquals(listOf(2, 1, 2, 2), listOf(page.page, page.pageSize, page.count, page.pages))
        val count = await<Any?> { Oblazo.getMessagesCount(context, counters(it)) } as InboxCounters
        // Six values: total 3 and unread 2, then the count for each of the four statuses in
        // declaration order, each 1.
        assertEquals(listOf(3, 2, 1, 1, 1, 1), listOf(count.total, count.unread) + InboxStatus.values().map { count.byStatus[it] })
    }

    @Test
    fun inboxOwnerFollowsTheAuthMode() {
        val remote = stub.seed.getJSONObject("application").getJSONObject("configuration")
        remote.put("inboxAuthMode", Inbox.AUTH_MODE_USER)
        // The seed is changed only for this init. The finally block puts it back to deviceId mode
        // even if init throws.
        try { initDevice() } finally { remote.put("inboxAuthMode", "deviceId") }
        // The inbox is the user's: with nobody logged in there is no owner and nothing is sent.
        val inboxCalls = sent("/inbox/")
        // In user auth mode with nobody logged in, getInbox fails with GENERAL_ERROR and no inbox
        // call is recorded.
        assertEquals(ErrorCode.GENERAL_ERROR, errorOf { Oblazo.getInbox(context, inbox(it)) })
        assertEquals(inboxCalls, sent("/inbox/"))
        register("dora")
        // After the logIn there is an owner, and the seed's three messages are counted.
        assertEquals(3, (await<Any?> { Oblazo.getMessagesCount(context, counters(it)) } as InboxCounters).total)
    }

    @Test
    fun callsWithoutAppKeyOrDeviceIdAreNotSent() {
        // Every call is checked in two states: first with nothing stored, then with only the app
        // key and URLs stored.
        val calls = listOf<((Any?) -> Unit) -> Unit>(
            { Oblazo.getCustomer(context, customer(it)) },
            { Oblazo.getCustomerInformation(context, arrayListOf("name"), fields(it)) },
            { Oblazo.assignOrUpdateValueToCustomerFields(context, JSONObject().put("name", "x"), customer(it)) },
            { Oblazo.deleteValuesFromCustomerFields(context, arrayListOf("name"), customer(it)) },
            { Oblazo.getInbox(context, inbox(it)) },
            { Oblazo.getMessagesCount(context, counters(it)) })
        val before = sent("/customer") + sent("/inbox/")
        // With nothing stored, each call fails with APPKEY_BAD_REQUEST.
        calls.forEach { assertEquals(ErrorCode.APPKEY_BAD_REQUEST, errorOf(it)) }
        // The app key and URLs stored as init stores them first, before any device is registered.
        configuration().build().updateConfiguration(context)
        // With the app key stored but no device id, each call fails with GENERAL_ERROR instead.
        calls.forEach { assertEquals(ErrorCode.GENERAL_ERROR, errorOf(it)) }
        // Neither round sent any customer or inbox request to the stub.
        assertEquals(before, sent("/customer") + sent("/inbox/"))
    }

    @Test
    fun failedRequestsReachTheCallbacks() {
        initDevice()
        // An event without custom data, an unlink of CHAT and an unreadable start date each reach
        // the callback as API_PARAMETER_MISSING.
        assertEquals(ErrorCode.API_PARAMETER_MISSING, errorOf { Oblazo.sendCustomerCustomEvent(context, "purchase", JSONObject(), customer(it)) })
        assertEquals(ErrorCode.API_PARAMETER_MISSING, errorOf { Oblazo.unlink(context, Channel.CHAT, customer(it)) })
        assertEquals(ErrorCode.API_PARAMETER_MISSING, errorOf { Oblazo.getInbox(context, 1, 10, "yesterday", null, null, inbox(it)) })
    }

    @Test
    fun remoteConfigurationIsStoredOnlyWhenForced() {
        // Copies the seed through its text, so the changes below leave the stub's own seed
        // untouched.
        val remote = JSONObject(stub.seed.getJSONObject("application").toString())
        remote.getJSONObject("configuration").put("inboxAuthMode", Inbox.AUTH_MODE_USER).put("locationEnabled", true)
        // With the force flag false, nothing from the remote configuration is stored, not even the
        // maintenance window.
        Configuration(remote).updateConfiguration(context, false)
        assertNull(CorePreferenceUtils.getInboxAuthMode(context))
        assertNull(CorePreferenceUtils.getMaintenanceStart(context))
        // With the force flag true, the auth mode, the seed's maintenance window and the location
        // and in-app flags are all stored.
        Configuration(remote).updateConfiguration(context, true)
        assertEquals(Inbox.AUTH_MODE_USER, CorePreferenceUtils.getInboxAuthMode(context))
        assertEquals(listOf("01:00", "05:00"), listOf(CorePreferenceUtils.getMaintenanceStart(context), CorePreferenceUtils.getMaintenanceEnd(context)))
        assertTrue(CorePreferenceUtils.getLocationEnabled(context))
        assertTrue(CorePreferenceUtils.isInAppConfigurationEnabled(context))
    }
}
