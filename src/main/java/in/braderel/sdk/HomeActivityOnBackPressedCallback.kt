/*
 * Routes a hardware back press first to the payments helper; if the helper does not consume it,
 * the PWA gets a hardwareBack message with an empty JSON payload.
 */
package `in`.braderel.sdk

import androidx.activity.OnBackPressedCallback
import `in`.braderel.sdk.model.PlainJsonResponseMessage
import `in`.braderel.sdk.model.RequestMessageNtoPWA
import org.json.JSONObject

// Back-press handler body for the activity's OnBackPressedCallback
internal class HomeActivityOnBackPressedCallback(private val activity: HomeActivity) :
    Function1<OnBackPressedCallback, Unit> {
    override fun invoke(callback: OnBackPressedCallback) {
        // Handle the back button event
        if (activity.paymentsHelper.onBackPressed()) {
            // A true result means the helper handled the press, so the PWA is not told.
            return
        }
        activity.sendMessageToPWA(
            RequestMessageNtoPWA(
                "hardwareBack",
                PlainJsonResponseMessage(JSONObject())
            )
        )
    }
}
