/*
 * Wraps the activity's sendErrorMessageToPwa as a function object taking a nested Pair.
 */
package `in`.braderel.sdk

import android.util.Pair

internal class HomeActivitySendErrorReference(private val activity: HomeActivity) :
    Function1<Pair<String, Pair<Int, String>>, Unit> {
    override fun invoke(pair: Pair<String, Pair<Int, String>>) {
        activity.sendErrorMessageToPwa(pair)
    }
}
