/*
 * Receives broadcasts carrying a Notification parcelable under the "notification-data" extra and
 * only logs it. Other actions are ignored, and nothing is forwarded to the activity.
 */
package `in`.braderel.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.notification.models.Notification

class HomeActivityFcmMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {

        Log.d("HomeActivity", "onReceive:  broadcast receiver invoked!...")
        // A null action compares unequal, so such intents fall through silently.
        if (intent.action.equals("action-notification-data")) {

            // Extracting the notification object
            val notificationObj =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.extras?.getParcelable("notification-data", Notification::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.extras?.getParcelable<Notification>("notification-data")
                }
            Log.d("HomeActivity", "onReceive:Notification obj= ${notificationObj}")
        }
    }

}
