package `in`.braderel.lite.host

import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.util.SparseArray
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.example.networking.UserClient
import com.example.standin.ApiStandInServer
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import `in`.braderel.sdk.camera.libs.BarcodeReaderFragment
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/**
 * The app's start: Android (Robolectric) launches the manifest's launcher activity, then each line
 * of the script named by -Dapp.script plays the PWA's or the host's part (see README). It asserts
 * nothing; it prints what the app does.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    /**
     * ShadowLog is pointed at the same stream, so Android log lines and script output interleave
     * in the order they happen.
     */
    private val out = System.out
    /**
     * How many RecordingWebView scripts report has already printed. The counters below work the
     * same way for their own lists.
     */
    private var scripts = 0
    private var startedShown = 0
    /**
     * If several toasts appear between two reports, only the latest one's text is printed, because
     * report just compares counts.
     */
    private var toasts = 0
    private val dialogs = mutableSetOf<Any>()
    private var broadcasts = 0
    /**
     * Ids of notifications believed to be showing. An id leaves this set when it is printed as
     * cleared, so reposting that id later prints it again.
     */
    private val notifications = mutableSetOf<Int>()

    @Test
    fun start() {
        // orEmpty covers a missing property and ifEmpty covers an empty one; either way the
        // example script is used.
        val script = File(System.getProperty("app.script").orEmpty().ifEmpty { "start/example.txt" })
        val server = ApiStandInServer.start()
        System.setProperty(UserClient.CONSUMER_URL_SETTING, server.baseUrl())
        System.setProperty(UserClient.FLEET_URL_SETTING, server.baseUrl())
        // Routes android.util.Log output to stdout for the length of the run; the finally block
        // undoes it.
        ShadowLog.stream = out
        try {
            installPhoneApps()
            val host = AppHost().apply { clockRuns = true }.launch()
            report(host)
            // Lines are trimmed, and blank lines and lines starting with # are skipped. Each line
            // is echoed with "> " before it runs.
            script.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
                out.println("> $line")
                run(host, line)
                host.settle(500)
                report(host)
            }
        } finally {
            ShadowLog.stream = null
            // Runs even when a line throws, so the server never outlives the test.
            server.shutdown()
        }
    }

    private fun run(host: AppHost, line: String) {
        // Returning host.post's Unit ends the method. A JSON line goes on unsplit, even if it
        // contains spaces.
        if (line.startsWith("{")) return host.post(line)
        val words = line.split(Regex("\\s+"))
        // Only words from the third one on that contain "=" become extras, split at the first "=".
        // For example, "broadcast a.b x=1 k=a=b" gives x→"1" and k→"a=b". push and result build
        // their own maps instead.
        val extras = words.drop(2).filter { "=" in it }.associate { it.substringBefore("=") to it.substringAfter("=") }
        // In permission, only "grant" grants. "deny-forever" passes false as the second argument
        // and any other word passes true. In result, any first word but "ok" cancels, and with no
        // further words the data intent is null. tap takes everything after the first space, so
        // button text may hold spaces.
        when (words[0]) {
            "back" -> host.back()
            "network" -> network(host, words[1] == "available")
            "click" -> click(host, host.app.resources.getIdentifier(words[1], "id", host.app.packageName))
            "broadcast" -> LocalBroadcastManager.getInstance(host.app).sendBroadcast(intentWith(Intent(words[1]), extras))
            "permission" -> host.answerPermission(words[1] == "grant", words[1] != "deny-forever")
            "location" -> host.locationFix(words[1].toDouble(), words[2].toDouble())
            "result" -> host.answer(
                if (words[1] == "ok") Activity.RESULT_OK else Activity.RESULT_CANCELED,
                words.drop(2).takeIf { it.isNotEmpty() }?.let { result(host, it) }
            )
            "wait" -> host.settle(words[1].toLong())
            "qr" -> qr(host, words[1])
            "push" -> host.push(words.drop(1).associate { it.substringBefore("=") to it.substringAfter("=") })
            "token" -> host.newToken(words[1])
            "ble-device" -> host.bleDevice(words[1], words[2], words[3])
            "ble-advertise" -> host.bleAdvertise(words[1])
            "ble-disconnect" -> host.bleDisconnect(words[1])
            "tap" -> tap(host, line.substringAfter(" ").trim())
            "open-notification" -> openNotification(host, words[1].toInt())
            "link" -> link(host, words[1])
            "choose-file" -> chooseFile(host, words[1])
            "page-camera" -> pageCamera(host)
            else -> out.println("? unknown line")
        }
    }

    private fun network(host: AppHost, available: Boolean) {
        val manager = host.app.getSystemService(ConnectivityManager::class.java)
        // Every call uses a network with net id 1, so an available/lost pair refers to the same
        // network.
        val network = ShadowNetwork.newInstance(1)
        val state = if (available) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        val detail = if (available) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, available, state))
        // Besides setting the active network info, the change is announced to every registered
        // callback, because apps may poll or listen.
        shadowOf(manager).networkCallbacks.forEach { if (available) it.onAvailable(network) else it.onLost(network) }
    }

    /** Taps the view in the frontmost screen that has it (MainActivity's buttons lie under HomeActivity). */
    private fun click(host: AppHost, id: Int) {
        // Searches activities from the top of the stack down, and the first one holding the id
        // wins.
        val view = host.stack.asReversed().firstNotNullOfOrNull { it.first.get().findViewById<View>(id) }
        if (view == null) out.println("? no such view") else view.performClick()
    }

    /** The user presses the button with that text on the dialog in front; the dialog's activity handles it. */
    private fun tap(host: AppHost, text: String) {
        // Only the most recently shown dialog that is still showing is considered, and only if it
        // is an AlertDialog.
        val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing } as? AlertDialog
        val button = listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL)
            .mapNotNull { dialog?.getButton(it) }.firstOrNull { it.isShown && it.text.toString().equals(text, true) }
        // Walks the chain of base contexts until it finds an Activity; when none is found, the
        // click is done as host.top.
        val owner = generateSequence(dialog?.context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().firstOrNull()
        if (button == null) out.println("? no such button") else host.actAs(owner ?: host.top) { button.performClick() }
    }

    /** The user taps a shown notification: its content intent is sent, and an auto-cancel one goes away, as Android does. */
    private fun openNotification(host: AppHost, id: Int) {
        val manager = host.app.getSystemService(NotificationManager::class.java)
        // Matches by id alone; the shown notification's tag is then used to cancel it.
        val shown = shadowOf(manager).activeNotifications.firstOrNull { it.id == id } ?: return out.println("? no such notification")
        shown.notification.contentIntent?.send()
        // The bitwise and is applied before the comparison, so this tests (flags and
        // FLAG_AUTO_CANCEL) != 0.
        if (shown.notification.flags and Notification.FLAG_AUTO_CANCEL != 0) manager.cancel(shown.tag, id)
        host.settle()
    }

    /** The page navigates to URL: the app's WebViewClient keeps it in the page or hands it to another app. */
    private fun link(host: AppHost, url: String) {
        val webView = host.home.webview
        // A true result means the client took the URL away from the WebView, which is printed as
        // handed to another app.
        val handedOn = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
        out.println(if (handedOn) "page hands $url to another app" else "page keeps $url")
    }

    /** The page's file input asks for a file of that type; the picker is answered by a `result` line. */
    private fun chooseFile(host: AppHost, mimeType: String) {
        val webView = host.home.webview
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(mimeType)
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            // The picker intent is GET_CONTENT for openable documents of the one requested type,
            // matching the single accept type with capture off.
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(mimeType)
        }
        val callback = ValueCallback<Array<Uri>> { out.println("page's file input <- ${it?.toList() ?: "none"}") }
        // False means the chrome client took no file request; otherwise the callback prints the
        // answer once a result line arrives.
        if (!shadowOf(webView).webChromeClient.onShowFileChooser(webView, callback, params)) out.println("page's file input: no picker")
    }

    /** The page asks for the camera (getUserMedia); a `permission` line answers the app's request. */
    private fun pageCamera(host: AppHost) {
        val webView = host.home.webview
        shadowOf(webView).webChromeClient.onPermissionRequest(object : PermissionRequest() {
            // Falls back to a fixed origin when the WebView has not loaded a URL.
            override fun getOrigin() = Uri.parse(webView.url ?: "https://app.example/")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>) = out.println("page granted ${resources.toList()}")
            override fun deny() = out.println("page denied the camera")
        })
    }

    /** The phone's own dialer and mail app, which take the page's tel: and mailto: links. */
    private fun installPhoneApps() {
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        mapOf("com.android.dialer" to IntentFilter(Intent.ACTION_DIAL).apply { addDataScheme("tel") },
            "com.android.email" to IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto") }
        ).forEach { (app, filter) ->
            filter.addCategory(Intent.CATEGORY_DEFAULT)
            val component = ComponentName(app, "$app.Main")
            // addActivityIfNotPresent avoids registering the activity twice.
            packages.addActivityIfNotPresent(component)
            packages.addIntentFilterForActivity(component, filter)
        }
    }

    /** The camera's decoder reads a QR code in the scanner in front. */
    private fun qr(host: AppHost, code: String) {
        // single() throws unless the top activity holds exactly one BarcodeReaderFragment, and the
        // cast requires a FragmentActivity.
        val scanner = (host.top as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<BarcodeReaderFragment>().single()
        // A single detection under key 0, carrying only the raw value.
        val barcodes = SparseArray<Barcode>().apply { put(0, Barcode().apply { rawValue = code }) }
        scanner.receiveDetections(Detector.Detections(barcodes, Frame.Metadata(), true))
        host.settle()
    }

    /** The answering app's result: extras, and file=PATH as the content it wrote or picked. */
    private fun result(host: AppHost, words: List<String>): Intent {
        val extras = words.filter { "=" in it }.associate { it.substringBefore("=") to it.substringAfter("=") }
        // file is taken out so it never becomes a string extra; it only decides where the content
        // goes.
        val data = intentWith(Intent(), extras - "file")
        extras["file"]?.let { path ->
            val request = host.pendingExternal?.second?.intent
            val output = request?.getParcelableExtra<Uri>(android.provider.MediaStore.EXTRA_OUTPUT)
            if (output != null) {
                host.app.contentResolver.openOutputStream(output)!!.use { File(path).inputStream().copyTo(it) }
            } else {
                data.data = Uri.fromFile(File(path))
            }
        }
        return data
    }

    private fun intentWith(intent: Intent, extras: Map<String, String>): Intent {
        extras.forEach { (key, value) ->
            when (value) {
                "true", "false" -> intent.putExtra(key, value.toBoolean())
                else -> intent.putExtra(key, value)
            }
        }
        return intent
    }

    /** Prints what the app did since the last look. */
    private fun report(host: AppHost) {
        RecordingWebView.scripts.drop(scripts).forEach { out.println("page <- $it") }
        scripts = RecordingWebView.scripts.size
        host.started.drop(startedShown).forEach { out.println("started: $it ${it.extras ?: ""}") }
        startedShown = host.started.size
        if (ShadowToast.shownToastCount() > toasts) out.println("toast: ${ShadowToast.getTextOfLatestToast()}")
        toasts = ShadowToast.shownToastCount()
        // Set.add is used as the filter, so only dialogs not printed before pass, and they are
        // recorded in the same step.
        ShadowDialog.getShownDialogs().filter { dialogs.add(it) }.forEach {
            val alert = it as? android.app.AlertDialog
            out.println("dialog: " + (alert?.let { a -> "${shadowOf(a).title} / ${shadowOf(a).message}" } ?: it.toString()))
        }
        shadowOf(host.app).broadcastIntents.drop(broadcasts).forEach { out.println("broadcast: $it ${it.extras ?: ""}") }
        broadcasts = shadowOf(host.app).broadcastIntents.size
        val manager = host.app.getSystemService(NotificationManager::class.java)
        val active = shadowOf(manager).activeNotifications.map { it.id }
        // filter makes a copy, so removing from the set inside forEach is safe. Cleared ids are
        // printed before new ones.
        notifications.filter { it !in active }.forEach { out.println("notification #$it cleared"); notifications.remove(it) }
        // A notification replaced under an id already in the set prints nothing, since add returns
        // false for it.
        shadowOf(manager).activeNotifications.filter { notifications.add(it.id) }.forEach {
            val extras = it.notification.extras
            // Title and text come from the notification's extras under the platform's EXTRA_TITLE
            // and EXTRA_TEXT keys, after its channel id.
            out.println("notification #${it.id} [${it.notification.channelId}]: ${extras.getCharSequence("android.title")} / ${extras.getCharSequence("android.text")}")
        }
    }
}
