/*
 * Drives an activity that hosts the vogoSdk SDK. On creation it obtains a VogoSdkProvider,
 * registers local broadcast receivers for analytics and sign-in, boots the SDK and, on a fresh
 * start, opens it with a URL. Analytics broadcasts are sorted by action and passed to
 * AnalyticsService, and a signed-in broadcast passes the FCM token to the SDK. On API 33 and above
 * it requests notification permission, and after a denial it shows either a rationale dialog or a
 * settings dialog. vogoSdk must be assigned by initVogoSdk before any boot, open or test call, and
 * both receivers are removed in onDestroy.
 */
package `in`.braderel.lite

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.talmetec.AnalyticsService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

import `in`.braderel.lite.databinding.ActivityMainBinding
import `in`.braderel.sdk.model.ChaloStationApiResult
import `in`.braderel.sdk.model.VendorData
import `in`.braderel.sdk.vanderInterface.VogoSdk
import `in`.braderel.sdk.vanderInterface.VogoSdkProvider

import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    /**
     * Passed as the first VendorData field each time bootVogoSDK runs; as a public var it can be
     * changed before a later boot.
     */
    var vendorName = "base_vogo_android"
    /**
     * Assigned by initVogoSdk as the first step of onCreate; reading it earlier throws
     * UninitializedPropertyAccessException, so that call must stay first.
     */
    lateinit var vogoSdk: VogoSdkProvider

    /**
     * Holds the latest grant state: true below API 33 or when the permission is already held,
     * otherwise whatever the launcher last reported.
     */
    private var hasNotificationPermissionGranted = false
    /**
     * Registered as a field initializer so it exists before the activity reaches STARTED, as
     * registerForActivityResult requires; the rationale dialog launches this same instance, so its
     * result comes back to this callback.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        hasNotificationPermissionGranted = isGranted
        // On denial, shouldShowRequestPermissionRationale picks the dialog: true after an ordinary
        // denial, false once the system will no longer prompt, in which case only app settings can
        // grant it.
        if (!isGranted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // POST_NOTIFICATIONS exists only from API 33, so a denial on older levels shows
                // nothing; this check also covers the M check above it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        showNotificationPermissionRationale()
                    } else {
                        showSettingsDialog()
                    }
                }
            }
        } else {
            Toast.makeText(applicationContext, "notification permission granted", Toast.LENGTH_SHORT)
            .show()
        }
    }


    /**
     * Order matters: vogoSdk is set before any SDK call, and on a fresh start the SDK is booted
     * twice, once inside openVogoSDK and again by the last line.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)

        //initialisation of sdk
        initVogoSdk()
        initBranch()
        registerBranchReceiver()
        registerClevertapReceiver()
        registerClevertapEventReceiver()
        registerUserSignedInReceiver()

        //open vogo sdk on a fresh start
        if (savedInstanceState == null) {
            openVogoSDK()
        }

        setContentView(binding.root)

        //asking for notification permission for sdk & app
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && checkSelfPermission(
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The result arrives later in the launcher callback; until then
            // hasNotificationPermissionGranted stays false.
            notificationPermissionLauncher.launch(
                Manifest.permission.POST_NOTIFICATIONS
            )
        } else {
            hasNotificationPermissionGranted = true
        }

        //boot sdk
        binding.mainScreenBootBtn.setOnClickListener {
            // onResume sets this button to GONE each time the activity resumes, so it cannot be
            // tapped while hidden.
            bootVogoSDK()
        }

        //open vogo sdk's home page with custom url (if any)
        binding.mainScreenOpenBtn.setOnClickListener {
            openVogoSDK()
        }

        //finish the app
        binding.mainScreenShutDownBtn.setOnClickListener {
            finishAffinity()
        }

        //chaloToken Api Testing
        binding.chaloTest.setOnClickListener{
            // Each tap starts a new coroutine on Dispatchers.IO in a fresh CoroutineScope; results
            // are only logged, never shown in the UI.
            CoroutineScope(Dispatchers.IO).launch{
                 onChaloTokenReceived()
            }
        }

        binding.nearbyApi.setOnClickListener {
            CoroutineScope(Dispatchers.IO).launch{
                callNearbyApi()
            }
        }

        binding.vogoStationList.setOnClickListener {
            CoroutineScope(Dispatchers.IO).launch{
                // A single stop id is sent, and only the Success branch reads stationList.
                val stationStops = listOf<String>("UzLXfobv")

                when(val vogoStationResponse = vogoSdk.checkVogoAvailableAtChaloStops(stationStops))
                {
                    is ChaloStationApiResult.Success -> {
                        Log.d("exchangeToken", "main activity vogo response:success - ${vogoStationResponse.stationList}" )
                    }
                    is ChaloStationApiResult.Failure -> {
                        Log.d("exchangeToken", "main activity vogo response: failure" )

                    }
                }
            }
        }



        // Start booting SDK
        bootVogoSDK()
    }

    /**
     * Passes a fixed nonce and coordinate pair to the SDK and logs whatever it returns through
     * string interpolation; being suspend, it needs a coroutine, as the tap handler provides.
     */
    suspend fun onChaloTokenReceived(){
        val nonceTokenWithTimeLimit = "abc"
        val dummyLat = "12.9121"
        val dummyLong= "77.6446"
        Log.d(
            "exchangeToken", "Chalo Token Received- ${vogoSdk.onChaloTokenReceived(nonceTokenWithTimeLimit, dummyLat, dummyLong)}"
        )
    }

    /**
     * Same coordinates as onChaloTokenReceived, logging the result of isVogoAvailable.
     */
    suspend fun callNearbyApi(){
        val dummyLat = "12.9121"
        val dummyLong= "77.6446"
        Log.d("exchangeToken", "Check Vogo Station- ${vogoSdk.isVogoAvailable(dummyLat, dummyLong)}")
    }

    /**
     * Runs on every resume, including the first one after onCreate, so every debug control stays
     * hidden whatever state an earlier pause left.
     */
    override fun onResume() {
        super.onResume()

        //keep sdk buttons hidden
        binding.mainScreenBootBtn.visibility = View.GONE
        binding.mainScreenOpenBtn.visibility = View.GONE
        binding.mainScreenShutDownBtn.visibility = View.GONE
        binding.edtUrl.visibility = View.GONE
        binding.chaloTest.visibility = View.GONE
        binding.nearbyApi.visibility = View.GONE
        binding.vogoStationList.visibility = View.GONE
    }

    /**
     * Uses the process-local LocalBroadcastManager, so only broadcasts sent through that same
     * manager reach userSignedInReceiver.
     */
    private fun registerUserSignedInReceiver(){
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_USER_SIGNED_IN)
        LocalBroadcastManager.getInstance(this)
        .registerReceiver(userSignedInReceiver, intentFilter)
    }

    /**
     * Branch events carry their JSON payload in an extra whose key is the action name itself,
     * SEND_BRANCH_EVENT.
     */
    private fun registerBranchReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(SEND_BRANCH_EVENT)
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(analyticsReceiver, intentFilter)
    }

    private fun registerClevertapReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(INITIALIZE_CLEVERTAP)
        // The same analyticsReceiver is registered here for a second action; one
        // unregisterReceiver call in onDestroy removes every filter it was registered with.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(analyticsReceiver, intentFilter)
    }

    private fun registerClevertapEventReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(SEND_CLEVERTAP_EVENT)
        // Third filter for analyticsReceiver; its onReceive tells the three actions apart by
        // intent.action.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(analyticsReceiver, intentFilter)
    }

    /**
     * Acts only on ACTION_USER_SIGNED_IN with isLoggedIn true; a missing extra counts as false, so
     * nothing reaches the SDK.
     */
    private val userSignedInReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action.equals(ACTION_USER_SIGNED_IN)) {
                val isLoggedIn = intent.getBooleanExtra(USER_LOGGED_IN_EVENT, false)
                Log.d(TAG, "onReceive: " + isLoggedIn)
                if (isLoggedIn) {
                    val firebaseMessaging = FirebaseMessaging.getInstance()
                    // The try covers only starting the token request; a failed Task triggers no
                    // listener here, so no token is passed on.
                    try {
                        // hand the FCM token over to the sdk once it is available
                        firebaseMessaging.token.addOnSuccessListener { fcmInstanceToken ->
                            Log.d(TAG, "onReceive: fcmInstanceToken =" + fcmInstanceToken)
                            vogoSdk.onFcmTokenReceived(fcmInstanceToken)
                        }
                    } catch (e: Exception) {
                        Log.d(TAG, "Local registration id generation failed with exception " + e)
                    }
                }
            }

        }
    }

    /**
     * Checks intent.action against the three actions in order; any other action is only logged.
     */
    private val analyticsReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            Log.d(TAG, "onReceive:  broadcast receiver invoked!...")
            when {
                intent.action.equals(SEND_BRANCH_EVENT) -> {
                    sendBranchEvent(intent.getStringExtra(SEND_BRANCH_EVENT).toString())
                }
                intent.action.equals(INITIALIZE_CLEVERTAP) -> {
                    addProfileOnClevertap(intent.getStringExtra(INITIALIZE_CLEVERTAP).toString())
                }
                intent.action.equals(SEND_CLEVERTAP_EVENT) -> {
                    // Name and payload come from two separate extras; the payload goes on as a
                    // string with an empty third argument and this build's version code and name.
                    val eventName = intent.getStringExtra(CLEVERTAP_EVENT_NAME).toString()
                    val eventDetailsJson = intent.getStringExtra(CLEVERTAP_EVENT_DATA).toString()

                    AnalyticsService.reportClevertapEvent(eventName, eventDetailsJson,"",BuildConfig.VERSION_CODE.toString(), BuildConfig.VERSION_NAME);
                }
            }

        }
    }

    /**
     * Called before any receiver is registered, so this setup has run before the first
     * SEND_BRANCH_EVENT broadcast is handled.
     */
    private fun initBranch() {
        AnalyticsService.initializeBranch(false, this.application)
    }

    private fun sendBranchEvent(eventDetailsJson: String) {
        // Parses the broadcast text as a JSON object; JSONObject(String) throws JSONException for
        // any other text.
        val eventParams = JSONObject(eventDetailsJson)
        AnalyticsService.sendBranchEvent(eventParams, this.application)
    }

    private fun addProfileOnClevertap(userDetailsJson: String) {
        val profileMap = JSONObject(userDetailsJson)
        // initializeClevertap runs however the token request ends: with the token on success and
        // with null on failure, so a failed fetch still sets up the profile.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(OnCompleteListener { task: Task<String> ->
                if (!task.isSuccessful) {
                    AnalyticsService.initializeClevertap(
                        false,
                        profileMap,
                        application,
                        null
                    )
                    return@OnCompleteListener
                }
                val token = task.result
                AnalyticsService.initializeClevertap(
                    false,
                    profileMap,
                    application,
                    token
                )
            })
    }

    private fun initVogoSdk() {
        // The !! throws NullPointerException if getVogoInstance returns null, which stops onCreate
        // before any receiver is registered.
        vogoSdk = VogoSdk.getVogoInstance(application)!!
    }

    private fun bootVogoSDK() {
        // Builds VendorData from vendorName, this build's version name and code, and a true flag,
        // then registers a callback that logs each event's map list, name, source app and button
        // flag.
        val vendorData = VendorData(vendorName, BuildConfig.VERSION_NAME,BuildConfig.VERSION_CODE, true);
        vogoSdk.init(vendorData) { mapList, eventName, sourceApp, airshiftHomeScreenBtnClick ->
            Log.d("event: mapList", "$mapList");
            Log.d("event: eventName", eventName);
            Log.d("event: sourceApp", sourceApp);
            Log.d("event: airshiftBoolean", "$airshiftHomeScreenBtnClick");
        }
    }

    private fun openVogoSDK() {
        // Every open, including a button tap, runs init again first.
        bootVogoSDK()
        var url= "https://app.example/"
        try {
            url = binding.edtUrl.text.toString()
            URL(url).toURI()

        } catch (e: Exception) {
            url= "https://app.example/"
        }
        vogoSdk.openVogo(url)
    }

    /**
     * Ok launches the same permission request again, so its result comes back through
     * notificationPermissionLauncher, while Cancel only closes the dialog.
     */
    private fun showNotificationPermissionRationale() {
        val alertBuilder = AlertDialog.Builder(this)
        alertBuilder.setTitle("Needed Permissions")
        alertBuilder.setMessage("Notification permission is required, to show notifications")
        alertBuilder.setCancelable(false)
        alertBuilder.setPositiveButton("Ok") { dialog, which ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        alertBuilder.setNegativeButton("Cancel", null)
        alertBuilder.show()
    }

    /**
     * setCancelable(false) stops the back key from dismissing the dialog, so its single button,
     * which opens the app's settings page, is the only way out.
     */
    private fun showSettingsDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Needed Permissions")
        builder.setMessage("This app needs All the permission to use this feature. You can grant them in app settings.")
        builder.setCancelable(false)
        builder.setPositiveButton("GOTO SETTINGS", DialogInterface.OnClickListener { dialog, which ->
            dialog.cancel()
            openSettings()
        })
        builder.show()
    }

    private fun openSettings() {
        // ACTION_APPLICATION_DETAILS_SETTINGS uses this package: URI to pick which app's settings
        // page to show.
        val uri: Uri = Uri.fromParts("package", this.getPackageName(), null)
        this.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri))
    }

    /**
     * Action strings must match those used by the senders of the local broadcasts;
     * SEND_BRANCH_EVENT and INITIALIZE_CLEVERTAP also serve as the extra keys for their payloads.
     */
    companion object {
        private const val TAG = "MainActivity"
        private const val SEND_BRANCH_EVENT = "sendbranchcustomevent"
        private const val INITIALIZE_CLEVERTAP = "clevertapInit"
        private const val SEND_CLEVERTAP_EVENT = "sendEvent"
        private const val CLEVERTAP_EVENT_NAME = "eventName"
        private const val CLEVERTAP_EVENT_DATA = "eventData"
        private const val CLEVERTAP_EVENT_PARAMS = "eventParams"
        private const val ACTION_USER_SIGNED_IN = "action-user-signed-in"
        private const val USER_LOGGED_IN_EVENT = "isLoggedIn"

    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG,"activity onDestroy")

        // LocalBroadcastManager is a process-wide singleton, so receivers left registered would
        // keep this destroyed activity reachable through them.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(analyticsReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userSignedInReceiver)

    }

    
}
