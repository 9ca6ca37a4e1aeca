/*
 * Runs TokenHandler.processPushToken as an SDK task tagged PUSHKIT_TOKEN_PROCESSOR and marked
 * non-synchronous, so PushKitController can hand a token off instead of processing it inline.
 */
package com.moengage.hms.pushkit.internal

import android.content.Context
import com.moengage.core.internal.executor.SDKTask
import com.moengage.core.internal.executor.TaskResult
import com.moengage.core.internal.logger.Logger

internal class TokenProcessingTask(context: Context, private val token: String, private val registeredBy: String):SDKTask(context) {

    private val tag = "PushKit_3.0.0_TokenProcessingTask"

    override fun execute(): TaskResult {
        try {
            Logger.v("$tag execute() : Processing Push Token")
            TokenHandler.processPushToken(token = token, registeredBy = registeredBy, context = context)
            Logger.v("$tag execute() : Task Completed")
        } catch (e: Exception) {
            Logger.e("$tag execute() : ", e)
        }
        return taskResult
    }

    override fun getTaskTag(): String {
        return "PUSHKIT_TOKEN_PROCESSOR"
    }

    override fun isSynchronous(): Boolean {
        return false
    }
}
