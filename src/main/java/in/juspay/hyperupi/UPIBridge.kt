/*
 * Exposes SIM, SMS, network, location, phone-number-hint, Play Integrity, credential-library and
 * sound functions to JavaScript in a webview through @JavascriptInterface methods. Replies come
 * back either as return values or as strings handed to callbackInvoker under the caller's callback
 * name. Integrity tokens need prepareIntegrityTokenProvider to succeed before
 * requestIntegrityToken, because the provider sits in the companion object and is shared by all
 * instances. The phone hint is a two-step flow: getPhoneNumber launches the picker and stores a
 * callback, and onActivityResult later passes the parsed number into it. SMS sending and
 * credential calls are delegated to UPIUtils and CLUtils, and reset callbacks registered by SMS
 * sends are queued until reset() drains them.
 */
package `in`.juspay.hyperupi

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.StandardIntegrityManager
import `in`.juspay.hyper.bridge.HyperBridge
import `in`.juspay.hyper.core.BridgeComponents
import `in`.juspay.hyper.core.ExecutorManager
import `in`.juspay.hyper.core.JuspayLogger
import org.json.JSONObject
import java.util.LinkedList
import java.util.Locale
import java.util.Queue

/**
 * A HyperBridge subclass; bridgeComponents supplies the context, callback invoker, tracker and
 * fragment hooks that these methods use for replies, logging and launching activities.
 */
class UPIBridge(bridgeComponents: BridgeComponents) : HyperBridge(bridgeComponents) {

    companion object {
        private const val LOG_TAG = "UPIBridge"
        /**
         * Matched in onActivityResult to pick out the phone hint result from other activity
         * results; a result arriving under any other code is not treated as a hint result.
         */
        private const val REQUEST_CODE_PHONE_NUMBER_HINT = 1001 // this will be used as unique for PN Activity result

        // Play sound const
        private const val BEEP_VOLUME = 0.10f

        /**
         * Held in the companion object, so one provider is shared by every UPIBridge instance in
         * the process; it stays null until a prepareIntegrityTokenProvider call succeeds.
         */
        private var integrityTokenProvider: StandardIntegrityManager.StandardIntegrityTokenProvider? = null
    }

    // Initialize UPI and CL utils
    private val upiInterface = UPIUtils(bridgeComponents)
    /**
     * Both helpers are built from the same bridgeComponents at construction; SIM, SMS and device
     * queries go to upiInterface and the CL section calls go to clInterface.
     */
    private val clInterface = CLUtils(bridgeComponents)

    /**
     * Links the asynchronous hint flow: getPhoneNumber stores an implementation, and
     * onActivityResult calls one of its two methods for each matching result.
     */
    interface PhoneNumberRetrievedCallback {
        // Called when a phone number is successfully retrieved
        fun onPhoneNumberRetrieved(phoneNumber: String)

        // Called when phone number retrieval fails
        fun onPhoneNumberRetrievalFailed(errorMessage: String)
    }

