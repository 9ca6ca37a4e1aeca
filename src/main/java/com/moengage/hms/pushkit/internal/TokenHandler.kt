/*
 * Saves a push token and propagates it only when it differs from the stored one. An empty token is
 * dropped. A changed token is saved, registered through the dispatcher's deviceAddManager, and
 * posted to listeners on the main thread.
 */
package com.moengage.hms.pushkit.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.moengage.core.internal.MoEDispatcher
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.utils.MoEUtils

internal object TokenHandler {

    private const val tag = "PushKit_3.0.0_TokenHandler"

    fun processPushToken(token: String, registeredBy: String, context: Context) {

        if(MoEUtils.isEmptyString(token)) {
            return
        }

        Logger.v("$tag processPushToken() : Token: $token registered by: $registeredBy")

        val repository =
                Injection.getRepository(context)

        val savedToken = repository.pushToken

        // Example: with "a" saved, an incoming "a" does nothing, while an incoming "b" is saved,
        // registered and announced.
        val isTokenUpdateRequired = (token != savedToken)

        Logger.v("$tag processPushToken() : " +
                        "Token Update Required: $isTokenUpdateRequired " +
                        "\n Current Token: $token " +
                        "\n Saved Token: $savedToken")

        if(isTokenUpdateRequired) {
            repository.savePushToken(token)
            MoEDispatcher.getInstance(context).deviceAddManager.registerOemPushToken(context)
            notifyListeners(token)
        }
    }

    private fun notifyListeners(token: String) {
        // Listeners run on the main thread even though this is reached from a background task.
        Handler(Looper.getMainLooper()).post(NotifyListenersRunnable(token = token))
    }
}
