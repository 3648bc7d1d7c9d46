package `in`.braderel.lite

import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.talmetec.AnalyticsService
import `in`.braderel.sdk.vanderInterface.VogoSdk

/**
 * The app's push entry: CleverTap pushes go to CleverTap's renderer, every other data push and
 * each new token go to the SDK.
 */
class AppMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val extras = Bundle()
        remoteMessage.data.forEach { (key, value) -> extras.putString(key, value) }
        if (AnalyticsService.checkClevertapTypeNotification(extras)) {
            if (AnalyticsService.checkClevertapRenderNotification(extras)) {
                AnalyticsService.createClevertapNotification(applicationContext, extras)
            }
        } else {
            VogoSdk.getVogoInstance(application)?.onFcmNotificationReceived(extras)
        }
    }

    override fun onNewToken(token: String) {
        VogoSdk.getVogoInstance(application)?.onFcmTokenReceived(token)
    }
}
