package `in`.braderel.sdk.base

/**
 * Internal contract: every bridge implementation must supply all five operations.
 */
internal interface JsBaseBridge {
    fun getChaloToken()

    fun exit()

    fun defaultResponse(requestMessage: String)

    fun showReferralShare(link: String)

    fun openLink(link: String)
}
