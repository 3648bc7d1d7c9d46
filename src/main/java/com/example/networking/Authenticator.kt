/*
 * Builds the header map sent with API requests: client and platform tags, the constructor's
 * version name and code, device and build details, two vendor values and an access token read from
 * a key-value store named tokens. The store is looked up on every call, so values saved there
 * later appear in the next map.
 */
package com.example.networking

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.example.networking.utils.AuthUtil
import com.braderel.kvstore.JsonKVStore
import java.util.HashMap
import java.util.UUID

class Authenticator(
    private val context: Context,
    private val versionName: String,
    private val versionCode: Int,
) {

    companion object {
        const val CONTENT_TYPE_JSON = "application/json"

        private const val STORE_NAME = "tokens"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_CONTENT_TYPE = "Content-Type"
        private const val KEY_VENDOR_BASE_NAME: String = "KEY_VENDOR_NAME"
        private const val KEY_VENDOR_BASE_BUILD_NUMBER: String = "KEY_VENDOR_BUILD_NUMBER"
    }

    private val store = JsonKVStore(context.applicationContext, STORE_NAME)

    @SuppressLint("HardwareIds")
    private fun getDeviceId(): String {
        return Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID,
        ) ?: UUID.randomUUID().toString()
    }


    /**
     * Returns a new map each call; X-Origin-Request-Id and X-Unique-Id get separate random UUIDs,
     * so no two maps share them.
     */
    fun headersForApiRequest(): Map<String, String> {
        val headers = HashMap<String, String>()

        headers["X-App-Client"] = "consumer-android"
        headers["X-App-Version"] = versionCode.toString()
        headers["X-Origin-Request-Id"] = UUID.randomUUID().toString()
        headers["X-OS-Version"] = Build.VERSION.SDK_INT.toString()
        headers["X-App-Platform-Version"] = Build.VERSION.RELEASE
        headers["X-App-Timestamp"] = System.currentTimeMillis().toString()
        headers["X-Guest-Id"] = getDeviceId()
        headers["X-Guest-Model"] = "${Build.MANUFACTURER}-${Build.MODEL}"
        headers["X-Guest-Brand"] = Build.BRAND
        headers["X-Unique-Id"] = UUID.randomUUID().toString()
        headers["X-App-Platform"] = "android"
        headers["X-App-VersionCode"] = versionCode.toString()
        headers["X-App-VersionName"] = versionName
        headers["X-App-ValueSource"] = "VOGO"

        // The App-prefixed maker, model and brand headers are set only when non-empty, while the
        // Guest model and brand above are always set.
        if (!Build.MANUFACTURER.isNullOrEmpty()) {
            headers["X-App-Manufacturer"] = Build.MANUFACTURER
        }

        if (!Build.MODEL.isNullOrEmpty()) {
            headers["X-App-Model"] = Build.MODEL
        }

        if (!Build.BRAND.isNullOrEmpty()) {
            headers["X-App-Brand"] = Build.BRAND
        }

        headers["X-App-Semver-Version"] = versionName
        headers[KEY_CONTENT_TYPE] = CONTENT_TYPE_JSON
        // Missing vendor values go out as empty strings rather than being left out.
        headers["X-App-Base-Name"] = store.getString(KEY_VENDOR_BASE_NAME) ?: ""
        headers["X-App-Base-Version"] = store.getString(KEY_VENDOR_BASE_BUILD_NUMBER) ?: ""

        // Authorization is added only when getBearerAuthToken returns non-null for the stored
        // token.
        val jwtToken = AuthUtil.getBearerAuthToken(store.getString(KEY_ACCESS_TOKEN))

        if (jwtToken != null) {
            headers["Authorization"] = jwtToken
        }

       return headers

    }

}
