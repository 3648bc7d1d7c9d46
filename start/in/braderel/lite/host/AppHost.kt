package `in`.braderel.lite.host

import android.app.Activity
import android.app.Application
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.core.app.JobIntentService
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.elvevo.PaymentsHelper
import com.talmetec.AnalyticsService
import `in`.braderel.sdk.HomeActivity
import `in`.braderel.sdk.vanderInterface.VogoSdk
import `in`.braderel.sdk.webViewClient.PreLoadWebView
import java.lang.ref.WeakReference
import java.time.Duration
import `in`.braderel.sdk.webViewClient.VogoJavaScriptInterface
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ContentProviderController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler
import org.robolectric.shadows.ShadowWebView

/**
 * Plays Android's part for the app under Robolectric: starts it from its launcher, runs the
 * activities it starts (relaying their results), runs the jobs it enqueues, and lets a script or a
 * test post the PWA's messages and read what the app sends back to the page.
 */
class AppHost {
    val app: Application = RuntimeEnvironment.getApplication()

    /** Live activities, the one in front last, with the request code they were started for (or -1). */
    val stack = mutableListOf<Pair<ActivityController<out Activity>, Int>>()

    /** An intent the app started for a result that no component of the app handles (camera app, picker...). */
    var pendingExternal: Pair<Activity, ActivityForResult>? = null
        private set

    /** The permission request waiting for the user's answer. */
    var pendingPermission: Pair<Activity, ActivityForResult>? = null
        private set

    class ActivityForResult(val intent: Intent, val requestCode: Int)

    /** Everything the app started, in order; the start prints it. */
    val started = CopyOnWriteArrayList<Intent>()

    /** Whether settling lets the app's clock (its main thread's timers) run as long as the host waited. */
    var clockRuns = false

    /** The activity whose code runs outside the one in front (a dialog it shows), so what it starts is its own. */
    private var acting: Activity? = null

    init {
        // Each launch is a fresh process: no singleton of an earlier run survives.
        RecordingWebView.scripts.clear()
        RecordingJobScheduler.work.clear()
        // The analytics SDKs' singletons hold the last run's Context (and so its files): drop them.
        resetStatic(com.clevertap.android.sdk.CleverTapAPI::class.java, "instances")
        io.branch.referral.Branch::class.java.getDeclaredMethod("shutDown").apply { isAccessible = true }.invoke(null)
        // Branch's servers can't be reached from here: its calls go to a closed local port instead.
        io.branch.referral.Branch.setAPIUrl("https://127.0.0.1:1/")
        // LocalBroadcastManager keeps the last run's receivers, whose activities would answer this run's broadcasts too.
        resetStatic(androidx.localbroadcastmanager.content.LocalBroadcastManager::class.java, "mInstance")
        resetStatic(VogoSdk::class.java, "vogoInstance")
        PaymentsHelper.paymentsHelper = null
        resetStatic(AnalyticsService::class.java, "cleverTapDefaultInstance", AnalyticsService)
        PreLoadWebView.webViewInstance = WeakReference(null)
        // The first Application a process passes is kept for AndroidViewModels, and the SDK's
        // DataStore is made once, in that Application's files.
        resetStatic(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance")
        val dataStore = Class.forName("in.braderel.sdk.HomeActivityViewModelKt").getDeclaredField("dataStore\$delegate")
            .apply { isAccessible = true }.get(null)
        resetStatic(dataStore.javaClass, "INSTANCE", dataStore)
        // FileProvider keeps each authority's roots for the process: forget the last test's cache
        // folder and attach the app's providers again, as a new process would.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
            .providers.orEmpty().filter { it.name == FileProvider::class.java.name }
            .forEach { ContentProviderController.of(FileProvider()).create(it) }
    }

    private fun resetStatic(type: Class<*>, name: String, owner: Any? = null) {
        val field = type.getDeclaredField(name)
        field.isAccessible = true
        field.set(owner, null)
    }

    val top: Activity get() = stack.last().first.get()

    val home: HomeActivity get() = stack.map { it.first.get() }.filterIsInstance<HomeActivity>().last()

    /** Starts the launcher activity that the manifest names, as Android does, and settles. */
    fun launch(): AppHost {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        startActivity(intent, -1)
        settle()
        return this
    }

    /** Posts a message through the object HomeActivity exposes to the page. */
    fun post(message: String) {
        val bridge = shadowOf(home.webview).getJavascriptInterface(HomeActivity.JS_INTERFACE_NAME) as VogoJavaScriptInterface
        bridge.postMessage(message)
        settle()
    }

    fun back() {
        top.onBackPressed()
        settle()
    }

    /** Answers the last intent started for a result outside the app. */
    fun answer(resultCode: Int, data: Intent?) {
        val (caller, request) = pendingExternal ?: error("no activity is waiting for a result")
        pendingExternal = null
        shadowOf(caller).callOnActivityResult(request.requestCode, resultCode, data)
        settle()
    }

    /** The user's answer to the pending permission request: granted, or denied (asked again later, or never). */
    fun answerPermission(grant: Boolean, askAgain: Boolean = true) {
        val (caller, request) = pendingPermission ?: error("no permission request is waiting")
        pendingPermission = null
        val names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        if (grant) {
            shadowOf(app).grantPermissions(*names)
        } else {
            shadowOf(app).denyPermissions(*names)
            names.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, askAgain) }
        }
        val results = IntArray(names.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        // Delivered as Android does, which also lets the activity ask again afterwards.
        Activity::class.java.getDeclaredField("mHasCurrentPermissionsRequest").apply { isAccessible = true }.setBoolean(caller, false)
        caller.onRequestPermissionsResult(request.requestCode, names, results)
        settle()
    }

