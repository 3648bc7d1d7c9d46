/*
 * Callbacks that a host supplies for the location dialog's settings and exit buttons.
 */
package `in`.braderel.sdk.location

interface LocationSettingInteraction {
    fun launchSettings()
    fun exit()
}
