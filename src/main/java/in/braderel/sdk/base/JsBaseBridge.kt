package `in`.braderel.sdk.base

/**
 * Contract: every bridge implementation must supply all five operations.
 */
interface JsBaseBridge {
    fun getChaloToken()

    fun exit()

    fun defaultResponse(requestMessage: String)

    fun showReferralShare(link: String)

    fun openLink(link: String)
}
