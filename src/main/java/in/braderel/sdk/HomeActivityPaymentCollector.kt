/*
 * Collects payment events from a flow and forwards each to the PWA through the activity as it
 * arrives.
 */
package `in`.braderel.sdk

import com.elvevo.models.PaymentEventsWrapper
import `in`.braderel.sdk.model.PlainJsonResponseMessage
import `in`.braderel.sdk.model.RequestMessageNtoPWA
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

internal class HomeActivityPaymentCollector(private val activity: HomeActivity) :
    FlowCollector<PaymentEventsWrapper> {

    /**
     * The service name becomes the message type; the event data goes under dortarixResponse.
     */
    override suspend fun emit(value: PaymentEventsWrapper) {
        // A fresh object per event, so no payload fields carry over between events.
        val jsonObject = JSONObject()
        jsonObject.put("dortarixResponse", value.eventData)
        // Events reach the PWA one at a time, in the order the flow emits them.
        activity.sendMessageToPWA(
            RequestMessageNtoPWA(
                value.paymentServiceName,
                PlainJsonResponseMessage(jsonObject)
            )
        )
    }
}
