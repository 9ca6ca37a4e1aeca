/*
 * A FragmentActivity that fades in and out and publishes itself through the companion's
 * currentActivity. It forwards creation and back presses to a static ActivityCallback. That
 * callback must be set through setActivityCallback before onCreate runs, or onCreated is never
 * delivered.
 */
package `in`.juspay.hyper_sdk_flutter

import android.os.Bundle
import android.support.v4.app.FragmentActivity

class HyperProcessActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        currentActivity = this
        activityCallback?.onCreated(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared only if this instance is still current, so a newer instance created before this
        // one is destroyed keeps its reference.
        if (currentActivity == this)
          currentActivity = null
    }

    override fun onBackPressed() {
        // A callback that returns true consumes the back press; a null callback or a false result
        // falls through to the default handling.
        if (activityCallback?.onBackPressed() == true) return

        super.onBackPressed()
    }

    companion object {
        private var activityCallback: ActivityCallback? = null
        var currentActivity: FragmentActivity? = null
            private set

        fun setActivityCallback(callback: ActivityCallback?) {
            activityCallback = callback
        }
    }
}
