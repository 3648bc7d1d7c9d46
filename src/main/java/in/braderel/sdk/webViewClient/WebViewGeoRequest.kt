/*
 * Holds one WebView geolocation prompt's origin and callback, and answers it as granted or denied,
 * with the answer retained.
 */
package `in`.braderel.sdk.webViewClient

import android.webkit.GeolocationPermissions

data class WebViewGeoRequest(
    private val origin: String,
    private val callback: GeolocationPermissions.Callback
) {
    fun provideGeoAccessGranted() {
        callback.invoke(origin, true, true)
    }

    fun provideGeoAccessDenied() {
        callback.invoke(origin, false, true)
    }
}