    /**
     * Needs a provider from an earlier successful prepareIntegrityTokenProvider; the reply is a
     * JSON string carrying either success with the token or error with a code, sent later from the
     * task listeners.
     */
    @JavascriptInterface
    fun requestIntegrityToken(requestHash: String, callback: String) {
        try {
            // Without a prepared provider it replies at once with INTEGRITY_TOKEN_PROVIDER_NULL
            // and sends no request.
            if (integrityTokenProvider == null) {
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                    callback,
                    "{\"error\":\"true\",\"data\":\"INTEGRITY_TOKEN_PROVIDER_NULL\"}"
                )
                return
            }

            // requestHash is passed through unchanged; the token arrives through the Task
            // listeners below, not as the result of this call.
            val integrityTokenResponse = integrityTokenProvider?.request(
                StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                    .setRequestHash(requestHash)
                    .build()
            )

            // The token is placed in the JSON data field; the success and error flags are the
            // string "true", not JSON booleans.
            integrityTokenResponse?.addOnSuccessListener { response ->
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                    callback, "{\"success\":\"true\",\"data\":\"${response.token()}\"}"
                )
            }?.addOnFailureListener { exception ->
                bridgeComponents.trackerInterface.trackAndLogException(
                    "IntegrityCheck",
                    "action",
                    "system",
                    "util",
                    "Integrity Token request failed: ${exception.message}",
                    exception
                )
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                    callback,
                    "{\"error\":\"true\",\"data\":\"INTEGRITY_TOKEN_GENERATION_FAILED\"}"
                )
            }
        } catch (e: Exception) {
            // Exceptions thrown synchronously, such as while building the request, get the same
            // code as an asynchronous failure, so the webview sees no difference between them.
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                callback,
                "{\"error\":\"true\",\"data\":\"INTEGRITY_TOKEN_GENERATION_FAILED\"}"
            )
        }
    }

    /**
     * Must run and report success before requestIntegrityToken can return tokens.
     */
    @JavascriptInterface
    fun prepareIntegrityTokenProvider(cloudProjectNumber: String, callback: String) {
        try {
            // A missing, non-numeric or zero project number is rejected
            val numericCloudProjectNumber = cloudProjectNumber.toLongOrNull()
            // Examples: "abc" gives null and "0" gives 0L, so both are rejected with
            // INVALID_CLOUD_PROJECT_NUMBER; "123" becomes 123L and continues, and a negative value
            // such as "-5" also passes this check.
            if (numericCloudProjectNumber == null || numericCloudProjectNumber == 0L) {
                bridgeComponents.trackerInterface.trackAndLogException(
                    "IntegrityCheck",
                    "action",
                    "system",
                    "util",
                    "Invalid cloud project number: $cloudProjectNumber",
                    IllegalArgumentException("Invalid cloud project number: $cloudProjectNumber")
                )
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                    callback,
                    "{\"error\":\"true\",\"data\":\"INVALID_CLOUD_PROJECT_NUMBER\"}"
                )
                return
            }

            // A new StandardIntegrityManager is created on each call, and the provider is
            // delivered only through the success listener.
            val integrityTokenRequest = IntegrityManagerFactory.createStandard(bridgeComponents.context).prepareIntegrityToken(
                StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                    .setCloudProjectNumber(numericCloudProjectNumber)
                    .build()
            )

            integrityTokenRequest
                .addOnSuccessListener { integrityTokenProviderTemp ->
                    integrityTokenProvider = integrityTokenProviderTemp
                    // The provider is stored before the webview is told, so a
                    // requestIntegrityToken sent in response to this reply finds it set; a later
                    // successful call replaces it.
                    bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                        callback,
                        "{\"success\":\"true\"}"
                    )
                }
                .addOnFailureListener { exception ->
                    bridgeComponents.trackerInterface.trackAndLogException(
                        "IntegrityCheck",
                        "action",
                        "system",
                        "util",
                        "Failed to prepare Integrity Token: ${exception.message}",
                        exception
                    )
                    // On failure the field is left untouched, so any provider from an earlier
                    // successful call stays usable.
                    bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                        callback,
                        "{\"error\":\"true\",\"data\":\"INTEGRITY_TOKEN_PROVIDER_FAILED\"}"
                    )
                }
        } catch (e: Exception) {
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                callback,
                "{\"error\":\"true\",\"data\":\"INTEGRITY_TOKEN_PROVIDER_FAILED\"}"
            )
        }
    }

    // Store the callback instance
    private var phoneNumberCallback: PhoneNumberRetrievedCallback? = null

    // Function to get phone number using GMS API
    private fun getPhoneNumber(callback: PhoneNumberRetrievedCallback) {
        // Only the latest callback is kept; if a second request starts before the first result
        // returns, onActivityResult reports to the second one only.
        phoneNumberCallback = callback // Store the callback

        val request = GetPhoneNumberHintIntentRequest.builder().build()
        // Asks Google Identity for a PendingIntent for the phone number hint picker; the number
        // itself arrives later through onActivityResult, not here.
        val phoneNumberHintIntent = Identity.getSignInClient(bridgeComponents.context).getPhoneNumberHintIntent(request)
        phoneNumberHintIntent
            .addOnSuccessListener{ intent: PendingIntent ->
                try {
                    // Launched through fragmentHooks with REQUEST_CODE_PHONE_NUMBER_HINT so the
                    // result is routed back to onActivityResult; no fill-in intent, flags or
                    // options are given.
                    bridgeComponents.fragmentHooks.startIntentSenderForResult(
                        intent.intentSender,
                        REQUEST_CODE_PHONE_NUMBER_HINT,
                        null, 0, 0, 0, null)
                } catch (e: IntentSender.SendIntentException) {
                    bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "action", "system", "util", "Google intent Exception : ", e)
                    // Failures before the picker opens go straight to the caller's callback with
                    // GOOGLE_INTENT_FAILURE, the same code the failure listener below uses.
                    callback.onPhoneNumberRetrievalFailed("GOOGLE_INTENT_FAILURE")
                }
            }
            .addOnFailureListener { e: Exception ->
                bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "action", "system", "util", "Phone Number Hint request failed : ", e)
                callback.onPhoneNumberRetrievalFailed("GOOGLE_INTENT_FAILURE") // Notify failure via callback
            }
    }

    /**
     * function which will implicitly invoke, whenever an event occurs by the onActivityResult
     *
     * @param requestCode   the request code of intent call
     * @param resultCode    the resultcode for an intent
     * @param data          the intent data containing the info.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns true only for the hint request code, marking the result as handled here; any
        // other code returns false and is left alone.
        if (requestCode == REQUEST_CODE_PHONE_NUMBER_HINT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    // Extract the phone number from the result
                    val result = Identity.getSignInClient(bridgeComponents.context).getPhoneNumberFromIntent(data)
                    // Strips non-digits, then uses the number if it has exactly ten digits,
                    // otherwise its last ten. Example: "+44 20 7946 0000" becomes 442079460000 (12
                    // digits) and yields 2079460000; "12345" has fewer than ten, so
                    // INVALID_PHONE_NUMBER is sent.
                    result.replace("[^0-9]".toRegex(), "")
                        .let { phoneNumber ->
                            val number = phoneNumber.takeIf { it.length == 10 }
                                ?: phoneNumber.takeLast(10).takeIf { it.length == 10 }
                            number?.let {
                                phoneNumberCallback?.onPhoneNumberRetrieved(it)
                            } ?: phoneNumberCallback?.onPhoneNumberRetrievalFailed("INVALID_PHONE_NUMBER")
                        }
                } catch (e: Exception) {
                    // Any exception while reading the intent is reported as ACTIVITY_FAILURE.
                    bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "action", "system", "util", "onActivityResult exception : ", e)
                    phoneNumberCallback?.onPhoneNumberRetrievalFailed("ACTIVITY_FAILURE")
                }
            } else {
                // Any non-OK result code, such as the user dismissing the picker, or a null data
                // intent is reported as BACKPRESSED.
                bridgeComponents.trackerInterface.trackAction("system","debug", "cl_eligibility", "ResultCode", "Result code didn't match or data is null")
                phoneNumberCallback?.onPhoneNumberRetrievalFailed("BACKPRESSED")
            }
            return true
        }
        return false
    }

    /**
     * Adapts the callback interface for the webview: success sends the bare digits rather than
     * JSON, while failure sends a JSON object with error and the code, so the receiver must handle
     * both shapes.
     */
    @JavascriptInterface
    fun startPhoneNumberHint(callback: String) {
        getPhoneNumber(object : PhoneNumberRetrievedCallback {
            override fun onPhoneNumberRetrieved(phoneNumber: String) {
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                    callback, phoneNumber
                )
            }

            override fun onPhoneNumberRetrievalFailed(errorMessage: String) {
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                    callback,
                    "{\"error\":\"true\",\"data\":\"%s\"}".format(errorMessage)
                )
            }
        })
    }

    /**
     * Drains resetCallbackQueue in FIFO order, removing each entry and calling its reset once; on
     * an empty queue it does nothing.
     */
    override fun reset() {
        while (resetCallbackQueue.peek() != null)
            resetCallbackQueue.poll()?.reset()
    }

    /**
     * Filled only through the OnRegisterCallback given to upiInterface.sendSms and emptied only by
     * reset().
     */
    private val resetCallbackQueue: Queue<ResetCallback> = LinkedList()

    /* ---------------------------- NPCI Exposed Methods --------------------------- */

    @JavascriptInterface
    fun isSimSupport(): Boolean {
        // Both SIM checks are answered by SimUtils from the app context alone.
        return SimUtils.isSimSupport(bridgeComponents.context)
    }

    @JavascriptInterface
    fun isDualSIM(): Boolean {
        return SimUtils.isDualSim(bridgeComponents.context)
    }

    @JavascriptInterface
    fun sendSMS(
        simSlot: String?,
        mobileNumber: String?,
        token: String?,
        callback: String?
    ) {
        // Single-number form: wraps mobileNumber in a one-element array and fixes tries at "1"; a
        // null number is dropped by the null filter below, which leaves an empty array.
        sendSMS(simSlot, arrayOf(mobileNumber), token, "1", callback)
    }

    @JavascriptInterface
    fun sendSMS(
        simSlot: String?,
        mobileNumbersInput: Array<String?>?,
        token: String?,
        tries: String?,
        callback: String?
    ) {
        // Defaults: a null simSlot becomes "0", a null tries becomes "1", and a null or all-null
        // number array becomes empty; slot and tries are passed on as strings.
        upiInterface.sendSms(
            simSlot ?: "0",
            (mobileNumbersInput?.filterNotNull() ?: emptyList()).toTypedArray(),
            token,
            tries ?: "1",
            callback,
            // Registered reset callbacks are queued and run on reset()
            OnRegisterCallback { resetCallbackQueue.add(it) }
        )
    }

    @JavascriptInterface
    fun getDeviceDetails(): String {
        // Returns the device details string Base64-encoded with NO_WRAP, so the result has no line
        // breaks.
        return Base64.encodeToString(upiInterface.deviceDetails.toByteArray(), Base64.NO_WRAP)
    }

    @JavascriptInterface
    fun getLocationDetails(callback: String) {
        // Runs on a background thread so the location and geocoder calls don't hold up the caller;
        // the result always comes back through the callback, never as a return value.
        ExecutorManager.runOnBackgroundThread {
            val deviceDetails = JSONObject()
            try {
                // Defaults are written first so every path, including the exception path, still
                // sends lat, long, addr and error; only a found location overwrites them and sets
                // error to false.
                deviceDetails.put("lat", "00.000000")
                deviceDetails.put("long", "00.000000")
                deviceDetails.put("addr", "DEFAULT")
                deviceDetails.put("error", true)
                if (ActivityCompat.checkSelfPermission(
                        bridgeComponents.context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val locationManager = bridgeComponents.context.getSystemService(
                        LocationManager::class.java
                    )
                    val isGPSEnabled = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    val isNetworkEnabled = locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    // GPS is preferred: when it is enabled its last known fix is used, otherwise
                    // the network provider's fix; only the cached fix is read and no new update is
                    // requested.
                    if (isGPSEnabled!! || isNetworkEnabled!!) {
                        val location =
                            if (isGPSEnabled) locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER) else locationManager?.getLastKnownLocation(
                                LocationManager.NETWORK_PROVIDER
                            )
                        if (null != location) {
                            val addr = fetchAddress(bridgeComponents.context, location)
                            // Coordinates are written with six decimals, so a latitude of
                            // 12.3456789 becomes 12.345679.
                            deviceDetails.put("lat", "%.6f".format(location.latitude))
                            deviceDetails.put("long", "%.6f".format(location.longitude))
                            deviceDetails.put("addr", addr)
                            deviceDetails.put("error", false)
                        } else {
                            deviceDetails.put("errorMsg", "Could not fetch location")
                        }
                    } else {
                        deviceDetails.put("errorMsg", "GPS and Network unavailable")
                    }
                } else {
                    deviceDetails.put("errorMsg", "No location permission given")
                }
            } catch (e: Exception) {
                bridgeComponents.trackerInterface.trackAndLogException(
                    LOG_TAG,
                    "action",
                    "system",
                    "upi_utils",
                    "Get Geocode Exception",
                    e
                )
                // The exception message becomes errorMsg, and the JSON is still sent to the
                // callback below.
                deviceDetails.put("errorMsg", e.message)
            }
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(callback, deviceDetails.toString())
        }
    }

    /**
     * Returns the first address line of the first geocoder match, or DEFAULT when there is no
     * result or the lookup throws; the exception is logged, not passed on.
     */
    private fun fetchAddress(context: Context, location: Location): String {
        return try {
            Geocoder(context, Locale.getDefault())
                .getFromLocation(location.latitude, location.longitude, 1)
                ?.get(0)?.getAddressLine(0) ?: "DEFAULT"
        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(
                LOG_TAG,
                "action",
                "system",
                "upi_utils",
                "FetchAddress Exception",
                e
            )
            "DEFAULT"
        }
    }

    @JavascriptInterface
    fun getSIMOperators(): String {
        // Same NO_WRAP Base64 encoding as getDeviceDetails, applied to the SIM operators string
        // from UPIUtils.
        return Base64.encodeToString(upiInterface.simOperators?.toByteArray(), Base64.NO_WRAP)
    }

    @JavascriptInterface
    fun isAirplaneModeOn(): Boolean {
        return upiInterface.isAirplaneModeOn()
    }

    @JavascriptInterface
    fun isSimActive(index: Int): Boolean {
        return upiInterface.isSimActive(index)
    }

    /**
     * permission!! turns a null name into a NullPointerException; the caller in this class passes
     * a constant.
     */
    private fun isPermissionGranted(permission: String?): Boolean {
        return ContextCompat.checkSelfPermission(
            bridgeComponents.context, permission!!
        ) == PackageManager.PERMISSION_GRANTED
    }

    @JavascriptInterface
    fun checkConnection(): String {
        val context = bridgeComponents.context
        val connectivityManager = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
        val telephonyManager = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)

        // Checks run top-down and the first match wins: a missing ConnectivityManager, then a
        // missing ACCESS_NETWORK_STATE permission, then no active network, and only after that is
        // the network type read.
        return when {
            connectivityManager == null -> "NETWORK_UNAVAILABLE"
            // Placed before any activeNetworkInfo read because that call requires this permission.
            !isPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE) -> "NETWORK_PERMISSION_DENIED"
            connectivityManager.activeNetworkInfo == null -> "NETWORK_UNAVAILABLE"
            // On Wi-Fi, mobile data is also checked. Example: Wi-Fi active, data on and airplane
            // mode off gives MOBILE_DATA_AND_WIFI, while the same setup with airplane mode on
            // gives WIFI.
            connectivityManager.activeNetworkInfo!!.type == ConnectivityManager.TYPE_WIFI -> {
                // AIRPLANE_MODE_ON is 0 when off, and 0 is also the default when the setting is
                // missing.
                val isAirplaneModeOFF = Settings.Global.getInt(
                    context.contentResolver,
                    Settings.Global.AIRPLANE_MODE_ON,
                    0
                ) == 0

                // A missing TelephonyManager counts as data disabled in both branches, since null
                // never equals SIM_STATE_READY.
                val isMobileDataEnabled =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Use isDataEnabled() for API 29 and above
                        telephonyManager?.isDataEnabled ?: false
                    } else {
                        // Keep using MOBILE_DATA for older versions
                        telephonyManager?.simState == TelephonyManager.SIM_STATE_READY &&
                                (Settings.Global.getInt(context.contentResolver, "mobile_data", 1) == 1)
                    }

                if (isMobileDataEnabled && isAirplaneModeOFF) {
                    "MOBILE_DATA_AND_WIFI"
                } else {
                    "WIFI"
                }
            }

            // A mobile connection gives MOBILE_DATA; any other type, such as Ethernet, falls
            // through to NETWORK_UNAVAILABLE.
            connectivityManager.activeNetworkInfo!!.type == ConnectivityManager.TYPE_MOBILE -> "MOBILE_DATA"
            else -> "NETWORK_UNAVAILABLE"
        }
    }

    /* ------------------------- CL Exposed Methods --------------------------  */
    @JavascriptInterface
    fun populateHMAC(
        appId: String?,
        mobile: String?,
        token: String?,
        deviceId: String?
    ): String? {
        // The methods from here through getCLVersion only forward their arguments unchanged to
        // clInterface and return what it returns; none of them checks or alters input itself.
        return clInterface.populateHMAC(appId, mobile, token, deviceId)
    }

    @JavascriptInterface
    fun generateTrustCred(trust: String?, token: String?): String? {
        return clInterface.generateTrustCred(trust, token)
    }

    @JavascriptInterface
    fun generateRandom(): String? {
        return clInterface.generateRandom()
    }

    @JavascriptInterface
    fun decodeNPCIXmlKeys(npciXmlKeys: String?): String? {
        return clInterface.decodeNPCIXmlKeys(npciXmlKeys)
    }

    @JavascriptInterface
    fun getChallenge(type: String?, deviceId: String?, callback: String?) {
        return clInterface.getChallenge(type, deviceId, callback)
    }

    @JavascriptInterface
    fun registerApp(
        appName: String?,
        mobileNumber: String?,
        deviceId: String?,
        hmac: String?,
        callback: String?
    ) {
        return clInterface.registerApp(appName, mobileNumber, deviceId, hmac, callback)
    }

    @JavascriptInterface
    fun getCredentials(
        keyCode: String?,
        listKeyPayload: String?,
        credAllowed: String?,
        configuration: String?,
        salt: String?,
        payInfo: String?,
        trust: String?,
        languagePref: String?,
        callback: String?
    ) {
        return clInterface.getCredentials(
            keyCode,
            listKeyPayload,
            credAllowed,
            configuration,
            salt,
            payInfo,
            trust,
            languagePref,
            callback
        )
    }

    @JavascriptInterface
    fun isUpiLiteSupported(callback: String?) {
        return clInterface.isUpiLiteSupported(callback)
    }

    @JavascriptInterface
    fun isUpiLiteBound(
        mobileNumber: String?,
        deviceId: String?,
        accountReferenceId: String?,
        callback: String?
    ) {
        return clInterface.isUpiLiteBound(mobileNumber, deviceId, accountReferenceId, callback)
    }

    @JavascriptInterface
    fun unBindDevice(
        mobileNumber: String?,
        deviceId: String?,
        accountReferenceId: String?,
        callback: String?
    ) {
        return clInterface.unBindDevice(mobileNumber, deviceId, accountReferenceId, callback)
    }

    @JavascriptInterface
    fun registerUPILiteOnboarding(
        mobileNumber: String?,
        deviceId: String?,
        accountReferenceId: String?,
        xmlPayload: String?,
        callback: String?
    ) {
        return clInterface.registerUPILiteOnboarding(
            mobileNumber,
            deviceId,
            accountReferenceId,
            xmlPayload,
            callback
        )
    }

    @JavascriptInterface
    fun registerUPILiteState(
        mobileNumber: String?,
        deviceId: String?,
        accountReferenceId: String?,
        riskParams: String?,
        callback: String?
    ) {
        return clInterface.registerUPILiteState(mobileNumber, deviceId, accountReferenceId, riskParams, callback)
    }

    @JavascriptInterface
    fun getUPILiteBalance(
        mobileNumber: String?,
        deviceId: String?,
        accountReferenceId: String?,
        callback: String?
    ) {
        return clInterface.getUPILiteBalance(mobileNumber, deviceId, accountReferenceId, callback)
    }

    @JavascriptInterface
    fun unbindNPCICL(callback: String) {
        clInterface.unbindNPCICL(callback)
    }

    @JavascriptInterface
    fun getCLVersion(): String {
        // Reads the clVersion property of CLUtils at the time of the call.
        return clInterface.clVersion
    }

    @JavascriptInterface
    fun checkCLLibrary(): Boolean {
        // Loads three classes by name; if any one is absent, Class.forName throws
        // ClassNotFoundException, which is logged and tracked, and the method returns false.
        try {
            Class.forName("org.npci.upi.security.services.CLRemoteResultReceiver")
            Class.forName("org.npci.upi.security.services.CLServices")
            Class.forName("org.npci.upi.security.services.ServiceConnectionStatusNotifier")
            return true
        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(
                LOG_TAG,
                "action",
                "system",
                "cl_eligibility",
                "Inapp Eligibility Exception",
                e
            )
            bridgeComponents.trackerInterface.trackAction("system","debug", "cl_eligibility", "Inapp Eligibility", "False : CL Dependencies are missing.")
            return false
        }
    }


    @JavascriptInterface
    fun playSound(sound: String?, callback: String?) {
        // A null sound name gets an error reply whose data is Base64-encoded, unlike the plain
        // codes used in the other error replies here; no player is created. The callback is used
        // only for this reply.
        if (null == sound) {
            JuspayLogger.d(LOG_TAG, "sound is null, returning.")
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                callback,
                "{\"error\":\"true\",\"data\":\"%s\"}".format(
                    Base64.encodeToString(
                        "sound NOT PROVIDED".toByteArray(), Base64.NO_WRAP
                    )
                )
            )
            return
        }
        // Each call creates its own MediaPlayer, which is released by the completion listener, the
        // error listener or the catch block below.
        val player = MediaPlayer()
        player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        player.setOnCompletionListener { mp: MediaPlayer ->
            mp.stop()
            mp.release()
        }
        // Returning true marks the error as handled, so the completion listener is not called
        // afterwards.
        player.setOnErrorListener { mp: MediaPlayer, what: Int, extra: Int ->
            Log.w(LOG_TAG, "Failed to play sound $what, $extra")
            bridgeComponents.trackerInterface.trackAction("system", "error", "play_audio", "Failed to play sound","$what, $extra")
            mp.stop()
            mp.release()
            true
        }
        try {
            // sound is a path inside the app's assets, and openFd only works for assets stored
            // uncompressed; use closes the descriptor once setDataSource has taken its offset and
            // length.
            bridgeComponents.context.resources.assets.openFd(sound).use { assetFd ->
                player.setDataSource(
                    assetFd.fileDescriptor,
                    assetFd.startOffset,
                    assetFd.length
                )
            }
            // BEEP_VOLUME scales both the left and right channels to 0.10 of full volume.
            player.setVolume(BEEP_VOLUME, BEEP_VOLUME)
            // prepare blocks until the local asset is ready, and start is called only after it
            // returns.
            player.prepare()
            player.start()
        } catch (e: Exception) {
            Log.w(LOG_TAG, e)
            bridgeComponents.trackerInterface.trackAndLogException(
                LOG_TAG,
                "action",
                "system",
                "play_audio",
                "PlaySound Exception",
                e
            )
            // On any setup failure the player is released here; nothing is sent to the callback on
            // this path or on success.
            player.release()
        }
    }
}
