/*
 * Holds a vendor's name, its version name and code, and a keepAlive flag.
 */
package `in`.braderel.sdk.model

data class VendorData(
    val vendorName: String,
    val versionName: String,
    val versionCode: Int,
    val keepAlive: Boolean
)
