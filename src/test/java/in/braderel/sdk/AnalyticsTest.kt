/*
 * Sends page messages through AppHost.post into HomeActivity and follows them to CleverTap,
 * Plotline, Branch, VogoSdk's error flow and the host's callback passed to VogoSdk.init.
 * CleverTap's queued rows are read straight from its SQLite database, Branch's from its
 * request-queue preferences, and the host callback from the log lines it writes under "event: ..."
 * tags. Async paths are awaited by polling these stores. context holds the device and app fields
 * CleverTap attaches to every event.
 */
package `in`.braderel.sdk

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import com.google.firebase.messaging.FirebaseMessaging
import com.plotline.sdk.Plotline
import com.talmetec.AnalyticsService
import `in`.braderel.lite.host.AppHost
import `in`.braderel.lite.host.RecordingWebView
import `in`.braderel.sdk.model.VendorData
import `in`.braderel.sdk.model.VogoErrors
import `in`.braderel.sdk.vanderInterface.VogoSdk
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The page's analytics through HomeActivity to MainActivity's receivers, to the
 * analytics SDKs, and to VogoSdk's receiver and the host's callback.
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val host = AppHost().launch()

    private val user = """{"newUser":false,"userData":{"mobile":"9876543210","userHash":"u-77","lat":"12.97","long":"77.59"}}"""

    /** The rows CleverTap queued in its database table, oldest first. */
    private fun cleverTap(table: String): List<JSONObject> = runCatching {
        // The database CleverTap keeps per account id; it does not exist until CleverTap has been
        // set up.
        val file = host.app.getDatabasePath("clevertap_CLEVERTAP_ACCOUNT_ID")
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT data FROM $table ORDER BY _id", null).use { c ->
                generateSequence { if (c.moveToNext()) JSONObject(c.getString(0)) else null }.toList()
            }
        }
    }.getOrDefault(emptyList())

    /**
     * Only rows whose evtName matches; other queued events are ignored.
     */
    private fun cleverTapEvents(name: String) = cleverTap("events").filter { it.optString("evtName") == name }

    /**
     * Values keep their JSON types, so appClientVersion compares as the Int 7, not the string "7".
     */
    private fun JSONObject.toMap() = keys().asSequence().associateWith { get(it) }

    /** What MainActivity's callback given to VogoSdk.init logged of each call: one map per call. */
    private fun callbacks(): List<Map<String, String>> {
        // Four log lists with one entry per callback; index i in each belongs to the same call.
        val (maps, names, sources, airships) = listOf("mapList", "eventName", "sourceApp", "airshiftBoolean")
            .map { tag -> ShadowLog.getLogsForTag("event: $tag").map { it.msg } }
        // Each map line is parsed from Map.toString form, so "{lat=12.97, long=77.59}" gives
        // lat→"12.97" and long→"77.59", with all values as strings.
        return maps.indices.map { i ->
            maps[i].removeSurrounding("{", "}").split(", ").associate { it.substringBefore("=") to it.substringAfter("=") } +
                mapOf("name" to names[i], "sourceApp" to sources[i], "airship" to airships[i])
        }
    }

    /**
     * Fields CleverTap receives on every event next to the mapped payload; with no event_data
     * these are all it gets.
     */
    private val context = mapOf(
        "Source" to "Vogo Lite", "Platform" to "Android", "Version_Code" to "249", "Version_Name" to "4.24.42",
        "Manufacturer" to Build.MANUFACTURER, "Model" to Build.MODEL, "Brand" to Build.BRAND
    )

    @Test
    fun clevertapInitGivesCleverTapTheProfileAndTheFcmToken() {
        host.post("""{"message":"clevertapInit","data":{"clevertapInitPayload":$user}}""")
        assertTrue(host.await { cleverTap("profileEvents").isNotEmpty() && cleverTap("events").isNotEmpty() })
        val profile = cleverTap("profileEvents").single().getJSONObject("profile")
        // The mobile number is sent with a +91 prefix, both as Phone and as Identity.
        assertEquals("+919876543210", profile.getString("Phone"))
        assertEquals("+919876543210", profile.getString("Identity"))
        assertEquals("u-77", profile.getString("userId"))
        val token = cleverTap("events").single().getJSONObject("data")
        assertEquals("register", token.getString("action"))
        assertEquals("fcm", token.getString("type"))
        // The second queued event registers the current FCM token with CleverTap.
        assertEquals(FirebaseMessaging.getInstance().token.result, token.getString("id"))
    }

    @Test
    fun sendEventReachesCleverTapAndTheHostCallbackOnce() {
        host.post("""{"message":"clevertapInit","data":{"clevertapInitPayload":$user}}""")
        val data = """{"app_client":"chalo","app_client_version":7,"app_platform":"android","app_platform_version":"15",
            "pwa_version":"3.1.0","mobile":"9876543210","userHash":"u-77","lat":"12.97","long":"77.59","deviceId":"dev-1",
            "currentCity":"Bengaluru","0":{"stationsAvailable":true,"nearest_scooter_dst_0":350}}"""
        // The payload carries both flat fields and a nested object under "0", sent with both
        // clevertap and airship set.
        host.post("""{"message":"sendEvent","data":{"event_name":"ride_booked","event_data":$data,"event_config":{"clevertap":true,"airship":true}}}""")

        assertTrue(host.await { cleverTapEvents("ride_booked").isNotEmpty() })
        // For CleverTap the keys are renamed, lat and long are joined as "12.97/77.59", and
        // neither pwa_version nor the nested "0" object appears. The callback instead gets the
        // nested scooter distance as "Nearest Scooter dst", an SDK version, the name with a VOGO_
        // prefix and airship as "true".
        assertEquals(
            mapOf("appClient" to "chalo", "appClientVersion" to 7, "appPlatform" to "android", "appPlatformVersion" to "15",
                "pwaVersion" to "3.1.0", "Ph_No" to "9876543210", "User_Id" to "u-77", "Lat/long" to "12.97/77.59",
                "Device_id" to "dev-1", "City" to "Bengaluru") + context,
            cleverTapEvents("ride_booked").single().getJSONObject("evtData").toMap()
        )
        // MainActivity inits the SDK twice on launch; the event still reaches the callback once.
        assertEquals(
            listOf(mapOf("appClient" to "chalo", "appClientVersion" to "7", "appPlatform" to "android",
                "appPlatformVersion" to "15", "mobile" to "9876543210", "lat" to "12.97", "long" to "77.59",
                "deviceId" to "dev-1", "currentCity" to "Bengaluru", "Sdk Version" to "1.0.7", "Nearest Scooter dst" to "350",
                "name" to "VOGO_ride_booked", "sourceApp" to "VogoSdk", "airship" to "true")),
            callbacks()
        )

        // An SDK object given no callback at init drops the event; the app's callback still gets it.
        VogoSdk(host.app).init(VendorData("base_vogo_android", "4.24.42", 249, true), null)
        // A broadcast on sendEventToSdk reaches the callback with the VOGO_ prefix; the new
        // VogoSdk given a null callback adds no entry.
        host.app.sendBroadcast(Intent("sendEventToSdk").putExtra("eventName", "ping"))
        host.settle()
        assertEquals("VOGO_ping", callbacks().last()["name"])
    }

    @Test
    fun eventWithoutEventDataCarriesOnlyTheContext() {
        val event = """{"message":"sendEvent","data":{"event_name":"app_open","event_config":{"clevertap":true}}}"""
        // Before clevertapInit CleverTap has no instance: the event is dropped there, the SDK still gets it.
        host.post(event)
        // Missing fields become empty strings and appClientVersion the text "null"; airship is
        // false because the config leaves it out.
        assertEquals(
            mapOf("appClient" to "", "appClientVersion" to "null", "appPlatform" to "", "appPlatformVersion" to "",
                "mobile" to "", "lat" to "", "long" to "", "deviceId" to "", "currentCity" to "", "Sdk Version" to "1.0.7",
                "name" to "VOGO_app_open", "sourceApp" to "VogoSdk", "airship" to "false"),
            callbacks().single()
        )

        host.post("""{"message":"clevertapInit","data":{"clevertapInitPayload":$user}}""")
        host.post(event)
        assertTrue(host.await { cleverTapEvents("app_open").isNotEmpty() })
        // Without event_data the CleverTap event holds only the context fields.
        assertEquals(context, cleverTapEvents("app_open").single().getJSONObject("evtData").toMap())
        // One callback per post, before and after clevertapInit alike.
        assertEquals(2, callbacks().size)
    }

    @Test
    fun initPayloadsWithoutUserDataReachNoSdk() {
        // Starting values, so the test can show that none of the calls below changed them.
        val surveyUser = Plotline.getUserId()
        val page = RecordingWebView.scripts.size
        host.post("""{"message":"plotlineInit","data":{"clevertapInitPayload":{"newUser":true}}}""")
        host.post("""{"message":"clevertapInit","data":{"clevertapInitPayload":{"newUser":true}}}""")
        // A direct call with no user data must also leave CleverTap without a profile.
        AnalyticsService.initializeClevertap(false, null, host.app, null)
        // Time for any async work to run before the checks.
        host.settle(500)
        assertEquals(surveyUser, Plotline.getUserId())
        assertTrue(cleverTap("profileEvents").isEmpty())
        // No entry was added to RecordingWebView.scripts by these messages.
        assertEquals(page, RecordingWebView.scripts.size)

        // The bridge is still there for the next message.
        host.post("""{"message":"clevertapInit","data":{"clevertapInitPayload":$user}}""")
        // A later payload with userData still reaches CleverTap.
        assertTrue(host.await { cleverTap("profileEvents").isNotEmpty() })
    }

    @Test
    fun plotlineInitStartsTheSurveySdkForTheUser() {
        host.post("""{"message":"plotlineInit","data":{"clevertapInitPayload":{"userData":{"mobile":"9000000001"}}}}""")
        // The API key comes from the plotline_prod_creds string resource, and the user id is the
        // mobile number.
        assertEquals(host.app.getString(R.string.plotline_prod_creds), Plotline.getApiKey())
        assertEquals("9000000001", Plotline.getUserId())
    }

    @Test
    fun branchCustomEventIsQueuedByBranch() {
        host.post("""{"message":"sendbranchcustomevent","data":{"branchEventPayload":{"eventName":"referral_shared",
            "eventDescription":"shared from rides","eventId":"e-1","pwaVersion":"3.1.0"}}}""")
        // Branch keeps the requests waiting for its session in this queue (its servers can't be reached here).
        fun queued(): List<JSONObject> {
            // Branch's stored queue is a JSON array; only the custom-event requests are kept, and
            // their bodies returned.
            val queue = JSONArray(host.app.getSharedPreferences("BNC_Server_Request_Queue", 0).getString("BNCServerRequestQueue", "[]"))
            return (0 until queue.length()).map { queue.getJSONObject(it) }
                .filter { it.getString("REQ_POST_PATH") == "v2/event/custom" }.map { it.getJSONObject("REQ_POST") }
        }
        assertTrue(host.await { queued().isNotEmpty() })
        assertEquals("referral_shared", queued().single().getString("name"))
        // eventDescription arrives as event_data.description.
        assertEquals("shared from rides", queued().single().getJSONObject("event_data").getString("description"))
    }

    @Test
    fun tokenRequestReachesTheSdkFlowOnce() {
        // A thread-safe list, because the collector appends on whichever thread emits.
        val errors = CopyOnWriteArrayList<VogoErrors>()
        // Unconfined starts collecting at once in this thread, so the collector is in place before
        // the message is posted.
        val collecting = CoroutineScope(Dispatchers.Unconfined).launch {
            VogoSdk.getVogoInstance(host.app)!!.vogoErrorFlow().collect { errors.add(it) }
        }
        // Without tokens GET_CHALO_TOKEN asks the host (actionExchangeTokenRequired).
        host.post("""{"message":"GET_CHALO_TOKEN","data":{}}""")
        // Exactly one CHALO_TOKEN_EXPIRED error, so the request reached the flow once.
        assertEquals(listOf(VogoErrors.CHALO_TOKEN_EXPIRED), errors)
        // Stops collecting so the coroutine does not outlive the test.
        collecting.cancel()
    }
}
