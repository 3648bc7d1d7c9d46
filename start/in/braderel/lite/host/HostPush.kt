package `in`.braderel.lite.host

import android.app.Service
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import org.robolectric.Robolectric

/** Delivers a data push to the app's messaging service, as FCM does, and settles. */
fun AppHost.push(data: Map<String, String>) {
    val intent = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
    data.forEach { (key, value) -> intent.putExtra(key, value) }
    deliver(intent)
}

/** Hands the app's messaging service a new registration token, as FCM does, and settles. */
fun AppHost.newToken(token: String) =
    deliver(Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token))

/** Starts the service that the manifest names for FCM's messaging event with [intent]. */
private fun AppHost.deliver(intent: Intent) {
    val filter = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.packageName)
    val info = app.packageManager.queryIntentServices(filter, 0).single().serviceInfo
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(info.name) as Class<Service>
    Robolectric.buildService(type, intent.setClassName(app, info.name)).create().startCommand(0, 1).destroy()
    settle()
}
