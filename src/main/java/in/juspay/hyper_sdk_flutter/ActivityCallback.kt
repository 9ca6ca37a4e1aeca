package `in`.juspay.hyper_sdk_flutter

import android.support.v4.app.FragmentActivity

/** What the host of HyperProcessActivity is told: the activity is up, and a back press it may consume. */
interface ActivityCallback {
    fun onCreated(activity: FragmentActivity)

    fun onBackPressed(): Boolean
}