    /** Runs [action] as [activity]'s own code, then settles with what it started taken as its own. */
    fun actAs(activity: Activity, action: () -> Unit) {
        acting = activity
        try {
            action()
            settle()
        } finally {
            acting = null
        }
    }

    /** Runs the main looper, the enqueued jobs and the started activities until nothing is left, for at least [millis]. */
    fun settle(millis: Long = 200) {
        val end = System.currentTimeMillis() + millis
        var last = System.currentTimeMillis()
        do {
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (clockRuns) now - last else 0))
            last = now
            val busy = runJobs() or followActivities()
            if (!busy) Thread.sleep(10)
        } while (busy || System.currentTimeMillis() < end)
    }

    /** Settles until [done] holds, for at most [timeoutMillis]. */
    fun await(timeoutMillis: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            settle(20)
        }
        return true
    }

    private fun startActivity(intent: Intent, requestCode: Int) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        stack.add(Robolectric.buildActivity(type, intent).setup() to requestCode)
    }

    private fun followActivities(): Boolean {
        var busy = false
        // Whatever was started since the last look was started by the activity then in front, or by the one acting.
        val caller = acting ?: stack.lastOrNull()?.first?.get()
        val forResult = if (caller == null) emptyList()
            else generateSequence { shadowOf(caller).nextStartedActivityForResult }.toList().reversed()
        val all = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()
        for (intent in all) {
            busy = true
            started.add(intent)
            val request = forResult.firstOrNull { it.intent === intent || it.intent.filterEquals(intent) }
                ?.let { ActivityForResult(intent, it.requestCode) }
            val component = intent.component ?: intent.resolveActivity(app.packageManager)
            if (component != null && component.packageName == app.packageName && isAppActivity(component)) {
                startActivity(Intent(intent).setComponent(component), request?.requestCode ?: -1)
            } else if (request != null && caller != null) {
                if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") {
                    pendingPermission = caller to request
                } else {
                    pendingExternal = caller to request
                }
            }
        }
        // Finished activities leave the stack; their results go to the activity below them.
        for (index in stack.indices.reversed()) {
            val (controller, requestCode) = stack[index]
            val activity = controller.get()
            if (!activity.isFinishing) continue
            busy = true
            stack.removeAt(index)
            controller.pause().stop().destroy()
            if (requestCode >= 0 && index > 0) {
                val activityShadow = shadowOf(activity)
                shadowOf(stack[index - 1].first.get())
                    .callOnActivityResult(requestCode, activityShadow.resultCode, activityShadow.resultIntent)
            }
        }
        return busy
    }

    private fun isAppActivity(component: ComponentName) =
        runCatching { app.packageManager.getActivityInfo(component, 0) }.isSuccess

    /** Runs the JobIntentService work the app enqueued, as JobScheduler would. */
    private fun runJobs(): Boolean {
        val work = RecordingJobScheduler.work.toList()
        RecordingJobScheduler.work.clear()
        for ((component, intent) in work) {
            val controller = Robolectric.buildService(Class.forName(component.className) as Class<JobIntentService>).create()
            val onHandleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            onHandleWork.isAccessible = true
            onHandleWork.invoke(controller.get(), intent)
            controller.destroy()
        }
        return work.isNotEmpty()
    }
}

/** Keeps every script the app hands to a WebView, in order (ShadowWebView keeps only the last). */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts.add(script)
        super.evaluateJavascript(script, callback)
    }

    companion object {
        val scripts = CopyOnWriteArrayList<String>()
    }
}

/** Keeps the work items that JobIntentService enqueues, which Robolectric's JobScheduler drops. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class RecordingJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        RecordingJobScheduler.work.add(job.service to work.intent)
        return super.enqueue(job, work)
    }

    companion object {
        val work = CopyOnWriteArrayList<kotlin.Pair<ComponentName, Intent>>()
    }
}
