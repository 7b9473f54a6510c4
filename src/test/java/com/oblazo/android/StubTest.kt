package com.oblazo.android

import android.content.Context
import android.os.Looper

import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.push.Configuration
import com.oblazo.android.push.callbacks.InitCallBack
import com.oblazo.android.push.models.Device
import com.oblazo.android.push.models.Permission
import com.oblazo.stub.AndroidKeyStoreProvider
import com.oblazo.stub.StubServer

import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Host's part for the tests: the stub server on a free port, the AndroidKeyStore stand-in, and a
 * wait that runs the main looper until a callback answered.
 */
@RunWith(RobolectricTestRunner::class)
abstract class StubTest {

    companion object {
        /**
         * One server per test class, started before its first test and stopped after its last.
         */
        lateinit var stub: StubServer

        @JvmStatic
        @BeforeClass
        fun startStub() {
            stub = StubServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stopStub() {
            stub.stop()
        }
    }

    /**
     * Installs the AndroidKeyStore provider when the test instance is built, before any test runs;
     * install() does nothing if the provider is already there.
     */
    val context: Context = RuntimeEnvironment.getApplication().also { AndroidKeyStoreProvider.install() }

    val appKey: String get() = stub.seed.getString("appKey")

    /**
     * The configuration that points the SDK at the stub.
     */
    fun configuration(appKey: String? = this.appKey): Configuration.Builder =
        Configuration.Builder(appKey, "sender-id")
            .setUrlDeviceApi(stub.url() + "/v1")
            .setUrlInboxApi(stub.url() + "/inbox")

    /**
     * Registers the device through Oblazo.init with the stub's configuration; returns its id.
     */
    fun initDevice(): String {
        // A device or an error both end the wait, so an init failure shows only at the !! below.
        await<Any?> { done ->
            Oblazo.init(context, configuration().build(), object : InitCallBack() {
                override fun onOblazoInitialized(permissions: Array<Permission>, device: Device) = done(device)
                override fun onNewUserRegistered(device: Device) = done(device)
                override fun onErrorInitialized(error: ErrorModel?) = done(error)
            })
        }
        return CorePreferenceUtils.getDeviceId(context)!!
    }

    /**
     * Starts the call, then runs the main looper until it answered (10 s at most).
     */
    fun <T> await(call: ((T) -> Unit) -> Unit): T {
        // NONE marks "no answer yet", so a callback that answers null still ends the wait.
        var result: Any? = NONE
        call { result = it }
        val end = System.currentTimeMillis() + 10000
        while (result === NONE && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper so callbacks posted there are delivered;
            // the sleep lets other threads answer.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // After 10 s with no answer this throws IllegalStateException("no answer").
        check(result !== NONE) { "no answer" }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Runs the main looper for a while, for calls that answer nothing.
     */
    fun settle(millis: Long = 500) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private object NONE
}
