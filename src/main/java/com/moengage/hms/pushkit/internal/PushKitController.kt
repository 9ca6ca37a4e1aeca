/*
 * Decides on app open whether to register for Huawei push. It checks the registration flag in the
 * SDK config, then whether Huawei Mobile Services is available, then the stored push opt-out. Only
 * then does it queue RegisterForTokenWork on the TaskManager and record "HMS_PUSH" as the push
 * service. A token that arrives later goes through processPushToken, which submits a
 * TokenProcessingTask. Pushes passed to onNonMoEngagePushReceived are handed to the main thread.
 */
package com.moengage.hms.pushkit.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.huawei.hms.api.HuaweiApiAvailability
import com.huawei.hms.push.RemoteMessage
import com.moengage.core.SdkConfig
import com.moengage.core.internal.executor.TaskManager
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.storage.StorageProvider
import com.moengage.core.internal.utils.MoEUtils

internal object PushKitController {

    private const val tag = "PushKit_3.0.0_PushKitController"

    fun onAppOpen(context: Context) {
        // Called only for its log output; the returned version string is discarded here.
        getEMUIVersion()
        // Each guard returns early, so the token request and the push-service write happen only
        // when all three checks pass.
        if(!SdkConfig.getConfig().push.pushKit.isRegistrationEnabled) {
            return
        }
        if(!isHuaweiMobileServicesAvailable(context)) {
            return
        }
        if(StorageProvider.getRepository(context = context, sdkConfig = SdkConfig.getConfig()).devicePreferences.isPushOptedOut) {
            Logger.w("$tag onAppOpen() : Push notification opted out. Cannot register for push.")
            return
        }

        registerForToken(context)

        val repository =
                Injection.getRepository(context = context)

        // Recorded right after the token request is queued, without waiting for that work to
        // produce a token.
        repository.setPushService("HMS_PUSH")
    }

    private fun registerForToken(context: Context) {
        val work1 = RegisterForTokenWork(context)
        TaskManager.getInstance().execute(work1)
    }

    fun isHuaweiDevice(): Boolean {
        return MoEUtils.deviceManufacturer() == "HUAWEI"
    }

    fun onNonMoEngagePushReceived(remoteMessage: RemoteMessage) {
        // Posted to the main looper, so NonMoEngagePushRunnable runs on the UI thread whichever
        // thread delivered the message.
        Handler(Looper.getMainLooper()).post(NonMoEngagePushRunnable(remoteMessage = remoteMessage))
    }

    private fun isHuaweiMobileServicesAvailable(context: Context): Boolean {
        var responseCode: Int
        try {
            responseCode = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context)
        }
        catch (e: Exception) {
            Logger.e("$tag isHuaweiMobileServicesAvailable() : Exception: ", e)
            // A thrown exception is mapped to -1 so it counts as unavailable, since only a
            // response code of exactly 0 returns true.
            responseCode = -1
        }
        Logger.d("$tag isHuaweiMobileServicesAvailable : responseCode: $responseCode")
        if (responseCode == 0) {
            return true
        }
        return false
    }

    // Reads the EMUI version from the hidden SystemProperties class via reflection.
    private fun getEMUIVersion(): String {
        var emui = ""
        try {
            val classLoader = javaClass.classLoader ?: return ""
            val c = classLoader.loadClass("android.os.SystemProperties")
            val m = c.getMethod("get", String::class.java)
            // The Class object is passed as receiver, which is ignored because get is static; a
            // missing method or a failed cast lands in the catch and leaves emui as "".
            emui = m.invoke(c, "ro.build.version.emui") as String
        } catch (e: Exception) {
            Logger.e("$tag getEMUIVersion() : ", e)
        }
        Logger.d("$tag getEMUIVersion() : version: $emui")
        return emui
    }

    fun processPushToken(token: String, registeredBy: String, context: Context) {

        Logger.v("$tag processPushToken() : Will process token.")
        // Wraps the token in a TokenProcessingTask, which hands it on to
        // TokenHandler.processPushToken.
        TaskManager.getInstance()
            .submit(TokenProcessingTask(context = context, token = token, registeredBy = registeredBy))
    }
}
