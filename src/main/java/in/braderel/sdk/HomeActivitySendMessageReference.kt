package `in`.braderel.sdk

import `in`.braderel.sdk.model.RequestMessageNtoPWA

// Lambda to send messages to the PWA
internal class HomeActivitySendMessageReference(private val activity: HomeActivity) :
    Function1<RequestMessageNtoPWA<*>, Unit> {
    /**
     * Lets callers hold a plain function that forwards to sendMessageToPWA.
     */
    override fun invoke(message: RequestMessageNtoPWA<*>) {
        activity.sendMessageToPWA(message)
    }
}
